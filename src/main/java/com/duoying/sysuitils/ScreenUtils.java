package com.duoying.sysuitils;

import android.content.Context;
import android.view.View;

/**
 * Screen size and density, and the size a view takes when measured on its own.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Measures the view at most as wide as the screen and as tall as its content; returns the
     * height when isHeight is true, else the width.
     */
    public static int getViewHeight(View view, boolean isHeight) {
        int w = View.MeasureSpec.makeMeasureSpec(getScreenWidth(view.getContext()), View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return isHeight ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }
}
