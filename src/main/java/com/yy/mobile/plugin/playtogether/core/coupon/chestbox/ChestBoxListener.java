/*
 * Callbacks that show a chest box popup from a chest reply and a coupon result, with one variant
 * that also takes a dismiss listener, and that report the popup's dismissal.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

import android.content.DialogInterface;

public interface ChestBoxListener {

    /**
     * 处理宝箱弹窗
     */
    boolean onChestBoxResult(ChestBoxProtocol.ChestBoxRespBase resp, int couponGetResult);

    /**
     * 带dismiss回调
     */
    boolean onChestBoxResultWithDismiss(ChestBoxProtocol.ChestBoxRespBase resp, int couponGetResult, DialogInterface.OnDismissListener listener);

    void onChestBoxDismissed();

}
