/*
 * Draws the labels in equal-height cells and maps each touch's y position to one of those cells.
 * onTouchEvent and onDraw share choose: a touch sets it and calls invalidate, and onDraw paints
 * that label in the highlight colour. The listener fires only when the finger enters a different
 * cell. A release or cancel resets choose to -1 and clears the tinted background.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of the city list: the four head sections, the letters A to Z and "#".
 * Touching or sliding over it reports each letter the finger reaches.
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = {"区县", "定位", "最近", "热门", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 while no finger is down. It also blocks repeat callbacks while the finger stays in one
     * cell.
     */
    private int choose = -1;

    public MyLetterListView(Context context) {
        this(context, null);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        // Text is 70% of a cell, capped by the width; e.g. a 20px cell in a 44px-wide view gives
        // min(14, 20) = 14px.
        paint.setTextSize(Math.min(cell * 0.7f, getWidth() / 2.2f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFFFF6600 : 0xFF666666);
            // Baseline that centres the text in cell i; ascent is negative, so this shifts the
            // baseline below the cell centre.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Same cell mapping as onDraw. A y at or past the bottom edge gives 31 or more and is
        // skipped below; a y just above the top truncates to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(0x00000000);
        } else {
            setBackgroundColor(0x22000000);
            if (index != choose && index >= 0 && index < LETTERS.length) {
                choose = index;
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                }
            }
        }
        // Redraws after every event, including the release, so the cleared highlight shows;
        // returning true keeps move events coming.
        invalidate();
        return true;
    }

    /** Told each letter the finger reaches. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
