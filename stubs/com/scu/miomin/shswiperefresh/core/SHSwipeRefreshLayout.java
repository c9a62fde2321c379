// Stand-in for the SHSwipeRefresh library's pull-to-refresh layout (outside library, not served by any
// registry), written from its caller DeviceListFragment. The header view sits above the content child;
// pulling the content down (when it is at its top) shows the header and reports pull states:
// 1 pull to refresh, 2 release to refresh (pulled past the header height), 3 refreshing.
// Releasing in state 2 starts refreshing (state 3, then onRefresh) until finishRefresh().
package com.scu.miomin.shswiperefresh.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SHSwipeRefreshLayout extends ViewGroup {
    private static final int STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;
    private View header;
    private SHSOnRefreshListener listener;
    private boolean refreshing;
    private int offset, state;
    private float downY;
    private final int touchSlop;

    public interface SHSOnRefreshListener {
        void onRefresh();

        void onLoading();

        void onRefreshPulStateChange(float percent, int state);

        void onLoadmorePullStateChange(float percent, int state);
    }

    public SHSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadmoreEnable(boolean enable) {
        // only pull-down refresh is offered, so there is no load-more to turn on
    }

    public void setOnRefreshListener(SHSOnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefresh() {
        refreshing = false;
        state = 0;
        offset = 0;
        requestLayout();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        return header == null ? 0 : Math.max(1, header.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == header ? offset - child.getMeasuredHeight() : offset;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && header != null && !refreshing) {
            View content = content();
            return ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // the header follows the finger at half speed
                offset = (int) Math.max(0, (ev.getY() - downY) / 2);
                state = offset >= headerHeight() ? STATE_RELEASE : STATE_PULL;
                report();
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_RELEASE) {
                    refreshing = true;
                    state = STATE_REFRESHING;
                    offset = headerHeight();
                    report();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    state = 0;
                    offset = 0;
                }
                requestLayout();
                return true;
        }
        return false;
    }

    private void report() {
        if (listener != null) {
            listener.onRefreshPulStateChange(Math.min(1f, offset / (float) headerHeight()), state);
        }
    }
}
