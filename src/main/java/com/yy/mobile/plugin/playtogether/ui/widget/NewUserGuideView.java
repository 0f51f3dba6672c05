/*
 * Shows a guide layout as an extra view over the top activity's decor view or inside a given
 * parent, records the id it gave that view, and later removes the view by that id. While a guide
 * is up, the object is registered with ICoreManagerBase, so LiveGuestPlayTogetherStateClient
 * events reach notifyUserAnchorWantStart and are passed on to the NewUserGuideListener. The layout
 * resource and listeners must be set before showGuide or addGuide. Each remove method unregisters
 * first, even when nothing ends up removed. shownViewId holds only the last id shown, so
 * removeShownView and removeFromDecorView act on the most recent guide.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.OrderCountdown;
import com.yy.mobile.plugin.playtogether.ui.widget.guide.GuideFullScreenView;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

/**
 * Extend {@link GuideFullScreenView}, add owner management functions
 */
public class NewUserGuideView extends GuideFullScreenView {

    /** listener of guide view*/
    private NewUserGuideListener guideListener;
    /** mark shown view's id */
    private int shownViewId = 0;

    /**
     * Must be set before showGuide or addGuide for onGuideShown to fire; with null, neither guide
     * callback is made.
     */
    public void setGuideListener(NewUserGuideListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * Follows the base class's check, inflate and add sequence. It also records the id, raises the
     * view above its siblings, registers for core events and calls the guide listener before the
     * added listener.
     */
    @Override
    public void showGuide(int id) {
        if (mLayoutResId == 0) {
            YLog.info("NewUserGuideView", "show mLayoutResId is 0");
            return;
        }
        final Activity activity = ActivityHelper.getTopActivity();
        if (activity ==null || activity.getWindow() == null) {
            YLog.info("NewUserGuideView", "show activity is null or window is null");
            return ;
        }

        YLog.info("NewUserGuideView", "show inflate mLayoutResId and add it to decor view");
        try {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // A view with this id already in the decor means this guide is up, so nothing is
            // inflated or registered again and shownViewId keeps its old value.
            if (decor.findViewById(id) == null) {
                shownViewId = id;
                // Passing the decor as root with attachToRoot false gives the view layout params
                // for that parent without attaching it; addView attaches it next.
                View view = LayoutInflater.from(activity).inflate(mLayoutResId, decor, false);
                view.setId(id);
                decor.addView(view);
                view.bringToFront();
                // register listener
                ICoreManagerBase.addClient(this);

                // Both callbacks run only after the view is in the hierarchy and registration is
                // done, guide listener first.
                if (guideListener != null) {
                    guideListener.onGuideShown(activity, this, decor, view);
                }
                if (addedListener != null) {
                    addedListener.onGuideAdded(activity, decor, view);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; if one happens after addClient, the object stays
            // registered until a remove method runs.
            YLog.error("NewUserGuideView", "show exception ", e);
        }
    }

    /**
     * Ids of 0 or less are rejected here, unlike in the base class; a null parent falls back to
     * the decor view through showGuide.
     */
    @Override
    public void addGuide(ViewGroup parent, int id) {
        if (id <= 0) {
            return;
        }
        if (parent == null) {
            showGuide(id);
            return;
        }
        if (parent.findViewById(id) == null) {
            if (mLayoutResId == 0) {
                YLog.info("NewUserGuideView", "show mLayoutResId is 0");
                return;
            }
            final Activity activity = ActivityHelper.getTopActivity();
            if (activity ==null || activity.getWindow() == null) {
                YLog.info("NewUserGuideView", "show activity is null or window is null");
                return;
            }

            YLog.info("NewUserGuideView", "show inflate mLayoutResId and add it to decor view");
            // Registration and shownViewId come before inflating, so both stay in effect even if
            // inflating or adding throws.
            try {
                // register listener
                ICoreManagerBase.addClient(this);
                shownViewId = id;
                View view = LayoutInflater.from(activity).inflate(mLayoutResId, parent, false);
                view.setId(id);
                parent.addView(view);
                view.bringToFront();
                if (guideListener != null) {
                    guideListener.onGuideShown(activity, this, parent, view);
                }
                if (addedListener != null) {
                    addedListener.onGuideAdded(activity, parent, view);
                }
            } catch (Exception e) {
                YLog.error("NewUserGuideView", "show exception ", e);
            }
        }
    }

    /**
     * removed view from a view group
     * @param parent
     * @param view target view
     */
    public void removeViewFrom(View parent, View view) {
        // Unregisters before checking the arguments, so even a call with null arguments stops
        // anchor events.
        unregisterCoreEvents();
        if (parent == null || view == null || !(parent instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup)parent).removeView(view);
    }

    /**
     * removed view from a view group by id
     * @param parent
     * @param id target view id
     */
    public void removeViewById(View parent, int id) {
        unregisterCoreEvents();
        // An id of 0 or less, which shownViewId holds before any guide was shown, removes nothing.
        if (id <= 0 || parent == null || !(parent instanceof ViewGroup)) {
            return;
        }

        // findViewById searches the whole subtree, but removeView detaches only a direct child of
        // parent; a deeper match stays in place.
        View view = parent.findViewById(id);
        if (view != null ) {
            ((ViewGroup)parent).removeView(view);
        }
    }

    /**
     * remove added view
     * @param parent
     */
    public void removeShownView(View parent) {
        // Uses the id recorded by the last showGuide or addGuide; parent must be the ViewGroup
        // that received that view for it to be detached.
        removeViewById(parent, shownViewId);
    }

    /**
     * remove from decor view
     */
    public void removeFromDecorView() {
        // Looks up the top activity again instead of keeping the one used when showing, so if
        // another activity is now on top, that activity's decor is searched.
        unregisterCoreEvents();
        // shownViewId is 0 until a guide has been shown; the method then returns early, but only
        // after unregistering.
        if (shownViewId <= 0) {
            return;
        }
        final Activity activity = ActivityHelper.getTopActivity();
        if (activity == null) {
            YLog.info("NewUserGuideView", "remove: context isnull");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            YLog.info("NewUserGuideView", "remove: window isnull");
            return;
        } else {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            if (decorView == null) {
                YLog.info("NewUserGuideView", "remove: can not find decorview");
                return;
            }
            try {
                View view = decorView.findViewById(shownViewId);
                if (view != null) {
                    decorView.removeView(view);
                }
            } catch (Exception e) {
                YLog.warn("NewUserGuideView", "remove: exception:" + e);
            }
        }
    }

    /**
     * unregister events
     */
    public void unregisterCoreEvents() {
        // Undoes the addClient made when a guide was shown; every remove method calls this.
        ICoreManagerBase.removeClient(this);
    }

    /**
     * Reached only while this object is registered, that is, between showing a guide and the next
     * remove call; the countdown argument is not passed on.
     */
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserAnchorWantStart(OrderCountdown anchorWant) {
        if (guideListener != null) {
            guideListener.onAnchorWantStart(this);
        }
    }

    /**
     * Implemented by the guide's owner: onGuideShown runs after the view is added,
     * onAnchorWantStart when the anchor-start event arrives.
     */
    public interface NewUserGuideListener {
        void onGuideShown(Activity activity, NewUserGuideView guideView, ViewGroup parent, View view);
        void onAnchorWantStart(NewUserGuideView guideView);
    }
}
