// Stand-in for com.lzy.imagepicker.loader.ImageLoader of the ImagePicker library (not served): the
// app's way of showing a picture file in the picker's grid.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
