/*
 * Reminds the anchor to serve a pending order while they are in their own live room. An order
 * event from AnchorEventClient stores the order id and text and calls startCountDown, which arms a
 * single five-minute RxJava timer. When the timer fires on the main thread, the callback checks
 * again that the logged-in user is the anchor; if so it shows a dialog, which appears at most
 * twice in a row for the same order id, and then re-arms the timer. Live-stop events and order
 * action 4 dispose the timer. The constructor registers the instance with ICoreManagerBase so that
 * its @CoreEvent methods are delivered, and those methods share the order fields with the timer
 * callback.
 */
package com.yy.mobile.plugin.playtogether.core.anchor;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AnchorWarnServiceManager {


    /**
     * Non-null while a countdown is pending. startCountDown uses this to avoid stacking timers,
     * and cancelCountDown resets it to null.
     */
    private Disposable warnTimer;

    /**
     * orderId is the order from the latest event. lastOrderId is the order the last reminder was
     * counted for, and a mismatch between them resets warnCount.
     */
    private long orderId, lastOrderId;

    private String orderInfo;

    /**
     * Number of reminders counted for lastOrderId; showWarnDialog stops showing dialogs once it
     * reaches 2.
     */
    private int warnCount = 0;


    public AnchorWarnServiceManager() {
        register();
    }

    public void register() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * A call only arms a timer when the user is the anchor and no timer is pending, so a second
     * order event during a countdown does not restart the five-minute wait.
     */
    public void startCountDown() {
        boolean isInAnchorLiveRoom = isInAnchorLiveRoom();
        YLog.info("WarnAnchorStartServiceManager", "startCountDownWarnService，isInAnchorLiveRoom：" + isInAnchorLiveRoom);

        if (isInAnchorLiveRoom && warnTimer == null) {
            // One-shot timer that emits once after five minutes. It is observed on the main thread
            // because the callback builds and shows a dialog.
            warnTimer = Flowable.timer(5, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long tick) {
                            // The user may have left the anchor room during the five minutes, so
                            // the check is repeated; if it fails, the cycle ends here.
                            boolean isInAnchorLiveRoom = isInAnchorLiveRoom();
                            YLog.info("WarnAnchorStartServiceManager", "showWarnServicePop，isInAnchorLiveRoom：" + isInAnchorLiveRoom);

                            if (!isInAnchorLiveRoom) {
                                cancelCountDown();
                                return;
                            }

                            showWarnDialog();
                            // The finished timer must be cleared to null first, or
                            // startCountDown's null check would skip re-arming. The cycle keeps
                            // repeating after two reminders, but later rounds show nothing.
                            cancelCountDown();
                            startCountDown();
                        }
                    });
        }
    }

    private boolean isInAnchorLiveRoom() {
        // True only when the anchor uid reported by OrderPopupUtils equals the logged-in uid.
        return OrderPopupUtils.getAnchorUid() == LoginUtil.getUid();
    }

    private void showWarnDialog() {
        // With no top activity, nothing is shown and warnCount is left unchanged.
        Context activity = ActivityHelper.getTopActivity();

        if (activity != null) {
            // Example: after two reminders for order 10, an event for order 11 resets the count to
            // 0, so order 11 can get two reminders of its own.
            if (lastOrderId != orderId) {
                warnCount = 0;
            }

            // at most two reminders per order
            if (warnCount < 2) {
                // The reminder is counted before the manager and orderInfo are checked, so a round
                // that shows no dialog still uses up one of the two reminders.
                lastOrderId = orderId;
                warnCount++;

                IDialogLinkManagerCore managerCore = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
                DialogLinkManager manager = managerCore.getDialogLinkManager();

                if (manager != null && !ListUtils.isEmpty(orderInfo)) {
                    YLog.info("WarnAnchorStartServiceManager", "showWarnServicePop,manager:" + manager.toString() + " context:" + activity.toString());
                    PlayTogetherStat.report("0056");
                    // The dialog body wraps the order text as "#orderInfo#". Only onOk does
                    // anything: it reports a stat, broadcasts onOrderActionComplete with action 1,
                    // and dismisses the dialog.
                    manager.showOkExitDialog(
                            activity.getString(R.string.payone_warn_service_title),
                            buildWarnContent(activity, "#" + orderInfo + "#"),
                            "马上服务",
                            false,
                            false,
                            new DialogLinkManager.OkExitDialogListener() {
                                @Override
                                public void onExit() {

                                }

                                @Override
                                public void onOk() {
                                    PlayTogetherStat.report("0057");
                                    ICoreManagerBase.notifyClients(AnchorEventClient.class, "onOrderActionComplete", 1);
                                    manager.dismissDialog();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onMessageClick() {

                                }
                            });
                }
            }
        }
    }

    /**
     * Builds before + order + after and colours the order span differently from the text around
     * it. Example: a 5-char prefix and "#A#" give spans [0,5), [5,8) and [8,end).
     */
    private SpannableString buildWarnContent(Context activity, String orderStr) {
        String frontStr = activity.getString(R.string.payone_warn_service_content_before);
        String tailStr = activity.getString(R.string.payone_warn_service_content_after);

        SpannableString content = new SpannableString(frontStr + orderStr + tailStr);
        content.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.common_color_1d1d1d)),
                0, frontStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color_1)),
                frontStr.length(), frontStr.length() + orderStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.common_color_1d1d1d)),
                frontStr.length() + orderStr.length(), content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return content;
    }

    /**
     * Idempotent, so it can be called safely when no timer is pending.
     */
    public void cancelCountDown() {
        if (warnTimer != null) {
            warnTimer.dispose();
            warnTimer = null;
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void mobileLiveStopped(int mobileId, String reason, long gameId, long sid, long subsid, Map<String,String> extras) {
        YLog.info("WarnAnchorStartServiceManager", "mobileLiveStopped");
        cancelCountDown();
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onGuestUserChooseWithOrderInfo(long orderId, String orderInfo) {
        YLog.info("WarnAnchorStartServiceManager", "onGuestUserChooseWithOrderInfo");

        this.orderId = orderId;
        this.orderInfo = orderInfo;

        startCountDown();
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onOrderActionCompleteWithOrderInfo(int action, long orderId, String orderInfo) {
        YLog.info("WarnAnchorStartServiceManager", "onOrderActionCompleteWithOrderInfo");

        this.orderId = orderId;
        this.orderInfo = orderInfo;

        if (action == 1) {
            startCountDown();
        } else if (action == 4) {
            cancelCountDown();
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorStopLiveBroad(int mobileId, long sid, long anchorUId, long ssid, long animatorSid, long animatorSsid, String streamUrl, String screenStreamUrl, String desc, String realSsid) {
        YLog.info("WarnAnchorStartServiceManager", "onAnchorStopLiveBroad，anchorUId：" + anchorUId);

        cancelCountDown();
    }
}
