package com.yy.mobile.plugin.playtogether.ui.widget.indicator.text;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One tab of a TextIndicatorView: its title and the bar drawn under it when selected.
 */
public class TabItem {

    private String text;
    private Drawable drawable;

    public TabItem(String text, Drawable drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The bounds of the text as the given paint draws it.
     */
    public Rect getTextBounds(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}
