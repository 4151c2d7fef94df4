// Stand-in for com.example.android.bitmapfun.util.ImageCache of the DisplayingBitmaps sample code
// (not served): names the cache; the pictures are cached by Glide, which ImageFetcher loads with.
package com.example.android.bitmapfun.util;

import android.content.Context;

public class ImageCache {

    public ImageCache(Context context, String uniqueName) {
    }
}
