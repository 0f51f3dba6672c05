/*
 * Runs the lobby's hall list, marquee and banner. Requests go out through sendEntRequest,
 * responses and failures come back through the @CoreEvent methods, and results go to
 * CategoryListEvent clients through notifyClients. Three RxJava timers feed the UI: a one-shot
 * refresh after one minute that re-requests the index list, an insert timer that hands held-back
 * HallData entries over one at a time every 3 seconds, and a 5-second marquee timer.
 * categoryOffsets holds the next page offset per category id (0 is the index list, -1 the new-user
 * tip). The refreshing and loadingMore flags decide how a cid 0 response is handled, so they are
 * set before the request is sent.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import android.app.Activity;

import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.util.ActivityUtils;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LobbyCore extends AbstractBaseCore implements LobbyApi {
    /**
     * Hall entries held back from a list; the insert timer removes and sends the head on each
     * tick.
     */
    private List<HallData> pendingHallData;
    /**
     * Items from the latest accepted new-user tip response; the marquee timer consumes them from
     * the head, and disabling the banner clears them.
     */
    private List<OrderSummary> marqueeList;
    /**
     * For each of the three timers, null or disposed means "not running". Every start method
     * checks this first, so at most one subscription per timer exists.
     */
    private Disposable insertDisposable;
    private Disposable refreshDisposable;
    private Disposable marqueeDisposable;
    private BannerRecycler bannerRecycler;

    /**
     * When false, the insert timer is never started and periodic updates go to clients as whole
     * lists.
     */
    private boolean autoInsertEnabled = true;
    /**
     * Maps a category id to the charge value of its last response, which is sent back as the time
     * field of the next request. Key 0 is the index list; key -1 holds the amount of the first
     * new-user tip item.
     */
    private Map<Integer, Long> categoryOffsets = new HashMap<>();
    /**
     * A positive value is sent once by the marquee timer ahead of any marqueeList item, then reset
     * to 0.
     */
    private int pendingMarqueeIndex;

    private boolean bannerEnabled = true;
    /**
     * Set before an index request and cleared when its response or failure is handled.
     * handleIndexResponse checks refreshing before loadingMore.
     */
    private boolean loadingMore = false;
    private boolean refreshing = false;

    public LobbyCore() {
        // Registers this object with the core manager, whose IEntClient events the @CoreEvent
        // methods below are declared for, and registers the hall protocol types.
        ICoreManagerBase.addClient(this);
        HallProtocols.registerProtocols();
    }

    /**
     * Called after refresh and load-more responses or failures, which disposed both timers
     * beforehand; the insert timer's first tick comes after 3 seconds.
     */
    public void startTimers() {
        startRefreshTimer();
        if (autoInsertEnabled) {
            scheduleInsertTimer(3);
        }
    }

    @Override
    public void startInsertTimer() {
        if (autoInsertEnabled) {
            scheduleInsertTimer(3);
        }
    }

    /**
     * Only true flags act here; a false flag leaves its timer running, and disposeTimers is what
     * stops timers.
     */
    @Override
    public void onVisibilityChanged(boolean insertVisible, boolean refreshVisible) {
        if (insertVisible) {
            startInsertTimer();
        }
        if (refreshVisible) {
            startRefreshTimer();
        }
    }

    @Override
    public void disposeTimers(boolean disposeInsertTimer, boolean disposeRefreshTimer) {
        if (disposeInsertTimer) {
            disposeInsertTimer();
        }
        if (disposeRefreshTimer) {
            disposeRefreshTimer();
        }
    }

    /**
     * dispose() does not null the field; scheduleInsertTimer treats a disposed subscription as
     * stopped.
     */
    private void disposeInsertTimer() {
        if (insertDisposable != null && !insertDisposable.isDisposed()) {
            insertDisposable.dispose();
        }
    }

    private void disposeRefreshTimer() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
    }

    @Override
    public void stopMarqueeTimer() {
        if (marqueeDisposable != null && !marqueeDisposable.isDisposed()) {
            marqueeDisposable.dispose();
        }
    }

    /**
     * Disabling stops the marquee and drops queued items. Enabling restarts the marquee, which
     * ends after its first tick if nothing is queued.
     */
    @Override
    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
        if (!bannerEnabled) {
            stopMarqueeTimer();
            if (marqueeList != null) {
                marqueeList.clear();
            }
        } else {
            startMarqueeTimer();
        }
    }

    @Override
    public void requestCategoryList(int hallId) {
        HallProtocols.CategoryListRequest request = new HallProtocols.CategoryListRequest();
        request.hallId = new Uint32(hallId);
        sendEntRequest(request);
    }

    public void queryCategoryIndex(int page) {
        HallProtocols.IndexCategoryRequest indexCategoryRequest = new HallProtocols.IndexCategoryRequest();
        indexCategoryRequest.categoryId = page;
        sendEntRequest(indexCategoryRequest);
    }

    @Override
    public void setMarqueeIndex(int index) {
        // The next marquee tick sends this index before any list item.
        pendingMarqueeIndex = index;
        startMarqueeTimer();
    }


    /**
     * First tick after delay seconds, then one every 3 seconds, delivered on the main thread.
     * takeUntil checks after each tick has been passed on, so the timer completes on the tick that
     * empties pendingHallData. For example, 10 entries with delay 3 are inserted at 3, 6, ... 30
     * seconds.
     */
    private void scheduleInsertTimer(long delay) {
        if (insertDisposable == null || insertDisposable.isDisposed()) {
            Observable.interval(delay, 3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(new Predicate<Long>() {
                        @Override
                        public boolean test(@NonNull Long aLong) {
                            return ListUtils.size(pendingHallData) <= 0;
                        }
                    })
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) {
                            // Storing the disposable at subscribe time lets disposeInsertTimer and
                            // the guard above see the timer as running before its first tick.
                            insertDisposable = disposable;
                        }
                    })
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) {
                            if (ListUtils.size(pendingHallData) > 0) {
                                HallData hallData = pendingHallData.get(0);
                                pendingHallData.remove(hallData);
                                notifyClients(CategoryListEvent.class, "onInsertSingleData", hallData);
                            }
                        }
                    });
        }
    }


    private void startRefreshTimer() {
        if (refreshDisposable == null || refreshDisposable.isDisposed()) {
            // One-shot timer on RxJava's default computation scheduler, since there is no
            // observeOn. Neither refreshing nor loadingMore is set when it fires, so the index
            // response goes to handleUpdate, which restarts this timer and makes the poll repeat
            // about every minute.
            Observable.timer(1, TimeUnit.MINUTES).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    refreshDisposable = disposable;

                }

                @Override
                public void onNext(Long aLong) {
                    Long index = categoryOffsets.get(0);
                    long indexOfIndexList = index == null ? 0 : index;
                    requestHallIndex(indexOfIndexList);
                    requestNewUserTip();
                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the field lets the next startRefreshTimer call schedule again.
                    refreshDisposable = null;
                }

                @Override
                public void onComplete() {
                    refreshDisposable = null;
                }
            });
        }
    }

    @Override
    public void startMarqueeTimer() {
        if (marqueeDisposable == null || marqueeDisposable.isDisposed()) {
            // takeUntil is evaluated after each tick is delivered, so the timer completes right
            // after the tick that leaves both the list and the pending index empty. For example,
            // two queued items are shown at 5 s and 10 s, then it completes.
            Observable.interval(5, TimeUnit.SECONDS)
                    .takeUntil(new Predicate<Long>() {
                        @Override
                        public boolean test(@NonNull Long aLong) {
                            return ListUtils.size(marqueeList) <= 0 && pendingMarqueeIndex <= 0;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            marqueeDisposable = disposable;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // A pending index takes priority and is sent with a null summary;
                            // otherwise the list head is sent with index 0 and removed.
                            if (pendingMarqueeIndex > 0) {
                                notifyClients(CategoryListEvent.class, "InsertMarqueeInfo", null, pendingMarqueeIndex);
                                pendingMarqueeIndex = 0;
                            } else if (ListUtils.size(marqueeList) > 0) {
                                OrderSummary orderSummary = marqueeList.get(0);
                                notifyClients(CategoryListEvent.class, "InsertMarqueeInfo", orderSummary, 0);
                                marqueeList.remove(orderSummary);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Both terminal paths tell clients the marquee has finished and clear
                            // the field so it can be restarted.
                            notifyClients(CategoryListEvent.class, "InsertMarqueeInfoComplete");
                            marqueeDisposable = null;
                        }

                        @Override
                        public void onComplete() {
                            notifyClients(CategoryListEvent.class, "InsertMarqueeInfoComplete");
                            marqueeDisposable = null;
                        }
                    });
        }
    }

    @Override
    public void setAutoInsertEnabled(boolean autoInsertEnabled) {
        // Re-enabling does not start the timer here; the next startTimers or handleUpdate does.
        this.autoInsertEnabled = autoInsertEnabled;
        if (!this.autoInsertEnabled) {
            disposeInsertTimer();
        }
    }

    private void requestNewUserTip() {
        HallProtocols.NewUserTipRequest newUserTipRequest = new HallProtocols.NewUserTipRequest();
        // Sends the amount stored from the previous tip response, or 0 on the first request.
        Long index = categoryOffsets.get(-1);
        newUserTipRequest.hallId = new Uint32(index == null ? 0 : index);
        sendEntRequest(newUserTipRequest);
    }

    @Override
    public void refreshIndexList() {
        // Stops the timers, and enabling the banner restarts the marquee. refreshing is set before
        // the page-0 request so that its response goes to handleRefresh.
        disposeTimers(true, true);
        setBannerEnabled(true);
        refreshing = true;
        requestHallIndex(0);
        requestNewUserTip();
        // 查询index列表
        queryCategoryIndex(0);
    }

    @Override
    public void loadMoreIndexList() {
        // Continues from the offset the last index response stored under key 0; handleLoadMore
        // restarts the timers.
        disposeTimers(true, true);
        loadingMore = true;
        Long index = categoryOffsets.get(0);
        long indexOfIndexList = index == null ? 0 : index;
        requestHallIndex(indexOfIndexList);
    }


    private void requestHallIndex(long page) {
        HallProtocols.HallIndexRequest request = new HallProtocols.HallIndexRequest();
        //cid 0 标示请求index列表
        request.cid = new Uint32(0);
        request.sex = new Uint32(UserSexView.UserSex.ALL.getSex());
        request.charge = new Uint32(0);
        // time carries the page offset; 0 asks for the first page, which handleIndexResponse
        // passes on as the page.
        request.time = new Uint32(page);
        sendEntRequest(request);
    }

    @Override
    public void queryBanner() {
        sendEntRequest(new HallProtocols.BannerRequest());
    }

    @Override
    public void updateCatalogList(HallProtocols.HallDataReqBuilder request) {
        // A null builder falls back to the first index-list page.
        if (request == null) {
            requestHallIndex(0);
        } else {
            // Resets this category's offset so a later queryCatalogList starts from the first page
            // again.
            categoryOffsets.put(request.cid, 0l);
            request.time = 0L;
            sendEntRequest(request.build());
        }
    }

    @Override
    public void queryCatalogList(HallProtocols.HallDataReqBuilder builder) {
        if (builder == null) {
            requestHallIndex(0);
        } else {
            Long index = categoryOffsets.get(builder.cid);
            // Uses the offset stored from this category's last response, or 0 if none has arrived.
            builder.time = index == null ? 0 : index;
            sendEntRequest(builder.build());
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol protocol, EntContextV2 context) {
        Uint32 serviceId = protocol.getMaxType();
        // Only the hall service is handled; the min type selects the response handler.
        if (HallProtocols.ServiceIds.serviceId.equals(serviceId)) {
            Uint32 protoId = protocol.getMinType();
            YLog.info(this, "onReceiveWithContext->" + protoId);
            if (HallProtocols.HallProtoIds.categoryListId.equals(protoId)) {
                HallProtocols.CategoryListResponse response = (HallProtocols.CategoryListResponse) protocol;
                notifyClients(CategoryListEvent.class, "onSuccessQueryCategotyList", response.categories);
            } else if (HallProtocols.HallProtoIds.hallDataListId.equals(protoId)) {
                handleIndexResponse(protocol, context);
            } else if (HallProtocols.HallProtoIds.newUserTipRespId.equals(protoId)) {
                HallProtocols.NewUserTipResponse response = (HallProtocols.NewUserTipResponse) protocol;
                handleNewUserTip(response);
            } else if (HallProtocols.HallProtoIds.newUserTipId.equals(protoId)) {
                HallProtocols.NewUserTip newUserTip = (HallProtocols.NewUserTip) protocol;
                notifyClients(CategoryListEvent.class, "onqueryNewUserTip", newUserTip);
            } else if (HallProtocols.HallProtoIds.bannerRespId.equals(protoId)) {
                handleBanner(protocol);
            }
        }
    }

    private void handleIndexResponse(IEntProtocol protocol, EntContextV2 context) {
        // cid and page are read from the request kept in the context, and a response whose request
        // is not a HallIndexRequest is dropped.
        IEntProtocol request = context.getRequest();
        if (request != null && request instanceof HallProtocols.HallIndexRequest) {
            HallProtocols.HallIndexRequest indexRequest = (HallProtocols.HallIndexRequest) request;
            if (indexRequest.cid != null) {
                int cid = indexRequest.cid.intValue();
                long page = indexRequest.time == null ? 0 : indexRequest.time.longValue();
                HallProtocols.HallIndexResponse hallIndexResponse = (HallProtocols.HallIndexResponse) protocol;
                List<HallData> hallDataList = hallIndexResponse.halls;
                // The response's charge becomes the offset for this cid's next request.
                categoryOffsets.put(cid, hallIndexResponse.charge.longValue());
                if (cid == 0) {
                    if (refreshing) {
                        handleRefresh(hallDataList);
                    } else if (loadingMore) {
                        handleLoadMore(hallDataList);
                    } else {
                        handleUpdate(hallDataList);
                    }
                } else {
                    handleCategoryList(page, hallDataList, hallIndexResponse.sex.intValue(), cid);
                }
            }
        }
    }

    /**
     * Holds back the tail of a long first page for the insert timer. With 25 items, indices 24
     * down to 15 move to pending and 15 stay; with 15 items, indices 14 down to 10 move and 10
     * stay; with 10 or fewer, nothing moves. pendingHallData ends up in reverse list order, so the
     * last item is inserted first. The response list itself is shortened before clients get it.
     */
    private void handleRefresh(List<HallData> hallDataList) {
        int countInList = ListUtils.size(hallDataList);
        disposeInsertTimer();
        refreshing = false;
        pendingHallData = new ArrayList<>();
        //列表较长时，把末尾的数据移出，留给定时器逐条插入
        if (countInList >= 20) {
            countInList = countInList - 1;
            for (int i = 0; i < 10; i++) {
                pendingHallData.add(hallDataList.get(countInList));
                hallDataList.remove(countInList);
                countInList = countInList - 1;
            }
        } else if (countInList > 10) {
            countInList = countInList - 1;
            for (; countInList >= 10; countInList--) {
                pendingHallData.add(hallDataList.get(countInList));
                hallDataList.remove(countInList);
            }
        }
        notifyClients(CategoryListEvent.class, "onSuccessRefreshIndexList", hallDataList);

        // The insert timer begins handing out the held entries after 3 seconds.
        startTimers();
    }

    private void handleLoadMore(List<HallData> hallDataList) {
        loadingMore = false;
        notifyClients(CategoryListEvent.class, "onSuccessLoadmoreIndexlist", hallDataList);
        startTimers();
    }

    /**
     * Handles the minute-refresh response. If entries from an earlier list are still pending, the
     * new list goes straight to clients and those entries resume after 3 seconds. Otherwise the
     * whole new list becomes pending and is inserted one entry at a time, starting immediately.
     */
    private void handleUpdate(List<HallData> hallDataList) {
        disposeInsertTimer();
        if (!autoInsertEnabled) {
            notifyClients(CategoryListEvent.class, "onSuccessUpdateIndexList", hallDataList);
        } else {
            if (ListUtils.size(pendingHallData) > 0) {
                notifyClients(CategoryListEvent.class, "onSuccessUpdateIndexList", hallDataList);
                scheduleInsertTimer(3);
            } else {
                pendingHallData = new ArrayList<>();
                pendingHallData.addAll(hallDataList);
                scheduleInsertTimer(0);
            }
        }
        // Restarting here is what keeps the periodic refresh going.
        startRefreshTimer();
    }


    private void handleNewUserTip(HallProtocols.NewUserTipResponse response) {
        // Ignored while the banner is disabled, on a nonzero code, or when there are no items, so
        // an existing marquee keeps running.
        if (bannerEnabled && response.code == 0 && ListUtils.size(response.items) > 0) {
            categoryOffsets.put(-1, response.items.get(0).amount);
            // Stopping first forces startMarqueeTimer to create a fresh subscription, so the new
            // list begins after a full 5-second interval.
            stopMarqueeTimer();
            marqueeList = response.items;
            startMarqueeTimer();
        }
    }

    private void handleCategoryList(long time, List<HallData> hallDataList, int sex, int cid) {
        // A time of 0 means a first page, reported as a refresh with the response's sex value; any
        // other time is reported as load-more.
        if (time == 0) {
            notifyClients(CategoryListEvent.class, "onSuccessRefreshCategoryList", cid, hallDataList, sex);
        } else {
            notifyClients(CategoryListEvent.class, "onSuccessLoadmoreCategoryList", cid, hallDataList);
        }
    }

    private void handleBanner(IEntProtocol protocol) {
        if (protocol != null && protocol instanceof HallProtocols.BannerResponse) {
            HallProtocols.BannerResponse response = (HallProtocols.BannerResponse) protocol;
            if (response.code != 0) {
                notifyClients(CategoryListEvent.class, "onQueryBannerFail", "banner加载失败");
            } else {
                // Created once and kept, because the recycler's rotation state must carry over
                // between banner responses.
                if (bannerRecycler == null) {
                    bannerRecycler = new BannerRecycler();
                }
                bannerRecycler.onReceiveBannerData(response);
            }
        }
    }


    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError error) {
        Uint32 serviceId = protocol.getMaxType();

        if (HallProtocols.ServiceIds.serviceId.equals(serviceId)) {
            Uint32 protoId = protocol.getMinType();
            YLog.info(this, "onError->" + protoId);
            // Failures are matched by the failed request's min type, and each branch sends the
            // event named in it.
            if (HallProtocols.HallProtoIds.bannerReqId.equals(protoId)) {
                notifyClients(CategoryListEvent.class, "onFailQueryCategoryList", error.getMessage());
            } else if (HallProtocols.HallProtoIds.categoryListReqId.equals(protoId)) {
                notifyClients(CategoryListEvent.class, "onQueryNewUserTipFail", error.getMessage());
            } else if (HallProtocols.HallProtoIds.hallDataReqId.equals(protoId)) {
                handleIndexFailure(protocol, error.getMessage());
            } else if (HallProtocols.HallProtoIds.indexCategoryReqId.equals(protoId)) {
                notifyClients(CategoryListEvent.class, "onQueryBannerFail", error.getMessage());
            }
            Activity topActivity = ActivityHelper.getTopActivity();
            boolean isFinished = topActivity == null || ActivityUtils.isActivityFinished(topActivity);
            // The marquee is stopped only when a top activity exists and is not finished.
            if (!isFinished) {
                stopMarqueeTimer();
            }
        }
    }


    /**
     * protocol here is the failed request, so cid and time come from it.
     */
    private void handleIndexFailure(@android.support.annotation.NonNull IEntProtocol protocol, String msg) {
        if (protocol instanceof HallProtocols.HallIndexRequest) {
            Uint32 cid = ((HallProtocols.HallIndexRequest) protocol).cid;
            // For the index-list id, the flag set by the request is cleared and the timers
            // restarted. A failure with neither flag set came from the refresh timer, so only that
            // timer is restarted, which keeps polling alive.
            if (HallProtocols.DefaultValues.zeroId.equals(cid)) {
                if (loadingMore) {
                    loadingMore = false;
                    notifyClients(CategoryListEvent.class, "onFailLoadmoreIndexList", msg);
                    startTimers();
                } else if (refreshing) {
                    refreshing = false;
                    notifyClients(CategoryListEvent.class, "onFailRefreshIndexList", msg);
                    startTimers();
                } else {
                    startRefreshTimer();
                }
            } else {
                if (cid != null && ((HallProtocols.HallIndexRequest) protocol).time != null) {
                    int category = cid.intValue();
                    long page = ((HallProtocols.HallIndexRequest) protocol).time.longValue();
                    // The last argument tells clients whether the failed request was for the first
                    // page.
                    notifyClients(CategoryListEvent.class, "onFailUpdateCatalogList", msg, category, page == 0);
                }
            }

        }
    }

}
