package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds two children, the front (first) and the details (second) below it. Opening slides the
 * details up over the whole view and closing slides the front back; a pull up at the end of the
 * front opens, a pull down at the top of the details closes. A disabled layout only moves when told.
 */
public class SlideDetailsLayout extends FrameLayout {

    public enum Status {
        CLOSE, OPEN
    }

    private Status mStatus = Status.CLOSE;
    private OnSlideDetailsListener mOnSlideDetailsListener;
    private final int touchSlop;
    private float downY;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        mOnSlideDetailsListener = listener;
    }

    public void smoothOpen(boolean smooth) {
        moveTo(Status.OPEN, smooth);
    }

    public void smoothClose(boolean smooth) {
        moveTo(Status.CLOSE, smooth);
    }

    private void moveTo(Status status, boolean smooth) {
        boolean changed = status != mStatus;
        mStatus = status;
        float frontY = status == Status.OPEN ? -getHeight() : 0;
        place(getChildAt(0), frontY, smooth);
        place(getChildAt(1), frontY + getHeight(), smooth);
        if (changed && mOnSlideDetailsListener != null) {
            mOnSlideDetailsListener.onStatucChanged(status);
        }
    }

    private static void place(View child, float y, boolean smooth) {
        if (smooth) {
            child.animate().translationY(y).setDuration(300).start();
        } else {
            child.setTranslationY(y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        moveTo(mStatus, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (mStatus == Status.CLOSE && dy < -touchSlop && !canScroll(getChildAt(0), 1)) {
                smoothOpen(true);
                return true;
            }
            if (mStatus == Status.OPEN && dy > touchSlop && !canScroll(getChildAt(1), -1)) {
                smoothClose(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** Whether the view or one of its children can still scroll in the direction. */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Told when the details open or close. */
    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }
}
