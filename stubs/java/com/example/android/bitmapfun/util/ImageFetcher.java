// Stand-in for com.example.android.bitmapfun.util.ImageFetcher of the DisplayingBitmaps sample code
// (not served): loads a picture URL into an ImageView at the given size through Glide, which
// caches it. While tasks exit early (a hidden or stopped screen), no load is started.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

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

    public void loadImage(Object data, ImageView imageView) {
        if (exitTasksEarly) {
            return;
        }
        Glide.with(context).load(String.valueOf(data)).override(imageWidth, imageHeight).into(imageView);
    }
}
