package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The tip bubble above the guest's order button ("点我陪你", waiting for the anchor, coupon tips).
 * It takes no focus, so the room stays usable while it shows.
 */
public class PlayTogetherTipPopup extends PopupWindow {

    public PlayTogetherTipPopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
    }

    public void setTipsContentView(View view) {
        setContentView(view);
    }

    /**
     * Shows the tip centred above the anchor view; nothing when the anchor is not on screen.
     */
    public void showAt(View anchor) {
        if (anchor.getWindowToken() == null) {
            return;
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int yOff = -(anchor.getHeight() + content.getMeasuredHeight());
        showAsDropDown(anchor, xOff, yOff);
    }
}
