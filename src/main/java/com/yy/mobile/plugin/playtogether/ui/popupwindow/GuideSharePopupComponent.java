/*
 * A centered, untitled popup with a transparent window that shows the share guide layout and
 * closes when its OK button is tapped. The static show creates a new instance on each call and
 * adds it through the activity's support fragment manager.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;

/**
 * 分享引导：告诉老板可以把这次陪玩分享给好友
 */
public class GuideSharePopupComponent extends BasePopupComponent {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is adjusted after the base dialog is built: no title bar, a transparent
        // background so only the layout's own shape shows, and wrap-content size at the center of
        // the screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guide_share, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.tv_guide_share_ok)
    void onOkClick() {
        dismiss();
    }

    /**
     * Shows nothing without an activity.
     */
    public static void show(FragmentActivity activity) {
        if (activity != null) {
            // With an empty tag the popup cannot be found again by tag, and a second call while
            // one is showing adds a second popup.
            new GuideSharePopupComponent().show(activity.getSupportFragmentManager(), "");
        }
    }
}
