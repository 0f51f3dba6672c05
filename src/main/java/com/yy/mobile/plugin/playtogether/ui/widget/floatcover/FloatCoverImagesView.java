/*
 * Places the adapter's avatars as 36dp circles on a staggered four-column grid, then bobs each one
 * 8dp up and back on its own endless animator. Call setAdapter first, since startFloat animates
 * whatever children exist at that moment; stopFloat cancels every animator it started.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.floatcover;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's avatars spread over the view, each bobbing up and down while floating.
 */
public class FloatCoverImagesView extends FrameLayout {

    /**
     * The running animators, kept so stopFloat can cancel them.
     */
    private final List<ObjectAnimator> floats = new ArrayList<>();

    public FloatCoverImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FloatCoverAdapter adapter) {
        // Clears the old avatars so a second call does not stack a new grid on top of them.
        removeAllViews();
        int size = DensityUtil.dpToPx(getContext(), 36);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView cover = new CircleImageView(getContext(), null);
            ImageLoaderUtil.loadImage(cover, adapter.getUrl(i), R.drawable.payone_default_avatar);
            LayoutParams params = new LayoutParams(size, size);
            // Columns are two sizes apart; for example, index 5 sits in column 1 at a left margin
            // of 2 × 36dp = 72dp.
            params.leftMargin = size * (i % 4) * 2;
            // Rows are two sizes apart, and odd indexes drop one more size; for example, index 5
            // gets a top margin of 36 × 2 + 36 = 108dp.
            params.topMargin = size * (i / 4) * 2 + (i % 2) * size;
            addView(cover, params);
        }
    }

    public void startFloat() {
        // Cancels earlier animators first, so repeated calls never run two animators on one view.
        stopFloat();
        for (int i = 0; i < getChildCount(); i++) {
            View cover = getChildAt(i);
            ObjectAnimator bob = ObjectAnimator.ofFloat(cover, "translationY", 0, -DensityUtil.dpToPx(getContext(), 8));
            // Durations cycle through 1200, 1400 and 1600 ms by index, so neighbouring avatars
            // drift out of step.
            bob.setDuration(1200 + 200 * (i % 3));
            bob.setRepeatCount(ValueAnimator.INFINITE);
            bob.setRepeatMode(ValueAnimator.REVERSE);
            bob.start();
            floats.add(bob);
        }
    }

    public void stopFloat() {
        for (ObjectAnimator bob : floats) {
            bob.cancel();
        }
        floats.clear();
    }
}
