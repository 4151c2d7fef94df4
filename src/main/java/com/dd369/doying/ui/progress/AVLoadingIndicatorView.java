/*
 * Paints three dots in place of the ProgressBar drawing and enlarges the one chosen by step % 3.
 * Each draw while visible advances step and posts another draw 200 ms later, so the animation runs
 * itself. The chain ends at the first draw that finds the view not VISIBLE.
 */
package com.dd369.doying.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading indicator: three dots that grow in turn while the view is shown. A ProgressBar, as
 * some screens bind the list footer's indicator to a ProgressBar field.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF6600);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (40 * density), widthMeasureSpec),
                resolveSize((int) (20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 3f;
        // Radius of the large dot is 80% of half the smaller of cell and height; e.g. 120x40px
        // gives cell 40, max 16 and small dots of 8.
        float max = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            float r = (i == step % 3) ? max : max / 2f;
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, r, paint);
        }
        if (getVisibility() == VISIBLE) {
            step++;
            postInvalidateDelayed(200);
        }
    }
}
