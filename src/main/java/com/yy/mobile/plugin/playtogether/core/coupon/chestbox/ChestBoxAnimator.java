package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;

/**
 * Shows a chest box found in the hall (couponGetResult 1) or in the room (2): its tips and coupon.
 * "Get and use" takes the coupon and tells ChestBoxEvent listeners; closing it counts towards
 * hiding the box (ChestBoxClosePref).
 */
public class ChestBoxAnimator implements ChestBoxListener {
    private AlertDialog dialog;

    @Override
    public boolean onChestBoxResult(ChestBoxProtocol.ChestBoxRespBase resp, int couponGetResult) {
        return onChestBoxResultWithDismiss(resp, couponGetResult, null);
    }

    /**
     * False when there is no box to show (no chest, a failed reply, no screen); the caller goes on
     * without it.
     */
    @Override
    public boolean onChestBoxResultWithDismiss(final ChestBoxProtocol.ChestBoxRespBase resp, final int couponGetResult,
                                               DialogInterface.OnDismissListener listener) {
        Activity activity = ActivityHelper.getTopActivity();
        if (resp == null || resp.result != 0 || resp.chest != 1 || activity == null) {
            return false;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(resp.tips)
                .setMessage(resp.coupon.name + "\n" + resp.coupon.descr + "\n" + resp.coupon.getExpirationTime())
                .setPositiveButton(R.string.chest_box_get_and_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ChestBoxCore core = ICoreManagerBase.getCore(ChestBoxCore.class);
                        if (couponGetResult == 1) {
                            core.getCouponInHall(resp.coupon.id);
                        } else {
                            core.getCouponInLiveRoom(resp.coupon.id);
                        }
                        ICoreManagerBase.notifyClients(ChestBoxEvent.class, "onClickGetAnUseCouponButton", couponGetResult);
                    }
                })
                .setNegativeButton(R.string.chest_box_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ChestBoxClosePref.getInstance().onChestBoxClosed();
                    }
                })
                .setOnDismissListener(listener).show();
        return true;
    }

    @Override
    public void onChestBoxDismissed() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
