/*
 * Replaces free fling scrolling with one simulated D-pad key press, so the Gallery's own key
 * handling steps the selection by one item in the fling's direction.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Banner gallery that moves by one picture per fling instead of sliding freely.
 */
public class MyGuideGallery extends Gallery {

    public MyGuideGallery(Context context) {
        super(context);
    }

    public MyGuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward swipe (end x greater than start x) maps to DPAD_LEFT, the previous item. An
        // equal or leftward x maps to DPAD_RIGHT.
        int key = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(key, null);
        return true;
    }
}
