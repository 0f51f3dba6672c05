/*
 * An image view whose owner starts and stops a fading pulse on it.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.yy.mobile.memoryrecycle.views.YYImageView;

/**
 * Empty state of the anchor's orders popup while taking orders: its picture pulses until
 * stopAnimation().
 */
public class LiveAnchorOrderEmptyView extends YYImageView {

    public LiveAnchorOrderEmptyView(Context context) {
        super(context);
    }

    public LiveAnchorOrderEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveAnchorOrderEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        // Fades from full opacity to 30% over 800 ms and back, reversing endlessly, so one full
        // cycle takes 1.6 s. The call below is View's startAnimation(Animation), not this method.
        Animation pulse = new AlphaAnimation(1.0f, 0.3f);
        pulse.setDuration(800);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
