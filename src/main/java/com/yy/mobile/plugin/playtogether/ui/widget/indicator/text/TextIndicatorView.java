/*
 * Draws a row of equal-width tab cells with a bar that follows a ViewPager's scroll. As the
 * pager's page-change listener, it stores the scrolled position and fraction in onPageScrolled and
 * redraws. onDraw then splits the padded width among the adapter's tabs and passes each cell to
 * the TextDrawListener, drawing the cell at the stored position as selected. Both constructors
 * load three placeholder tabs and a default listener that paints centred text, with a blue bar
 * under the selected tab.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.indicator.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.yy.mobile.plugin.playtogether.ui.widget.indicator.listener.IndicatorPageListener;

import java.util.ArrayList;
import java.util.List;

public class TextIndicatorView extends View implements IndicatorPageListener {

    /**
     * Index of the tab drawn as selected. It starts at 0 and changes only in onPageScrolled.
     */
    private int currentPosition;
    /**
     * Scroll fraction toward the next page; the default bar shifts right by this times the cell
     * width.
     */
    private float positionOffset;
    private TabAdapter adapter = new TabAdapter();
    private Paint textPaint;
    private Paint selectedPaint;

    /**
     * Vertical pixels between the text baseline and the top of the bar.
     */
    private int indicatorGap;
    /**
     * Pixel inset on each side of a cell; the bar is the cell width minus twice this.
     */
    private int horizontalPadding;
    /**
     * Bar height in pixels, also reserved below the text when centring vertically.
     */
    private int drawableHeight;
    private TextDrawListener drawListener;

    /**
     * Builds placeholder tabs that share one blue drawable, fixed pixel sizes and the default
     * listener. The paints are created afterwards by initPaints, which works because the listener
     * only reads them while drawing.
     */
    public TextIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        List<TabItem> tabItems = new ArrayList<>();
        ColorDrawable drawable = new ColorDrawable(Color.BLUE);
        tabItems.add(new TabItem("Tab1", drawable));
        tabItems.add(new TabItem("Tab2", drawable));
        tabItems.add(new TabItem("Tab3", drawable));
        adapter.setTabs(tabItems);

        indicatorGap = 10;
        horizontalPadding = 5;
        drawableHeight = 20;

        drawListener = new TextDrawListener() {
            // Paints only the name in the black paint, at x = left + (width - textWidth - 2 ×
            // padding) / 2. For a 100 px cell and 40 px text, that is left + 25.
            @Override
            public void drawUnselected(Canvas canvas, TabItem tab, int left, int top, int width, int height) {
                String name = tab.getText();
                Rect textBounds = tab.getTextBounds(textPaint);
                int x = left + (width - textBounds.width() - horizontalPadding - horizontalPadding) / 2;
                // Centres the block of text, gap and bar vertically. drawText treats y as the text
                // baseline, so y is the block's top plus the text height.
                int y = top + (height - textBounds.height() - indicatorGap - drawableHeight) / 2 + textBounds.height();
                canvas.drawText(name, x, y, textPaint);
            }

            // Draws the name in the blue paint at the unselected position, then the tab's drawable
            // as a bar indicatorGap below the baseline. The bar position is read from the
            // positionOffset field; the offset argument is not read.
            @Override
            public void drawSelected(Canvas canvas, TabItem tab, int left, int top, int width, int height, float offset) {
                String name = tab.getText();
                Rect textBounds = tab.getTextBounds(selectedPaint);
                int x = left + (width - textBounds.width() - horizontalPadding - horizontalPadding) / 2;
                int y = top + (height - textBounds.height() - indicatorGap - drawableHeight) / 2 + textBounds.height();
                canvas.drawText(name, x, y, selectedPaint);

                Drawable drawable = tab.getDrawable();
                int x2 = left + horizontalPadding;
                int y2 = y + indicatorGap;
                // Shifts the bar right by the scroll fraction of the cell width. With width 100 and
                // offset 0.5, the bar is 90 wide and moves 50 px into the next cell.
                int drawableLeft = x2 + (int) (positionOffset * width);
                drawable.setBounds(drawableLeft, y2, 
                        drawableLeft + width - 2 * horizontalPadding, 
                        y2 + drawableHeight);
                Log.e("test", "drawax:" + drawableLeft + ",offset:" + positionOffset);
                drawable.draw(canvas);
            }
        };

        initPaints(context);
    }

    /**
     * Performs the same setup as the two-argument constructor, passing defStyleAttr on to View.
     */
    public TextIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        List<TabItem> tabItems = new ArrayList<>();
        ColorDrawable drawable = new ColorDrawable(Color.BLUE);
        tabItems.add(new TabItem("Tab1", drawable));
        tabItems.add(new TabItem("Tab2", drawable));
        tabItems.add(new TabItem("Tab3", drawable));
        adapter.setTabs(tabItems);

        indicatorGap = 10;
        horizontalPadding = 5;
        drawableHeight = 20;

        drawListener = new TextDrawListener() {
            @Override
            public void drawUnselected(Canvas canvas, TabItem tab, int left, int top, int width, int height) {
                String name = tab.getText();
                Rect textBounds = tab.getTextBounds(textPaint);
                int x = left + (width - textBounds.width() - horizontalPadding - horizontalPadding) / 2;
                int y = top + (height - textBounds.height() - indicatorGap - drawableHeight) / 2 + textBounds.height();
                canvas.drawText(name, x, y, textPaint);
            }

            @Override
            public void drawSelected(Canvas canvas, TabItem tab, int left, int top, int width, int height, float offset) {
                String name = tab.getText();
                Rect textBounds = tab.getTextBounds(selectedPaint);
                int x = left + (width - textBounds.width() - horizontalPadding - horizontalPadding) / 2;
                int y = top + (height - textBounds.height() - indicatorGap - drawableHeight) / 2 + textBounds.height();
                canvas.drawText(name, x, y, selectedPaint);

                Drawable drawable = tab.getDrawable();
                int x2 = left + horizontalPadding;
                int y2 = y + indicatorGap;
                int drawableLeft = x2 + (int) (positionOffset * width);
                drawable.setBounds(drawableLeft,
                        y2,
                        drawableLeft + width - 2 * horizontalPadding,
                        y2 + drawableHeight);
                Log.e("test", "drawax:" + drawableLeft + ",offset:" + positionOffset);
                drawable.draw(canvas);
            }
        };

        initPaints(context);
    }

    /**
     * Both paints use a 20 px text size, so text measures the same either way; only the colour
     * differs.
     */
    private void initPaints(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(20.0f);
        selectedPaint.setTextSize(20.0f);
        textPaint.setColor(Color.BLACK);
        selectedPaint.setColor(Color.BLUE);
    }

    /**
     * Takes effect on the next redraw, since nothing is invalidated here. The adapter must be
     * non-null because onDraw calls getCount on it.
     */
    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * With a null listener, every cell stays blank, because drawTabs skips drawing.
     */
    public void setOnDrawListener(TextDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * ViewPager reports the leftmost visible page and the fraction toward the next. While swiping
     * from page 0 to 1, position stays 0 and the bar slides right until the pager reports position
     * 1 with offset 0.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Only requests a redraw; the selection follows the position from onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards the division by count in drawTabs.
        if (adapter.getCount() > 0) {
            drawTabs(canvas);
        }
    }

    private void drawTabs(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int count = adapter.getCount();
        // Integer division: a 301 px content width with 3 tabs gives 100 px cells and leaves 1 px
        // unused at the right.
        int itemWidth = width / count;
        int top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            int left = i * itemWidth + getPaddingLeft();
            if (drawListener != null) {
                TabItem tabItem = adapter.getTab(i, null, null);
                if (i == currentPosition) {
                    drawListener.drawSelected(canvas, tabItem, left, top, itemWidth, height, positionOffset);
                } else {
                    drawListener.drawUnselected(canvas, tabItem, left, top, itemWidth, height);
                }
            }
        }
    }
}
