/*
 * Extends the pull-to-refresh library's base around a RecyclerView with a load-more path and with
 * dragging of the header or footer while a refresh is already running. loadMore either calls the
 * listener from setOnLoadMoreListener and sets loadingMore until completeLoadMore, or forces the
 * base into an end refresh by reflection. With setAutoLoadMore, a scroll listener calls loadMore
 * when scrolling stops at the bottom. During a refresh, dispatchTouchEvent asks the interceptTouch
 * methods whether a gesture belongs to this container, and onTouch moves the offset through
 * updateScrollOffset and snaps it on release, with touchDownY, lastTouchY and touchTaken carrying
 * one gesture's state across these calls.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.yy.mobile.plugin.playtogether.R;
import com.garvato.core.ICoreManagerBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Pull-to-refresh wrapper around a RecyclerView that also handles its own touches. While
 * isRefreshing() is true, a drag in the current mode is taken here, and this container scrolls at half the finger's
 * travel to show the header or footer.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> implements View.OnTouchListener {
    /**
     * Kept apart from the base refresh listener. When it is set, loadMore calls it instead of
     * forcing a footer refresh.
     */
    private OnRefreshListener loadMoreListener;
    private LoadingLayout headerLayout;

    private LoadingLayout footerLayout;

    private boolean autoLoadMore = false;

    private RecyclerView.OnScrollListener autoLoadMoreListener;

    /**
     * Set when loadMore hands off to loadMoreListener and cleared only by completeLoadMore. While
     * it is set, loadMore returns at once, touch interception is off and the list never counts as
     * ready for a pull from the start.
     */
    private boolean loadingMore = false;

    /**
     * Touch slop in pixels, read once in init from the app context.
     */
    private int touchSlop;
    /**
     * Y where the gesture counts as starting. It is shifted on a down over a header or footer that
     * is already shown, so that the halved drag keeps that offset.
     */
    private float touchDownY;
    /**
     * Latest Y seen on down and by the move handlers. It is compared with touchDownY for the slop
     * check and for the offset.
     */
    private float lastTouchY;
    /** True from the event interceptTouchWhileRefreshing takes to the end of that gesture. */
    private boolean touchTaken;

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(ICoreManagerBase.appContext).getScaledTouchSlop();

        // The view listens to its own touches, and onTouch() moves the header or footer while
        // isRefreshing() is true.
        setOnTouchListener(this);

    }

    public void setOnLoadMoreListener(OnRefreshListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 设置是否自动加载更多，注意，此方法会覆盖{@link #setMode(Mode)}的footer设置
     */
    public final void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        updateAutoLoadMoreListener(getRefreshableView());
    }

    /**
     * Removes the shared listener before adding it, so repeated calls never register it twice.
     * When auto-load is on, mode BOTH drops to PULL_FROM_START, so the end of the list is reached
     * by scrolling instead of pulling.
     */
    private void updateAutoLoadMoreListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(getAutoLoadMoreListener());
            if (autoLoadMore) {
                if (getMode() == Mode.BOTH) {
                    setMode(Mode.PULL_FROM_START);
                }
                recyclerView.addOnScrollListener(getAutoLoadMoreListener());
            }
        }
    }

    /**
     * Created once and then reused, so removeOnScrollListener later finds the same instance.
     */
    private RecyclerView.OnScrollListener getAutoLoadMoreListener() {
        if (this.autoLoadMoreListener == null) {
            autoLoadMoreListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Runs once scrolling stops at the bottom. isReadyForPullStart() must be false,
                    // so a list that fits on one screen, with nothing to scroll up to, never
                    // auto-loads.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isReadyForPullEnd() && !isReadyForPullStart()) {
                            loadMore(true);
                        }
                    }
                }
            };
        }
        return this.autoLoadMoreListener;
    }

    /**
     * Jumps the list to its first row before the base shows the refreshing header.
     */
    @Override
    protected void onRefreshing(boolean doScroll) {
        if (getRefreshableView() != null) {
			getRefreshableView().scrollToPosition(0);
		}
        super.onRefreshing(doScroll);
    }

    /**
     * Ends the shown refresh through the base and clears loadingMore so loadMore can run again.
     */
    public void completeLoadMore() {
        onRefreshComplete();
        loadingMore = false;
    }

    /**
     * There are three paths. During a refresh in end mode, it only scrolls so the footer shows at
     * full size. With a load-more listener, it scrolls to the end, calls the listener and marks
     * loadingMore. Otherwise, unless the mode allows pulling only from the start, it forces the
     * base into an end refresh; doScroll is used only on this last path.
     */
    public void loadMore(boolean doScroll) {
        if (loadingMore) return;

        if (isRefreshing()) {
            if (getCurrentMode() == Mode.PULL_FROM_END) {
                scrollToLastItem();
                smoothScrollTo(getFooterSize());
            }
        } else if (loadMoreListener != null) {
            scrollToLastItem();
            loadMoreListener.onRefresh(this);
            loadingMore = true;
        } else {
            if (getMode() != Mode.PULL_FROM_START) {
                scrollToLastItem();
                forceSetState(Mode.PULL_FROM_END, State.REFRESHING, doScroll);
            }
        }
    }

    private void scrollToLastItem() {
        // Jumps only while the list can still scroll down; otherwise it is already at its end.
        if(!isReadyForPullEnd()) {
            RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
            if (adapter != null) {
                int count = adapter.getItemCount();
                getRefreshableView().scrollToPosition(count - 1);
            }
        }
    }

    /**
     * Writes the base's mCurrentMode field and calls its setState(State, boolean...) by
     * reflection, passing params as the varargs array. Both are looked up on the direct superclass
     * of the runtime class, and any exception is caught and ignored.
     */
    private void forceSetState(Mode mode, State state, boolean... params) {
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField("mCurrentMode");
            field.setAccessible(true);
            field.set(this, mode);

            Method method = this.getClass().getSuperclass().getDeclaredMethod("setState", State.class, boolean[].class);
            method.setAccessible(true);
            method.invoke(this, state, params);

        } catch (Exception e) {
        }
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * The library's own onInterceptTouchEvent is final, so the interception while refreshing is
     * made here: once it takes the gesture, the list gets a cancel and the rest of the gesture
     * goes to onTouch(), as a ViewGroup does with an intercepted gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A taken down event falls through to onTouch and never reaches the list. For a later
        // taken event, the list gets a cancel instead, and that event is consumed without going to
        // onTouch.
        if (!touchTaken && interceptTouchWhileRefreshing(event)) {
            touchTaken = true;
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                getRefreshableViewWrapper().dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        // Up or cancel ends the taken gesture, but the event still goes to onTouch so the offset
        // can snap.
        if (touchTaken) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchTaken = false;
            }
            return onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean interceptTouchWhileRefreshing(MotionEvent event) {
        // Only a refresh in start or end mode can take a gesture, and never while a load-more is
        // running.
        if (loadingMore) return false;

        if (isRefreshing()) {
            Mode currentMode = getCurrentMode();
            if (currentMode == Mode.PULL_FROM_START) {
                return interceptTouchAtStart(event);
            } else if (currentMode == Mode.PULL_FROM_END) {
                return interceptTouchAtEnd(event);
            }
        }
        // Otherwise the library's own interception decides.
        return false;
    }

    private boolean interceptTouchAtStart(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the header is already shown, touchDownY moves up by twice the header height
                // to cancel the halving in updateScrollOffset. With a 100 px header and a down at
                // y=500, touchDownY is 300, and a move at 500 gives min(300-500,0)/2 = -100, which
                // is the offset the header already had.
                if (!isOverscrolledTop()) {
                    lastTouchY = touchDownY = event.getY();
                } else {
                    lastTouchY = touchDownY = event.getY() - (getHeaderSize() * 2);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // An already shown header takes every move. Otherwise only a downward drag past
                // the slop, at the top of the list, is taken.
                if (isOverscrolledTop()) {
                    intercept = true;
                } else if (isReadyForPullStart()) {
                    float diff = event.getY() - touchDownY;
                    if (diff > 0 && diff > touchSlop) {// 手势向下
                        intercept = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release is taken only if the header is shown and the finger has moved beyond
                // the slop.
                if (isOverscrolledTop() && isTouchSlopExceeded()) {
                    intercept = true;
                } else {
                    intercept = false;
                }
                break;
        }
        return intercept;
    }

    private boolean isTouchSlopExceeded() {
        return Math.abs(touchDownY - lastTouchY) > touchSlop;
    }

    private boolean interceptTouchAtEnd(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With the footer shown, touchDownY moves down by twice the footer height and the
                // down is taken at once. With an 80 px footer and a down at 500, touchDownY is
                // 660, and a move at 500 gives -min(500-660,0)/2 = 80, which keeps the offset.
                if (!isOverscrolledBottom()) {
                    lastTouchY = touchDownY = event.getY();
                } else {
                    lastTouchY = touchDownY = event.getY() + (getFooterSize() * 2);
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isOverscrolledBottom()) {
                    intercept = true;
                } else {
                    if (isReadyForPullEnd()) {
                        // An upward drag past the slop, taken only at the bottom of the list.
                        float diff = touchDownY - event.getY();
                        if (diff > 0 && diff > touchSlop) {// 手势向上
                            intercept = true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                intercept = (isOverscrolledBottom() && isTouchSlopExceeded());
                break;
            }
        }
        return intercept;
    }

    /**
     * Also registered as this view's own touch listener in init. Outside a refresh it handles
     * nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isRefreshing()) {
            final Mode currentMode = getCurrentMode();
            if (currentMode == Mode.PULL_FROM_START) {
                return handleTouchAtStart(event);
            } else if (currentMode == Mode.PULL_FROM_END) {
                return handleTouchAtEnd(event);
            }
        }
        return false;
    }

    private boolean handleTouchAtStart(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // If the list has scrolled away from its top, the release is not handled and the
                // offset stays as it is.
                if (!isReadyForPullStart()) return false;
                // Raw finger travel decides, not the halved offset: less than one header height
                // hides the header, otherwise it settles at exactly the header height. After the
                // shifted touchDownY of an already shown header, a release without movement
                // measures two heights and keeps the header shown.
                if (event.getY() - touchDownY < getHeaderSize()) {
                    smoothScrollTo(0);
                } else {
                    smoothScrollTo(-getHeaderSize());
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                lastTouchY = event.getY();
                updateScrollOffset(true);
                break;
            }
        }
        return true;
    }

    private boolean handleTouchAtEnd(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!isReadyForPullEnd()) return false;
                // Mirrors the start case: upward travel under one footer height hides the footer,
                // otherwise it settles at full footer height.
                if (touchDownY - event.getY() < getFooterSize()) {
                    smoothScrollTo(0);
                } else {
                    smoothScrollTo(getFooterSize());
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                lastTouchY = event.getY();
                updateScrollOffset(false);
                break;
            }
        }
        return true;
    }

    /**
     * The offset is half the finger travel, and min(...,0) clamps it so a header drag only goes
     * negative and a footer drag only goes positive; a 60 px downward drag gives -30. The pull
     * ratio, |offset|/size, goes to the layout and is negated for the footer.
     */
    private void updateScrollOffset(boolean isHeader) {
        int scrollValue = 0;
        int size = 0;
        if (isHeader) {
            scrollValue = Math.round(Math.min(touchDownY - lastTouchY, 0) / 2.0f);
            size = getHeaderSize();
        } else {
            scrollValue = -Math.round(Math.min(lastTouchY - touchDownY, 0) / 2.0f);
            size = getFooterSize();
        }
        setHeaderScroll(scrollValue);
        if (scrollValue != 0) {
            float scale = Math.abs((float) scrollValue / size);
            if (isHeader) {
                getHeaderLayout().onPull(scale);
            } else {
                getFooterLayout().onPull(-scale);
            }
        }
    }

    /**
     * Negative scrollY means the header area is exposed; positive means the footer area is
     * exposed.
     */
    private boolean isOverscrolledTop() {
        return getScrollY() < 0;
    }

    private boolean isOverscrolledBottom() {
        return getScrollY() > 0;
    }

    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(R.id.payone_recyclerview);
        return recyclerView;
    }

    /**
     * Keeps the layout the base creates for each end.
     */
    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        LoadingLayout layout = super.createLoadingLayout(context, mode, attrs);
        if (mode == Mode.PULL_FROM_START) {
            headerLayout = layout;
        } else if (mode == Mode.PULL_FROM_END) {
            footerLayout = layout;
        }
        return layout;
    }

    /**
     * Direction 1 is downward, so this is ready when the list cannot scroll any further toward its
     * end.
     */
    protected boolean isReadyForPullEnd() {
        return !ViewCompat.canScrollVertically(getRefreshableView(), 1);
    }

    protected boolean isReadyForPullStart() {
        return !loadingMore && !ViewCompat.canScrollVertically(getRefreshableView(), -1);
    }
}
