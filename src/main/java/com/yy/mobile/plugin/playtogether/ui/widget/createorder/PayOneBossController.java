package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;

/**
 * Lays out the room's boss area (the container of the boss card): across the screen when the room
 * is upright, the left half when it lies on its side, so the card keeps clear of the video.
 */
public class PayOneBossController {

    private FragmentActivity activity;
    private FrameLayout container;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void init(FragmentActivity activity, FrameLayout container, Bundle savedInstanceState) {
        this.activity = activity;
        this.container = container;
        updateLayout();
    }

    public void updateLayout() {
        if (activity == null || container == null || container.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        params.width = landscape ? DensityUtil.getScreenWidth(activity) / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
    }

    public void release() {
        activity = null;
        container = null;
    }
}
