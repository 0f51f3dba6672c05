/*
 * Keeps an int progress and redraws from it. setProgress stores the value, sets the centred text
 * (the listener's formatting, or the bare number) and invalidates. onDraw paints a grey full ring
 * and then a coloured arc from the top.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A ring filled in proportion to the progress (out of 60, the seconds of the order countdown),
 * with the text its listener makes of the progress in the middle.
 */
public class RoundProgressBar extends TextView {

    /**
     * The progress that fills the whole ring; larger values are drawn as full.
     */
    private static final int MAX = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnProgressTextListener listener;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setProgressChangedListener(OnProgressTextListener listener) {
        this.listener = listener;
        // Reapplies the current progress, so the text switches to the new formatter at once.
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setText(listener == null ? String.valueOf(progress) : listener.formatProgress(progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 3px inset is half the 6px stroke, which keeps the ring inside the view's edges.
        bounds.set(3, 3, getWidth() - 3, getHeight() - 3);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(0xFFFF8A00);
        // The arc starts at -90 degrees (the top); for example, progress 15 sweeps 360 × 15 / 60 =
        // 90 degrees, a quarter.
        canvas.drawArc(bounds, -90, 360f * Math.min(progress, MAX) / MAX, false, paint);
        // Called after the arcs so the text is painted over them.
        super.onDraw(canvas);
    }

    public interface OnProgressTextListener {
        String formatProgress(int progress);
    }
}
