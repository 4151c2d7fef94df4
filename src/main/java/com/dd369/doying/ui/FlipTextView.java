package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dd369.doying.domain.IndexHeadBean;

import java.util.List;

/**
 * Notice line that shows the INTRO of each item in turn, sliding the next one up every three
 * seconds. A tap on the given click area tells the listener which item is showing.
 */
public class FlipTextView extends TextView {

    private static final int INTERVAL = 3000;

    private List<IndexHeadBean> data;
    private int current;

    private final Runnable flipper = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % data.size();
            show();
            postDelayed(this, INTERVAL);
        }
    };

    public FlipTextView(Context context) {
        super(context);
    }

    public FlipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<IndexHeadBean> data, final ItemDataListener listener, View clickView) {
        this.data = data;
        current = 0;
        removeCallbacks(flipper);
        setText(data.get(0).INTRO);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(current);
            }
        });
        if (data.size() > 1) {
            postDelayed(flipper, INTERVAL);
        }
    }

    private void show() {
        setText(data.get(current).INTRO);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(400);
        startAnimation(in);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (data != null && data.size() > 1) {
            removeCallbacks(flipper);
            postDelayed(flipper, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flipper);
        super.onDetachedFromWindow();
    }

    /** Told the position of the item showing when the click area is tapped. */
    public interface ItemDataListener {
        void onItemClick(int position);
    }
}
