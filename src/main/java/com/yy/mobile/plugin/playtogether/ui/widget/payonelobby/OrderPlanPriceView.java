/*
 * Inflates a price layout and fills in the current price, a unit text and an optional original
 * price. Prices arrive as integers in hundredths and are turned into display text by formatPrice.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.payonelobby;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;

/**
 * <p> 订单计划价格 View. </br>
 */
public class OrderPlanPriceView extends LinearLayout {

    private TextView unitView;// 价格描述
    private TextView priceView;// 当前价格
    private TextView preView;// 原价格
    private RelativeLayout preContainer;// 原价格容器.

    public OrderPlanPriceView(Context context) {
        this(context, null);
    }

    public OrderPlanPriceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflation must run before findViews, because the views are looked up among the inflated
     * children.
     */
    public OrderPlanPriceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.layout_lobby_orderplan_price, this, true);

        findViews();
    }

    private void findViews() {
        preContainer = findViewById(R.id.lobby_item_orderplan_price_precontainer);
        preView = findViewById(R.id.lobby_item_orderplan_price_pre);
        priceView = findViewById(R.id.lobby_item_orderplan_priceview_price);
        unitView = findViewById(R.id.lobby_item_orderplan_unit);
    }

    /**
     * The original-price row shows only when pre is positive and differs from price. For example,
     * pre 1000 and price 800 shows "10 Y币" beside 8, while pre 0 or pre equal to price hides the
     * row.
     */
    public void setPrices(int pre, int price, String unit) {
        if (pre != price && pre > 0) {
            preContainer.setVisibility(VISIBLE);
            preView.setText(formatPrice(pre) + " Y币");
        } else {
            preContainer.setVisibility(GONE);
        }
        unitView.setText(unit);
        priceView.setText(formatPrice(price));
    }

    // 价格单位为分, 整数元时不显示小数.
    private String formatPrice(int price) {
        // Example: 1500 gives "15" and 1550 gives "15.5"; 1505 gives "15.05" through double
        // division.
        return price % 100 == 0 ? String.valueOf(price / 100) : String.valueOf(price / 100.0);
    }
}
