/*
 * Shows the play-together lobby: a pull-to-refresh list of halls with categories and a new-user
 * banner, a marquee of recent orders, a floating create-order button, and chest-box and hall-guide
 * popups. Requests go to LobbyApi, and results come back as CategoryListEvent callbacks.
 * Categories, banner and hall list are passed to LobbyDataLoader, whose ready callback
 * onAllDataReady fills the adapter. Load-more and update results go straight to the adapter.
 * Visibility changes (resume, pause, user-visible hint, hidden state, discover page) go through
 * setUpdateTimerRunning. Starting the timer refreshes, fully or quickly depending on
 * lastRefreshTime, and also starts the marquee and queries the chest box. chestBoxPending and
 * dataLoaded together decide when the hall guide may appear.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.common.GuestFlags;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxEvent;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxClosePref;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxProtocol;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxAnimator;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxCore;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxListener;
import com.yy.mobile.plugin.playtogether.core.data.CategoryListEvent;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.LobbyAdapter;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.LobbyDataLoader;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.decorators.CustomLinearLayoutManager;
import com.yy.mobile.plugin.playtogether.ui.widget.FloatLinearLayout;
import com.yy.mobile.plugin.playtogether.ui.widget.PayoneMarqueeView;
import com.yy.mobile.plugin.playtogether.ui.widget.PullToRefreshRecyclerView;
import com.yy.mobile.plugin.playtogether.ui.widget.NewUserGuideView;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.discover.IDiscoverPageClient;

import java.util.List;

/**
 * Registered under an ARouter path so it can be opened by route rather than by class.
 */
@Route(path = "/PayOne/Hall")
public class PlayTogetherFragment extends BaseLinkFragment implements LobbyAdapter.ScrollStateListener, LobbyDataLoader.ReadyListener {
    @BindView(R.id.payone_lobby_marquee_view)
    PayoneMarqueeView mMarqueeView;
    @BindView(R.id.lobby_status_layout)
    StatusLayout mStatusLayout;

    @BindView(R.id.payone_lobby_refresh_recyclerview)
    PullToRefreshRecyclerView mRefreshRecyclerView;

    @BindView(R.id.lobby_create_order_floatview)
    FloatLinearLayout mFloatCreateOrderView;

    Unbinder unbinder;
    /**
     * Wall-clock ms of the last full refresh or pause. Each new view clears it, so the start of a
     * view always does a full refresh.
     */
    private long lastRefreshTime = 0;
    /**
     * The first call of either setUserVisibleHint or onHiddenChanged only sets this flag. Later
     * calls start or stop the timer. For example, an initial hint of true changes nothing, and a
     * later hint of false stops the timer.
     */
    private boolean userVisibleInitialized = false;

    private RecyclerView recyclerView;
    private LobbyAdapter lobbyAdapter;
    private LobbyDataLoader dataLoader;

    /**
     * Set when a hall chest-box result arrives, and cleared once the chest box is actually shown.
     * While it is set, showHallGuideIfDue shows the guide even to a logged-in user.
     */
    private boolean chestBoxPending = false;
    /**
     * Stays false until the first onAllDataReady. showHallGuideIfDue does nothing before then.
     */
    private boolean dataLoaded = false;

    private NewUserGuideView hallGuide;

    /**
     * Created on the first chest-box result that should be shown, then reused. onDestroyView tells
     * it the chest box was dismissed.
     */
    private ChestBoxListener chestBoxPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(R.layout.layout_accompany_play_fragment, viewGroup, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initClickListeners();
        showLoading();
        // Starting the timer calls refreshList(true). A new view has no data yet, so with
        // lastRefreshTime cleared this is never fresh and takes the full path.
        lastRefreshTime = 0;
        setUpdateTimerRunning(true);
    }

    private void initRecyclerView() {
        recyclerView = mRefreshRecyclerView.getRefreshableView();
        // A pull turns auto load-more back on, since an empty load-more turns it off. It then does
        // a full refresh, because force is false.
        mRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                mRefreshRecyclerView.setAutoLoadMore(true);
                refreshList(false);
            }
        });

        mRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshRecyclerView.setScrollingWhileRefreshingEnabled(true);
        mRefreshRecyclerView.setAutoLoadMore(true);
        mRefreshRecyclerView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadMore();
            }
        });

        // The loader is created before the adapter. Its ready callback is this fragment, which
        // later copies the loader's parts into the adapter.
        dataLoader = new LobbyDataLoader();
        dataLoader.setReadyListener(this);

        lobbyAdapter = new LobbyAdapter();
        lobbyAdapter.setScrollListener(this);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(lobbyAdapter);
    }

    private void initClickListeners() {
        mFloatCreateOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0002");
                // Logged-in users get the create-order popup. Others get the login dialog, if the
                // bridge API is available.
                if (isLogined()) {
                    OrderPopupUtils.showCreateOrderPopupOnTop((FragmentActivity) v.getContext());
                } else {
                    showLoginRequired("请先登录");
                }
            }
        });

        mMarqueeView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the banner off in LobbyApi. This handler does not change the marquee view
                // itself.
                ICoreManagerBase.getCore(LobbyApi.class).setBannerEnabled(false);
            }
        });
        mMarqueeView.setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the clicked view and scrolls to the top, where onSuccessUpdateIndexList
                // prepends new halls.
                if (recyclerView != null) {
                    v.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        mMarqueeView.setEnterAnchorRoomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0020");
                OrderSummary info = mMarqueeView.getCurMarqueeInfo();
                // Navigates only when there is a current marquee order and the navigation API is
                // present. The order's begin and end times are passed on.
                if (info != null && CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                    OrderPopupUtils.navigateToChannel(getContext(), info.beginTime, info.endTime);
                }
            }
        });
    }

    /**
     * force is true only from setUpdateTimerRunning. If the last full refresh or pause was at most
     * two minutes ago, only LobbyApi.onVisibilityChanged is called and lastRefreshTime stays
     * unchanged. Otherwise the time is stamped, the loader count is reset, and banner and index
     * list are queried again. For example, a restart 90 s after onPause takes the quick path, and
     * one 150 s after takes the full path. Pull, retry and load-listener calls pass false, so they
     * always take the full path.
     */
    private void refreshList(boolean force) {
        if (force && isRefreshFresh()) {
            YLog.info("PlayTogetherFragment", "refreshList->quick");
            ICoreManagerBase.getCore(LobbyApi.class).onVisibilityChanged(true, true);
        } else {
            lastRefreshTime = System.currentTimeMillis();
            YLog.info("PlayTogetherFragment", "refreshList->time:" + lastRefreshTime);
            if (dataLoader != null) {
                dataLoader.resetLoadedCount();
            }
            ICoreManagerBase.getCore(LobbyApi.class).queryBanner();
            ICoreManagerBase.getCore(LobbyApi.class).refreshIndexList();
            if (mStatusLayout != null) {
                mStatusLayout.clearStatus();
            }
        }
    }

    // True when the list was refreshed within the last two minutes
    private boolean isRefreshFresh() {
        // The test is inclusive: exactly 120000 ms still counts as fresh. When lastRefreshTime is
        // 0, the difference is the whole epoch time, so the refresh is never fresh.
        return System.currentTimeMillis() - lastRefreshTime <= 2 * 60 * 1000L;
    }

    private void loadMore() {
        // Shows the load-more status before the request. Both the success and failure callbacks
        // clear it through resetLoadingState.
        if (mStatusLayout != null) {
            mStatusLayout.showLoadMore();
        }
        ICoreManagerBase.getCore(LobbyApi.class).loadMoreIndexList();
    }

    @Override
    public void onDestroyView() {
        // The loader is cleared and the views unbound before the chest box is dismissed and the
        // guide unregisters from core events. super runs last.
        if (dataLoader != null) {
            dataLoader.clear();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (chestBoxPresenter != null) {
            chestBoxPresenter.onChestBoxDismissed();
        }
        if (hallGuide != null) {
            hallGuide.unregisterCoreEvents();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume restarts the timer only when the user-visible hint is set and a parent fragment
        // exists and is not hidden. Otherwise the timer stays as it was.
        if (getUserVisibleHint() && getParentFragment() !=null && !this.getParentFragment().isHidden()) {
            setUpdateTimerRunning(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stamping the pause time makes a return within two minutes take the quick refresh path.
        // The timer stops on every pause.
        lastRefreshTime = System.currentTimeMillis();
        setUpdateTimerRunning(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped on the very first visibility call, whichever of the two methods makes it. After
        // that, a hint of true starts the timer and false stops it.
        if (userVisibleInitialized) {
            setUpdateTimerRunning(isVisibleToUser);
        }
        userVisibleInitialized = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (userVisibleInitialized) {
            setUpdateTimerRunning(!hidden);
        }
        userVisibleInitialized = true;
    }

    @CoreEvent(coreClientClass = IDiscoverPageClient.class)
    public void onDiscoverPageVisibleChanged(boolean aboutToShow) {
        // Hiding the discover page always stops the timer. Showing it restarts the timer only if
        // the user-visible hint is set.
        if (!aboutToShow) {
            setUpdateTimerRunning(false);
        } else if (getUserVisibleHint()){
            setUpdateTimerRunning(true);
        }
    }

    /**
     * Does nothing until the first onAllDataReady. After that, the guide is attempted for guests
     * not logged in, or when a chest-box result arrived but was not shown.
     */
    private void showHallGuideIfDue() {
        if (!dataLoaded) {
            return;
        }
        if (!LoginUtil.isLogin() || chestBoxPending) {
            showHallGuide();
        }
    }

    /**
     * Never runs in guest mode. It creates the hall guide only when the list has a guide anchor,
     * and only while hallGuide is still null.
     */
    private void showHallGuide() {
        if (GuestFlags.isGuestEnabled()) {
            return;
        }
        if (lobbyAdapter != null && lobbyAdapter.hasGuideAnchor()
                && hallGuide == null) {
            // Created at most once per fragment because of the null check. onDestroyView
            // unregisters it from core events.
            hallGuide = OrderPopupUtils.createPayoneHallGuide();
        }
    }

    /**
     * Stopping hides the marquee, stops its timer and disposes both LobbyApi timers. Starting
     * needs the bound list view, so a start before onViewCreated or after unbind does nothing. A
     * start reports the stat, runs refreshList(true), starts the marquee timer and queries the
     * hall chest box when that core exists.
     */
    private void setUpdateTimerRunning(boolean started) {
        YLog.info(this, "stopOrStartUpdateTimer->" + started);
        if (!started) {
            if (mMarqueeView != null) {
                mMarqueeView.setVisibility(View.GONE);
            }
            ICoreManagerBase.getCore(LobbyApi.class).stopMarqueeTimer();
            ICoreManagerBase.getCore(LobbyApi.class).disposeTimers(true, true);
        } else if (mRefreshRecyclerView != null) {
            PlayTogetherStat.report("0040");
            refreshList(true);
            ICoreManagerBase.getCore(LobbyApi.class).startMarqueeTimer();
            if (ICoreManagerBase.getCore(ChestBoxCore.class) != null) {
                ICoreManagerBase.getCore(ChestBoxCore.class).queryChestBoxInHall();
            }
        }
    }

    @Override
    public void onTopStateChanged(boolean off) {
        // The create-order button is shown while off is false and hidden while it is true.
        if (!off) {
            mFloatCreateOrderView.setVisibility(View.VISIBLE);
        } else {
            mFloatCreateOrderView.setVisibility(View.GONE);
        }
    }

    protected void showLoginRequired(String loginRequiredTips) {
        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),
                    loginRequiredTips);
        }
    }

    /**
     * Clears the status layout, hides any status, and ends the load-more spinner. Every list
     * result callback calls it before using its data.
     */
    private void resetLoadingState() {
        if (mStatusLayout != null) {
            mStatusLayout.clearStatus();
        }
        hideStatus();
        if (mRefreshRecyclerView != null) {
            mRefreshRecyclerView.completeLoadMore();
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onInsertSingleData(HallData data) {
        // A single hall is inserted straight into the adapter, without going through the loader.
        if (lobbyAdapter != null) {
            lobbyAdapter.insertHall(data);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessRefreshIndexList(List<HallData> hallList) {
        // Refresh results go to the loader, not the adapter. The list changes only when
        // onAllDataReady runs.
        if (dataLoader != null) {
            dataLoader.setHallList(hallList);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessLoadmoreIndexlist(List<HallData> datas) {
        resetLoadingState();
        // An empty or null page turns auto load-more off until the next pull turns it back on.
        if (ListUtils.size(datas) <= 0) {
            mRefreshRecyclerView.setAutoLoadMore(false);
        } else {
            if (lobbyAdapter != null) {
                lobbyAdapter.appendHallList(datas);
            }
        }
    }

    public View.OnClickListener getLoadListener() {
        // Returns a new listener each call. A click shows loading and does a full refresh.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refreshList(false);
            }
        };
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessUpdateIndexList(List<HallData> data) {
        // Update results are prepended directly to the adapter, which the marquee's update click
        // scrolls to.
        resetLoadingState();
        if (lobbyAdapter != null) {
            lobbyAdapter.prependHallList(data);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onFailRefreshIndexList(String errMsg) {
        resetLoadingState();
        if (dataLoader != null) {
            // The loader gets a null hall list in place of data. Without a network the network
            // error is shown; otherwise a retry view starts the pull animation and a full refresh.
            dataLoader.setHallList(null);
        }
        if (!isNetworkAvailable()) {
            showNetworkErr();
        } else {
            mStatusLayout.showFailed(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRefreshRecyclerView.setRefreshing();
                    refreshList(false);
                }
            });
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onFailLoadmoreIndexList(String errMsg) {
        resetLoadingState();
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessQueryCategotyList(List<CategoryBean> datas) {
        // Categories, and null on failure, go only to the loader.
        if (dataLoader != null) {
            dataLoader.setCategories(datas);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onFailQueryCategoryList(String errMsg) {
        if (dataLoader != null) {
            dataLoader.setCategories(null);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void InsertMarqueeInfo(OrderSummary data, int number) {
        if (mMarqueeView != null) {
            if (number > 0 && lobbyAdapter != null && lobbyAdapter.findFirstVisiblePosition(recyclerView) > lobbyAdapter.getFirstHallPosition()) {
                mMarqueeView.setMarqueeInfo(number);
            } else if (data != null) {
                mMarqueeView.setMarqueeInfo(data);
            }
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void InsertMarqueeInfoComplete() {
        // Hides the marquee once the core signals the marquee sequence is complete.
        if (mMarqueeView != null) {
            mMarqueeView.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onQueryBannerSuccess(LinkInfo info) {
        // The banner result, or null on failure, becomes the loader's new-user guide part.
        if (dataLoader != null) {
            dataLoader.setNewUserGuide(info);
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onQueryBannerFail(String errMsg) {
        if (dataLoader != null) {
            dataLoader.setNewUserGuide(null);
        }
    }

    @CoreEvent(coreClientClass = ChestBoxEvent.class)
    public void onChestBoxResultInHall(ChestBoxProtocol.ChestBoxHallResp info) {
        YLog.info("PlayTogetherFragment", "onChestBoxResultInHall");
        chestBoxPending = true;
        if (!ChestBoxClosePref.getInstance().shouldShowChestBox()) {
            showHallGuideIfDue();
        } else {
            if (chestBoxPresenter == null) {
                chestBoxPresenter = new ChestBoxAnimator();
            }
            if (!chestBoxPresenter.onChestBoxResultWithDismiss(info, 1, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            YLog.info("PlayTogetherFragment", "onDismiss");
                            showHallGuide();
                        }
                    })) {
                showHallGuideIfDue();
            } else {
                chestBoxPending = false;
            }
        }
    }

    @Override
    public void onAllDataReady() {
        // Set before showHallGuideIfDue so that a chest box result which arrived earlier can now
        // be handled.
        dataLoaded = true;
        resetLoadingState();
        if (lobbyAdapter != null && dataLoader != null) {
            // The adapter gets all three loader parts at once. The guide check runs only after
            // that, since showHallGuide asks the adapter for a guide anchor.
            lobbyAdapter.setData(dataLoader.getCategories(), dataLoader.getNewUserGuide(), dataLoader.getHallList());
            showHallGuideIfDue();
        }
    }
}
