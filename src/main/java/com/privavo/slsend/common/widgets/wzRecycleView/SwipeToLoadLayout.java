/*
 * Measures each vertical drag from its ACTION_DOWN position. Once the finger has moved down past
 * the touch slop while swipe_target cannot scroll up, the layout takes over the gesture and slides
 * the target by half the finger distance. Releasing with that half distance at 64dp or more calls
 * setRefreshing(true). A refresh and a load-more cannot run at the same time, and each stays set
 * until the caller passes false.
 */
package com.privavo.slsend.common.widgets.wzRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.privavo.slsend.R;

/**
 * Holds the swipe_target list. Pulling the list down from its top starts a refresh;
 * setRefreshing(true) and setLoadingMore(true) start theirs too, and false ends them.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private final int touchSlop;
    private final int refreshDistance;
    private View target;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 64dp in pixels: at density 2 it is 128px, so the finger must travel 256px,
        // because the target moves only half as far.
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation because the children exist only then. Without a swipe_target
        // child, target stays null and pulls never start.
        target = findViewById(R.id.swipe_target);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        // Starting is refused while either operation runs, so onRefresh is not called twice.
        // Passing false always goes through and calls no listener.
        if (refreshing && (this.refreshing || loadingMore)) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore && (this.loadingMore || refreshing)) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private boolean pulledDown(MotionEvent event) {
        // canScrollVertically(-1) is false only when the list is at its top, so a pull from
        // mid-list scrolls the list instead.
        return !refreshing && event.getY() - downY > touchSlop
                && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the start point and the drag flag.
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once true, it stays true for the rest of the gesture.
                dragging = dragging || pulledDown(event);
                break;
        }
        // Returning true takes the rest of the gesture away from the child and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claims the gesture when no child took the down event, so the moves that follow
                // reach this method.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || pulledDown(event);
                if (dragging && target != null) {
                    // Half the finger distance, clamped at 0 so that dragging back above the start
                    // point does not pull the list up.
                    target.setTranslationY(Math.max(0, distance / 2));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (target != null) {
                    // The target snaps back on release or cancel, without animation.
                    target.setTranslationY(0);
                }
                // Only a real release can start a refresh; a cancelled gesture never does.
                if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP && distance / 2 >= refreshDistance) {
                    setRefreshing(true);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
