/*
 * Shows the anchors of one catalog, chosen by the "cid" and "cname" intent extras that start()
 * puts in. Loads go through LobbyApi: a first load, a pull refresh, a confirmed filter or a retry
 * calls updateCatalogList, and scrolling to the end calls queryCatalogList. Each request carries
 * the sex and charge values currently selected in the filter view. Results come back
 * asynchronously through the @CoreEvent methods; these drop events whose cid is not this screen's,
 * then update the adapter and the refresh, loading and status views. The charge filter row is
 * added at creation when the discount config allows it, and is added or removed again when the
 * payone setting event arrives.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfig;
import com.yy.mobile.plugin.playtogether.core.data.CategoryListEvent;
import com.yy.mobile.plugin.playtogether.core.data.HallProtocols;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.LobbyAnchorAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.CatalogListFilterView;
import com.yy.mobile.plugin.playtogether.ui.widget.FloatLinearLayout;
import com.yy.mobile.plugin.playtogether.ui.widget.PullToRefreshRecyclerView;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.playtogether.IPlayTogetherClient;

import java.util.List;
import java.util.Map;

public class CatalogListActivity extends BaseActivity {
    @BindView(R.id.catalog_list_status)
    StatusLayout mStatusLayout;

    @BindView(R.id.catalog_list_refresher)
    PullToRefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView recyclerView;
    private LobbyAnchorAdapter adapter;

    @BindView(R.id.payone_catalog_tipfloat)
    FloatLinearLayout mTipFloatView;

    @BindView(R.id.payone_catalog_tipfloat_text)
    TextView mTipFloatTextView;

    @BindView(R.id.catalog_list_filter)
    CatalogListFilterView mFilterView;

    @BindView(R.id.catalog_list_filter_track)
    View mFilterTrackView;

    /**
     * Catalog this screen shows, taken from the "cid" extra with a default of 0; every event
     * handler compares the incoming cid against it.
     */
    private int catalogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_list);
        // Views are bound before the init methods run, because those methods use the bound fields.
        // The filter view is set up before the first load because loadCatalogList reads its
        // selected values.
        ButterKnife.bind(this);

        catalogId = getIntent().getIntExtra("cid", 0);
        initNavBar();
        initFilterView();
        initRefresher();

        loadCatalogList(true, true);
    }

    private void initNavBar() {
        navBar.setTitlte(getIntent().getStringExtra("cname"));
        navBar.setLeftButton(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navBar.setRightButton(R.drawable.nav_btn_filter_nor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0007");
                mFilterView.toggleVisibility();
            }
        });
    }

    private void initFilterView() {
        mFilterView.setMaskView(mFilterTrackView);
        // Keys "sex" and "charge" are the ones loadCatalogList reads back from getSelectedValue,
        // so renaming a key here also means renaming it there.
        mFilterView.addFilterRow("性别", "sex", "全部", UserSexView.UserSex.ALL.getSex(), "女生", UserSexView.UserSex.WOMAN.getSex(), "男生", UserSexView.UserSex.MAN.getSex());
        if (ICoreManagerBase.getCore(PlayTogetherConfig.class).isDiscount(true)) {
            mFilterView.addFilterRow("收费", "charge", "全部", 0, "优惠", 1, "免费", 2);
        }
        mFilterView.setOnValueChangedListener(new CatalogListFilterView.OnValueChangedListener() {
            @Override
            public void onFilterConfirmed(Map<Object, Object> data) {
                // Confirming a filter shows a pull refresh and reloads with the newly selected
                // values, as the pull's listener does.
                hideStatus();
                mRefreshRecyclerView.setRefreshing();
                mRefreshRecyclerView.setAutoLoadMore(true);
                // With showLoading false, the full-page loading view is not shown; the
                // pull-refresh header set just above marks the reload instead.
                loadCatalogList(true, false);
            }

            @Override
            public void onOptionSelected(String group) {
                if ("charge".equals(group)) {
                    PlayTogetherStat.report("0009");
                } else if ("sex".equals(group)) {
                    PlayTogetherStat.report("0010");
                }
            }
        });
        mTipFloatView.setAnimOrientation(true);
        mTipFloatView.setDelayHideTime(2000L);
    }

    private void initRefresher() {
        mRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Turns auto load-more back on, because onSuccessLoadmoreCategoryList switches it
                // off when a page comes back empty.
                mRefreshRecyclerView.setAutoLoadMore(true);
                loadCatalogList(true, false);
            }
        });
        mRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshRecyclerView.setAutoLoadMore(true);
        mRefreshRecyclerView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // A load-more call passes isRefresh false, so it goes to queryCatalogList. The
                // page loading shown here is hidden again in finishRefreshing.
                showPageLoading();
                loadCatalogList(false, false);
            }
        });
        recyclerView = mRefreshRecyclerView.getRefreshableView();
        adapter = new LobbyAnchorAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Example: with 女生 and 免费 selected, builder.sex becomes UserSex.WOMAN.getSex(), builder.charge
     * becomes 2, builder.cid becomes catalogId, and a refresh sends the builder to
     * updateCatalogList.
     */
    private void loadCatalogList(boolean isRefresh, boolean showLoading) {
        if (showLoading) {
            showLoading();
        } else {
            hideStatus();
        }
        Map<Object, Object> selectedData = mFilterView.getSelectedValue();
        HallProtocols.HallDataReqBuilder builder = new HallProtocols.HallDataReqBuilder();
        if (selectedData != null) {
            // A key that is missing, for example after the charge row has been removed, leaves
            // that builder field at its own default.
            if (selectedData.get("sex") != null) {
                builder.sex = (Integer) selectedData.get("sex");
            }
            if (selectedData.get("charge") != null) {
                builder.charge = (Integer) selectedData.get("charge");
            }
        }
        builder.cid = catalogId;
        if (isRefresh) {
            ICoreManagerBase.getCore(LobbyApi.class).updateCatalogList(builder);
        } else {
            ICoreManagerBase.getCore(LobbyApi.class).queryCatalogList(builder);
        }
    }

    /**
     * Always stops the load-more indicator and hides the page loading, but clears the status
     * layout only on success, so an error or no-data view shown afterwards stays visible.
     */
    private void finishRefreshing(boolean isSuccess) {
        if (mRefreshRecyclerView != null) {
            mRefreshRecyclerView.completeLoadMore();
        }
        if (isSuccess) {
            hideStatus();
        }
        mStatusLayout.hidePageLoading();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and leaves the screen only on a second press.
        if (mFilterView.getVisibility() == View.VISIBLE) {
            mFilterView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessRefreshCategoryList(int cid, List<HallData> list, int sex) {
        if (cid == catalogId) {
            // An empty result shows a no-data view whose button reloads with the loading view. The
            // list is still passed to the adapter below, replacing the rows shown earlier.
            if (ListUtils.size(list) <= 0) {
                finishRefreshing(false);
                showNoDataWithBtn(604111513, "暂无主播", "点击刷新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCatalogList(true, true);
                    }
                });
            } else {
                finishRefreshing(true);
            }
            if (adapter != null) {
                adapter.setHallList(list);
            }
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessLoadmoreCategoryList(int cid, List<HallData> list) {
        if (cid == catalogId) {
            finishRefreshing(true);
            mStatusLayout.hidePageLoading();
            // An empty page stops auto load-more until a pull refresh or a confirmed filter turns
            // it back on; a non-empty page is appended.
            if (ListUtils.size(list) <= 0) {
                mRefreshRecyclerView.setAutoLoadMore(false);
            } else if (adapter != null) {
                adapter.appendHallList(list);
            }
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onFailUpdateCatalogList(String message, int cid, boolean isRefresh) {
        if (cid == catalogId) {
            // A failed refresh replaces the content with a page error, while a failed load-more
            // keeps the rows already shown and only clears the status.
            if (isRefresh) {
                finishRefreshing(false);
                showPageError(0);
            } else {
                finishRefreshing(true);
            }
        }
    }

    @CoreEvent(coreClientClass = IPlayTogetherClient.class)
    public void onGetPayoneSetting() {
        if (mFilterView != null) {
            // Adds or removes the charge row to match the current discount setting, so the next
            // load sends a charge value only while the row exists.
            if (ICoreManagerBase.getCore(PlayTogetherConfig.class).isDiscount(false)) {
                mFilterView.addFilterRow("收费", "charge", "全部", 0, "优惠", 1, "免费", 2);
            } else {
                mFilterView.removeRow("charge");
            }
        }
    }

    /**
     * Puts in the "cid" and "cname" extras that onCreate and initNavBar read.
     */
    public static void start(Context context, int cid, String cname) {
        Intent intent = new Intent(context, CatalogListActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("cname", cname);
        context.startActivity(intent);
    }
}
