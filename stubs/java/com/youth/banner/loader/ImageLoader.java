// Stand-in for com.youth.banner.loader.ImageLoader of the Banner library (not served): the caller's
// way of putting one banner picture into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
