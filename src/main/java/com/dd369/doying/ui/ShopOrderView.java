/*
 * Builds a horizontal row of equal-width labels, one per entry of TYPES, and keeps the current
 * OrderByInfo as its only state. A tap builds a new OrderByInfo in choose, stores it, repaints
 * every label through show and then calls the OrderByClick. synfun stores an order from outside
 * and repaints without calling the listener, so two bars can mirror each other without calling
 * back and forth.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.domain.OrderByInfo;

/**
 * Sort bar of a product list: price, comments, sales and newest. A tap chooses that order and
 * tells the OrderByClick; tapping price again turns its direction (first asc, then desc).
 */
public class ShopOrderView extends LinearLayout {

    /**
     * Parallel arrays: TYPES[i] is the code put in OrderByInfo.type and NAMES[i] is its label.
     * show adds the arrow only to index 0, so price must stay first.
     */
    private static final String[] TYPES = {"price", "comment", "sale", "time"};
    private static final String[] NAMES = {"价格", "评论", "销量", "最新"};
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    private final TextView[] items = new TextView[TYPES.length];
    private OrderByInfo orderByInfo;
    private OrderByClick orderByClick;

    public ShopOrderView(Context context) {
        this(context, null);
    }

    public ShopOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Keeps a background set in XML; only a view without one gets the default fill.
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TYPES.length; i++) {
            final String type = TYPES[i];
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(type);
                }
            });
            items[i] = tv;
            // Width 0 with weight 1 splits the bar evenly among the labels.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    public void setOrderByClick(OrderByClick orderByClick) {
        this.orderByClick = orderByClick;
    }

    /** Shows the order chosen on the other bar of the same list. */
    public void synfun(OrderByInfo info) {
        orderByInfo = info;
        show();
    }

    private void choose(String type) {
        OrderByInfo info = new OrderByInfo();
        info.type = type;
        if ("price".equals(type)) {
            // Only an ascending price order flips to desc; anything else, including no order yet,
            // starts at asc. Repeated taps on price therefore go asc, desc, asc. Other types do
            // not set flag.
            boolean wasAsc = orderByInfo != null && "price".equals(orderByInfo.type) && "asc".equals(orderByInfo.flag);
            info.flag = wasAsc ? "desc" : "asc";
        }
        orderByInfo = info;
        show();
        if (orderByClick != null) {
            // The listener receives the same object that is now stored in orderByInfo.
            orderByClick.orderby(info);
        }
    }

    private void show() {
        for (int i = 0; i < TYPES.length; i++) {
            boolean selected = orderByInfo != null && TYPES[i].equals(orderByInfo.type);
            String name = NAMES[i];
            if (i == 0) {
                // Shows ↓ when price is selected with desc, ↑ when it is selected otherwise, and ↕
                // when it is not selected. selected can only be true when orderByInfo is non-null.
                name += selected && "desc".equals(orderByInfo.flag) ? " ↓" : selected ? " ↑" : " ↕";
            }
            items[i].setText(name);
            items[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /** Told the order chosen. */
    public interface OrderByClick {
        void orderby(OrderByInfo info);
    }
}
