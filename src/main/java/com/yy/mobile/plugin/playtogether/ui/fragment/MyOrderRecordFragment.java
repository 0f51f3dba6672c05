/*
 * Shows a paged, pull-to-refresh list of orders for the logged-in uid. It shows either the user's
 * own orders or, in anchor mode, the anchor's recent orders plus a monthly income figure. Loads go
 * out as requests on AnchorImgsCore, and their results come back through the @CoreEvent handlers
 * below. Those handlers share mPageIndex with the load methods: a load sets or advances it before
 * the request, and the handler reads it to choose between replacing and appending rows, or steps
 * it back on failure. Each list handler first checks mSourceType and the login state, so a
 * fragment in one mode ignores results meant for the other.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.protocol.OrderEvaluateCallback;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.activity.MyAllAnchorOrderLiatActivity;
import com.yy.mobile.plugin.playtogether.ui.adapter.order.MyOrderAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.PullToRefreshRecyclerView;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrderRecordFragment extends BaseLinkFragment {

    /**
     * Argument key read back in onViewCreated; a missing value falls back to 0, the user's own
     * orders.
     */
    public static final String SOURCE_TYPE = "source_type";
    Unbinder mUnbinder;
    @BindView(R.id.pull_to_refresh_recyclerview)
    PullToRefreshRecyclerView mPullToRefreshRecyclerview;
    @BindView(R.id.item_myorderlist_gotoall)
    TextView mBtnToAllOrderList;
    @BindView(R.id.order_status_layout)
    StatusLayout mStatusLayout;
    /**
     * Page last requested: 0 until the first load resets it to 1, and each load-more adds one
     * before its request. Result handlers read it when the reply arrives to tell a first page from
     * a later one.
     */
    private int mPageIndex = 0;

    private RecyclerView mRecyclerView;
    private MyOrderAdapter mAdapter;
    // 0: the user's own orders, otherwise the anchor's orders
    private int mSourceType;

    /**
     * Set in onPause and cleared in onResume; isVisibleToUser combines it with the visibility hint
     * to decide whether refund toasts are shown.
     */
    private boolean mPaused = false;

    /**
     * Stores the mode in the fragment arguments, so it is kept when the system recreates the
     * fragment rather than living only in a field.
     */
    public static MyOrderRecordFragment newInstance(int sourceType) {
        Bundle bundle = new Bundle();
        bundle.putInt(SOURCE_TYPE, sourceType);
        MyOrderRecordFragment fragment = new MyOrderRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myorder_record_list, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before setupList, which branches on it to pick the adapter and the
        // load-more path.
        mSourceType = getArguments().getInt(SOURCE_TYPE, 0);
        setupList();
        loadFirstPage();
        // Called after loadFirstPage because loadFirstPage begins with hideStatus(); in the
        // reverse order that call would come after showLoading.
        showLoading();
    }

    private void setupList() {
        // Pull-down only refreshes from the top; later pages come from the separate auto load-more
        // listener set by the mode-specific setup.
        mPullToRefreshRecyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadFirstPage();
            }
        });
        mRecyclerView = mPullToRefreshRecyclerview.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (mSourceType == 0) {
            setupUserOrderList();
        } else {
            setupAnchorOrderList();
        }
    }

    private void setupUserOrderList() {
        mPullToRefreshRecyclerview.setAutoLoadMore(true);
        mPullToRefreshRecyclerview.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // The load-more footer shown here is hidden again by finishLoading when the result
                // or failure event arrives.
                mStatusLayout.showLoadMore();
                loadNextUserPage();
            }
        });
        mAdapter = new MyOrderAdapter(false);
        mRecyclerView.setAdapter(mAdapter);
        mBtnToAllOrderList.setVisibility(View.GONE);
    }

    private void setupAnchorOrderList() {
        mPullToRefreshRecyclerview.setAutoLoadMore(true);
        mPullToRefreshRecyclerview.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                mStatusLayout.showLoadMore();
                loadNextAnchorPage();
            }
        });
        mAdapter = new MyOrderAdapter(true);
        mRecyclerView.setAdapter(mAdapter);

        // Only the anchor list shows the entry to the full order list; the user list hides it.
        mBtnToAllOrderList.setVisibility(View.VISIBLE);
        mBtnToAllOrderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAllAnchorOrderLiatActivity.start(getContext());
            }
        });
    }

    /**
     * Always restarts at page 1. The user list sends one paged request. The anchor list sends
     * queryAnchorOrderStatic with the current month and queryLastAnchorOrderList with the page.
     */
    private void loadFirstPage() {
        hideStatus();
        // Clears a load-more footer left from an earlier load, so a refresh starts from the plain
        // list.
        mStatusLayout.hideLoadMore();
        long userId = LoginUtil.getUid();
        mPageIndex = 1;
        if (mSourceType == 0) {
            ICoreManagerBase.getCore(AnchorImgsCore.class)
                    .queryUserOrderList(userId, mPageIndex);
        } else {
            // Six-digit key of four-digit year then two-digit month, taken from the device's
            // current date and default time zone, so the income figure covers the current month.
            String yearMonth = new SimpleDateFormat("yyyyMM").format(new Date());
            ICoreManagerBase.getCore(AnchorImgsCore.class)
                    .queryAnchorOrderStatic(userId, yearMonth);

            // The statistics and list requests go out together; their replies come through
            // separate handlers, and each updates a different part of the adapter.
            ICoreManagerBase.getCore(AnchorImgsCore.class)
                    .queryLastAnchorOrderList(userId, mPageIndex);
        }
    }

    private void loadNextAnchorPage() {
        hideStatus();
        long userId = LoginUtil.getUid();
        // Incremented before the request so the result handler sees the page it asked for.
        // Example: page 2 is loaded and load-more asks for 3; if that fails the index returns to
        // 2, and the next load-more asks for 3 again.
        mPageIndex++;
        ICoreManagerBase.getCore(AnchorImgsCore.class).queryLastAnchorOrderList(userId, mPageIndex);
    }

    private void loadNextUserPage() {
        hideStatus();
        long userId = LoginUtil.getUid();
        // Same paging rule as loadNextAnchorPage.
        mPageIndex++;
        ICoreManagerBase.getCore(AnchorImgsCore.class)
                .queryUserOrderList(userId, mPageIndex);
    }

    /**
     * Ends a load cycle by completing the list's load-more state and hiding the footer. Callers
     * pass false when they are about to show a no-data or reload state, so that state is not
     * hidden first.
     */
    private void finishLoading(boolean hideStatus) {
        mPullToRefreshRecyclerview.completeLoadMore();
        if (hideStatus) {
            hideStatus();
        }
        mStatusLayout.hideLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    /**
     * True only when the visibility hint is set and the fragment is between onResume and onPause.
     */
    private boolean isVisibleToUser() {
        return getUserVisibleHint() && !mPaused;
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onSuccessQueryUserOrderList(long userId, int hasMore, List<OrderDetail> orders) {
        if (mSourceType != 0 || !isLogined()) {
            return;
        }
        // A first page with no orders leads to the no-data state, with a button that reloads from
        // page 1. Any later page, even an empty one, just ends the load.
        if (mPageIndex == 1 && ListUtils.size(orders) <= 0) {
            finishLoading(false);
            showNoDataWithBtn(604111513, "无订单记录", "点击刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    loadFirstPage();
                }
            });
        } else {
            finishLoading(true);
        }
        if (mAdapter != null) {
            // Page 1 replaces the rows, so an empty first page also clears what an earlier load
            // showed; later pages are appended.
            if (mPageIndex == 1) {
                mAdapter.setOrders(orders);
            } else {
                mAdapter.appendOrders(orders);
            }
            // Auto load-more stays on only while hasMore is 0; any other value stops further page
            // requests.
            mPullToRefreshRecyclerview.setAutoLoadMore(hasMore == 0);
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onQueryLastAnchorOrderListSuccess(long anchorUid, int hasMore, List<OrderDetail> orderList) {
        if (1 != mSourceType || !isLogined()) {
            return;
        }
        // Unlike the user list, this empty case leaves the auto load-more setting as it was and
        // shows no refresh button.
        if (mPageIndex == 1 && ListUtils.size(orderList) <= 0) {
            finishLoading(false);
            showNoData(604111513, "最近三个月无订单记录");
            // Rows from a previous load are replaced by the empty page, as in the user's list.
            if (mAdapter != null) {
                mAdapter.setOrders(orderList);
            }
        } else {
            finishLoading(true);
            if (mAdapter != null) {
                if (mPageIndex == 1) {
                    mAdapter.setOrders(orderList);
                } else {
                    mAdapter.appendOrders(orderList);
                }
                mPullToRefreshRecyclerview.setAutoLoadMore(hasMore == 0);
            }
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onQueryAnchorOrderStaticSuccess(long anchorUid, String period, String hallFlow) {
        if (1 != mSourceType || !isLogined()) {
            return;
        }
        // hallFlow must be a decimal integer string; the figure shown is that value divided by 100
        // with integer division, e.g. "12345" becomes "123".
        int income = Integer.parseInt(hallFlow);
        if (mAdapter != null) {
            mAdapter.setFilterKeyword(String.format(getString(R.string.payone_myorder_record_profileformat), String.valueOf(income / 100)));
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onQueryLastAnchorOrderListFail(long anchorUid, String errMsg) {
        if (1 != mSourceType || !isLogined()) {
            return;
        }
        // A failed first page shows the reload state. A failed later page keeps the rows already
        // shown and steps the index back, so the next load-more retries that page.
        if (mPageIndex == 1) {
            finishLoading(false);
            showReload();
        } else {
            finishLoading(true);
            mPageIndex--;
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onFailQueryUserOrderList(long userId, String errMsg) {
        if (mSourceType != 0 || !isLogined()) {
            return;
        }
        // Same recovery as the anchor list's failure handler.
        if (mPageIndex == 1) {
            finishLoading(false);
            showReload();
        } else {
            finishLoading(true);
            mPageIndex--;
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorConfirmRefundSuccess(long orderId, int originState, int resultCode, String resultMsg) {
        // The dialog is dismissed whatever the result code, and this handler runs in either mode.
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().dismissDialog();
        // Result code 0 counts as success: the row for orderId is updated with originState. Any
        // other code shows resultMsg instead.
        if (resultCode == 0) {
            // Toasts only when isVisibleToUser() holds, so a paused or hidden page stays silent.
            if (isVisibleToUser()) {
                CustomToast.makeTextWithIcon(getContext(), R.drawable.ico_comment_sub, "已提交", 2000).show();
            }

            if (mAdapter != null) {
                mAdapter.updateRefundResult(orderId, originState);
            }
        } else {
            if (isVisibleToUser()) {
                CustomToast.makeText(getContext(), resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorConfirmRefundFailed(String errorMsg) {
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().dismissDialog();
        // Gated only on isHidden(), not on the pause state that the success handler also checks.
        if (!isHidden()) {
            CustomToast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = OrderEvaluateCallback.class)
    public void onOrderEvaluateRspSuccess(long orderId, int result) {
        // Runs in either mode and without a login check; only the adapter null check guards it.
        if (mAdapter != null) {
            mAdapter.markCommented(orderId, result);
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onUserRefundReqSuccess(long orderId, int resultCode, String resultMsg) {
        // Only a result code of 0 marks the row as refunding; other codes leave the list
        // unchanged.
        if (resultCode == 0) {
            if (mAdapter != null) {
                mAdapter.markRefunding(orderId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * Click listener for callers outside this class; it restarts the list from page 1 and then
     * shows the loading state.
     */
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
                showLoading();
            }
        };
    }
}
