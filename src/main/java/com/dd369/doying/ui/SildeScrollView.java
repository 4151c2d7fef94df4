package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * HorizontalScrollView of a table row whose scrolls are reported, so the other rows can follow.
 * Only the row last touched reports its scrolls; the rows that follow it do not.
 */
public class SildeScrollView extends HorizontalScrollView {

    private static WeakReference<SildeScrollView> touched = new WeakReference<SildeScrollView>(null);

    private boolean silder;
    private SildeInterfaces sildeInterfaces;

    public SildeScrollView(Context context) {
        super(context);
    }

    public SildeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only a view set to true reports its touches and scrolls. */
    public void setSilder(boolean silder) {
        this.silder = silder;
    }

    public void setOnSildeInterfaces(SildeInterfaces sildeInterfaces) {
        this.sildeInterfaces = sildeInterfaces;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (silder && sildeInterfaces != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touched = new WeakReference<SildeScrollView>(this);
            sildeInterfaces.onEvent(this);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (silder && sildeInterfaces != null && touched.get() == this) {
            sildeInterfaces.onScrollListen(l, t, oldl, oldt);
        }
    }
}
