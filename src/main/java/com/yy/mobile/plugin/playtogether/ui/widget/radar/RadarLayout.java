/*
 * Draws three concentric rings and a beam from the centre. While start's animator runs, each
 * frame's angle (0 to 360 over two seconds, linear and repeating) is stored and the view is
 * invalidated, so onDraw moves the beam round. stop cancels the animator; the beam then stays at
 * its last angle.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.radar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar of the order-status screens: rings with a beam that sweeps round while it is started.
 */
public class RadarLayout extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null exactly while started, so isStarted reads it directly.
     */
    private ValueAnimator sweep;
    /**
     * The beam's direction in degrees, written by the animator and read by onDraw.
     */
    private float angle;

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF8A00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public boolean isStarted() {
        return sweep != null;
    }

    public void start() {
        sweep = ValueAnimator.ofFloat(0, 360);
        sweep.setDuration(2000);
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.setInterpolator(new LinearInterpolator());
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweep.start();
    }

    public void stop() {
        if (sweep != null) {
            // Nulling after cancel lets isStarted report false.
            sweep.cancel();
            sweep = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half side, so the outer ring fits a view that is not square.
        float radius = Math.min(cx, cy);
        for (int ring = 1; ring <= 3; ring++) {
            // Rings at one third, two thirds and the full radius.
            canvas.drawCircle(cx, cy, radius * ring / 3, paint);
        }
        double rad = Math.toRadians(angle);
        // Angle 0 points right; y grows downwards on the canvas, so the beam turns clockwise, and
        // at 90 degrees cos is 0 and sin is 1, so it points straight down.
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), paint);
    }
}
