/*
 * Lays out one equal-width TextView per title in a horizontal row and ties the row to a ViewPager.
 * A tab click calls setCurrentItem, and the pager's page-selected callback calls select, which
 * recolours the titles and requests a redraw. dispatchDraw paints a 2dp underline beneath the
 * child at current. setTabItemTitles should run before setViewPager so the first mark shows, and
 * setViewPager must run before any tab is tapped, since the click handlers use the pager field.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of equal tabs bound to a ViewPager: a tap on a tab shows its page, and the page shown is
 * marked by a coloured title and a line under it.
 */
public class CustomTabs extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    /**
     * Index of the marked tab; dispatchDraw reads it to place the underline.
     */
    private int current;

    public CustomTabs(Context context) {
        this(context, null);
    }

    public CustomTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(COLOR_SELECTED);
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setText(titles.get(i));
            tv.setTextColor(COLOR_NORMAL);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Binds the tabs to the pager and marks the tab of the given page. */
    public void setViewPager(ViewPager viewPager, int pos) {
        this.viewPager = viewPager;
        // Each call adds another listener, and earlier ones stay registered on the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pos);
    }

    /** Replaces the title of tab pos. */
    public void setTextContent(String text, int pos) {
        ((TextView) getChildAt(pos)).setText(text);
    }

    private void select(int pos) {
        current = pos;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // Redraws so dispatchDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(current);
        // Null when current is outside the tab range, for example before any titles are set.
        if (tab != null) {
            // Line height of 2dp in pixels, for example 6 px at density 3.0.
            float h = 2 * getResources().getDisplayMetrics().density;
            // Drawn after the children so it sits over the bottom edge of the tab and spans
            // exactly its left to right.
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), linePaint);
        }
    }
}
