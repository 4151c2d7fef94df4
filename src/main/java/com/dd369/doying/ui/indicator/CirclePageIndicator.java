/*
 * Reads the page count from the pager's adapter and tracks the current page through a listener it
 * registers on the pager. Both onMeasure and onDraw space the circles four radii apart. Until
 * setViewPager is called, or while the adapter is null or empty, nothing is drawn.
 */
package com.dd369.doying.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled in colour.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3.5f * getResources().getDisplayMetrics().density;
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
        }
    };

    public void setViewPager(ViewPager view) {
        // Detaches from a previous pager, so its page changes stop moving the highlight.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = view;
        // onPageSelected reports only later changes, so the current page is read once here.
        current = view.getCurrentItem();
        view.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one slot wide; e.g. 5 pages at density 2 give radius 7, slot 28 and width 140
        // plus padding.
        int w = (int) (Math.max(getCount(), 1) * radius * 4) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = radius * 4;
        // Centre of the first dot; e.g. width 200 with 5 slots of 28 gives (200 - 140) / 2 + 14 =
        // 44.
        float x = (getWidth() - step * count) / 2f + step / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFF6600 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
