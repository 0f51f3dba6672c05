package com.yy.mobile.plugin.playtogether.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.dialog.OptionDialog;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.CreateOrderPopupComponent;
import com.yy.mobile.plugin.playtogether.ui.widget.NewUserGuideView;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCore;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor.LiveAnchorOrdersPopupComponent;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor.LiveAnchorPlansView;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.util.log.YLog;

import java.util.Arrays;
import java.util.List;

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
        if (activity instanceof FragmentActivity) {
            CreateOrderPopupComponent.show(((FragmentActivity) activity).getSupportFragmentManager(), false);
        }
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

    /** Opens the create-order popup as the hall's quick order (job 4). */
    public static void showCreateOrderPopupOnTop(FragmentActivity activity) {
        CreateOrderPopupComponent.show(activity.getSupportFragmentManager(), true);
    }

    /**
     * Lays the quick-order guide over the popup's views; it is shown once (GuestFlags) and goes on
     * a tap, or when an anchor wants to start.
     */
    public static NewUserGuideView createQuickOrderGuide(final ViewGroup parent) {
        NewUserGuideView guide = new NewUserGuideView();
        guide.setLayoutResId(R.layout.layout_quick_order_guide);
        guide.setGuideListener(new NewUserGuideView.NewUserGuideListener() {
            @Override
            public void onGuideShown(Activity activity, final NewUserGuideView guideView, final ViewGroup parent, final View view) {
                GuestFlags.setFlag();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView.removeViewFrom(parent, view);
                    }
                });
            }

            @Override
            public void onAnchorWantStart(NewUserGuideView guideView) {
                guideView.removeShownView(parent);
            }
        });
        guide.addGuide(parent, R.id.quick_order_guide);
        return guide;
    }

    /** The sexes to ask for, as options whose id is the UserSex code. */
    public static void showGenderOptionDialog(Activity activity, OptionDialog.OptionListener listener) {
        new OptionDialog.Builder()
                .setOptions(Arrays.asList(new OptionDialog.Option(UserSexView.UserSex.ALL.getSex(), activity.getString(R.string.choose_sex_all)),
                        new OptionDialog.Option(UserSexView.UserSex.WOMAN.getSex(), activity.getString(R.string.choose_sex_woman)),
                        new OptionDialog.Option(UserSexView.UserSex.MAN.getSex(), activity.getString(R.string.choose_sex_man))))
                .setListener(listener)
                .build()
                .showInActivity((FragmentActivity) activity);
    }

    /** Tells the user that no anchor took the quick order in time; ok closes it. */
    public static void showOrderTimeoutDialog(DialogLinkManager.OkDialogListener listener) {
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager()
                .showOkDialog("暂时没有主播接单，订单已取消", "我知道了", false, false, listener);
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

    /** Opens the anchor's orders popup (job 37) over the room's activity. */
    public static void showAnchorOrdersPopup(Context context) {
        if (context instanceof FragmentActivity) {
            new LiveAnchorOrdersPopupComponent().show(((FragmentActivity) context).getSupportFragmentManager(),
                    "play together anchor orders");
        }
    }

    /**
     * Opens the anchor's categories at the bottom of the room (job 36); starting takes orders in the
     * chosen ones.
     */
    public static void showAnchorPlansPopup(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final AnchorCore core = ICoreManagerBase.getCore(AnchorCore.class);
        LiveAnchorPlansView plansView = new LiveAnchorPlansView(context);
        plansView.setData(core.getCategoryList());
        plansView.setOnPlanActionListener(new LiveAnchorPlansView.OnPlanActionListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }

            @Override
            public void onStart(List<CategoryBean> plans) {
                core.updateCategories(plans);
                dialog.dismiss();
            }
        });
        dialog.setContentView(plansView);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
