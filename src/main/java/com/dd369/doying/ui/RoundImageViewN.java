/*
 * Clips the normal ImageView drawing to a rounded rectangle that is rebuilt from the current size
 * on every draw, reusing one Path and one RectF.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a rectangle with round corners (6dp).
 */
public class RoundImageViewN extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public RoundImageViewN(Context context) {
        super(context);
    }

    public RoundImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 6dp in pixels, e.g. 12px at density 2.
        float radius = 6 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip, so only the image drawn by super.onDraw is clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
