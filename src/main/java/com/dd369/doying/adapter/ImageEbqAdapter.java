/*
 * Feeds the looping image carousel for an EbqFragment. Each Gallery position maps onto the URL
 * list by modulo, Picasso loads the image, and changePointView receives the wrapped index. The URL
 * list is static and shared by all instances. getView has no empty-list check, so the list must
 * hold at least one URL before the Gallery binds any views.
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

import com.dd369.doying.fragment.EbqFragment;
import com.example.doying.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页图片轮播适配器
 */
public class ImageEbqAdapter extends BaseAdapter {

    /**
     * Static, so every instance reads the list set by the most recent constructor call.
     */
    public static List<String> imageUrls;

    private Context context;
    ImageView imageView;
    Uri uri;
    Intent intent;
    Fragment fragment;
    private ImageEbqAdapter self;


    public ImageEbqAdapter(List<String> imageUrls, Context context, Fragment fragment) {
        ImageEbqAdapter.imageUrls = imageUrls;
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
        // With 4 URLs, position 10 maps to index 2. An empty list throws ArithmeticException here.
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
            convertView.setTag(imageUrls);// 保存内容对象imageUrls
        }


        // Runs for new and recycled views alike, so each bind resets the scale type and picture.
        imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        /*
         * 加载图片
		 */
        // 获取图片路径
        String imgurl = imageUrls.get(position % imageUrls.size());
        // A null or empty URL skips loading and leaves the recycled view's old image, but the
        // indicator is still updated below. The fragment must be an EbqFragment or the cast fails.
        if (imgurl != null && !"".equals(imgurl)) {
            Picasso.with(context).load(imgurl).into(imageView);
        }

        ((EbqFragment) fragment).changePointView(position % imageUrls.size());
        return convertView;
    }
}
