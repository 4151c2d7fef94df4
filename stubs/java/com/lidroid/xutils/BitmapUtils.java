// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads a picture into an ImageView
// through Glide, with an optional loading image.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public void display(ImageView container, String uri) {
        Glide.with(context).load(uri).placeholder(loadingImage).into(container);
    }
}
