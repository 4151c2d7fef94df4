/*
 * Pauses ScFragment's banner timer while a finger is down on the gallery. ACTION_DOWN clears the
 * task's timeCondition flag, and lifting or cancelling sets it back and wakes threads waiting on
 * the task. Without setImageActivity, or while the fragment has no timer task, touches simply pass
 * to the gallery.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dd369.doying.fragment.ScFragment;

/**
 * Banner gallery of ScFragment: while a finger is on it, the fragment's auto-advance task waits.
 */
public class GuideGallery extends MyGuideGallery {

    private ScFragment fragment;

    public GuideGallery(Context context) {
        super(context);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageActivity(ScFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ScFragment.ImageTimerTask task = fragment == null ? null : fragment.timeTaks;
        if (task != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                task.timeCondition = false;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // notifyAll needs the task's monitor held, and setting the flag inside the same
                // lock lets a waiting thread see true when it wakes.
                synchronized (task) {
                    task.timeCondition = true;
                    task.notifyAll();
                }
            }
        }
        // The event is passed on in every case, so the gallery still scrolls and flings.
        return super.onTouchEvent(event);
    }
}
