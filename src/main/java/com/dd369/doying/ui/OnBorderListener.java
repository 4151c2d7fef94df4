package com.dd369.doying.ui;

/**
 * Told when a BorderScrollView reaches the end of its content.
 */
public interface OnBorderListener {
    void onBottom();
}
