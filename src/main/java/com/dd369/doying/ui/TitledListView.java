/*
 * Keeps a detached title view taken from the row layout and lays it out at the top edge after each
 * layout pass. dispatchDraw paints it over the rows once the first row has begun to leave the top.
 * The title is never added as a child, so it exists only as drawing and receives no touches.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.doying.R;

/**
 * ListView of the customer table. Its column title (sj_me_title) sits in the first row; once
 * that row starts to scroll away, the same title is drawn pinned at the top of the list.
 */
public class TitledListView extends ListView {

    private final View mTitle;

    public TitledListView(Context context) {
        this(context, null);
    }

    public TitledListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.layout_title_thrid_fx_item);
    }

    /**
     * Subclasses pass their own row layout, which must hold a view with id sj_me_title inside a
     * parent.
     */
    protected TitledListView(Context context, AttributeSet attrs, int rowLayout) {
        super(context, attrs);
        // Inflated apart from the adapter's rows; detaching the title from this throwaway row lets
        // it be measured and drawn on its own.
        View row = LayoutInflater.from(context).inflate(rowLayout, null);
        mTitle = row.findViewById(R.id.sj_me_title);
        ((ViewGroup) mTitle.getParent()).removeView(mTitle);
        mTitle.setVisibility(VISIBLE);
        if (mTitle.getBackground() == null) {
            mTitle.setBackgroundColor(0xFFEEEEEE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Measured at the list's width and its natural height, then placed at 0,0, so draw paints
        // it along the list's top.
        mTitle.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mTitle.layout(0, 0, mTitle.getMeasuredWidth(), mTitle.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View first = getChildAt(0);
        boolean rowsShown = getAdapter() != null && getCount() > getFooterViewsCount();
        // Shown once a row after the first leads the list, or once row 0 has moved above the top.
        // With row 0 fully in place, that row's own title is visible instead.
        if (rowsShown && first != null && (getFirstVisiblePosition() > 0 || first.getTop() < 0)) {
            mTitle.draw(canvas);
        }
    }
}
