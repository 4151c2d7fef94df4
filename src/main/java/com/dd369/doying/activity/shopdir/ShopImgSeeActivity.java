/*
 * Shows a full-screen, swipeable viewer for the image URLs passed in the launching Intent,
 * starting at the requested index. A header shows a "current/total" counter and a footer shows the
 * rating, attribute and content text from a RatedInfo. onCreate reads the extras, binds the views
 * and puts ImageAdapter on the pager, then wires the listeners. A photo tap swaps the header and
 * footer for a floating back button, a page change rewrites the counter, and both back buttons
 * close the activity. mCurrentPosition is the only state the listeners change.
 */
package com.dd369.doying.activity.shopdir;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.domain.RatedInfo;
import com.example.doying.R;
import com.lzy.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 图片预览界面，大图
 */
public class ShopImgSeeActivity extends FragmentActivity {

    /**
     * Image URLs from the "data" extra. When the extra is absent this is null, and the counter is
     * then not filled in onCreate.
     */
    private ArrayList<String> mImageItems;
    protected ImageAdapter mAdapter;
    /**
     * Zero-based index of the page on screen. It is seeded from the "index" extra (default 0) and
     * overwritten on every page selection.
     */
    protected int mCurrentPosition = 0;
    private ViewPagerFixed viewpagerfixed;
    private ImageButton top_back, top_back_copy;
    private TextView tv_title, tv_attr, tv_content;
    private RatedInfo info;
    private RatingBar rb_o2o_scoler;
    private RelativeLayout rl_title, rl_buttom;

    private int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shopradit_chakan);
        Intent intent = getIntent();
        // The extras are read before the views are bound because the adapter and the labels below
        // need them.
        mImageItems = (ArrayList<String>) intent.getSerializableExtra("data");
        mCurrentPosition = intent.getIntExtra("index",0);
        info = (RatedInfo) intent.getSerializableExtra("info");
        viewpagerfixed = (ViewPagerFixed) findViewById(R.id.viewpagerfixed);
        top_back = (ImageButton) findViewById(R.id.top_back);

        tv_title = (TextView) findViewById(R.id.tv_title);
        rb_o2o_scoler = (RatingBar) findViewById(R.id.rb_o2o_scoler);
        tv_attr = (TextView) findViewById(R.id.tv_attr);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_buttom = (RelativeLayout) findViewById(R.id.rl_buttom);

        top_back_copy = (ImageButton) findViewById(R.id.top_back_copy);
        // Starts hidden because the header, which holds top_back, is visible at first; the tap
        // listener keeps exactly one of the two back buttons shown.
        top_back_copy.setVisibility(View.GONE);
        mAdapter = new ImageAdapter(this, mImageItems);
        viewpagerfixed.setAdapter(mAdapter);
        // Set after setAdapter so the index refers to a page that exists.
        viewpagerfixed.setCurrentItem(mCurrentPosition, true);

        if (mImageItems != null && mImageItems.size() > 0) {
            // The counter is one-based: with 5 images and index 2 it reads "3/5".
            tv_title.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
        }
        if (info != null) {
            String pro_level = info.PRO_LEVEL;
            String attr = info.ATTR;
            String content = info.CONTENT;

            try {
                // PRO_LEVEL is text. If it does not parse as a float, the exception is swallowed
                // and the rating bar keeps its layout default, while attr and content are still
                // set below.
                float stepsize = Float.valueOf(pro_level);
                rb_o2o_scoler.setRating(stepsize);
            } catch (Exception e) {

            }

            tv_attr.setText(attr);
            tv_content.setText(content);
        }
        mAdapter.setPhotoViewClickListener(new ImageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float v, float v2) {
                // Header visibility picks the direction. When visible, both bars animate out,
                // become GONE and top_back_copy appears so the viewer can still be closed;
                // otherwise the reverse happens. setAnimation runs before setVisibility so the
                // change plays animated.
                if (rl_title.getVisibility() == View.VISIBLE) {
                    rl_title.setAnimation(AnimationUtils.loadAnimation(ShopImgSeeActivity.this, R.anim.fade_out));
                    rl_buttom.setAnimation(AnimationUtils.loadAnimation(ShopImgSeeActivity.this, R.anim.anim_exit_bottom));
                    rl_title.setVisibility(View.GONE);
                    rl_buttom.setVisibility(View.GONE);
                    top_back_copy.setVisibility(View.VISIBLE);
                } else {
                    rl_title.setAnimation(AnimationUtils.loadAnimation(ShopImgSeeActivity.this, R.anim.fade_in));
                    rl_buttom.setAnimation(AnimationUtils.loadAnimation(ShopImgSeeActivity.this, R.anim.anim_enter_bottom));
                    rl_title.setVisibility(View.VISIBLE);
                    rl_buttom.setVisibility(View.VISIBLE);
                    top_back_copy.setVisibility(View.GONE);
                }
            }
        });
        viewpagerfixed.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentPosition in step with the pager so the counter matches, e.g.
                // moving to page 4 of 6 shows "5/6".
                mCurrentPosition = position;
                tv_title.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both back buttons only finish the activity; the tap listener decides which one is
        // visible.
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopImgSeeActivity.this.finish();
            }
        });
        top_back_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopImgSeeActivity.this.finish();
            }
        });
    }
}
