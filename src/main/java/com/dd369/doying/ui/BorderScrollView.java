/*
 * ScrollView that forwards every scroll change to an optional ScrollViewListener1 and calls
 * OnBorderListener.onBottom when a downward scroll reaches the end of its single child. Both
 * listeners are set by the caller and may stay null.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll and tells when its content's end is reached.
 */
public class BorderScrollView extends ScrollView {

    private OnBorderListener onBorderListener;
    private ScrollViewListener1 scrollViewListener1;

    public BorderScrollView(Context context) {
        super(context);
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    public void setScrollViewListener1(ScrollViewListener1 scrollViewListener1) {
        this.scrollViewListener1 = scrollViewListener1;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener1 != null) {
            scrollViewListener1.onScrollChanged(this, x, y, oldx, oldy);
        }
        View content = getChildAt(0);
        // Fires on each downward step while at the bottom: with height 800 and a 2000 child, y
        // moving from 1199 to 1200 triggers since 1200 + 800 >= 2000; scrolling up never does.
        if (onBorderListener != null && content != null && y > oldy
                && y + getHeight() >= content.getMeasuredHeight()) {
            onBorderListener.onBottom();
        }
    }
}
