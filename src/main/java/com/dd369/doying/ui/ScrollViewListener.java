package com.dd369.doying.ui;

/**
 * Told each scroll of a VScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(VScrollView scrollView, int x, int y, int oldx, int oldy);
}
