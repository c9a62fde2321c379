/*
 * Draws a rounded progress bar: a translucent track across the whole padded area, then a white
 * fill from the left whose width is currentCount divided by maxCount. Either setter stores its
 * value and calls invalidate, so the next onDraw shows it.
 */
package jmg.comcom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jmg.comcom.yuanda.yuanda.R;

/**
 * A horizontal bar with rounded ends, filled from the left by currentCount out of maxCount.
 */
public class progressBar extends View {
    private int maxCount = 100;
    private int currentCount = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both shapes on every draw, so onDraw allocates nothing.
     */
    private final RectF rect = new RectF();

    public progressBar(Context context) {
        this(context, null);
    }

    public progressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public progressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.argb(0x55, 0xFF, 0xFF, 0xFF));
        fillPaint.setColor(getResources().getColor(R.color.white));
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    /**
     * Values below 0 or above maxCount are drawn as empty or full.
     */
    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the bar's height, which makes both ends fully round.
        float radius = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Drawing no fill when maxCount is 0 or less avoids dividing by zero. A count of 0 or less
        // draws only the track.
        if (maxCount > 0 && currentCount > 0) {
            // Clamped to 1 so the fill never passes the track. For example, 30 of 100 on a 200 px
            // bar puts the fill's right edge at left + 60, and 150 of 100 fills the whole bar.
            float ratio = Math.min(1f, (float) currentCount / maxCount);
            rect.set(left, top, left + (right - left) * ratio, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
