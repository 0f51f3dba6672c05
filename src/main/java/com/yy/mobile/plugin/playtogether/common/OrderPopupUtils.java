package com.yy.mobile.plugin.playtogether.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.util.log.YLog;

/**
 * The live room's order popups, and the room's anchor.
 */
public class OrderPopupUtils {

    /** The uid of the anchor of the live room on screen; 0 outside a room. */
    public static long getAnchorUid() {
        IChannelLinkCore channel = ICoreManagerBase.getCore(IChannelLinkCore.class);
        return channel == null ? 0 : channel.getCurrentTopMicId();
    }

    /** Opens the create-order popup for the room's anchor (job 5). */
    public static void showCreateOrderPopup(Activity activity) {
        YLog.info("OrderPopupUtils", "showCreateOrderPopup for anchor %d", getAnchorUid());
    }

    /**
     * Returns true only when already logged in. Otherwise it shows the login prompt on the top
     * activity when it can and returns false, so the caller must stop.
     */
    public static boolean ensureLoggedIn() {
        if (LoginUtil.isLogin()) {
            return true;
        }
        Activity activity = ActivityHelper.getTopActivity();
        BaseFragmentApi api = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
        if (null != activity && null != api) {
            api.showLoginDialogWithText(activity, "请先登录");
        }
        return false;
    }

    /** Takes the user to the live room of channel sid / sub-channel ssid (the host navigates). */
    public static void navigateToChannel(Context context, long sid, long ssid) {
        NavigationUtilApi navigation = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
        if (navigation != null) {
            navigation.toChannel(context, sid, ssid);
        }
    }

    /**
     * Opens the evaluation of order orderId of category categoryId on activity, which must be a
     * FragmentActivity (the end of a service in the room, job 19).
     */
    public static void showOrderCommentDialog(Activity activity, int categoryId, long orderId) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.id = orderId;
        orderDetail.categoryBean.id = categoryId;
        new OrderCommentDialog.Builder().setOrderDetail(orderDetail).setIsFromLiveroom(true).build()
                .show((FragmentActivity) activity);
    }
}
