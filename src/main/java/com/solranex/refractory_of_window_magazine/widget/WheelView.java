/*
 * Lays the adapter's item views in one column at a fixed item height and scrolls the group so a
 * fractional position, pos, lands in the vertical middle. Touch goes through a GestureDetector:
 * drags move pos directly, and flings run a Scroller whose frames the animation runnable turns
 * back into pos. Each release or fling end calls settle to roll onto the nearest whole item. Every
 * move goes through setPos, which clamps pos and, via change, notifies listeners only when the
 * rounded item differs. Any adapter data change rebuilds all children.
 */
package com.solranex.refractory_of_window_magazine.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.solranex.refractory_of_window_magazine.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel picker: the adapter's item views stacked in a column, scrolled so the
 * current item sits between two lines in the middle. Drag and fling move it, it settles on an item,
 * and every change of the current item is told to the changing listeners.
 */
public class WheelView extends ViewGroup {

    private WheelViewAdapter adapter;
    /**
     * itemHeight starts at 1 so the divisions by it in onScroll and in the animation stay finite
     * before the first measure; onMeasure replaces it.
     */
    private int visibleItems = 5, currentItem, itemHeight = 1;
    private float pos; // scroll position in items: the current item while at rest
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector detector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    /**
     * Runs one frame per post: it reads the scroller's pixel offset, turns it into items and
     * reposts until the scroller ends, then calls settle. A settle scroll ends exactly on an item,
     * so the next settle finds nothing to do and the loop stops.
     */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            setPos(scroller.getCurrY() / (float) itemHeight);
            if (more) {
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFCCCCCC);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping any fling or snap here lets the finger take over; returning true is
                // needed for the detector to report the scroll and fling that follow.
                scroller.forceFinished(true);
                removeCallbacks(animation);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous finger y minus the current one, so dragging upward
                // gives a positive value and moves pos toward later items; dividing by itemHeight
                // turns pixels into items.
                setPos(pos + distanceY / itemHeight);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // velocityY is negated because an upward fling has negative velocity but must
                // increase the offset; the range 0..(count - 1) * itemHeight pixels spans the
                // first to the last item.
                scroller.fling(0, Math.round(pos * itemHeight), 0, (int) -velocityY, 0, 0, 0, (count() - 1) * itemHeight);
                postOnAnimation(animation);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        // The new adapter must be non-null, because it is registered without a check.
        adapter.registerDataSetObserver(observer);
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item (kept within the adapter's items) and tells the listeners if it changed. */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        removeCallbacks(animation);
        // With no items the inner min gives -1 and the outer max lifts it to 0, so index ends at
        // 0.
        index = Math.max(0, Math.min(index, count() - 1));
        pos = index;
        scrollToPos();
        change(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < count(); i++) {
            addView(adapter.getItem(i, null, this));
        }
        // Re-clamps the kept index against the new count: for example, current 7 with 5 items
        // becomes 4 and listeners hear 7 → 4.
        setCurrentItem(currentItem);
    }

    private void setPos(float p) {
        pos = Math.max(0, Math.min(p, count() - 1));
        scrollToPos();
        change(Math.round(pos));
    }

    private void change(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    // Rolls to the nearest item; at rest there it stops.
    private void settle() {
        // Compares in pixels: with itemHeight 40 and pos 2.3, from is 92 and currentItem is
        // round(2.3) = 2, so to is 80 and a 300 ms scroll of -12 follows.
        int from = Math.round(pos * itemHeight), to = currentItem * itemHeight;
        if (from != to) {
            scroller.startScroll(0, from, 0, to - from, 300);
            postOnAnimation(animation);
        }
    }

    private void scrollToPos() {
        // Subtracting half of the spare height centres the item at pos: height 200, itemHeight 40
        // and pos 2 give 80 - 80 = 0, so item 2 sits at y 80..120, the middle slot.
        scrollTo(0, Math.round(pos * itemHeight - (getHeight() - itemHeight) / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A fling leaves the scroller running and the animation settles when it ends; settling
        // here as well would replace the fling with a snap.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), width = 0, natural = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(any, any);
            width = Math.max(width, child.getMeasuredWidth());
            natural = Math.max(natural, child.getMeasuredHeight());
        }
        width = resolveSize(width, widthMeasureSpec);
        int height = resolveSize(natural * visibleItems, heightMeasureSpec);
        // Items keep at least their own height; a short wheel shows fewer of them.
        itemHeight = Math.max(Math.max(1, height / visibleItems), natural);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // scrollToPos follows the layout because a new height changes the centring offset.
            getChildAt(i).layout(0, i * itemHeight, r - l, (i + 1) * itemHeight);
        }
        scrollToPos();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas is in scrolled coordinates here, so adding getScrollY keeps both lines fixed
        // on screen around the middle slot while the items move beneath them.
        float top = getScrollY() + (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
