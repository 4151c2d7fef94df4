package com.dd369.doying.interfaces;

/**
 * Callback of a popup's button, run by the popup when the user taps it.
 */
public interface Onclick {
    void event();
}
