// Stand-in for com.shizhefei.view.indicator.slidebar.ColorBar of the ViewPagerIndicator library
// (not served): the colour and height (px) of the underline drawn below the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class ColorBar {

    private final int color;
    private final int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }
}
