/*
 * Shows a sliding card for a running play-together service. The card holds the boss's avatar and
 * nickname, a bar that shrinks over the remaining time, an optional truth question, short chat
 * messages, and buttons to end early or request an interaction. The component registers with
 * ICoreManagerBase when its view is created. notifyServiceStatus stores each proto in guestState,
 * sets finishTime and starts the countdown, which slides the card in, scales the bar and schedules
 * the finish button. Stop, finish-result and inactive-state events call stopCountDown, which
 * slides the card out, and joining a channel resets the card without animation.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.liveapi.payone.PayOneClient;
import com.yy.mobile.liveapi.payone.LiveRoomFeatureCore;
import com.yy.mobile.liveapi.user.PersonalInfoCardShowApi;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.common.NickNameFormatter;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiInfo;
import com.garvato.core.playtogether.IPlayTogetherClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class GuestBossView extends Component {

    /**
     * Set in onCreateView and released in onDestroyView, so onDestroyView relies on onCreateView
     * having run.
     */
    Unbinder unbinder;

    @BindView(R.id.iv_interact)
    ImageView ivInteract;

    @BindView(R.id.iv_finish)
    ImageView ivFinish;

    @BindView(R.id.iv_portrait)
    CircleImageView ivPortrait;

    @BindView(R.id.iv_progress)
    ImageView ivProgress;

    @BindView(R.id.tv_truth_question_title)
    TextView tvTruthQuestionTitle;

    @BindView(R.id.tv_truth_question_content)
    TextView tvTruthQuestionContent;

    @BindView(R.id.rl_truth_question)
    RelativeLayout rlTruthQuestion;

    @BindView(R.id.tv_service_message_anchor_name)
    TextView tvServiceMessageAnchorName;

    @BindView(R.id.tv_message)
    TextView tvMessage;

    /**
     * Slide durations in milliseconds; they are applied only when each animation object is first
     * built, so changing them later has no effect on an existing animation.
     */
    private long showDuration = 300L;

    private long hideDuration = 300L;

    /**
     * True from the start of the bar's scale animation until its end or stopCountDown. While it is
     * true, startCountDown and notifyServiceStatus skip restarting, so repeated status pushes for
     * the same order keep the running bar and deadline.
     */
    protected boolean inAnimation;

    /**
     * Latest status proto; null until the first notifyServiceStatus. Click handlers and
     * onCheckLianMaiAuth check for null, while showFinishBtn, onClickInteract and
     * sendFinishRequest rely on it already being set.
     */
    protected LiveGuestPlayTogetherStateProto guestState;
    protected View bossView;
    /**
     * Countdown figures in seconds, written together by setCountDownTime; elapsedTime is always
     * totalDuration minus the left time passed in.
     */
    private int totalDuration;
    private int elapsedTime;
    private int leftTime;

    private Disposable disposable;
    private Animation showAnimation;
    private Animation hideAnimation;
    private long lastTime = 0;
    /**
     * Wall-clock milliseconds at which the service ends, e.g. leftTime 60 received at time T gives
     * T + 60000; read by isTimePassHalf and getFinishDelay.
     */
    private long finishTime;
    private Disposable finishBtnDisposable;
    private Disposable messageHideDisposable;

    private boolean reverseDirection;
    /**
     * Pixel bounds of the progress bar, computed in onCreateView from 165dp and 0dp.
     */
    private int maxProgressWidth;
    private int minProgressWidth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Unregistering before unbinding stops core events from reaching handlers after ButterKnife
     * has released the bound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ICoreManagerBase.removeClient(this);
        unbinder.unbind();
    }

    /**
     * Disposing the timers keeps their callbacks from running after the component is gone.
     */
    @Override
    public void onDestroy() {
        disposeSafely(disposable);
        disposeSafely(finishBtnDisposable);
        disposeSafely(messageHideDisposable);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(boolean isInMultiWindowMode) {
        super.onConfigurationChanged(isInMultiWindowMode);
        YLog.debug("GuestBossView", "onConfigurationChanged");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        YLog.debug("GuestBossView", "onCreateView");
        // Registering here, with the view, pairs with removeClient in onDestroyView.
        ICoreManagerBase.addClient(this);
        bossView = inflater.inflate(R.layout.fragment_play_together_boss_animation, container, false);
        unbinder = ButterKnife.bind(this, bossView);
        maxProgressWidth = DensityUtil.dpToPx(getContext(), 165);
        minProgressWidth = DensityUtil.dpToPx(getContext(), 0);

        // The card stays hidden until a status with state 0 or 1 arrives.
        bossView.setVisibility(View.GONE);
        // Only the dialog's OK sends the finish request; the countdown stops later, when
        // onOrderActionResult reports success.
        bossView.findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLinkDialogManager().showOkCancelDialog("确定提前结束本次服务？", "确定", "取消", false, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        sendFinishRequest();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // The anchor or the boss opens the boss's personal info card; any other viewer triggers
        // onClickBossHeader with the boss's avatar and nickname. Nothing happens before the first
        // status.
        ivPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0019");
                long currentUid = LoginUtil.getUid();
                if (guestState != null) {
                    if (OrderPopupUtils.getAnchorUid() == currentUid || guestState.uid == currentUid) {
                        PersonalInfoCardShowApi infoService = CoreApiManager.getInstance().getApi(PersonalInfoCardShowApi.class);
                        if (infoService != null) {
                            infoService.showPersonalInfoCard(guestState.uid, GuestBossView.this.getActivity().getSupportFragmentManager());
                        }
                    } else {
                        ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onClickBossHeader",
                                guestState.userAvatar, guestState.nick);
                    }
                }
            }
        });
        // Tapping the card elsewhere only notifies onClickBossHeader for viewers who are neither
        // the anchor nor the boss.
        bossView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0019");
                if (guestState != null) {
                    long currentUid = LoginUtil.getUid();
                    if (OrderPopupUtils.getAnchorUid() != currentUid && guestState.uid != currentUid) {
                        ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onClickBossHeader",
                                guestState.userAvatar, guestState.nick);
                    }
                }
            }
        });

        return bossView;
    }

    /**
     * Runs only when no bar animation is active and views are still bound. The finish button is
     * hidden first so that showFinishBtn decides its visibility afresh.
     */
    public void startCountDown(final int leftTime, final int totalTime) {
        YLog.debug("GuestBossView", "countDown,isInAnimation:" + inAnimation + ", ivProgress != null:" + (ivProgress != null) + ", leftTime:" + leftTime + ", totalTime:" + totalTime);
        if (!inAnimation && ivProgress != null) {
            ivFinish.setVisibility(View.GONE);
            showView();
            startProgressAnimation(leftTime, totalTime);
            showFinishBtn();
        }
    }

    /**
     * The bar is reset to full width and scaled on X from the part not yet used down to 0 over
     * leftTime seconds, pivoting on its left edge. Example: total 600, left 450 gives elapsed 150,
     * progress about 0.25, so scaling runs from about 0.75 to 0 over 450000 ms.
     */
    protected void startProgressAnimation(int leftTime, int totalTime) {
        ivProgress.clearAnimation();
        setCountDownTime(leftTime, totalTime);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1 - getCurrentProgress(), 0, 1f, 1f);
        scaleAnimation.setDuration(leftTime * 1000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivFinish.setVisibility(View.GONE);
                inAnimation = false;
                ivProgress.clearAnimation();
                setProgressWidth(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivProgress.startAnimation(scaleAnimation);
    }

    /**
     * Only the boss (guestState.uid equal to the logged-in uid) sees the finish button. It shows
     * at once when less than half the total time remains; otherwise a one-shot timer shows it at
     * the halfway point. A non-null finishBtnDisposable means a timer is already pending, so
     * repeated calls do not stack timers.
     */
    private void showFinishBtn() {
        YLog.debug("GuestBossView", "showFinishBtn, isTimePassHalf:" + isTimePassHalf() + ", showFinishBtnDelayTime:" + getFinishDelay() + ", totalTime:" + guestState.totalTime);
        if (guestState.uid != LoginUtil.getUid()) {
            return;
        }
        if (isTimePassHalf()) {//当前时间过了一半
            ivFinish.setVisibility(View.VISIBLE);
        } else {
            ivFinish.setVisibility(View.GONE);
            if (finishBtnDisposable == null) {
                // Example: totalTime 600 and finishTime now + 500000 give a delay of 200000 ms,
                // i.e. when 300 s remain.
                finishBtnDisposable = Observable.timer(getFinishDelay(), TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(@NonNull Long aLong) throws Exception {
                                if (ivFinish != null) {
                                    ivFinish.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                            }
                        });
            }
        }
    }

    /**
     * Nulling the field lets the next showFinishBtn schedule a fresh timer.
     */
    private void hideFinishBtn() {
        ivFinish.setVisibility(View.GONE);
        if (finishBtnDisposable != null) {
            finishBtnDisposable.dispose();
            finishBtnDisposable = null;
        }
    }

    /**
     * Clearing inAnimation lets the next status restart the countdown; the slide-out runs only if
     * the card is visible, and its end listener clears the bar's animation.
     */
    protected void stopCountDown() {
        YLog.debug("GuestBossView", "stopCountDown");
        inAnimation = false;
        this.leftTime = 0;
        if (bossView.getVisibility() == View.VISIBLE) {
            hideView();
        }
        hideFinishBtn();
    }

    /**
     * Returns the used fraction of the full width: the elapsed share of the width range, truncated
     * to whole pixels, plus the minimum, divided by the maximum width.
     */
    private float getCurrentProgress() {
        int deltaWidth = (int) (((maxProgressWidth - minProgressWidth) / (float) totalDuration) * elapsedTime); //已经经过了elapsedTime对应的宽度
        int finalWidth = minProgressWidth + deltaWidth;
        return finalWidth / (float) maxProgressWidth;
    }

    /**
     * Resetting the width to the maximum keeps the scale factors relative to the full bar, even
     * after a previous run left it at 0.
     */
    private void setCountDownTime(int leftTime, int totalTime) {
        this.leftTime = leftTime;
        totalDuration = totalTime;
        elapsedTime = totalTime - leftTime;
        setProgressWidth(maxProgressWidth);
    }

    private void setProgressWidth(int width) {
        ViewGroup.LayoutParams params = ivProgress.getLayoutParams();
        params.width = width;
        ivProgress.setLayoutParams(params);
    }

    /**
     * Compares seconds remaining until finishTime with half of totalTime, e.g. 250 s left of 600
     * gives true.
     */
    private boolean isTimePassHalf() {
        long currentTime = System.currentTimeMillis();
        double leftTime = (finishTime - currentTime) / 1000.0;
        return leftTime < guestState.totalTime / 2.0;
    }

    /**
     * Milliseconds from now until finishTime minus half the total duration; negative once that
     * point has passed.
     */
    private long getFinishDelay() {
        return (long) (finishTime - (guestState.totalTime * 1000 / 2.0)) - System.currentTimeMillis();
    }

    /**
     * The interact button is shown only when proto.aid equals the logged-in uid. When the current
     * lianmai info has multiMicType 1 and its uid is the boss, a waiting toast is shown instead of
     * another request.
     */
    @OnClick(R.id.iv_interact)
    void onClickInteract() {
        YLog.debug("GuestBossView", "onClickInteract");
        LianMaiInfo lianMaiInfo = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiInfo();
        if (lianMaiInfo.multiMicType == 1 && lianMaiInfo.uid == guestState.uid) {
            Toast.makeText(getContext(), "等待老板确认中", Toast.LENGTH_SHORT).show();
        } else {
            ICoreManagerBase.getCore(LiveRoomFeatureCore.class).requestInteract(guestState.uid);
        }
    }

    /**
     * Type 4 is the action that onOrderActionResult treats as a finish. The flags field carries
     * guestState.aid wrapped as a Uint32.
     */
    private void sendFinishRequest() {
        OrderSubmitInfo info = new OrderSubmitInfo();
        info.orderUid = guestState.orderId;
        info.type = 4;
        info.flags = new Uint32(guestState.aid);
        YLog.debug("GuestBossView", "sendFinishReq：" + info.orderUid);
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).sendOrderAction(info);
    }


    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStatus(LiveGuestPlayTogetherStateProto statusInfo) {
        YLog.debug("GuestBossView", "notifyServiceStatus, statusInfo.state:" + statusInfo.state);
        // A status for a different order first stops the old countdown; this clears inAnimation so
        // the new order's countdown can start below.
        if (guestState != null && statusInfo.orderId != guestState.orderId) {
            stopCountDown();
        }
        guestState = statusInfo;
        // States 0 and 1 keep the card up; any other state stops the countdown.
        if (statusInfo.state == 0 || statusInfo.state == 1) {
            // The card becomes visible right away, even when the countdown is skipped because a
            // bar animation is already running.
            if (bossView.getVisibility() == View.GONE) {
                bossView.setVisibility(View.VISIBLE);
            }

            YLog.debug("GuestBossView", "notifyServiceStatus,isInAnimation:" + inAnimation);
            // The avatar loads only when non-empty, so an empty value keeps the previous image.
            if (!ListUtils.isEmpty(statusInfo.userAvatar)) {
                ImageLoaderUtil.loadImage(ivPortrait, statusInfo.userAvatar);
            }
            tvServiceMessageAnchorName.setText(NickNameFormatter.format(statusInfo.nick, 8));

            if (!inAnimation) {
                // The deadline is recomputed only when no bar animation is running, so duplicate
                // pushes for a running order keep the original finishTime.
                finishTime = System.currentTimeMillis() + statusInfo.leftTime * 1000;
                startCountDown(statusInfo.leftTime, statusInfo.totalTime);
            }
        } else {
            stopCountDown();
        }
        // Truth question and interact button are refreshed for every status, including inactive
        // ones.
        updateServiceInfo(statusInfo, false);
    }

    /**
     * The interact button is only ever made visible here; resetView is what hides it. The truth
     * block shows only when both title and question are non-empty, and a null proto hides it.
     */
    protected void updateServiceInfo(LiveGuestPlayTogetherStateProto proto, boolean isHistory) {
        if (proto != null) {
            if (proto.aid == LoginUtil.getUid() && !isHistory) {
                ivInteract.setVisibility(View.VISIBLE);
            }
            if (ListUtils.isEmpty(proto.getTruthQuestion()) || ListUtils.isEmpty(proto.getTruthTitle())) {
                rlTruthQuestion.setVisibility(View.GONE);
            } else {
                rlTruthQuestion.setVisibility(View.VISIBLE);
                tvTruthQuestionTitle.setText(proto.getTruthTitle());
                tvTruthQuestionContent.setText(NickNameFormatter.formatContent(proto.getTruthQuestion()));
            }
        }else{
            rlTruthQuestion.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onMessageAdd(final CharSequence message, long boss) {
        // Only messages from the current boss are shown; anything before the first status is
        // dropped.
        if (message != null && guestState != null && boss == guestState.uid) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    tvMessage.setVisibility(View.VISIBLE);
                    // Messages longer than 20 characters are cut, e.g. a 25-character text shows
                    // its first 20 followed by "...".
                    if (message.length() > 20) {
                        tvMessage.setText(message.subSequence(0, 20));
                        tvMessage.append("...");
                    } else {
                        tvMessage.setText(message);
                    }
                }
            });
            // The previous hide timer is cancelled so each new message stays visible for a full 5
            // seconds.
            if (messageHideDisposable != null) {
                messageHideDisposable.dispose();
                messageHideDisposable = null;
            }
            messageHideDisposable = Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            if (tvMessage != null) {
                                tvMessage.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStop(long serviceId) {
        stopCountDown();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onOrderActionResult(GuestOrderProtocols.StateSyncResp resp, OrderSubmitInfo info) {
        // Only a successful (resultCode 0) finish action of type 4 stops the countdown; other
        // actions and failures leave it running.
        if (resp.resultCode == 0 && info != null && info.type == 4) {
            stopCountDown();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // When the stored state's aid differs from the new room's anchor, that anchor's service
        // state is requested. The card is then hidden without animation until a new status
        // arrives.
        if (channelInfo.topSid != 0) {
            if (guestState != null && OrderPopupUtils.getAnchorUid() != guestState.aid) {
                ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).requestServiceState(OrderPopupUtils.getAnchorUid());
            }
            resetView();
        }

    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeLianMaiStateChanged(int state, long inviteeId, long unicastId,
            long channelId) {
        // Only state 2 produces a toast; other invitee states are ignored.
        if (state == 2) {
            Toast.makeText(GuestBossView.this.getContext(), "连麦成功", Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = PayOneClient.class)
    public void onLianMaiFailed(String message) {
        Toast.makeText(GuestBossView.this.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = PayOneClient.class)
    public void onLianMaiSuccess() {
        Toast.makeText(GuestBossView.this.getContext(), "连麦成功", Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = PayOneClient.class)
    public void onLianMaiWaiting(String message) {
        Toast.makeText(GuestBossView.this.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo info) {
        // A tuoren change is reported as a lianmai success, which onLianMaiSuccess turns into a
        // toast.
        ICoreManagerBase.notifyClients(PayOneClient.class, "onLianMaiSuccess");
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onLianMaiMicTuorenResult(boolean isAuthorized) {
        // Only a refusal is reported; an authorized result produces nothing here.
        if (!isAuthorized) {
            ICoreManagerBase.notifyClients(PayOneClient.class, "onLianMaiFailed",
                    getContext().getString(R.string.no_lianmai_auth_reason_7));
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCheckLianMaiAuth(long resultCode, long recommendId, long channelId, long type) {
        if (guestState == null) {
            return;
        }
        if (LoginUtil.getUid() == OrderPopupUtils.getAnchorUid()) {
            YLog.debug("GuestBossView", "onCheckLianMaiAuth result:" + resultCode + "  uid:" + recommendId);
            if (resultCode == 1 && recommendId == guestState.uid) {
                ICoreManagerBase.notifyClients(PayOneClient.class, "onLianMaiFailed",
                        getContext().getString(R.string.no_lianmai_auth_reason_6));
            } else if (recommendId == guestState.uid) { // 连麦申请
                ICoreManagerBase.getCore(ILianMaiCore.class).requestLianMai(guestState.uid);
                ICoreManagerBase
                        .notifyClients(PayOneClient.class, "onLianMaiWaiting", getContext().getString(R.string.wait_for_lianmai_response));
            }
        }
    }

    /**
     * Hides the whole card without the slide and cancels all timers. The finish-button timer's
     * field is cleared, so the next countdown schedules it again.
     */
    private void resetView() {
        bossView.setVisibility(View.GONE);
        bossView.clearAnimation();
        tvMessage.setVisibility(View.GONE);
        ivFinish.setVisibility(View.GONE);
        ivInteract.setVisibility(View.GONE);
        disposeSafely(disposable);
        disposeSafely(finishBtnDisposable);
        finishBtnDisposable = null;
        disposeSafely(messageHideDisposable);
    }

    /**
     * Tolerates null but leaves the field unchanged, so callers that test a field for null must
     * clear it themselves, as resetView does for finishBtnDisposable.
     */
    private void disposeSafely(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * clearAnimation cancels any running slide-out before the slide-in starts. The animation is
     * built once and reused on later calls.
     */
    protected void showView() {
        bossView.setVisibility(View.VISIBLE);
        bossView.clearAnimation();
        if (showAnimation == null) {
            showAnimation = createShowAnimation();
            showAnimation.setDuration(showDuration);
        }

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bossView.startAnimation(showAnimation);
    }

    /**
     * The end listener hides the card and clears the bar's animation. It is attached only when the
     * animation is first built and is reused afterwards.
     */
    private void hideView() {
        bossView.clearAnimation();
        if (hideAnimation == null) {
            hideAnimation = createHideAnimation();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivProgress.clearAnimation();
                    bossView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            hideAnimation.setDuration(hideDuration);
        }
        bossView.startAnimation(hideAnimation);
    }

    /**
     * With reverseDirection false, the card slides in horizontally from one parent width to the
     * left; with true, it slides vertically from one parent height above.
     */
    protected Animation createShowAnimation() {
        if (!reverseDirection) {
            return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else {
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, -1f,
                    Animation.RELATIVE_TO_PARENT, 0f);
        }
    }

    /**
     * Mirrors createShowAnimation: the card moves out by one parent width to the left, or by one
     * parent height upward when reverseDirection is set.
     */
    protected Animation createHideAnimation() {
        if (!reverseDirection) {
            return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else {
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, -1f);
        }
    }
}
