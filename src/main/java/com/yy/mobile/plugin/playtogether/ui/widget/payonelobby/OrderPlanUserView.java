/*
 * Builds, in code, a single row holding the name and then a small white-on-colour sex-and-age
 * badge, and fills both in setUserInfo.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.payonelobby;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;

/**
 * <p> 订单计划用户信息: the anchor's name, then the sex sign and age. </br>
 */
public class OrderPlanUserView extends LinearLayout {

    /**
     * The name, 14sp dark text kept to one line.
     */
    private TextView nameView;
    /**
     * The badge, 10sp white text whose background colour is set per sex in setUserInfo.
     */
    private TextView sexAgeView;

    public OrderPlanUserView(Context context) {
        this(context, null);
    }

    public OrderPlanUserView(Context context, @Nullable AttributeSet attrs) {
        // Both shorter constructors end up in the three-argument one, where the children are
        // created.
        this(context, attrs, -1);
    }

    public OrderPlanUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setSingleLine();
        addView(nameView);

        sexAgeView = new TextView(context);
        sexAgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        sexAgeView.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 4dp left margin keeps the badge off the end of the name.
        params.setMargins(DensityUtil.dpToPx(context, 4.0f), 0, 0, 0);
        addView(sexAgeView, params);
    }

    /**
     * sex takes the UserSexView.UserSex codes: a woman shows "♀" on pink, a man "♂" on blue.
     */
    public void setUserInfo(String name, int sex, int age) {
        nameView.setText(name);
        // Only the woman code gives the pink sign; for example, a woman aged 20 shows "♀20".
        if (sex == UserSexView.UserSex.WOMAN.getSex()) {
            sexAgeView.setText("♀" + age);
            sexAgeView.setBackgroundColor(Color.parseColor("#FF6FA8"));
        } else {
            // Any other code, including the all code or an unknown one, falls through to the man's
            // sign on blue.
            sexAgeView.setText("♂" + age);
            sexAgeView.setBackgroundColor(Color.parseColor("#4A90E2"));
        }
    }
}
