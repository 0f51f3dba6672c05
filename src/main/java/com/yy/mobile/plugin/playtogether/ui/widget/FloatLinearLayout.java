package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A floating bar that slides in when it becomes visible: from the top when the anim orientation
 * is set, else from the bottom. With a delay hide time above 0 it hides itself that long after
 * showing.
 */
public class FloatLinearLayout extends LinearLayout {
    private boolean fromTop = false;
    private long delayHideTime = 0;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FloatLinearLayout(Context context) {
        this(context, null);
    }

    public FloatLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimOrientation(boolean fromTop) {
        this.fromTop = fromTop;
    }

    public void setDelayHideTime(long delayHideTime) {
        this.delayHideTime = delayHideTime;
    }

    @Override
    public void setVisibility(int visibility) {
        boolean show = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (show) {
            int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels / 10;
            setTranslationY(fromTop ? -height : height);
            animate().translationY(0).setDuration(200).start();
            removeCallbacks(hideRunnable);
            if (delayHideTime > 0) {
                postDelayed(hideRunnable, delayHideTime);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
