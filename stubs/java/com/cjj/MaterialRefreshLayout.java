// Stand-in for com.cjj.MaterialRefreshLayout (not served by any registry): a FrameLayout around the scrolling
// content. A pull down past a threshold refreshes, a pull up (while load-more is on) loads more; a spinner
// shows at the top / bottom until finishRefresh() / finishRefreshLoadMore().
package com.cjj;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private final ProgressBar spinner;
    private final int touchSlop;
    private final float threshold;
    private MaterialRefreshListener listener;
    private boolean loadMore, refreshing, loadingMore;
    private int pull; // 1 pulling down, -1 pulling up, 0 none
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
    }

    public void setProgressColors(int[] colors) {
        spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        hideSpinner();
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        hideSpinner();
    }

    private void hideSpinner() {
        if (!refreshing && !loadingMore) spinner.setVisibility(GONE);
    }

    private void showSpinner(int gravity) {
        // Added on first use, so the content stays child 0 and the spinner is drawn over it.
        if (spinner.getParent() == null) addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) spinner.getLayoutParams()).gravity = gravity | Gravity.CENTER_HORIZONTAL;
        spinner.setVisibility(VISIBLE);
        spinner.requestLayout();
    }

    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0 && !refreshing && !loadingMore) {
            float dy = ev.getY() - downY;
            View content = getChildAt(0);
            if (dy > touchSlop && !content.canScrollVertically(-1)) pull = 1;
            else if (dy < -touchSlop && loadMore && !content.canScrollVertically(1)) pull = -1;
        }
        return pull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        int action = ev.getActionMasked();
        float dy = (ev.getY() - downY) * pull; // distance pulled in the pull's own direction
        if (pull == 0) return true;
        if (action == MotionEvent.ACTION_MOVE) {
            getChildAt(0).setTranslationY(Math.max(dy, 0) * pull / 2);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getChildAt(0).setTranslationY(0);
            if (action == MotionEvent.ACTION_UP && dy > threshold) {
                if (pull > 0) {
                    refreshing = true;
                    showSpinner(Gravity.TOP);
                    listener.onRefresh(this);
                } else {
                    loadingMore = true;
                    showSpinner(Gravity.BOTTOM);
                    listener.onRefreshLoadMore(this);
                }
            }
            pull = 0;
        }
        return true;
    }
}
