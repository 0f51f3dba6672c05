/*
 * Callback that paints one tab cell, so callers can replace the indicator's default text-and-bar
 * drawing.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.indicator.text;

import android.graphics.Canvas;

public interface TextDrawListener {

    void drawUnselected(Canvas canvas, TabItem tab, int left, int top, int width, int height);

    void drawSelected(Canvas canvas, TabItem tab, int left, int top, int width, int height, float offset);
}
