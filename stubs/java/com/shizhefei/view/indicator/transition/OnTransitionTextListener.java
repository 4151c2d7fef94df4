// Stand-in for com.shizhefei.view.indicator.transition.OnTransitionTextListener of the
// ViewPagerIndicator library (not served): colours and sizes (sp) of a selected and an unselected
// tab text.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {

    private int selectColor;
    private int unSelectColor;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    // selectPercent is 1 for the selected tab and 0 for the others.
    public void onTransition(View view, int position, float selectPercent) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(selectPercent > 0.5f ? selectColor : unSelectColor);
            textView.setTextSize(selectPercent > 0.5f ? selectSize : unSelectSize);
        }
    }
}
