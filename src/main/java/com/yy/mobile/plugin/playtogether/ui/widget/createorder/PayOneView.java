/*
 * Shows the guest's order entry icon in a live room and a tips popup anchored above it, driven by
 * core events delivered to the @CoreEvent methods after onCreateView registers the component.
 * Event handlers update a set of flags; refreshViewState combines the shop icon, VR sensor, chat
 * input, anchor order state and interact mode to show or hide the entry, and updateIconState
 * switches the drawable and records whether a new order may be created. A click either opens the
 * interact popup or starts the create-order path, which may first query a chest box whose result
 * later opens the order popup. All tips share one text view: showTipsText cancels both five-second
 * auto-hide timers before setting new text, and hideTips clears the start notice and the pending
 * wait-order timer.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yy.mobile.bizmodel.login.LoginStateType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.payone.LiveRoomFeatureCore;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.common.GuestFlags;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.OrderCountdown;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxEvent;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxClosePref;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxProtocol;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxAnimator;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxCore;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxListener;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.CouponTipsClient;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.QueryCouponCore;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionCore;
import com.yy.mobile.plugin.playtogether.core.truthquestion.PayoneInteractClient;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.GuideSharePopupComponent;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion.PayoneInteractPopup;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PreferenceManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PayOneView extends Component {

    @BindView(R.id.iv_pay_one)
    ImageView peiIconView;

    @BindView(R.id.rl_root)
    RelativeLayout rootView;

    private View contentView;

    /**
     * Written only by updateIconState outside interact mode; false means an order is pending,
     * which blocks new orders in handleCreateOrderClick and lets the accept and reject handlers
     * act.
     */
    private boolean canCreateOrder = true;
    /**
     * Five-second auto-hide for the click-me tip, null when none is pending; showTipsText disposes
     * and nulls it, so any newer tip cancels the pending hide.
     */
    private Disposable anchorWaitTimer;
    /**
     * Set inside the posted runnable in onServiceReqResult, so the click-me tip is posted at most
     * once until resetState clears it.
     */
    private boolean hasPostedInteractTips = false;
    /**
     * Lets only the first onServiceReqResult after a reset open the share guide.
     */
    private boolean isFirstServiceReq = true;
    /**
     * endService skips an order id equal to this, so the comment dialog opens once per order;
     * resetState puts it back to 0.
     */
    private long lastEndedOrderId = 0;

    // first confirm order state and then show coupon
    private boolean isFirstShow = true;

    // anchor is serving, user can't create order
    private boolean isAnchorServing = false;
    /**
     * Last non-null state from notifyServiceStatus; read by endService, showServiceFinishToast and
     * onStartServiceTimerEnd, and null until the first status arrives.
     */
    private LiveGuestPlayTogetherStateProto currentServiceState;

    /**
     * Captured through doOnSubscribe in onAnchorAccepted so hideTips can cancel the switch to the
     * wait-order text.
     */
    private Disposable waitOrderTimer;
    /**
     * Five-second auto-hide started by showCouponTipsFiveSeconds; cleared by showTipsText like
     * anchorWaitTimer.
     */
    private Disposable couponTipsTimer;

    /**
     * Created in initTipsView, which runs after resetState, so code reached from resetState must
     * tolerate a null popup and text view.
     */
    private PlayTogetherTipPopup tipsPopup;
    private View tipsView;
    private TextView tipsText;
    /**
     * The anchor's wish to start, while its notice is the tip; hideTips clears it.
     */
    private OrderCountdown startNotice;

    // chest box
    private ChestBoxListener chestBoxAnimator;
    /**
     * Set and then cleared in the same call path: showChestBox passes the result to the animator
     * and clearChestBox resets both fields.
     */
    private boolean hasChestBox;
    private ChestBoxProtocol.ChestBoxLiveRoomResp chestBoxResult;

    // payone interact
    private boolean isInteractBtnShow = false;
    /**
     * True when onServiceReqResult reports a nonzero state; one of the two conditions that can
     * make shouldShowEntry true.
     */
    private boolean isAnchorInOrderState = false;

    // business
    private boolean isShopIconShowed = false;

    // vr
    private boolean isVrSensorShown = false;

    // chat entrance
    private boolean isChatInputSwitch = false;


    /**
     * Holds the ButterKnife binding made in onCreateView; released in onDestroyView.
     */
    Unbinder unbinder;
    @OnClick(R.id.iv_pay_one)
    void onClickPayOne() {
        // Nothing happens when ensureLoggedIn returns false. In interact mode the interact popup
        // opens, told whether the truth-question core is open; otherwise the create-order flow
        // runs.
        if (OrderPopupUtils.ensureLoggedIn()) {
            YLog.info("PayOneView", "onClickPayOne");
            if (isInteractMode()) {
                YLog.info("PayOneView", "showPayoneInteractPopup");
                PlayTogetherStat.report("0052");
                PayoneInteractPopup.showFromCurrentOrder(ICoreManagerBase.getCore(TruthQuestionCore.class).isOpen());
            } else {
                YLog.info("PayOneView", "showCreateOrderPopup");
                PlayTogetherStat.report("0015");
                handleCreateOrderClick();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        YLog.info("PayOneView", "onCreateView");
        contentView = inflater.inflate(R.layout.layout_guest_pay_one_view, container, false);
        // Registers this component for the @CoreEvent methods below; onDestroy removes it.
        ICoreManagerBase.addClient(this);

        // Binding before resetState gives peiIconView and rootView values before refreshViewState
        // can show or hide the entry.
        unbinder = ButterKnife.bind(this, contentView);

        // Runs before initTipsView, so hideTips here finds tipsText and tipsPopup null and relies
        // on their null checks.
        resetState();
        initTipsView();

        return contentView;
    }

    private void initTipsView() {
        // Inflated without a parent because the view becomes the popup's content rather than part
        // of this layout.
        tipsView = LayoutInflater.from(getContext()).inflate(R.layout.play_together_tip_popup_view, null);
        tipsPopup = new PlayTogetherTipPopup(getContext());
        tipsPopup.setTipsContentView(tipsView);
        tipsText = tipsView.findViewById(R.id.tv_play_together_tips);
        // A tap on the start notice takes the order up: the anchor may start the service.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a start notice is set; the action is sent with type 2 and the
                // notice's order id, and a successful result reaches onOrderActionResult, whose
                // case 2 hides the tips.
                if (startNotice != null) {
                    OrderSubmitInfo info = new OrderSubmitInfo();
                    info.orderUid = startNotice.getOrderId();
                    info.type = 2;
                    ICoreManagerBase.getCore(LiveGuestOrderCore.class).sendOrderAction(info);
                }
            }
        });
    }

    /**
     * When orders are allowed and the coupon guide may show, the popup is not opened here:
     * useCoupon queries the chest box and onChestBoxResultInLiveRoom opens it later. When orders
     * are blocked, a toast appears only for a waiting tip or a serving anchor, and nothing happens
     * otherwise.
     */
    private void handleCreateOrderClick() {
        if (canCreateOrder) {

            if (canShowCouponGuide()) {
                useCoupon();
            } else {
                hideTips();
                OrderPopupUtils.showCreateOrderPopup((Activity) getContext());
            }
        } else {
            if (isWaitingTipShowing()) {
                Toast.makeText(getContext(), getString(R.string.play_together_wait_anchor_tips), Toast.LENGTH_SHORT).show();
            } else if (isAnchorServing) {
                Toast.makeText(getContext(), getString(R.string.play_together_anchoer_serving), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isWaitingTipShowing() {
        // A tip counts as waiting only if the popup is showing and its text contains one of three
        // resource strings. An empty or hidden tip falls through to false.
        if (isTipsShowing() && !ListUtils.isEmpty(tipsText.getText())) {
            String showingTipsText = tipsText.getText().toString();

            if (showingTipsText.contains(getString(R.string.play_together_wait_anchor))) {
                return true;
            } else if (showingTipsText.contains(getString(R.string.play_together_anchor_accept))) {
                return true;
            } else if (showingTipsText.contains(getString(R.string.play_together_wait_order))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the state core for the anchor's service state, whose answer comes back through
     * onServiceReqResult and notifyServiceStatus. It then resets the per-room flags, rereads the
     * interact-button and shop-icon visibility from their cores and recomputes visibility.
     * isAnchorInOrderState, isVrSensorShown and isChatInputSwitch keep their values.
     */
    private void resetState() {
        hideTips();
        if (ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class) != null) {
            ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).requestServiceState(OrderPopupUtils.getAnchorUid());
        }
        canCreateOrder = true;
        hasPostedInteractTips = false;
        isFirstServiceReq = true;
        lastEndedOrderId = 0;
        isFirstShow = true;
        isAnchorServing = false;
        isInteractBtnShow = ICoreManagerBase.getCore(TruthQuestionCore.class).canShowInteractButton();
        isShopIconShowed = ICoreManagerBase.getCore(LiveRoomFeatureCore.class).isShopIconVisible();

       refreshViewState();
        YLog.info("PayOneView", "resetBtn,isInteractBtnShow:" + isInteractBtnShow);
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showVRMotionWithTouchWrapper() {
        // The flag is read from the feature core rather than taken from the event.
        isVrSensorShown = ICoreManagerBase.getCore(LiveRoomFeatureCore.class).isVrSensorShowing();
        refreshViewState();
    }

    public void showClickMeTips() {
        if (getActivity() != null) {
            showTips("点我陪你");

            // showTipsText disposes and nulls anchorWaitTimer, so after a shown tip this normally
            // starts a fresh five-second timer. If showTips declined to show, an existing timer is
            // kept, and a new one still starts and will call hideTips.
            if (anchorWaitTimer == null) {
                anchorWaitTimer = Flowable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        hideTips();
                    }
                });
            }
        }
    }

    @CoreEvent(coreClientClass = CouponTipsClient.class)
    public void showCouponTipsFiveSeconds() {
        // Shows the order tip only when no tip is up; the timer below still starts, so after five
        // seconds it hides whatever tip is then showing, unless a newer showTipsText cancels it.
        showOrderTipsIfNeeded();

        if (couponTipsTimer == null) {
            couponTipsTimer = Flowable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        hideTips();
                    }
                });
        }
    }

    public void showTipsRes(int resId) {
        if (getActivity() != null) {
            showTips(getString(resId));
        }
    }

    public void showTips(String text) {
        // When the link dialog manager is missing or refuses popups, the text is not set at all,
        // unlike showTipsText.
        if (getLinkDialogManager() != null && getLinkDialogManager().canShowPopup()) {
            showTipsText(text, true);
        }
    }

    public void showTipsText(String text, boolean showTriangleIfTextChanged) {
        // Any new text cancels both auto-hide timers, so a timer from an earlier tip cannot hide
        // this one.
        if (anchorWaitTimer != null) {
            anchorWaitTimer.dispose();
            anchorWaitTimer = null;
        }

        if (couponTipsTimer != null) {
            couponTipsTimer.dispose();
            couponTipsTimer = null;
        }

        // The text is set even when the entry is hidden; showSelf later re-shows the popup
        // whenever text remains.
        tipsText.setText(text);
        if (shouldShowEntry()) {
            // With the flag true and the popup already open, it is dismissed and shown again to
            // re-anchor it. With false, as the countdowns pass, an open popup just changes its
            // text in place.
            if (showTriangleIfTextChanged && isTipsShowing()) {
                tipsPopup.dismiss();
                tipsPopup.showAt(rootView);
            } else {
                YLog.info("PayOneView", "isTipsShowing:" + isTipsShowing());
                if (!isTipsShowing()) {
                    tipsPopup.showAt(rootView);
                }
            }
        }
    }

    public void hideTips() {
        // Clearing the notice makes startNoticeTick return at its next run, which stops the
        // one-second countdown loop.
        startNotice = null;
        cancelWaitOrderTimer();
        dismissTips(false);
    }

    /**
     * Always empties the text. With needOrder true and an accepted order in the order core, the
     * popup stays open but empty; each caller in this class passes false.
     */
    public void dismissTips(boolean needOrder) {
        if (tipsText != null) {
            tipsText.setText(null);
        }

        if (isTipsShowing()) {
            // keep the tips while an accepted order is pending
            if (needOrder && ICoreManagerBase.getCore(LiveGuestOrderCore.class).hasAcceptedOrder()) {

            } else {
                tipsPopup.dismiss();
            }
        }
    }

    private boolean isTipsShowing() {
        return tipsPopup != null && tipsPopup.isShowing();
    }

    /**
     * The share guide opens whenever an activity exists. The rest runs only while an order is
     * pending: orders are cleared, the accept text shows, and after three seconds it is replaced
     * by the wait-order text unless hideTips cancels the timer first.
     */
    private void onAnchorAccepted(long orderId) {
        if (getActivity() != null) {
            showShareGuide(orderId);
        }

        if (!canCreateOrder) {
            ICoreManagerBase.getCore(LiveGuestOrderCore.class).clearOrders();
            showTipsRes(R.string.play_together_anchor_accept);

            // schedule timer
            Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) {
                        waitOrderTimer = disposable;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        // show wait created order tips
                        showTipsRes(R.string.play_together_wait_order);
                    }
                });
        }
    }

    private void cancelWaitOrderTimer() {
        if (waitOrderTimer != null && !waitOrderTimer.isDisposed()) {
            waitOrderTimer.dispose();
            waitOrderTimer = null;
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isSwitchOn) {
        isChatInputSwitch = isSwitchOn;
        refreshViewState();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserWaitAnchorAcceptOrder(int duration) {
        // Greys the icon by passing false, then shows the waiting text with the seconds. For
        // example, 30 gives "(30s)" in full-width brackets. The order core's countdown then
        // reports through notifyWaitingLeftTimeChanged.
        Toast.makeText(getActivity(), getString(R.string.play_together_pay_success), Toast.LENGTH_SHORT).show();
        YLog.info("PayOneView", "notifyUserWaitAnchorAcceptOrder" + duration);
        updateIconState(false);

        showTips("等待主播接单（" + duration + "s）");
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).startWaitingCountdown(duration);
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserAnchorAcceptOrder(long orderId) {
        YLog.info("PayOneView", "notifyUserAnchorAcceptOrder");
        onAnchorAccepted(orderId);
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserAnchorNotAcceptOrder(long orderId) {
        YLog.info("PayOneView", "notifyUserAnchorNotAcceptOrder");

        // Ignored unless an order is pending, so a rejection arriving after a reset changes
        // nothing.
        if (!canCreateOrder) {
            updateIconState(true);
            cancelOrder();
            hideTips();
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserActionTimeOut() {
        YLog.info("PayOneView", "notifyUserActionTimeOut");
        // Unlike a rejection, a timeout resets the icon, orders and tips whatever canCreateOrder
        // is.
        updateIconState(true);
        cancelOrder();
        hideTips();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStart() {
        YLog.info("PayOneView", "notifyServiceStart");
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void showToast(String msg) {
        ToastUtils.showToast(getContext(), msg);
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStatus(LiveGuestPlayTogetherStateProto state) {
        if (state != null) {
            currentServiceState = state;
            // The anchor counts as serving someone else when the state belongs to another uid and
            // is not 2. For example, another user's uid with state 1 makes a click toast the
            // serving message.
            isAnchorServing = state.uid != LoginUtil.getUid() && state.state != 2;
            String finishTypeStr = state.extendInfo.get("type");

            YLog.info("PayOneView", "notifyServiceStatus, state" + state.state
                    + "leftTime:" + currentServiceState.leftTime + "     totaltime:" + currentServiceState.totalTime + ", orderId:" + currentServiceState.orderId
                    + ",finishTypeStr:" + finishTypeStr);
            // A missing or empty "type" counts as 0; a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            int finishType = ListUtils.isEmpty(finishTypeStr) ? 0 : Integer.valueOf(finishTypeStr);

            YLog.info("PayOneView", "notifyServiceStatus, canCreateOrder:" + canCreateOrder);

            // Only the current user's state 2 is treated as finished: type 0 opens the comment
            // dialog through endService, type 1 shows the finish toast once per order, and any
            // other type does nothing.
            if (state.state == 2 && currentServiceState.uid == LoginUtil.getUid()) {


                // service finished
                if (finishType == 0) {
                    endService();
                } else if (finishType == 1) {
                    showServiceFinishToast();
                }
            }

            // The icon is enabled unless the state is 0 or 1. For those two states orders are
            // cleared, tips hidden and the icon disabled. Any other state, for example 2, leaves
            // the icon enabled and recomputes visibility.
            updateIconState(state.state != 1 && state.state != 0);

            if (state.state == 1 || state.state == 0) {
                cancelOrder();
                hideTips();
                updateIconState(false);
            } else {
                refreshViewState();
            }
        }
    }

    private void showServiceFinishToast() {
        // The preference keeps the last order id that got this toast across component instances,
        // so a repeated status for the same order shows it once.
        if (currentServiceState.orderId != PreferenceManager.getInstance().getLong("lastOrderIdShowFinishToast", 0) && currentServiceState.uid == LoginUtil.getUid()) {
            PreferenceManager.getInstance().putLong("lastOrderIdShowFinishToast", currentServiceState.orderId);
            Toast.makeText(getContext(),
                    getString(R.string.play_together_service_finish_exception), Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStop(long orderId) {
        YLog.info("PayOneView", "notifyServiceStop");
        cancelOrder();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onServiceReqResult(int state, boolean canCreateOrder, boolean isShareWeihui, long orderId) {
        // The share guide can open only on the first answer after a reset, and only if the server
        // flags it.
        if (isFirstServiceReq) {
            isFirstServiceReq = false;

            if (isShareWeihui) {
                if (getActivity() != null) {
                    showShareGuide(orderId);
                }
            }
        }

        updateIconState(canCreateOrder);

        YLog.info("PayOneView", "onServiceReqResult" + state + ",  cancreateorder:" + canCreateOrder);
        isAnchorInOrderState = state != 0;
        refreshViewState();

        // Posted to rootView so it runs after the current event; hasPostedInteractTips is set
        // inside the runnable, so it is still false until then.
        if (state == 1 && !hasPostedInteractTips && canCreateOrder && ICoreManagerBase.getCore(LiveGuestOrderCore.class).hasAcceptedOrder()) {
            if (GuestFlags.isEnabled()) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        hasPostedInteractTips = true;
                        showClickMeTips();
                    }
                });
            }
        }
    }

    private void showOrderTipsIfNeeded() {
        if (!isTipsShowing()) {
            showTipsRes(R.string.pay_one_view_order_tips);
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onOrderActionResult(GuestOrderProtocols.StateSyncResp resp, OrderSubmitInfo info) {
        // Only a zero result code with submit info is handled. Types 2, 3 and 4 hide the tips,
        // types 3 and 4 also enable the icon, type 4 also calls endService, and other types are
        // ignored.
        if (resp.resultCode == 0 && info != null) {
            switch (info.type) {
                case 2:
                    YLog.info("PayOneView", "onOrderActionResult,action:2");
                    //hide tips
                    hideTips();
                    break;
                case 3:
                    YLog.info("PayOneView", "onOrderActionResult,action:3");
                    updateIconState(true);
                    hideTips();
                    break;
                case 4:
                    YLog.info("PayOneView", "onOrderActionResult,action:4");
                    updateIconState(true);
                    endService();
                    hideTips();
                    break;
                default:
                    break;
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // A channel with topSid 0 does not reset the state.
        if (channelInfo.topSid != 0) {
            resetState();
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorStopLiveBroad(int liveType, long chatId, long anchorUId, long sTopConfnfaceID,
                                      long channelId, long sid, String thirdpartyUrl, String thirdpartyToken,
                                      final String thirdpartyName, String liveName){
        YLog.info("PayOneView", "onAnchorStopLiveBroad，anchorUId：" + anchorUId);
        if (anchorUId != 0L){
            resetState();
        }
    }

    @CoreEvent(coreClientClass = ChestBoxEvent.class)
    public void onClickGetAnUseCouponButton(int useCouponFrom) {
        YLog.info("PayOneView", "onClickGetAnUseCouponButton showFrom:%d", useCouponFrom);
        // Only source 2, the value showChestBox passes to the animator, leads on to the
        // create-order popup.
        if (useCouponFrom == 2) {
            hideTips();
            OrderPopupUtils.showCreateOrderPopup((Activity) getContext());
        }
    }

    @CoreEvent(coreClientClass = ChestBoxEvent.class)
    public void onChestBoxResultInLiveRoom(ChestBoxProtocol.ChestBoxLiveRoomResp resp) {
        YLog.info("PayOneView", "onChestBoxResultInLiveRoom");
        // Clears any earlier result first. A valid chest goes to the animator; anything else,
        // including a null response, opens the create-order popup directly, so the click from
        // handleCreateOrderClick ends in one of the two.
        clearChestBox();

        if (resp != null && resp.result == 0 && resp.chest == 1) {
            YLog.info("PayOneView", "onChestBoxResultInLiveRoom has chestBox");
            hasChestBox = true;
            this.chestBoxResult = resp;
            showChestBox();
        } else {
            hideTips();
            OrderPopupUtils.showCreateOrderPopup((Activity) getContext());
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginStateChange(LoginStateType state) {
        YLog.info("PayOneView", "onLoginStateChange state:%s", state.name());
        if (LoginStateType.Logined == state) {
            resetState();
        }
    }


    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyWaitingLeftTimeChanged(int time) {
        YLog.info("PayOneView", "notifyWaitingLeftTimeChanged leftTime:%s", time);
        // A time of 0 hides the tips. Other values only rewrite the text, for example 12 gives
        // "(12s)", without re-showing the popup.
        if (time == 0) {
            hideTips();
        } else {
            showTipsText("等待主播接单（" + time + "s）", false);
        }
    }

    /**
     * The anchor wants to start: the notice shows the seconds left, which the order core counts
     * down, until it is taken up, hidden or runs out.
     */
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserAnchorWantStart(OrderCountdown countdown) {
        // Pending ticks are removed before posting, so repeated events keep a single one-second
        // loop instead of stacking them.
        startNotice = countdown;
        showTips(startNoticeText());
        rootView.removeCallbacks(startNoticeTick);
        rootView.postDelayed(startNoticeTick, 1000);
    }

    private String startNoticeText() {
        // Joins the start text, the remaining seconds and the cancel text. For example, 8 seconds
        // left gives "<start>，8s<cancel>".
        return startNotice.startNoticeText + "，" + startNotice.getRemainingSeconds() + "s" + startNotice.cancelNoticeText;
    }

    private final Runnable startNoticeTick = new Runnable() {
        @Override
        public void run() {
            // Each run re-posts itself one second later until the notice is cleared or its
            // remaining seconds reach 0 or below, which calls hideTips. Updates use showTipsText,
            // so they skip the popup permission check in showTips.
            if (startNotice == null) {
                return;
            }
            if (startNotice.getRemainingSeconds() <= 0) {
                hideTips();
            } else {
                showTipsText(startNoticeText(), false);
                rootView.postDelayed(this, 1000);
            }
        }
    };

    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onStartServiceTimerEnd(long orderId) {
        // Enables the icon when no state is known or the order ids match; a timer ending for
        // another order is ignored.
        if (currentServiceState == null || currentServiceState.orderId == orderId) {
            updateIconState(true);
        }
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onPayoneInteractBtnVisibilityChanged(boolean visible) {
        YLog.info("PayOneView", "onPayoneInteractBtnVisibilityChanged visible:%b", visible);
        isInteractBtnShow = visible;
        // Re-applies the current flag, so switching modes swaps the drawable without changing
        // canCreateOrder; interact mode may also show or hide the entry.
        updateIconState(canCreateOrder);
        refreshViewState();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onBusinessButtonStateChanged(boolean isShowed) {
        YLog.info("PayOneView", "onBusinessButtonStateChanged" + isShowed);
        isShopIconShowed = isShowed;
        refreshViewState();
    }

    private void refreshViewState() {
        YLog.info("PayOneView", "changeSelfShowState:" +
                "isShopIconShowed:" + isShopIconShowed +
                "  mShowVrSensor:" + isVrSensorShown +
                "  isChatInputSwitch" + isChatInputSwitch +
                "  isAnchorInOrderState" + isAnchorInOrderState +
                "  isInteractBtnShouldShow" + isInteractBtnShow);
        if (shouldShowEntry()) {
            showSelf();
        }else {
            hideSelf();
        }
    }

    private boolean shouldShowEntry() {
        // The shop icon, VR sensor or chat input each hide the entry. Otherwise it shows when the
        // anchor is in an order state or interact mode is on.
        return !isShopIconShowed && !isVrSensorShown && !isChatInputSwitch && ( isAnchorInOrderState || isInteractMode() );
    }

    private boolean hasTipsText() {
        return tipsText != null && !TextUtils.isEmpty(tipsText.getText());
    }
    @Override
    public void onLayoutChanged(boolean animated) {
        super.onLayoutChanged(animated);

        // re-anchor the tips popup after the layout settles
        if (isTipsShowing()) {
            tipsPopup.dismiss();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && rootView != null && tipsPopup != null) {
                        tipsPopup.showAt(rootView);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the popup is dismissed; its text stays, so a later showSelf or showTipsText can
        // bring it back.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    private boolean canShowCouponGuide() {
        return LoginUtil.isLogin() && ChestBoxClosePref.getInstance().shouldShowChestBox();
    }

    /**
     * The animator is created on first use and reused; the source value 2 is the one
     * onClickGetAnUseCouponButton checks.
     */
    private void showChestBox() {
        if (chestBoxAnimator == null) {
            chestBoxAnimator = new ChestBoxAnimator();
        }
        chestBoxAnimator.onChestBoxResult(chestBoxResult, 2);

        clearChestBox();
    }

    private void clearChestBox() {
        hasChestBox = false;
        chestBoxResult = null;
    }

    private void useCoupon() {
        // The result arrives later at onChestBoxResultInLiveRoom. If ChestBoxCore is null, the
        // click has no visible effect.
        clearChestBox();
        if (ICoreManagerBase.getCore(ChestBoxCore.class) != null) {
            ICoreManagerBase.getCore(ChestBoxCore.class).queryChestBoxInLiveRoom();
        }
    }

    public void showShareGuide(long orderId) {
        // The order id is saved before the guide opens, also on the path from onServiceReqResult.
        PreferenceManager.getInstance().putLong("lastOrderIdShowShare", orderId);
        GuideSharePopupComponent.show(getActivity());
    }

    public void updateIconState(boolean canCreateOrder) {
        // In interact mode the icon is always fully opaque with the interact drawable, and the
        // argument is ignored, so canCreateOrder keeps its value. Otherwise the flag is stored and
        // the icon drops to 0.2 alpha when disabled.
        if (isInteractMode()) {
            peiIconView.setAlpha(1.0f);
            peiIconView.setImageResource(R.drawable.selector_interact_btn);
        } else {
            peiIconView.setImageResource(R.drawable.ic_guest_play_together);
            this.canCreateOrder = canCreateOrder;
            peiIconView.setAlpha(canCreateOrder ? 1.0f : 0.2f);

            // isFirstShow lets coupon tips be scheduled only the first time the icon becomes
            // enabled after a reset.
            if (canCreateOrder && isFirstShow) {
                isFirstShow = false;
                ICoreManagerBase.getCore(QueryCouponCore.class).scheduleCouponTips();
            }
        }
    }

    private boolean isInteractMode() {
        // Requires both an active service in the state core and a visible interact button.
        return ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).isInService() && isInteractBtnShow;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the two five-second auto-hide timers; removeClient then stops further core
        // events for this component.
        disposeTimer(anchorWaitTimer);
        disposeTimer(couponTipsTimer);

        ICoreManagerBase.removeClient(this);
    }

    private void disposeTimer(Disposable timer) {
        if (timer != null) {
            timer.dispose();
        }
    }

    private void endService() {
        // Acts only for the current user's service and only once per order id. For example, a
        // second finish event for the same order does not reopen the dialog.
        if (currentServiceState != null && currentServiceState.uid == LoginUtil.getUid() && currentServiceState.orderId != lastEndedOrderId) {
            lastEndedOrderId = currentServiceState.orderId;
            // show order comment dialog
            YLog.info("PayOneView", "onServiceEnd");
            OrderPopupUtils.showOrderCommentDialog((Activity)getContext(), currentServiceState.catagoryId, currentServiceState.orderId);
        }
    }

    private void cancelOrder() {
        // Shared by the reject, timeout, stop and status handlers; it only clears the order core's
        // orders and leaves the icon and tips to the callers.
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).clearOrders();
    }

    @Override
    public void showSelf() {
        // Acts only when hidden. Tips still holding text reappear 500 ms later, after the entry is
        // visible again.
        if (isHidden()) {
            super.showSelf();

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasTipsText() && tipsPopup != null && rootView != null) {
                        tipsPopup.showAt(rootView);
                    }
                }
            }, 500);

            if (tipsText != null) {
                tipsText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideSelf() {
        // Acts only when shown; the popup is dismissed and the text view hidden, but the text is
        // kept so showSelf can restore it.
        if (!isHidden()) {
            super.hideSelf();

            if (tipsPopup != null) {
                tipsPopup.dismiss();
            }
            if (tipsText != null) {
                tipsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the ButterKnife binding made in onCreateView.
        unbinder.unbind();
    }
}
