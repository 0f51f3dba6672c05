/*
 * Lets indicator views receive ViewPager page-change callbacks through one type.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.indicator.listener;

import android.support.v4.view.ViewPager;

public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {
}
