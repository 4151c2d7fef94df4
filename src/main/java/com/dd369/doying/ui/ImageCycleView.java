/*
 * Builds a ViewPager with a CirclePageIndicator over its bottom centre. After setImageResources it
 * advances the page every three seconds by reposting a Runnable on the view's queue. The listener
 * loads each image into the ImageView the adapter makes and is told the page index of each tap.
 * startImageCycle restarts the timer and pushImageCycle stops it; attach and detach call them, so
 * the cycle runs only while the view is in a window.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dd369.doying.ui.indicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Banner that pages through the given images by itself every few seconds, with dots below.
 * The listener loads each image and hears which one is tapped.
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final int INTERVAL = 3000;

    private final ViewPager pager;
    private final CirclePageIndicator indicator;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // An adapter is always set by the time this runs, because startImageCycle posts the
            // Runnable only when one exists.
            int count = pager.getAdapter().getCount();
            // Wraps from the last page to the first: with 3 images, page 2 goes to (2+1)%3 = 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            postDelayed(this, INTERVAL);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new CirclePageIndicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Shows the images of the urls and starts paging through them. */
    public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener listener) {
        // The urls are copied, so later changes to the caller's list do not change the count the
        // pager already holds.
        pager.setAdapter(new CycleAdapter(new ArrayList<String>(imageUrlList), listener));
        indicator.setViewPager(pager);
        // Restarting also resets the wait, so the first turn comes a full interval after the
        // images appear.
        startImageCycle();
    }

    public void startImageCycle() {
        // Removing any pending post first keeps one cycle chain at a time.
        pushImageCycle();
        // With zero or one image there is nothing to cycle through, and the modulo in the Runnable
        // never sees a zero count.
        if (pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
            postDelayed(cycle, INTERVAL);
        }
    }

    /** Stops the paging. */
    public void pushImageCycle() {
        removeCallbacks(cycle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before setImageResources the adapter check leaves the timer off.
        startImageCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        pushImageCycle();
        super.onDetachedFromWindow();
    }

    private static class CycleAdapter extends PagerAdapter {
        private final ArrayList<String> urls;
        private final ImageCycleViewListener listener;

        CycleAdapter(ArrayList<String> urls, ImageCycleViewListener listener) {
            this.urls = urls;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the captured page index, which is also the index of the url.
                    listener.onImageClick(position, v);
                }
            });
            container.addView(imageView);
            listener.displayImage(urls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Page views are discarded; instantiateItem builds and reloads them when the page
            // comes near again.
            container.removeView((View) object);
        }
    }

    /** Loads each banner image and hears taps on them. */
    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }
}
