/*
 * Lists the logged-in user's anchor orders page by page in a pull-to-refresh recycler list. A
 * pull-down or the empty-state button calls loadFirstPage, which resets pageIndex to 1. Automatic
 * load-more calls loadNextPage, which increments pageIndex before querying AnchorImgsCore. Results
 * come back as core events, and the handlers read the current pageIndex to decide whether to
 * replace or append rows. The failure handler rolls pageIndex back after a failed later page.
 * Refund and evaluation results update individual adapter rows, and the paused flag suppresses
 * some toasts while the screen is in the background.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.protocol.OrderEvaluateCallback;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.adapter.order.MyOrderAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.PullToRefreshRecyclerView;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.List;

public class MyAllAnchorOrderLiatActivity extends BaseActivity{

    @BindView(R.id.pull_to_refresh_recyclerview)
    PullToRefreshRecyclerView mPullToRefreshRecyclerview;

    private RecyclerView recyclerView;
    private MyOrderAdapter adapter;
    @BindView(R.id.order_status_layout)
    StatusLayout mStatusLayout;

    /**
     * Holds 0 until the first load, then the 1-based page last requested. Responses are read
     * against this current value, not against the page they were requested for.
     */
    private int pageIndex = 0;
    /**
     * True between onPause and onResume; only the refund-success handler checks it before
     * toasting.
     */
    private boolean paused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myorder_record_list);
        navBar.setTitlte(getString(R.string.payone_myorder_title_all));
        initRefreshList();
        loadFirstPage();
        // This runs after loadFirstPage because loadFirstPage calls hideStatus; in the reverse
        // order, the loading view would be hidden at once.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    private void initRefreshList() {
        // 设置刷新模式
        mPullToRefreshRecyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置PullToRefresh的刷新监听事件
        mPullToRefreshRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadFirstPage();
            }
        });

        // Enabled from the start; after each non-empty result the success handler switches it on
        // or off from hasMore.
        mPullToRefreshRecyclerview.setAutoLoadMore(true);
        mPullToRefreshRecyclerview.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // The load-more indicator shown here is hidden again by refreshComplete on success
                // or failure.
                mStatusLayout.showLoadMore();
                loadNextPage();
            }
        });

        //设置Adapter
        recyclerView = mPullToRefreshRecyclerview.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyOrderAdapter(true);
        recyclerView.setAdapter(adapter);

    }

    private void loadFirstPage() {
        hideStatus();
        mStatusLayout.hideLoadMore();
        long uid = LoginUtil.getUid();
        pageIndex = 1;
        ICoreManagerBase.getCore(AnchorImgsCore.class).queryAnchorOrderList(uid, pageIndex);
    }

    private void loadNextPage() {
        hideStatus();
        long uid = LoginUtil.getUid();
        // Pre-increment: from page 1 this requests page 2. A failure handler decrement undoes it.
        ICoreManagerBase.getCore(AnchorImgsCore.class).queryAnchorOrderList(uid, ++pageIndex);
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onQueryAnchorOrderListSuccess(long anchorUId, int hasMore, List<OrderDetail> orderList) {
        // Responses arriving after the activity is no longer valid are ignored.
        if (!checkActivityValid()){
            return;
        }
        // Only an empty first page shows the empty state; an empty later page goes to the else
        // branch and appends nothing.
        if (pageIndex == 1 && ListUtils.size(orderList) <= 0) {
            refreshComplete(false);
            showNoDataWithBtn(604111513, "无订单记录", "点击刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button shows the loading view and then reloads page 1.
                    showLoading();
                    loadFirstPage();
                }
            });
            // Rows from a previous load are replaced by the empty page.
            if (adapter != null) {
                adapter.setOrders(orderList);
            }
        } else {
            refreshComplete(true);
            if (adapter != null) {
                // Page 1 replaces the list, as after a pull-down; pages 2 and up extend it.
                if (pageIndex == 1) {
                    adapter.setOrders(orderList);
                } else {
                    adapter.appendOrders(orderList);
                }
                // A hasMore value of 0 means more pages may follow. Any other value stops automatic
                // load-more.
                if (hasMore == 0) {
                    mPullToRefreshRecyclerview.setAutoLoadMore(true);
                } else {
                    mPullToRefreshRecyclerview.setAutoLoadMore(false);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onQueryAnchorOrderListFail(long anchorUid, String message) {
        if (!checkActivityValid()){
            return;
        }
        // A failed first page shows the error view. A failed later page steps pageIndex back, so
        // after a failed page 3, pageIndex returns to 2 and the next load-more requests page 3
        // again.
        if (pageIndex == 1) {
            refreshComplete(false);
            showPageError(0);
        } else {
            refreshComplete(true);
            pageIndex--;
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorConfirmRefundSuccess(long orderId, int status, int code, String message){
        // The progress dialog is closed first, whatever the result code.
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().dismissProgressDialog();
        // A code of 0 counts as success and updates that order's row with the returned status; any
        // other code only shows the server message.
        if (code == 0){
            if (!paused){
                CustomToast.makeTextWithIcon(this, R.drawable.ico_comment_sub,"已提交",2000).show();
            }
            if (adapter != null) {
                adapter.updateRefundResult(orderId, status);
            }
        }else {
            if (!paused){
                CustomToast.makeText(this,message,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorConfirmRefundFailed(String message){
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().dismissProgressDialog();
        // Unlike the success handler, this toast ignores the paused flag.
        CustomToast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = OrderEvaluateCallback.class)
    public void onOrderEvaluateRspSuccess(long orderId, int code){
        if (adapter != null){
            adapter.markCommented(orderId, code);
        }
    }

    private void refreshComplete(boolean isSuccess) {
        // Load-more is always stopped and its indicator hidden. The status view is hidden only on
        // success, so the empty and error views shown on failure stay visible.
        mPullToRefreshRecyclerview.completeLoadMore();
        if (isSuccess) {
            hideStatus();
        }
        mStatusLayout.hideLoadMore();
    }

    public static void start(Context context){
        Intent intent = new Intent(context, MyAllAnchorOrderLiatActivity.class);
        context.startActivity(intent);
    }
}
