package com.dd369.doying.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * One-line notice whose text runs from right to left over and over once startScroll is called.
 */
public class AutoScrollTextView extends TextView {

    private float textLength;
    private float viewWidth;
    private float step;
    private boolean isStarting;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the text; the text starts just past the right edge of the screen. */
    public void init(WindowManager windowManager) {
        textLength = getPaint().measureText(getText().toString());
        viewWidth = getWidth();
        if (viewWidth == 0) {
            viewWidth = windowManager.getDefaultDisplay().getWidth();
        }
        step = 0;
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(getText().toString(), viewWidth - step, y, paint);
        if (!isStarting) {
            return;
        }
        step += 2;
        if (step > viewWidth + textLength) {
            step = 0;
        }
        postInvalidateDelayed(30);
    }
}
