/*
 * Banner image loader that forwards each picture path to Glide.
 */
package com.dd369.doying.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads a banner's pictures through Glide.
 */
public class GlideImageLoader1 extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Glide chooses how to fetch from path's runtime type, then fills imageView.
        Glide.with(context).load(path).into(imageView);
    }
}
