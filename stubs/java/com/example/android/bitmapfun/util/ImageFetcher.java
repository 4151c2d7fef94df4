// Stand-in for com.example.android.bitmapfun.util.ImageFetcher of the DisplayingBitmaps sample code
// (not served): loads a picture URL into an ImageView at the given size through Glide, which
// caches it. While tasks exit early (a hidden or stopped screen), no load is started. The view's tag
// stays the caller's (the app keeps the URL there), so Glide gets a plain target.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageFetcher {

    private final Context context;
    private final int imageWidth;
    private final int imageHeight;
    private boolean exitTasksEarly;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this.context = context.getApplicationContext();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    // Glide keeps the cache.
    public void setImageCache(ImageCache imageCache) {
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    public void loadImage(Object data, final ImageView imageView) {
        if (exitTasksEarly) {
            return;
        }
        Glide.with(context).load(String.valueOf(data)).into(new SimpleTarget<GlideDrawable>(imageWidth, imageHeight) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource);
            }
        });
    }
}
