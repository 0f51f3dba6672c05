/*
 * Declares the lobby callbacks: results for the index list (refresh, load more, update), for one
 * category's list by cid, for the category list, the banner and the new-user tip, plus marquee
 * entries and single hall rows. Failures carry a message string.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;

import java.util.List;

/**
 * Events of the lobby (LobbyCore, BannerRecycler). They are delivered by method name, so the odd
 * spellings are part of the contract.
 */
public interface CategoryListEvent {

    void onInsertSingleData(HallData data);

    void InsertMarqueeInfo(OrderSummary info, int index);

    void InsertMarqueeInfoComplete();

    void onSuccessQueryCategotyList(List<CategoryBean> categories);

    void onqueryNewUserTip(HallProtocols.NewUserTip newUserTip);

    void onSuccessRefreshIndexList(List<HallData> list);

    void onSuccessLoadmoreIndexlist(List<HallData> list);

    void onSuccessUpdateIndexList(List<HallData> list);

    void onSuccessRefreshCategoryList(int cid, List<HallData> list, int sex);

    void onSuccessLoadmoreCategoryList(int cid, List<HallData> list);

    void onQueryBannerSuccess(LinkInfo info);

    void onQueryBannerFail(String msg);

    void onFailQueryCategoryList(String msg);

    void onQueryNewUserTipFail(String msg);

    void onFailLoadmoreIndexList(String msg);

    void onFailRefreshIndexList(String msg);

    /**
     * The one failure callback for a category's list: cid names the category, and isFirstPage
     * tells a first-page load from a later page.
     */
    void onFailUpdateCatalogList(String msg, int cid, boolean isFirstPage);
}
