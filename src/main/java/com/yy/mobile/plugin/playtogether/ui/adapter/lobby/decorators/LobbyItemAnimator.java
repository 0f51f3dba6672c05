/*
 * Slides newly added RecyclerView items in from the right and eases moved items from their old
 * spot to their new one, while removals and changes finish at once. animateAdd and animateMove
 * only queue work and pre-position views; runPendingAnimations then starts moves first and delays
 * the add batch by the move duration when both are queued. Adds still waiting to start, adds
 * already running and moves still pending or running are kept in separate lists, and isRunning
 * reads all of them. Each animation end removes its holder from its list and calls
 * dispatchFinishedIfIdle, which reports that all animations are done once every list is empty.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.decorators;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增的ItemView从右侧滑入，移动时复原位移；remove和change不做动画
 */
public class LobbyItemAnimator extends SimpleItemAnimator {
    /**
     * Holders accepted by animateAdd since the last runPendingAnimations; they already sit
     * offscreen.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    /**
     * Holders whose slide-in has been started, removed again in that animation's end callback.
     */
    private ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    /**
     * One list per runPendingAnimations pass that had adds, until its adds start; endAddAnimation
     * removes holders from here and drops a batch once it is empty.
     */
    private ArrayList<ArrayList<RecyclerView.ViewHolder>> pendingAddBatches = new ArrayList<>();

    /**
     * Moves queued by animateMove, each holding a view already translated back to its old
     * position.
     */
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    /**
     * Holders whose move animation has been started, removed again in the end callback.
     */
    private ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    /**
     * ViewHolders implement this to slide in when added; holders that don't implement it are never
     * animated on add.
     */
    public interface AddAnimatable {
        /**
         * 接口，用在ItemView表明是否应该仅在add的时候做动画
         */
        boolean shouldAnimateAdd();
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Removals get no animation: finished at once, so the list lets the old view go; returning
        // false tells RecyclerView no pending work was queued for this holder.
        dispatchRemoveFinished(holder);
        return false;
    }

    /**
     * Shifts the item right by the full root-view width so it starts beyond the right edge, and
     * animateAddHolder later brings translationX back to 0.
     */
    private void moveOffscreen(RecyclerView.ViewHolder holder) {
        View itemView = holder.itemView;
        View rootView = itemView.getRootView();
        ViewCompat.setTranslationX(itemView, rootView.getWidth());
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Only holders that implement AddAnimatable and opt in slide in; all others appear at
        // once and are finished at once, so the list can recycle them.
        if (!(holder instanceof AddAnimatable)) {
            dispatchAddFinished(holder);
            return false;
        }
        boolean shouldAnimate = ((AddAnimatable) holder).shouldAnimateAdd();
        if (shouldAnimate) {
            // Clears any queued or running animation for this holder first, so it is not tracked
            // twice and the offscreen offset is not overwritten afterwards.
            endAnimation(holder);
            moveOffscreen(holder);
            pendingAdds.add(holder);
            return true;
        } else {
            dispatchAddFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        if (view != null) {
            // Adds the current translation so a move that interrupts an earlier one starts from
            // where the view is actually drawn.
            fromX = (int) (fromX + ViewCompat.getTranslationX(view));
            fromY = (int) (fromY + ViewCompat.getTranslationY(view));
            endAnimation(holder);
            final int deltaX = toX - fromX;
            final int deltaY = toY - fromY;
            // When nothing moves, the move is reported finished at once and nothing is queued.
            if (deltaX == 0 && deltaY == 0) {
                dispatchMoveFinished(holder);
                return false;
            }
            // Puts the view back at its old spot, since layout already placed it at the target;
            // for example fromX 100 and toX 300 give deltaX 200 and translationX -200, which
            // animateMoveInfo then runs to 0.
            if (deltaX != 0)
                ViewCompat.setTranslationX(view, -deltaX);
            if (deltaY != 0)
                ViewCompat.setTranslationY(view, -deltaY);
            pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
            return true;
        }
        return false;
    }
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Changes get no animation either: both holders are finished at once.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        boolean movesPending = !pendingMoves.isEmpty();
        boolean addsPending = !pendingAdds.isEmpty();
        if (!movesPending && !addsPending) {
            return;
        }
        // First, move stuff
        if (movesPending) {
            processPendingMoves();
        }
        // Next, add stuff
        if (addsPending) {
            runPendingAdds(movesPending);
        }
    }

    private void processPendingMoves() {
        // Works on a copy and empties pendingMoves first, so endMoveAnimation called during this
        // loop does not change the list being iterated.
        final ArrayList<MoveInfo> moves = new ArrayList<MoveInfo>();
        moves.addAll(pendingMoves);
        pendingMoves.clear();
        for (MoveInfo m : moves) {
            animateMoveInfo(m);
        }
        moves.clear();
    }

    private void animateMoveInfo(@NonNull MoveInfo info) {
        final RecyclerView.ViewHolder holder = info.holder;
        final int fromX = info.fromX, fromY = info.fromY;
        final int toX = info.toX, toY = info.toY;
        final View view = holder.itemView;
        if (view == null) {
            return;
        }
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Each axis that moved is animated back to translation 0; the animator is shared per view,
        // so the calls below add duration and listener to the same animation.
        if (deltaX != 0) {
            ViewCompat.animate(view).translationX(0);
        }
        if (deltaY != 0) {
            ViewCompat.animate(view).translationY(0);
        }
        // Added before start so isRunning is already true when the end callback removes it.
        moveAnimations.add(holder);
        ViewCompat.animate(view).setDuration(getMoveDuration()).setListener(
                new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchAnimationStarted(holder);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        dispatchMoveFinished(holder);
                        moveAnimations.remove(holder);
                        dispatchFinishedIfIdle();
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled move snaps straight to the final layout position.
                        if (deltaX != 0) {
                            ViewCompat.setTranslationX(view, 0);
                        }
                        if (deltaY != 0) {
                            ViewCompat.setTranslationY(view, 0);
                        }
                    }
                }).start();
    }

    private void runPendingAdds(boolean movesPending) {
        // Move the pending adds into a batch that is animated together.
        final ArrayList<RecyclerView.ViewHolder> addList = new ArrayList<>();
        addList.addAll(pendingAdds);
        // The batch is registered before the delayed start so endAnimation and endAnimations can
        // still find and finish these holders while they wait.
        pendingAddBatches.add(addList);
        pendingAdds.clear();
        Runnable adder = new Runnable() {
            @Override
            public void run() {
                for (RecyclerView.ViewHolder holder : addList) {
                    animateAddHolder(holder);
                }
                addList.clear();
                // The started adds are tracked in addAnimations now; the batch is done.
                pendingAddBatches.remove(addList);
            }
        };
        // With moves in the same pass, the adds wait one move duration so items slide in after the
        // others have moved; the first holder's view only serves to post the runnable.
        if (movesPending) {
            final long moveDuration = getMoveDuration();
            final RecyclerView.ViewHolder holder = addList.get(0);
            ViewCompat.postOnAnimationDelayed(holder.itemView, adder, moveDuration);
        } else {
            adder.run();
        }
    }

    private long getAddStartDelay(RecyclerView.ViewHolder holder) {
        // 按adapter position错开每个item的开始时间
        int itemPos = holder.getAdapterPosition();
        // Staggers items by a quarter of the add duration per adapter position; with a 120 ms add
        // duration, position 3 starts after 90 ms. Math.abs keeps a negative position from
        // producing a negative delay.
        return Math.abs(itemPos * getAddDuration() / 4);
    }

    private void animateAddHolder(@NonNull RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        ViewPropertyAnimatorCompat animation = ViewCompat
                .animate(view)
                .translationX(0)
                .setDuration(getAddDuration())
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        dispatchAddFinished(holder);
                        addAnimations.remove(holder);

                        dispatchFinishedIfIdle();
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        ViewCompat.setTranslationX(view, 0);
                        ViewCompat.setTranslationY(view, 0);
                    }
                });
        // The stagger is set before start, and the holder is tracked in addAnimations right after
        // the start call.
        animation.setStartDelay(getAddStartDelay(holder)).start();
        addAnimations.add(holder);
    }

    private void dispatchFinishedIfIdle() {
        // isRunning checks every pending and running list, so this reports completion only after
        // the last holder has ended.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Stops any view animation on the item first, then finishes the holder if it is still only
        // queued as a move or waiting in an add batch.
        ViewCompat.animate(holder.itemView).cancel();
        endMoveAnimation(holder);
        endAddAnimation(holder);
    }

    private void endMoveAnimation(RecyclerView.ViewHolder holder) {
        if (!pendingMoves.isEmpty()) {
            // Iterates backwards because matching entries are removed by index inside the loop.
            for (int i = pendingMoves.size() - 1; i >= 0; --i) {
                MoveInfo moveInfo = pendingMoves.get(i);
                if (moveInfo.holder == holder) {
                    ViewCompat.setTranslationX(holder.itemView, 0);
                    ViewCompat.setTranslationY(holder.itemView, 0);
                    dispatchMoveFinished(holder);
                    pendingMoves.remove(i);
                }
            }
        }
    }

    private void endAddAnimation(RecyclerView.ViewHolder holder) {
        // also cleanup ongoing animations
        for (int i = pendingAddBatches.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> batch = pendingAddBatches.get(i);
            // A holder waiting in a batch is put back in place and reported finished, and a batch
            // left empty is dropped so isRunning can become false.
            if (batch.remove(holder)) {
                ViewCompat.setTranslationX(holder.itemView, 0);
                ViewCompat.setTranslationY(holder.itemView, 0);
                dispatchAddFinished(holder);
                if (batch.isEmpty()) {
                    pendingAddBatches.remove(i);
                }
            }
        }
    }

    @Override
    public void endAnimations() {
        // Queued moves and adds never started, so their views are reset here and each is reported
        // finished directly.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setTranslationY(view, 0);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        for (int i = pendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingAdds.get(i);
            ViewCompat.setTranslationY(item.itemView, 0);
            ViewCompat.setTranslationX(item.itemView, 0);
            dispatchAddFinished(item);
            pendingAdds.remove(i);
        }
        // If nothing has started yet, there are no batches or running animations to handle.
        if (!isRunning()) {
            return;
        }
        // add lists
        for (int i = pendingAddBatches.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> addList = pendingAddBatches.get(i);
            for (int j = addList.size() - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = addList.get(j);
                // A batch waiting for its delayed start still holds its holders offscreen.
                ViewCompat.setTranslationX(item.itemView, 0);
                ViewCompat.setTranslationY(item.itemView, 0);
                dispatchAddFinished(item);
                if (j < addList.size()) addList.remove(j);
                if (addList.isEmpty()) {
                    pendingAddBatches.remove(addList);
                }
            }
        }
        // Running animations are only cancelled here; each one's own listener resets its view.
        cancelAnimations(moveAnimations);
        cancelAnimations(addAnimations);
    }
    private void cancelAnimations(List<RecyclerView.ViewHolder> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ViewCompat.animate(list.get(i).itemView).cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return (!pendingAdds.isEmpty()
                || !addAnimations.isEmpty()
                || !pendingAddBatches.isEmpty()
                || !pendingMoves.isEmpty()
                || !moveAnimations.isEmpty());
    }

    /**
     * Start and end layout positions of one queued move, stored as they were when the move was
     * queued, with the start already corrected for the view's translation at that time.
     */
    private static class MoveInfo {
        public RecyclerView.ViewHolder holder;
        public int fromX, fromY, toX, toY;

        private MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }
}
