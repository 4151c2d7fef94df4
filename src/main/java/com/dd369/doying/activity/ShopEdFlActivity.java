/*
 * Shows a tabbed pager of category pages. onCreate copies a list of FLInfo entries, a start index
 * and a title from the launching Intent. It then binds a ScrollIndicatorView and a ViewPager
 * through MyAdapter. Each tab is a text view sized from its own measured label, and each page is a
 * ShopEdFlFragment built from the matching entry. titleDate is the single list that the adapter
 * and the page listener both index into, so a tab position, a page position and a title always
 * refer to the same entry.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.fragment.ShopEdFlFragment;
import com.duoying.sysuitils.DensityUtils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.IndicatorKeepViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class ShopEdFlActivity extends FragmentActivity {

    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.moretab_viewPager)
    private ViewPager moretab_viewPager;

    @ViewInject(R.id.moretab_indicator)
    private ScrollIndicatorView scrollIndicatorView;
    private LayoutInflater inflate;
    private IndicatorKeepViewPager indicatorViewPager;

    /**
     * Filled once in onCreate before the adapter is attached; tab count, page content and the
     * title on page change are all read from it by position.
     */
    private  ArrayList<FLInfo> titleDate =new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_fl);
        ViewUtils.inject(this);
        inflate = LayoutInflater.from(getApplicationContext());
        titleDate.clear();
        Intent intent = getIntent();

        ArrayList<FLInfo> infos = (ArrayList<FLInfo>) intent.getSerializableExtra("infos");
        // A missing "infos" extra leaves the list empty, so the adapter reports zero pages.
        if (infos !=null){
        titleDate.addAll(infos);
        }
        // The start index is passed straight to setCurrentItem below as an unboxed int.
        Integer save_pos = (Integer) intent.getSerializableExtra("pos");

        String name = (String) intent.getSerializableExtra("name");
        // The Intent's "name" is shown only until the first page change replaces it with an
        // entry's KIND_NAME.
        top_text_center.setText(name);

        float unSelectSize = 14;
        // Selected tabs are drawn 10% larger: 14 unselected against 15.4 selected, in red rather
        // than black.
        float selectSize = unSelectSize * 1.1f;
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.RED,Color.BLACK).setSize(selectSize, unSelectSize));
        scrollIndicatorView.setScrollBar(new ColorBar(this, Color.RED, 6));
        indicatorViewPager = new IndicatorKeepViewPager(scrollIndicatorView, moretab_viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Keeps at most three pages on each side of the current one alive: 2 entries give a limit
        // of 2, and 10 entries give 3.
        indicatorViewPager.setPageOffscreenLimit(titleDate.size() > 3 ? 3: titleDate.size());

        indicatorViewPager.setCurrentItem(save_pos, true);
        moretab_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                top_text_center.setText((titleDate.get(position)).KIND_NAME);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Supplies both the tab views and the pages from titleDate, so getCount, getViewForTab and
     * getFragmentForPage all agree on positions.
     */
    private class MyAdapter extends IndicatorKeepViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {

            return titleDate==null?0:titleDate.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            FLInfo bean = titleDate.get(position);
            TextView textView = (TextView) convertView;
            textView.setText(bean.KIND_NAME);
            int witdh = getTextWidth(textView);
            int padding = DensityUtils.dp2px(getApplicationContext(), 8);
            // Tabs are 30% wider than their text plus 8 dp. For example, text measuring 100 px at
            // a density of 2 gives 130 + 16 = 146 px.
            textView.setWidth((int) (witdh*1.3f) + padding);
            return convertView;
        }

        @Override
        public synchronized Fragment getFragmentForPage(int position) {
            // Each call builds a new fragment from the entry at this position; nothing is cached
            // here.
            FLInfo flInfo = titleDate.get(position);
            ShopEdFlFragment fragment = ShopEdFlFragment.newInstance(flInfo);
            return fragment;
        }

        /**
         * Measures the label from its glyph bounds, adding the left offset so that side bearing
         * counts toward the width.
         */
        private int getTextWidth(TextView textView) {
            int iRet = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String str = textView.getText().toString();
                Paint paint = textView.getPaint();
                paint.getTextBounds(str, 0, str.length(), bounds);//str为要计算的字符串
                iRet = bounds.left + bounds.width();//iRet的值是所要求的字符串长度（像素为单位）
            }
            return iRet;
        }
    }

}
