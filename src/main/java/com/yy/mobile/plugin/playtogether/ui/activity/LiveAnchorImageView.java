/*
 * An image button for the anchor side of play-together that shows itself only while the shop icon
 * is hidden and the service is reported available. On click it opens a help popup, a setup dialog
 * or the orders popup, based on AnchorCore state. It registers for core events when attached to a
 * window and unregisters when detached, so its @CoreEvent handlers only run while attached.
 * Attaching also requests the service state, because that reply is the only thing that sets
 * serviceAvailable. The two boolean fields are written by event handlers and read together by
 * updateVisibility.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppContextProvider;
import com.yy.mobile.liveapi.payone.LiveRoomFeatureCore;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCore;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorEventClient;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor.LiveAnchorHelpPopupComponent;
import com.yy.mobile.ui.DialogBaseActivity;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

/**
 * 主播端的陪玩入口按钮。
 */

public class LiveAnchorImageView extends YYImageView {
    /**
     * Set from LiveRoomFeatureCore in init and then overwritten by either state-client event;
     * while true, the button stays invisible.
     */
    private boolean shopIconVisible = false;
    /**
     * Starts false, so the button stays invisible until onPlayTogetherServiceAvailable reports
     * true.
     */
    private boolean serviceAvailable = false;

    public LiveAnchorImageView(Context context) {
        super(context);
        init(context);
    }

    public LiveAnchorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveAnchorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor. Because serviceAvailable is still false here, updateVisibility
     * always leaves the view INVISIBLE at this point.
     */
    private void init(final Context context){
        setImageResource(R.drawable.bg_anchor_play_together_closed_selector);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so the help popup wins over the setup dialog; the
                // orders popup opens only when neither applies.
                if (ICoreManagerBase.getCore(AnchorCore.class).shouldShowHelp()){
                    showHelpPopup(context);
                }else if (ICoreManagerBase.getCore(AnchorCore.class).isAllOutOfService()){
                    showSetupDialog(context);
                }else {
                    OrderPopupUtils.showAnchorOrdersPopup(context);
                }
            }
        });
        setId(R.id.btn_live_anchor);
        // Only the shop icon state is read here. Service availability arrives through the event,
        // which onAttachedToWindow asks for again.
        shopIconVisible = ICoreManagerBase.getCore(LiveRoomFeatureCore.class).isShopIconVisible();
        updateVisibility();
    }


    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onPlayTogetherServiceAvailable(boolean isAvailable){
        // The only place serviceAvailable is written; the visibility is recomputed right after so
        // both flags are applied together.
        serviceAvailable = isAvailable;
        updateVisibility();
        YLog.info(this,"server available:"+isAvailable+",visibility:"+getVisibility());
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onOrderActionComplete(int action){
        handleOrderAction(getContext(),action);
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onPlayTogetherServiceStateAck(boolean isOpen) {
        // Only the icon changes here; visibility stays under the control of updateVisibility.
        if (isOpen) {
            // 在服务状态下的opened图标
            setImageResource(R.drawable.bg_anchor_play_together_opened_selector);
        } else {
            // 关闭状态
            setImageResource(R.drawable.bg_anchor_play_together_closed_selector);
        }
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void showTip(String tip){
        // The toast appears only when the logged-in user's uid matches the anchor uid held by
        // OrderPopupUtils.
        if (OrderPopupUtils.getAnchorUid()== LoginUtil.getUid()){
            ToastUtils.showToast(getContext(),tip);
        }
    }

    /**玩伴接受开始*/
    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onPlayTogetherGuestAgreeStart(String nickName) {
        DialogLinkManager linkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
        // With no dialog manager available, the event is dropped without showing anything.
        if (linkManager == null) {
            return;
        }
        linkManager.showOkDialog(AppContextProvider.getInstance().getAppContext().getString
                (R.string.guest_accept_start, nickName), new DialogLinkManager.OkDialogListener() {
            @Override
            public void onOk() {
                // The OK button closes the dialog through the same manager that showed it.
                linkManager.dismissDialog();
            }
        });
    }
    /**主播选中了该下单的玩伴*/
    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onGuestUserChoose() {
        OrderPopupUtils.showAnchorOrdersPopup(getContext());
    }
    /**玩伴拒绝开始*/
    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onPlayTogetherGuestRejectStart() {
        DialogLinkManager linkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
        if (linkManager == null) {
            return;
        }
        linkManager.showOkDialog(AppContextProvider.getInstance().getAppContext().getString
                (R.string.guest_reject_start), new DialogLinkManager.OkDialogListener() {
            @Override
            public void onOk() {
                linkManager.dismissDialog();

            }
        });
    }
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onShopIconVisibleChanged(boolean isVisible) {
        this.shopIconVisible = isVisible;
        updateVisibility();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onBusinessButtonStateChanged(boolean enable) {
        // Both state-client events write the same field, so whichever arrives last decides.
        this.shopIconVisible = enable;
        updateVisibility();
    }

    /**
     * 更新图标显示状态：商城图标隐藏且服务可用时显示，否则设为invisible。
     */
    private void updateVisibility() {
        YLog.info("LiveAnchorImageView","LiveAnchorImageView:isShopIconVisible"+shopIconVisible+"   isAvailable:"+serviceAvailable);
        // Example: shop icon hidden and service available gives VISIBLE; any other of the three
        // combinations gives INVISIBLE, which keeps the view's layout space, unlike GONE.
        if(!shopIconVisible && serviceAvailable ){
            setVisibility(VISIBLE);
        }else {
            setVisibility(INVISIBLE);
        }
    }

    private void showHelpPopup(Context context){
        // Only a DialogBaseActivity can host the popup's fragment; with any other context the
        // click does nothing.
        if (context instanceof DialogBaseActivity){
            LiveAnchorHelpPopupComponent component = new LiveAnchorHelpPopupComponent();
            component.setAnchorMode(true);
            component.show(((DialogBaseActivity) context).getSupportFragmentManager(),"play together anchor help");
        }
    }

    private void showSetupDialog(final Context context){
        if (context instanceof DialogBaseActivity){
            // This uses the hosting activity's dialog manager, not the one from
            // IDialogLinkManagerCore used by the guest dialogs.
            final DialogLinkManager linkManager =
                    ((DialogBaseActivity) context).getDialogLinkManager();

            linkManager.showOkCancelDialog("是否设置陪我接单类型并开启接单？", "马上设置", "取消",
                    true, true,
                    new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onOk() {
                            // The dialog is dismissed before the plans popup opens, so the two do
                            // not stack.
                            linkManager.dismissDialog();
                            OrderPopupUtils.showAnchorPlansPopup(context);
                        }

                        @Override
                        public void onCancel() {
                            linkManager.dismissDialog();
                        }
                    });
        }
    }

    private void handleOrderAction(final Context context,int action){
        switch (action){
            // Action 1 reopens the orders popup 200 ms later on the main thread; every other
            // action value is ignored.
            case 1:
                // 稍后重新打开主播订单弹窗
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OrderPopupUtils.showAnchorOrdersPopup(context);
                    }
                },200);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering before the request lets the state reply reach this view as an event.
        ICoreManagerBase.addClient(this);
        // A view made after the live started missed the event, so it asks for the state again.
        ICoreManagerBase.getCore(AnchorCore.class).requestServiceState();
        YLog.debug(this,"service state debug:onAttachedToWindow");

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After removal, no further core events reach this view until it is attached again.
        ICoreManagerBase.removeClient(this);
        YLog.debug(this,"service state debug:onDetachedFromWindow");
    }
}
