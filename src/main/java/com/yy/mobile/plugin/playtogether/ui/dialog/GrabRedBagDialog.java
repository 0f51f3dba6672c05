/*
 * Shows a red-bag popup for a first-order coupon pack and takes the user from grabbing it, through
 * phone binding, to accepting the coupon. The static show() entry point first checks that the pack
 * belongs to the current anchor. It passes the pack in the fragment arguments, and view setup
 * reads it back from there. Grab and accept clicks send requests through CouponApi, and the
 * replies return as CouponListener core events that are filtered by pack or coupon id. A
 * CouponBindManager tracks bind state from onCreate to onDestroy, and closing without accepting
 * lets the pack's boss query share packs.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponProtocol;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponListener;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponApi;
import com.yy.mobile.plugin.playtogether.core.entity.PackNotify2ChannelRespProto;
import com.yy.mobile.plugin.playtogether.core.coupon.order.StateCallback;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponBindManager;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.plugin.playtogether.ui.widget.coupon.CouponOperateView;
import com.yy.mobile.plugin.playtogether.ui.widget.coupon.GrabRedBagView;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.io.Serializable;

/**
 * 抢红包dialog
 *
 */
public class GrabRedBagDialog extends BaseDialog {

    /**
     * Read from the arguments in onViewCreated, and left null if the argument is missing or of
     * another type; the grab click, the grab events and the dismiss listener all return early on
     * null.
     */
    private PackNotify2ChannelRespProto packInfo;
    /**
     * Set only after a successful accept, and read by the dismiss listener to skip the share-pack
     * query.
     */
    private boolean accepted = false;

    private GrabRedBagView grabRedBagView;
    private CouponOperateView operateView;

    /**
     * Bind-state tracker; after a grab succeeds, its isActive() decides whether the coupon shows
     * at once or a bind prompt comes first.
     */
    private CouponBindManager firstOrderManager;
    /**
     * Coupon from the last successful grab reply; the confirm button sends its id, and
     * onAcceptCouponResult matches replies against that id.
     */
    private CouponBean coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.OptionDialog);
        firstOrderManager = new CouponBindManager();
        // Asks the host now whether the phone is bound, so the state is known when the grab's
        // reply arrives.
        firstOrderManager.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no builder set, the window is sized to a square 300 dp wide and tall.
        if (builder == null) {
            int width = DensityUtil.dpToPx(getContext(), 300.0F);
            int height = width;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_live_grab_redbag, container, false);
        // Paired with removeClient in onDestroyView, so the @CoreEvent handlers below are
        // subscribed only for the life of the view.
        ICoreManagerBase.addClient(this);
        // Back and outside touches do not close the popup; only the close buttons and the
        // grab/accept flow dismiss it.
        setCancelable(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ICoreManagerBase.removeClient(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the grab view is given the pack.
        readPackInfo();

        grabRedBagView = (GrabRedBagView) view.findViewById(R.id.dialog_coupon_grab_redbag);
        grabRedBagView.setPackInfo(packInfo);

        operateView = (CouponOperateView) view.findViewById(R.id.dialog_coupon_operateview);

        grabRedBagView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        operateView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        grabRedBagView.setGrabClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == packInfo || !checkLogin()) {
                    return;
                }
                // Stays disabled until a reply comes: the fail event re-enables it, and a reply
                // with a non-zero resultCode shows the not-grabbed state instead.
                grabRedBagView.setGrabBtnEnable(false);
                ICoreManagerBase.getCore(CouponApi.class).grabFirstOrderCoupon(packInfo.orderId, packInfo.packId, packInfo.actId);
            }
        });

        operateView.setBackRes(R.drawable.liveroom_redbag_bg);
        operateView.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }
                // Re-enabled only by a failed accept result, because a successful one dismisses
                // the dialog.
                operateView.setConfirmClickEnable(false);
                ICoreManagerBase.getCore(CouponApi.class).acceptCouponLegacy(coupon.id);
            }
        });

        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Share packs are queried only when the dialog closes without an accepted coupon
                // and the logged-in user is the pack's boss.
                if (null != packInfo && !accepted && packInfo.getBossId() == LoginUtil.getUid()) {
                    ICoreManagerBase.getCore(CouponApi.class).querySharePacks(packInfo.orderId, packInfo.aid);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the tracker started in onCreate.
        if (firstOrderManager != null) {
            firstOrderManager.stop();
        }
        super.onDestroy();
    }

    private boolean checkLogin() {
        return OrderPopupUtils.ensureLoggedIn();
    }

    private void readPackInfo() {
        Bundle bundle = getArguments();
        // The key must match the one written in newInstance.
        Serializable ser = bundle.getSerializable("key_packinfo");
        if (null != ser && ser instanceof PackNotify2ChannelRespProto) {
            packInfo = (PackNotify2ChannelRespProto) ser;
        }
    }

    /**
     * Cancel closes the whole dialog. OK restarts the tracker and waits for one state callback,
     * which shows the coupon only if the phone is bound and then stops the tracker, so an unbound
     * answer leaves the grab view in place.
     */
    private void showBindDialog() {
        DialogLinkManager linkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
        if (null != linkManager) {
            PlayTogetherStat.report("0028");
            linkManager.showOkCancelDialog(getString(R.string.payone_coupon_firstorder_unbind),
                    getString(R.string.payone_coupon_firstorder_bind), getString(R.string.payone_coupon_firstorder_quit), false, false, new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onCancel() {
                            dismiss();
                        }

                        @Override
                        public void onOk() {
                            firstOrderManager.start();
                            firstOrderManager.setStateCallback(new StateCallback() {

                                @Override
                                public void onStateChanged(boolean bound) {
                                    showCoupon(bound);
                                    firstOrderManager.stop();
                                }
                            });
                        }

                    });
        }
    }

    private void showCoupon(boolean isBindFirstOrder) {
        // A false flag changes nothing; a true one swaps the grab view for the operate view filled
        // with the stored coupon.
        if (isBindFirstOrder) {
            PlayTogetherStat.report("0032");
            operateView.setCouponBean(coupon);
            grabRedBagView.setVisibility(View.GONE);
            operateView.setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(coreClientClass = CouponListener.class)
    public void onGrabFirstOrderCouponSuccess(CouponProtocol.GrabFirstOrderCouponResp resp) {
        // Events are matched by pack, so a reply with packId 7 is ignored while this dialog holds
        // pack 5. A resultCode of 0 means the grab succeeded; the coupon is stored before showing
        // so the later accept can use its id.
        if (null == resp || packInfo == null || resp.packId != packInfo.packId) {
            return;
        }
        if (0 == resp.resultCode) {
            coupon = resp.coupon;
            if (firstOrderManager.isActive()) {
                showCoupon(true);
            } else {
                showBindDialog();
            }
        } else {
            grabRedBagView.showNotGrabbed();
        }
    }

    @CoreEvent(coreClientClass = CouponListener.class)
    public void onGrabFirstOrderCouponFail(long packId) {
        // The request failed for this pack, so the grab button is re-enabled and a retry toast is
        // shown.
        if (packInfo == null || packInfo.packId != packId) {
            return;
        }
        grabRedBagView.setGrabBtnEnable(true);
        CustomToast.makeText(getContext(), "抢礼包失败，请重试~", Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = CouponListener.class)
    public void onAcceptCouponResult(long id, boolean isSuc) {
        // On success, accepted is set before dismiss() so the dismiss listener sees it and skips
        // the share-pack query; the create-order popup opens first.
        if (coupon == null || coupon.id != id) {
            return;
        }
        if (isSuc) {
            accepted = true;
            OrderPopupUtils.showCreateOrderPopup(getActivity());
            dismiss();
        } else {
            operateView.setConfirmClickEnable(true);
            CustomToast.makeText(getContext(), getString(R.string.payone_coupon_accept_fail), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Puts the pack into the arguments, where the fragment framework keeps it across recreation.
     */
    public static GrabRedBagDialog newInstance(PackNotify2ChannelRespProto packInfo) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("key_packinfo", packInfo);

        GrabRedBagDialog grabRedBagDialog = new GrabRedBagDialog();
        grabRedBagDialog.setArguments(bundle);
        return grabRedBagDialog;
    }

    public static void show(PackNotify2ChannelRespProto resp) {
        // Null packs, and packs whose aid is not the current anchor's uid, are dropped; otherwise
        // the dialog opens on the top activity, if there is one.
        boolean isMyPack = false;
        if (null != resp) {
            isMyPack = isCurrentAnchor(resp.aid);
        }
        if (!isMyPack) {
            return;
        }
        FragmentActivity activity = ActivityHelper.getTopActivity();
        if (activity != null) {
            GrabRedBagDialog grabRedBagDialog = newInstance(resp);
            grabRedBagDialog.showInActivity(activity);
        }
    }

    public static void showAfterDismissingComment(PackNotify2ChannelRespProto resp) {
        // Closes a showing order comment dialog, if any, before taking the normal show path with
        // its anchor check.
        OrderCommentDialog commentDialog = OrderCommentDialog.getShowingDialog();
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
        show(resp);
    }

    /**
     * 是否是主播
     */
    public static boolean isCurrentAnchor(long aid) {
        return aid == OrderPopupUtils.getAnchorUid();
    }
}
