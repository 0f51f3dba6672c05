/*
 * Snaps a RecyclerView so that the child nearest the middle ends up centred. SnapHelper calls
 * findSnapView to pick that child after a scroll and calculateDistanceToFinalSnap to learn how far
 * to move. On a fling, findTargetSnapPosition steps from the start-most visible child one item in
 * the fling direction. An OrientationHelper per axis is created lazily and cleared on each attach.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.snap;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class CenterSnapHelper extends SnapHelper {
    @Nullable
    private OrientationHelper horizontalHelper;
    @Nullable
    private OrientationHelper verticalHelper;


    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // The cached helpers belong to the previous layout manager, so they are dropped and
        // rebuilt on next use.
        this.verticalHelper = null;
        this.horizontalHelper = null;
        super.attachToRecyclerView(recyclerView);
    }


    @Nullable
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Index 0 holds the x distance and index 1 the y distance; an axis that cannot scroll gets
        // 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView,
                    getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }


    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // The vertical axis is checked first, so a layout manager that scrolls both ways picks its
        // snap view vertically.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        }
        if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View currentView = null;
        final int itemCount = layoutManager.getItemCount();
        // NO_POSITION tells SnapHelper there is no target.
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        // The fling target is based on the start-most child, not the centred one.
        if (layoutManager.canScrollVertically()) {
            currentView = findStartView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            currentView = findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }

        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        final boolean forwardDirection;
        if (layoutManager.canScrollHorizontally()) {
            // A positive velocity on the scrolling axis means forward; e.g. velocityX 800 on a
            // horizontal list is forward.
            forwardDirection = velocityX > 0;
        } else {
            forwardDirection = velocityY > 0;
        }

        boolean reverseLayout;
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                    (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            // The layout counts as reversed when the scroll vector toward the last item points
            // negative on either axis.
            reverseLayout = vectorForEnd != null && (vectorForEnd.x < 0 || vectorForEnd.y < 0);
        } else {
            reverseLayout = false;
        }

        // Example: with the start view at position 4, a forward fling gives 5 normally and 3 when
        // reversed; a backward fling gives 4 either way.
        int delta = 0;
        if (reverseLayout) {
            delta = forwardDirection ? -1 : 0;
        } else {
            delta = forwardDirection ? 1 : 0;
        }

        return currentPosition + delta;
    }

    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                 @NonNull View targetView, OrientationHelper helper) {
        // Example: a child starting at 100 and measuring 200 has its centre at 200; with padding
        // start 0 and total space 1000 the container centre is 500, giving -300.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            // Without clipping to padding, the centre is half of the end coordinate.
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }


    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child)
                    + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            // The strict comparison lets the earliest child in layout order win ties.
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int lowestStart = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            // Picks the smallest decorated start; ties go to the earliest child.
            if (childStart < lowestStart) {
                lowestStart = childStart;
                closestChild = child;
            }
        }
        return closestChild;
    }


    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
