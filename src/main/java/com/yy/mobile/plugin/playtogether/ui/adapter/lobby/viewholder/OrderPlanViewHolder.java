/*
 * Shows one host's order plan in the lobby from a HallData: avatar, prices, service type, user
 * info, labels and a senior badge. The latest bound HallData is kept in a field, which both the
 * click listener attached once in the constructor and shouldAnimateAdd read. A click reports one
 * of two stats depending on isPlanList, then opens the host introduction page in a web view.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.image.RoundConerImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.WebUrls;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.decorators.LobbyItemAnimator;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderPlanLabelView;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderPlanPriceView;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderPlanUserView;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;

public class OrderPlanViewHolder extends RecyclerView.ViewHolder implements LobbyItemAnimator.AddAnimatable {
    private RoundConerImageView avatar;
    private ImageView onlineIcon;
    private OrderPlanPriceView pricePanel;
    private TextView serviceTypeText;
    private OrderPlanUserView userView;
    private OrderPlanLabelView labelView;
    private ImageView seniorIcon;

    private HallData hallData;
    /**
     * Fixed at construction; it only selects which stat code a click reports.
     */
    private boolean isPlanList;

    public OrderPlanViewHolder(final View rootView, boolean isPlanList) {
        super(rootView);
        this.isPlanList = isPlanList;
        avatar = (RoundConerImageView) rootView.findViewById(R.id.lobby_item_orderplan_head);
        onlineIcon = (ImageView) rootView.findViewById(R.id.lobby_item_orderplan_online);
        pricePanel = (OrderPlanPriceView) rootView.findViewById(R.id.lobby_item_orderplan_price);
        serviceTypeText = (TextView) rootView.findViewById(R.id.lobby_item_orderplan_servetype);
        userView = (OrderPlanUserView) rootView.findViewById(R.id.lobby_item_orderplan_user);
        labelView = (OrderPlanLabelView) rootView.findViewById(R.id.lobby_item_orderplan_labels);
        seniorIcon = (ImageView) rootView.findViewById(R.id.lobby_item_orderplan_senior);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderPlanViewHolder.this.isPlanList) {
                    PlayTogetherStat.report("0003");
                } else {
                    PlayTogetherStat.report("0008");
                }
                // Before the first non-null bind, hallData is null, so a click only reports the
                // stat. The URL is built from WebUrls.anchorInfoUrl with a uid parameter set to
                // hallData.aid.
                if (hallData != null && rootView.getContext() instanceof Activity) {
                    String url = WebUrls.buildUrl(WebUrls.anchorInfoUrl(), "uid", hallData.aid);
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView((Activity) rootView.getContext(),
                            url, "主播介绍");

                }
            }
        });
    }

    /**
     * A null argument keeps the previous hallData and views, so a click still opens the page of
     * the earlier host.
     */
    public void bind(HallData hallData) {
        if (hallData != null) {
            this.hallData = hallData;
            ImageLoaderUtil.loadImage(avatar, this.hallData.avatar, 604111168);
            pricePanel.setPrices(this.hallData.charge, this.hallData.discountPrice, this.hallData.unit);
            serviceTypeText.setText(this.hallData.navName);
            userView.setUserInfo(this.hallData.name, this.hallData.sex, this.hallData.age);
            labelView.setLabels(this.hallData.comments);
            //设置资深
            if (hallData.isSenior()) {
                seniorIcon.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled holder may still show the badge from a
                // senior host.
                seniorIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets LobbyItemAnimator ask whether this row should run its add animation. It returns false
     * until a HallData is bound, then the bound item's runAnimWhenAdd flag.
     */
    @Override
    public boolean shouldAnimateAdd() {
        return hallData != null && hallData.runAnimWhenAdd;
    }
}
