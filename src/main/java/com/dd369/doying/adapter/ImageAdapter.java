/*
 * Feeds an endless image carousel for a Gallery. getCount reports Integer.MAX_VALUE and every
 * position maps onto the URL list by modulo. Each bound view loads its URL with Picasso and passes
 * the wrapped index to the owning ScFragment's changePointView. The URL list is static, so all
 * instances share it and the latest constructor call or recycled view decides its value.
 */
package com.dd369.doying.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dd369.doying.fragment.ScFragment;
import com.example.doying.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页商家轮播图片适配器
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Static and shared. Each constructor call replaces it, and getView may also reassign it from
     * a recycled view's tag.
     */
    public static List<String> imageUrls;

    private Context context;
    ImageView imageView;
    Uri uri;
    Intent intent;
    Fragment fragment;
    private ImageAdapter self;


    public ImageAdapter(List<String> imageUrls, Context context, Fragment fragment) {
        ImageAdapter.imageUrls = imageUrls;
        this.context = context;
        this.self = this;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // 返回非常大的数,使得图片循环
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Modulo wraps the huge position range: with 3 URLs, position 7 maps to index 1. An empty
        // list makes the int modulo throw ArithmeticException.
        return imageUrls.get(position % imageUrls.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item, null);
            Gallery.LayoutParams params = new Gallery.LayoutParams(
                    android.widget.Gallery.LayoutParams.WRAP_CONTENT,
                    android.widget.Gallery.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
            // The list is stored on the view so that, on reuse, the static field is set back to
            // the list this view was created with.
            convertView.setTag(imageUrls);// 保存内容对象imageUrls
        } else {
            imageUrls = (List<String>) convertView.getTag();// 获取保存的内容对象
        }

        imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
        // FIT_XY stretches every picture to the view's full size, whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        /*
         * 加载图片
		 */
        int size = imageUrls.size();
        // An empty list skips both loading and the indicator update, which avoids a modulo by
        // zero. The fragment passed in must be a ScFragment or the cast fails.
        if (size != 0) {
            String imgurl = imageUrls.get(position % imageUrls.size());
            // For a null or empty URL nothing is loaded, so a recycled view keeps its previous
            // picture.
            if (imgurl != null && !"".equals(imgurl)) {
                Picasso.with(context).load(imgurl).into(imageView);
            }
            ((ScFragment) fragment).changePointView(position % imageUrls.size());
        }
        return convertView;
    }

}
