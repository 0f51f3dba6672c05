/*
 * Stores a layout resource and an optional added listener through chained setters, then inflates
 * that layout on demand into the top activity's decor view (showGuide) or into a given parent
 * (addGuide). The add is skipped when a view with the requested id is already there. A missing
 * layout, activity or window only logs and returns, and exceptions while inflating or adding are
 * logged, not thrown. hideAndRemove is the static counterpart that hides a view and detaches it
 * from its activity's decor view.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.util.log.YLog;

/**
 * Inflates a guide layout and adds it to the current activity's decor view or to a given parent.
 */
public class GuideFullScreenView {
    protected OnGuideAddedListener addedListener;

    /**
     * 0 means unset; both show paths then log and return.
     */
    protected int mLayoutResId;

    /**
     * Returns this so calls chain, as in setLayoutResId(...).setAddedListener(...).show().
     */
    public GuideFullScreenView setLayoutResId(int layoutResId) {
        this.mLayoutResId = layoutResId;

        return this;
    }

    public GuideFullScreenView setAddedListener(OnGuideAddedListener addedListener) {
        this.addedListener = addedListener;

        return this;
    }

    public void show() {
        // findViewById never finds View.NO_ID, so the duplicate check in showGuide never matches.
        showGuide(View.NO_ID);
    }

    /**
     * The inflated view is given this id, so a later call with the same id finds it and adds
     * nothing.
     */
    public void showGuide(int id) {
        if (mLayoutResId == 0) {
            YLog.info("GuideFullScreenView", "show mLayoutResId is 0");
            return;
        }
        final Activity activity = ActivityHelper.getTopActivity();
        if (activity ==null || activity.getWindow() == null) {
            YLog.info("GuideFullScreenView", "show activity is null or window is null");
            return ;
        }

        YLog.info("GuideFullScreenView", "show inflate mLayoutResId and add it to decor view");
        try {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (decor.findViewById(id) == null) {
                // Passing the decor as root with attachToRoot false gives layout params suited to
                // the decor without attaching the view twice.
                View view = LayoutInflater.from(activity).inflate(mLayoutResId, decor, false);
                view.setId(id);
                decor.addView(view);

                if (addedListener != null) {
                    addedListener.onGuideAdded(activity, decor, view);
                }
            }
        } catch (Exception e) {
            YLog.error("GuideFullScreenView", "show exception ", e);
        }
    }

    /**
     * Unlike showGuide, the id argument is used only to look for an existing view and is not
     * assigned to the new one, which keeps its layout id and is brought to front.
     */
    public void addGuide(ViewGroup parent, int id) {
        if (parent == null) {
            showGuide(id);
            return;
        }
        if (parent.findViewById(id) == null) {
            if (mLayoutResId == 0) {
                YLog.info("GuideFullScreenView", "show mLayoutResId is 0");
                return;
            }
            final Activity activity = ActivityHelper.getTopActivity();
            if (activity ==null || activity.getWindow() == null) {
                YLog.info("GuideFullScreenView", "show activity is null or window is null");
                return;
            }

            YLog.info("GuideFullScreenView", "show inflate mLayoutResId and add it to decor view");
            try {
                View view = LayoutInflater.from(activity).inflate(mLayoutResId, parent, false);
                parent.addView(view);
                view.bringToFront();
                if (addedListener != null) {
                    addedListener.onGuideAdded(activity, parent, view);
                }
            } catch (Exception e) {
                YLog.error("GuideFullScreenView", "show exception ", e);
            }
        }
    }

    /**
     * Hides first, so the view disappears even when it cannot be detached. It is removed only if
     * its context is an Activity and it is a direct child of that activity's decor, so a view
     * added by addGuide to another parent is only hidden.
     */
    public static void hideAndRemove(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
            Context context = view.getContext();
            if (context == null || !(context instanceof Activity)) {
                YLog.info("GuideFullScreenView", "remove: context isnull");
                return;
            }
            Window window = ((Activity) context).getWindow();
            if (window == null) {
                YLog.info("GuideFullScreenView", "remove: window isnull");
                return;
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                if (decorView == null) {
                    YLog.info("GuideFullScreenView", "remove: can not find decorview");
                    return;
                }
                try {
                    decorView.removeView(view);
                } catch (Exception e) {
                    YLog.warn("GuideFullScreenView", "remove: exception:" + e);
                }
            }
        }
    }

    /**
     * Called after the view is attached, with the container that received it: the decor or the
     * given parent.
     */
    public interface OnGuideAddedListener {
        void onGuideAdded(Activity activity, ViewGroup decor, View view);
    }
}
