/*
 * Drags call doScroll, which keeps scrollingOffset within one row and moves currentItem each time
 * a whole row passes. On release, a fling or a settle (justify) runs through the shared Scroller.
 * scrollStep reposts itself every few milliseconds and feeds each scroller change back into
 * doScroll. onDraw rebuilds the rows around currentItem from the adapter on every draw and shifts
 * them by scrollingOffset. itemHeight comes from onMeasure, and both scrolling and drawing depend
 * on it.
 */
package jmg.comcom.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jmg.comcom.view.wheelview.adapter.WheelViewAdapter;

/**
 * A vertical wheel that shows visibleItems rows of its adapter with the current item in the
 * middle, between two lines. Dragging moves the rows; on release, or when a fling slows down, the
 * wheel settles on the nearest row, which becomes the current item. Scrolling listeners are told
 * when a drag starts and when the wheel has settled.
 */
public class WheelView extends View {
    private static final int DEF_ITEM_HEIGHT_DP = 40;
    /**
     * The settle animation's length in milliseconds. FRAME_DELAY is the gap in milliseconds
     * between scroll steps.
     */
    private static final int JUSTIFY_DURATION = 200;
    private static final int FRAME_DELAY = 16;

    private WheelViewAdapter viewAdapter;
    /**
     * Index of the row shown between the lines. doScroll changes it as rows pass, so it can change
     * during a drag.
     */
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;
    /**
     * Set by onMeasure to an equal share of the height. While it is 0, onDraw draws nothing.
     */
    private int itemHeight = 0;
    // How far, in pixels, the rows are moved down from their resting place.
    private int scrollingOffset = 0;
    /**
     * True from the first drag movement until finishScrolling, so each started call to listeners
     * is matched by one finished call.
     */
    private boolean isScrolling = false;
    /**
     * True while the scroller runs a settle rather than a fling. When the scroller ends,
     * scrollStep uses it to choose between finishing and starting a settle.
     */
    private boolean justifying = false;
    private float lastTouchY;
    /**
     * The scroller's Y at the previous step. Every fling and settle starts at 0 with this reset to
     * 0, so each step passes doScroll only the change.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int minFlingVelocity;
    // Holds the row views while they are drawn. It is never attached to a window.
    private final LinearLayout itemsLayout;
    private final Paint linePaint = new Paint();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    /**
     * Each run moves the rows by what the scroller advanced, stops a non-cyclic fling at an edge,
     * then either reposts itself, ends a settle, or settles a fling that has ended. So a fling
     * always ends with a settle, and only a settle's end calls finishScrolling.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A wheel that is not cyclic stops a fling that runs past its first or last item.
            if (!isCyclic && !justifying && scrollingOffset == 0
                    && ((currentItem == 0 && scroller.getFinalY() > 0)
                    || (currentItem == viewAdapter.getItemsCount() - 1 && scroller.getFinalY() < 0))) {
                // The check needs scrollingOffset at 0 because doScroll has already held the
                // offset at 0 at the end. A positive final Y means the fling moves the rows down,
                // toward earlier items.
                scroller.forceFinished(true);
                more = false;
            }
            if (more && !scroller.isFinished()) {
                // A short delay, one frame, lets the scroller's clock move on.
                postDelayed(this, FRAME_DELAY);
            } else if (justifying) {
                // The settle has brought the rows to rest, so the scroll is over and listeners
                // hear of it.
                justifying = false;
                finishScrolling();
            } else {
                // A fling that ran out, or was stopped at an edge, may still rest between rows, so
                // it is settled onto the nearest one.
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        // The fling speed threshold in pixels per second, scaled for the screen. Slower releases
        // settle instead of flinging.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Rows made by the old adapter are dropped so buildRows never hands them to the new
        // adapter for reuse. currentItem is kept as it was.
        itemsLayout.removeAllViews();
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * A cyclic wheel wraps an out-of-range index round; otherwise it is clamped to the items.
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items the call does nothing, so an index set before setViewAdapter
        // is lost.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (isCyclic) {
            // Wraps in both directions. With 12 items, -1 becomes 11 and 14 becomes 2.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Any running fling or settle is cut off and the offset cleared, so the item shows at rest
        // at once. Listeners are not told, and isScrolling is left as it is.
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        justifying = false;
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least 1, so onMeasure never divides by zero.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        // Kept in adding order and called in that order; a listener added twice is called twice.
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowWidth = 0;
        int rowHeight = 0;
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Asks the adapter for the current row with no view to reuse and measures its natural
            // size. Math.min keeps the index inside a smaller, newly set adapter.
            View row = viewAdapter.getItem(Math.min(currentItem, viewAdapter.getItemsCount() - 1), null, itemsLayout);
            row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rowWidth = row.getMeasuredWidth();
            rowHeight = row.getMeasuredHeight();
        }
        // An empty adapter or a zero-height row falls back to a 40 dp row.
        if (rowHeight == 0) {
            rowHeight = (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        int vertical = getPaddingTop() + getPaddingBottom();
        int width = resolveSize(rowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // For example, 37 px rows with 5 visible and no padding ask for 185 px. If the parent
        // demands exactly 200, each row gets 40 px.
        int height = resolveSize(rowHeight * visibleItems + vertical, heightMeasureSpec);
        // Rows share the measured height equally.
        itemHeight = Math.max(1, (height - vertical) / visibleItems);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
            return;
        }
        // Builds one extra row beyond each edge, so rows sliding in during a scroll are already
        // drawn. With 5 visible and current item 10, half is 3 and rows 7 to 13 are built.
        int half = visibleItems / 2 + 1;
        buildRows(currentItem - half, currentItem + half);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is fixed to the content area. The height is left open, so the layout's height
        // is the sum of its rows.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());

        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        // The top of the middle slot, between the two lines. With 200 px, no padding and 40 px
        // rows, it is 80.
        int centerTop = getPaddingTop() + (inner - itemHeight) / 2;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + inner);
        // Puts layout row number half, which is the current item, at centerTop plus
        // scrollingOffset. With half 3, 40 px rows, centerTop 80 and offset 0, the layout starts
        // at -40 and the current row lands at 80.
        canvas.translate(getPaddingLeft(), centerTop + scrollingOffset - half * itemHeight);
        itemsLayout.draw(canvas);
        canvas.restore();

        // Drawn after restore, so the lines ignore the clip, span the full width and lie over the
        // rows.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    /**
     * Fills itemsLayout with the rows first..last, reusing the views it held before.
     */
    private void buildRows(int first, int last) {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            old.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = viewAdapter.getItemsCount();
        for (int i = first; i <= last; i++) {
            // Old views are handed out in their old order; once they run out, the adapter gets
            // null and must make a new view.
            View convert = old.isEmpty() ? null : old.remove(0);
            int index = isCyclic ? ((i % count) + count) % count : i;
            // In a non-cyclic wheel, indexes before the first item or after the last get an empty
            // row, so the current item stays at position half.
            View row = (index >= 0 && index < count)
                    ? viewAdapter.getItem(index, convert, itemsLayout)
                    : viewAdapter.getEmptyItem(convert, itemsLayout);
            // A null row is replaced by a blank view, so the row count, and with it the current
            // row's position, never changes.
            if (row == null) {
                row = new View(getContext());
            }
            // Every row is forced to itemHeight, whatever its natural height.
            itemsLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Still returns true, so touches are used up while nothing can scroll.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch freezes any fling or settle where it is. A wheel left between rows
                // settles on the next release that follows a drag.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                justifying = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncated to whole pixels. For a move of 7.6 px, delta is 7 and lastTouchY
                // advances only by 7, so the 0.6 carries into the next move.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Speed in pixels per second. The tracker is recycled here and a new one is
                // obtained at the next touch.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A release with no drag, such as a tap, changes nothing.
                if (isScrolling) {
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastScrollerY = 0;
                        // Starts at 0 with no Y limits. The wheel's own edges are kept by doScroll
                        // and scrollStep, not by the scroller.
                        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        post(scrollStep);
                    } else {
                        justify();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels; each whole row passed changes the current item.
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Division truncates toward zero. With 40 px rows and current item 5, an offset of 95
        // gives passed 2, item 3 and offset 15, while an offset of -50 gives passed -1, item 6 and
        // offset -10.
        int passed = scrollingOffset / itemHeight;
        int pos = currentItem - passed;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Only as many rows as exist before the current item count. Starting at item 1 with an
            // offset of 95 and 40 px rows, passed becomes 1 and the item becomes 0. The offset of
            // 55 is then cut to 0 below.
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // The same limit at the last item: passed becomes negative, just enough to stop at
            // count - 1.
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset - passed * itemHeight;
        // The first and the last item cannot be pulled past the middle.
        if (!isCyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
            offset = 0;
        }
        scrollingOffset = offset;
        currentItem = pos;
        invalidate();
    }

    /**
     * Scrolls to the nearest row, or finishes at once if the rows already rest.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        int target;
        // Rounds to the nearest row, with integer halves. With 40 px rows, an offset of 25 moves
        // 15 further to 40, so doScroll passes a row and the item drops by one. An offset of -25
        // moves to -40, and the item rises by one.
        if (scrollingOffset > itemHeight / 2) {
            target = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            target = -itemHeight - scrollingOffset;
        } else {
            // Within half a row, the rows go back to rest on the current item.
            target = -scrollingOffset;
        }
        justifying = true;
        lastScrollerY = 0;
        // Runs the scroller from 0 to target, in JUSTIFY_DURATION milliseconds. scrollStep feeds
        // it into doScroll, which crosses the row boundary when the offset reaches one row.
        scroller.startScroll(0, 0, 0, target, JUSTIFY_DURATION);
        post(scrollStep);
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Cleared here too, because justify calls this at once when the offset is already 0.
        scrollingOffset = 0;
        invalidate();
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
