package com.dd369.doying.ui;

import android.widget.HorizontalScrollView;

/**
 * Told the scrolls of a SildeScrollView and which one the finger is on.
 */
public interface SildeInterfaces {
    void onScrollListen(int l, int t, int oldl, int oldt);

    void onEvent(HorizontalScrollView view);
}
