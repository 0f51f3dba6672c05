/*
 * Two-tab screen of order records: a TextIndicatorView above a ViewPager whose pages are
 * MyOrderRecordFragment instances built from the page position. BaseActivity.setContentView must
 * run first, because it binds the indicator and the pager and creates navBar. The pager sends its
 * page changes to the indicator, which it takes as an OnPageChangeListener.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.fragment.MyOrderRecordFragment;
import com.yy.mobile.plugin.playtogether.ui.widget.indicator.text.TabAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.indicator.text.TabItem;
import com.yy.mobile.plugin.playtogether.ui.widget.indicator.text.TextIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders: page 0 is the user's own orders, page 1 the orders the user took as an anchor (the
 * record of the last three months with the month's income). The page index is the source type of
 * MyOrderRecordFragment.
 */
public class MyOrderListActivity extends BaseActivity {

    @BindView(R.id.myorder_indicator)
    TextIndicatorView mIndicatorView;
    @BindView(R.id.myorder_viewpager)
    ViewPager mViewPager;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyOrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        navBar.setTitlte(getString(R.string.payone_myorder_title));

        // This array sets the page count, because getCount returns its length; adding a title adds
        // both a tab and a page.
        final String[] titles = {getString(R.string.payone_myorder_tab_mine), getString(R.string.payone_myorder_tab_anchor)};
        List<TabItem> tabs = new ArrayList<>();
        for (String title : titles) {
            // Every tab gets the same background colour; only the title differs.
            tabs.add(new TabItem(title, new ColorDrawable(getResources().getColor(R.color.payone_myorder_tab_bar))));
        }
        TabAdapter tabAdapter = new TabAdapter();
        tabAdapter.setTabs(tabs);
        mIndicatorView.setAdapter(tabAdapter);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager has no
                // fragment for the position, so newInstance runs once per page while the manager
                // keeps that page.
                return MyOrderRecordFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        // The indicator follows swipes only through this listener.
        mViewPager.addOnPageChangeListener(mIndicatorView);
    }
}
