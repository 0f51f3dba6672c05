/*
 * Wires the two buttons of the lobby order-entry row, create order and my orders, with listeners
 * attached once in the constructor. Each listener reports its stat before any login check. Create
 * order checks LoginUtil.isLogin itself and shows its own login dialog when needed. My orders
 * relies on OrderPopupUtils.ensureLoggedIn instead.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.activity.MyOrderListActivity;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;

/**
 * <p/>
 * 创建订单， 我的订单
 */
public class OrderEntryViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout createOrderButton;
    private LinearLayout myOrderButton;

    public OrderEntryViewHolder(final View rootView) {
        super(rootView);
        createOrderButton = (LinearLayout) rootView.findViewById(R.id.tv_pt_create_order);
        myOrderButton = (LinearLayout) rootView.findViewById(R.id.tv_pt_my_order);
        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0002");
                if (LoginUtil.isLogin()) {
                    // The popup needs a FragmentActivity, so a logged-in click from any other
                    // context does nothing after the stat.
                    if (v.getContext() != null && v.getContext() instanceof FragmentActivity) {
                        OrderPopupUtils.showCreateOrderPopupOnTop((FragmentActivity) v.getContext());
                    }
                } else {
                    // The login dialog appears only when the root view sits in an Activity and
                    // BaseFragmentApi is available; otherwise the click ends after the stat.
                    if (rootView.getContext() instanceof Activity && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) rootView.getContext(), "请先登录");
                    }
                }
            }
        });

        myOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTogetherStat.report("0004");
                if (ensureLoggedIn(rootView.getContext())) {
                    MyOrderListActivity.start(rootView.getContext());
                }
            }
        });
    }

    /**
     * Delegates to OrderPopupUtils.ensureLoggedIn. MyOrderListActivity opens only when it returns
     * true.
     */
    private boolean ensureLoggedIn(Context context) {
        return OrderPopupUtils.ensureLoggedIn();
    }

}
