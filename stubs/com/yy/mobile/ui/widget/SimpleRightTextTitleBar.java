// Stand-in for the host app's SimpleRightTextTitleBar: a title bar with a left image button, the
// title and a right text or image button.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleRightTextTitleBar extends LinearLayout {
    private final ImageView left;
    private final TextView title;
    private final TextView rightText;
    private final ImageView rightImage;

    public SimpleRightTextTitleBar(Context context) {
        this(context, null);
    }

    public SimpleRightTextTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        left = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF333333);
        title.setTextSize(17);
        rightText = new TextView(context);
        rightText.setTextColor(0xFF333333);
        rightImage = new ImageView(context);
        addView(left);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightText);
        addView(rightImage);
        left.setVisibility(GONE);
        rightText.setVisibility(GONE);
        rightImage.setVisibility(GONE);
    }

    public void setTitlte(String text) {
        title.setText(text);
    }

    public void setLeftButton(int iconRes, View.OnClickListener listener) {
        left.setImageResource(iconRes);
        left.setOnClickListener(listener);
        left.setVisibility(VISIBLE);
    }

    public void setLeftImage(int iconRes, boolean visible) {
        left.setImageResource(iconRes);
        left.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightButton(int iconRes, View.OnClickListener listener) {
        rightImage.setImageResource(iconRes);
        rightImage.setOnClickListener(listener);
        rightImage.setVisibility(VISIBLE);
    }
}
