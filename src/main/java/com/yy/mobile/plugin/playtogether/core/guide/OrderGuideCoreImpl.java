/*
 * Shows full-screen order guides in response to core events: vertical swipes, a boss header click,
 * live-room teardown and order results. The constructor registers the object with ICoreManagerBase
 * so its @CoreEvent methods receive those events, and it creates the GuideShowRuleImpl.
 * onSwipeVerticalWithDirection counts same-direction swipes, and onSwipeStart shows the swipe
 * guide once four are counted and the rule agrees. A successful order makes the rule block the
 * guide for good. Each guide has a button that opens the pay-one tab, closes the top activity and
 * reports a stat event, and a button that only dismisses it.
 */
package com.yy.mobile.plugin.playtogether.core.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.activity.PayoneIndexActivity;
import com.yy.mobile.plugin.playtogether.ui.widget.guide.GuideFullScreenView;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.playtogether.IPlayTogetherClient;

public class OrderGuideCoreImpl extends AbstractBaseCore implements OrderGuideCore {
    private static final String TAG = "OrderGuideCoreImpl";
    /**
     * Event ids passed to PlayTogetherStat.report: the first on the header guide's find-person
     * button, the second when the swipe guide is shown, the third on the swipe guide's find-person
     * button.
     */
    private static final String EVENT_ID_PAGE_PAYONE_FROM_CLICK_HEADER = "0024";
    private static final String EVENT_ID_SHOW_PAGE_PAYONE_TAB1_60S_FIND_PERSON = "0025";
    private static final String EVENT_ID_PAGE_PAYONE_FROM_60S_FIND_PERSON = "0026";
    /**
     * 垂直滑动4次后，再向同一方向滑动一次，要在这一次开始滑动时，显示引导
     */
    private static final int SWIPE_TIMES_FOR_SHOW_GUIDE = 4;
    /**
     * 垂直滑动的第一次的时间，5分钟内才生效
     */
    private static final long VALID_SWIPE_TIME_DIFF = 5 * 60 * 1000L;

    /**
     * Swipe state, all cleared by resetState; mLastDirection holds Integer.MIN_VALUE to mean no
     * swipe has been recorded yet.
     */
    private int mSwipeTimes;
    private long mFirstSwipeTime;
    private boolean mHasShownSwipeGuideUi;
    private int mLastDirection;

    /**
     * Persistent daily and lifetime limits, consulted only for the swipe guide and not for the
     * header guide.
     */
    private GuideShowRule mGuideShowRule;

    public OrderGuideCoreImpl() {
        // Registration lets the core dispatch the @CoreEvent methods below to this object.
        ICoreManagerBase.addClient(this);
        mGuideShowRule = new GuideShowRuleImpl();
        // Puts mLastDirection at the no-direction value so the first swipe records its direction.
        resetState();
    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeStart(int direction) {
        YLog.debug(TAG, "onSwipeStart direction:%d, mLastDirection:%d, mSwipeTimes:%d, mHasShownSwipeGuideUi:%b",
                direction, mLastDirection, mSwipeTimes, mHasShownSwipeGuideUi);
        //滑动4次后，再向同一方向滑动一次，要在这一次开始滑动时，显示引导
        if (direction == mLastDirection &&
                mSwipeTimes == SWIPE_TIMES_FOR_SHOW_GUIDE &&
                !mHasShownSwipeGuideUi &&
                //符合展示策略
                mGuideShowRule.shouldShowGuide()) {
            YLog.debug(TAG, "onSwipeStart show guide");
            // Set before showing so later starts in the same run don't show the guide again, and
            // so that direction changes stop resetting the state.
            mHasShownSwipeGuideUi = true;
            showSwipeLiveRoomGuide();
        }
    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeVerticalWithDirection(int direction) {
        // Counted before any reset, so a swipe that changes direction is dropped along with the
        // old count, and the next swipe starts again at 1.
        ++mSwipeTimes;
        YLog.debug(TAG, "onSwipeVerticalWithDirection direction:%d, mLastDirection:%d, mSwipeTimes:%d, mHasShownSwipeGuideUi:%b",
                direction, mLastDirection, mSwipeTimes, mHasShownSwipeGuideUi);
        // The first swipe after a reset fixes the direction and starts the time window.
        if (mLastDirection == Integer.MIN_VALUE) {
            mLastDirection = direction;
            mFirstSwipeTime = System.currentTimeMillis();
        }
        // Tested only when the count is exactly 4: four swipes whose first came more than five
        // minutes earlier start over instead of arming the guide.
        if (System.currentTimeMillis() - mFirstSwipeTime > VALID_SWIPE_TIME_DIFF && mSwipeTimes == SWIPE_TIMES_FOR_SHOW_GUIDE) {
            YLog.debug(TAG, "onSwipeVerticalWithDirection exceed 5 minutes");
            resetState();
        }
        // After the guide has shown, direction changes no longer reset the state, so the count
        // keeps growing past 4.
        if (mLastDirection != direction && !mHasShownSwipeGuideUi) {
            YLog.debug(TAG, "onSwipeVerticalWithDirection direction change");
            resetState();
        }
    }

    @CoreEvent(coreClientClass = IPlayTogetherClient.class)
    public void onClickBossHeader(final String headUrl, final String nickName) {
        YLog.debug(TAG, "onClickBosHeader");
        showClickBossHeaderGuide(headUrl, nickName);
    }

    @CoreEvent(coreClientClass = IPlayTogetherClient.class)
    public void onLiveRoomDestroy() {
        // Defaults to No_Channel, so without an IChannelLinkCore the swipe state is always reset.
        ChannelState state = ChannelState.No_Channel;
        if (ICoreManagerBase.getCore(IChannelLinkCore.class) != null) {
            state = ICoreManagerBase.getCore(IChannelLinkCore.class).
                    getChannelState();
        }
        YLog.debug(TAG, "onLiveRoomDestroy, ChannelState:%s", state.name());
        // While a channel is still linked, the swipe count and direction survive the room's
        // destruction.
        if (state == ChannelState.No_Channel) {
            resetState();
        }
    }

    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqResult(OrderRspProto data, IEntProtocol proto) {
        YLog.debug(TAG, "onOrderReqResult: result:%d", data != null ? data.result : Integer.MIN_VALUE);
        // A result of 0 counts as a successful order; a null payload is logged as
        // Integer.MIN_VALUE and ignored.
        if (data != null && data.result == 0) {
            mGuideShowRule.onOrderSuccess();
        }
    }

    private void resetState() {
        YLog.debug(TAG, "reset");
        mSwipeTimes = 0;
        mFirstSwipeTime = 0;
        mHasShownSwipeGuideUi = false;
        mLastDirection = Integer.MIN_VALUE;
    }

    /**
     * Shown on every header click without consulting mGuideShowRule. Its views are bound only
     * after GuideFullScreenView reports that the layout was added.
     */
    private void showClickBossHeaderGuide(final String headUrl, final String nickName) {
        new GuideFullScreenView().setLayoutResId(R.layout.layout_order_guide_by_click_boss_header).setAddedListener(new GuideFullScreenView.OnGuideAddedListener() {
            @Override
            public void onGuideAdded(final Activity activity, ViewGroup parent, final View rootView) {
                bindClickBossHeaderView(activity, parent, rootView, headUrl, nickName);
            }
        }).show();
    }

    private void bindClickBossHeaderView(final Activity activity, final ViewGroup parent, final View rootView, final String headUrl, final String nickName) {
        // Views are looked up only when the root is a ViewGroup; otherwise the guide shows with no
        // click handlers bound.
        if (rootView instanceof ViewGroup) {
            rootView.findViewById(R.id.tv_find_person_pay_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same sequence as the swipe guide's button, differing only in the stat event
                    // id.
                    GuideFullScreenView.hideAndRemove(rootView);
                    toPayOneTab2(activity);
                    closeTopActivity();
                    PlayTogetherStat.report(EVENT_ID_PAGE_PAYONE_FROM_CLICK_HEADER);
                }
            });
            TextView nickTv = (TextView) rootView.findViewById(R.id.tv_boss_nick);
            // A blank nickname or an empty head URL leaves the layout's own text or image in
            // place.
            if (!StringUtils.isBlank(nickName)) {
                nickTv.setText(nickName);
            }
            CircleImageView headIv = (CircleImageView) rootView.findViewById(R.id.iv_boss_head);
            if (!StringUtils.isEmpty(headUrl)) {
                ImageLoaderUtil.loadImage(headIv, headUrl, R.drawable.default_user_head);
            }
            rootView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideFullScreenView.hideAndRemove(rootView);
                }
            });
        }
    }

    private void showSwipeLiveRoomGuide() {
        new GuideFullScreenView().setLayoutResId(R.layout.layout_order_guide_by_swipe_live_room).setAddedListener(new GuideFullScreenView.OnGuideAddedListener() {
            @Override
            public void onGuideAdded(final Activity activity, ViewGroup parent, final View rootView) {
                bindSwipeLiveRoomView(activity, parent, rootView);
            }
        }).show();
        // Reported right after show() is called, not from the added callback.
        PlayTogetherStat.report(EVENT_ID_SHOW_PAGE_PAYONE_TAB1_60S_FIND_PERSON);
    }

    private void bindSwipeLiveRoomView(final Activity activity, ViewGroup parent, final View rootView) {
        if (rootView instanceof ViewGroup) {
            rootView.findViewById(R.id.tv_find_person_pay_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideFullScreenView.hideAndRemove(rootView);
                    toPayOneTab2(activity);
                    closeTopActivity();
                    PlayTogetherStat.report(EVENT_ID_PAGE_PAYONE_FROM_60S_FIND_PERSON);
                }
            });
            rootView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideFullScreenView.hideAndRemove(rootView);
                }
            });
        }
    }

    /**
     * Does nothing if the context is null or NavigationUtilApi is not registered.
     */
    private void toPayOneTab2(Context context) {
        if (context != null && CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toPayOneTab(context);
        }
    }

    /**
     * Backs out of the activity on top at click time, unless there is none or it is a
     * PayoneIndexActivity.
     */
    private void closeTopActivity() {
        Activity activity = ActivityHelper.getTopActivity();
        if (activity != null) {
            if (!(activity instanceof PayoneIndexActivity)) {
                activity.onBackPressed();
            }
        }
    }
}
