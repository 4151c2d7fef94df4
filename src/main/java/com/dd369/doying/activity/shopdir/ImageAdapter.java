/*
 * Pages through a list of picture paths. instantiateItem builds a fresh ImageView for each page,
 * loads the path with Glide and adds it to the pager, and destroyItem removes it again. The view
 * itself is the page key that isViewFromObject compares.
 */
package com.dd369.doying.activity.shopdir;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 大图预览适配器: one page per picture path; a tap on a picture calls the PhotoViewClickListener.
 */
public class ImageAdapter extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<String> images;
    private PhotoViewClickListener listener;

    /**
     * The list is kept as passed, not copied; changes to it show after notifyDataSetChanged.
     */
    public ImageAdapter(Activity activity, ArrayList<String> images) {
        this.mActivity = activity;
        this.images = images;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The "data" extra may be absent, which shows no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        String pic = images.get(position);
        // Relative paths get the host, as in the review picture grid.
        if (pic != null && pic.startsWith("/")) {
            pic = "http://www.mall.example" + pic;
        }
        Glide.with(mActivity).load(pic).into(imageView);
        // Taps report zero coordinates. While no listener is set, taps do nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnPhotoTapListener(view, 0, 0);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Callback for a picture tap; v and v1 are always 0 from this adapter.
     */
    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float v, float v1);
    }
}
