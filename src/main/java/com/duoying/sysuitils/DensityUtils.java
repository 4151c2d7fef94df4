package com.duoying.sysuitils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp to pixels for the device's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
