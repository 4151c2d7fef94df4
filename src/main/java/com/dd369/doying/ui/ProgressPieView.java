/*
 * Paints a background disc, a wedge for the progress, an outline and a centred caption, all in one
 * square fitted to the view. The setters store a value and invalidate, so the next onDraw uses it.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a pie slice for the progress (0 to 100) with a short text in the middle.
 */
public class ProgressPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String text = "";

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels with scaledDensity, so the caption follows the user's font
        // size.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp; resolveSize takes the parent's size under EXACTLY and the smaller of the
        // two under AT_MOST.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density;
        // The diameter leaves one stroke width on each side so the outline is not cut; e.g.
        // 96x120px at density 2 gives d = 96 - 4 = 92.
        float d = Math.min(getWidth(), getHeight()) - stroke * 2;
        oval.set((getWidth() - d) / 2f, (getHeight() - d) / 2f, (getWidth() + d) / 2f, (getHeight() + d) / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFEEEEEE);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF99CCFF);
        // The sweep starts at -90 degrees (the top) and runs clockwise; progress 25 gives 360 * 25
        // / 100 = 90 degrees. useCenter true closes the arc into a wedge.
        canvas.drawArc(oval, -90, 360f * progress / 100, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFF3399FF);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }
}
