// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads a picture into an ImageView
// through Glide, with an optional loading image. The view's tag is left to the caller (the app
// keeps its own tags on these views), so Glide gets a plain target instead of the view.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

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

    public void display(final ImageView container, String uri) {
        if (loadingImage != 0) {
            container.setImageResource(loadingImage);
        }
        Glide.with(context).load(uri).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                container.setImageDrawable(resource);
            }
        });
    }
}
