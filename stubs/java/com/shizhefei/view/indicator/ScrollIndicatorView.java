// Stand-in for com.shizhefei.view.indicator.ScrollIndicatorView of the ViewPagerIndicator library
// (not served): a horizontally scrolling row of the adapter's tab views, the selected one marked
// by the transition colours and the ColorBar underline. A tap selects a tab and tells the listener.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private IndicatorAdapter adapter;
    private OnItemSelectedListener listener;
    private ColorBar scrollBar;
    private OnTransitionTextListener transition;
    private int current;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        adapter.observer = new Runnable() {
            @Override
            public void run() {
                build();
            }
        };
        build();
    }

    // Asks the adapter for every tab view, handing back the old one to reuse.
    private void build() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < tabs.getChildCount() ? tabs.getChildAt(i) : null;
            View tab = adapter.getView(i, old, tabs);
            if (tab != old) {
                if (old != null) {
                    tabs.removeViewAt(i);
                }
                tabs.addView(tab, i);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = current;
                    setCurrentItem(position, true);
                    if (listener != null) {
                        listener.onItemSelected(v, position, pre);
                    }
                }
            });
        }
        while (tabs.getChildCount() > count) {
            tabs.removeViewAt(count);
        }
        update();
    }

    private void update() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (transition != null) {
                // Here a tab's text switches at once to the fully selected or unselected colour
                // and size. The library's ScrollIndicatorView blends between the two by the
                // pager's scroll offset during a swipe.
                transition.onTransition(tabs.getChildAt(i), i, i == current ? 1 : 0);
            }
        }
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        current = item;
        update();
    }

    @Override
    public int getCurrentItem() {
        return current;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transition = listener;
        update();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (scrollBar != null && tab != null) {
            paint.setColor(scrollBar.getColor());
            int left = tabs.getLeft() + tab.getLeft();
            // The underline jumps straight under the selected tab. In the library it slides
            // between tabs, following the pager's scroll offset.
            canvas.drawRect(left, getHeight() - scrollBar.getHeight(), left + tab.getWidth(), getHeight(), paint);
        }
    }
}
