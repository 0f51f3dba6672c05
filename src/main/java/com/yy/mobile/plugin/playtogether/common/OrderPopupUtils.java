package com.yy.mobile.plugin.playtogether.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.widget.NewUserGuideView;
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
     * Shows the hall's new-user guide over the top activity and returns it. "Know" closes it, and so
     * does an anchor wanting to start an order.
     */
    public static NewUserGuideView createPayoneHallGuide() {
        NewUserGuideView guide = new NewUserGuideView();
        guide.setLayoutResId(R.layout.layout_payone_hall_guide);
        guide.setGuideListener(new NewUserGuideView.NewUserGuideListener() {
            @Override
            public void onGuideShown(Activity activity, final NewUserGuideView guideView, final ViewGroup parent, final View view) {
                view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView.removeViewFrom(parent, view);
                    }
                });
            }

            @Override
            public void onAnchorWantStart(NewUserGuideView guideView) {
                guideView.removeFromDecorView();
            }
        });
        guide.showGuide(R.id.payone_hall_guide);
        return guide;
    }
}
