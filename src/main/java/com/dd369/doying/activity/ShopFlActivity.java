/*
 * Shows a swipeable row of category tabs over a ViewPager, one ShopFlFragment page per FLInfo
 * passed in the "infos" extra. onCreate copies that list into titleDate, which both the tab
 * adapter and the page-change listener index by position, so the list must stay in step with the
 * pager. The pager opens on the "pos" extra and the header starts with the "name" extra, then
 * follows the KIND_NAME of whichever page is selected.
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
import com.dd369.doying.fragment.ShopFlFragment;
import com.duoying.sysuitils.DensityUtils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.IndicatorKeepViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class ShopFlActivity extends FragmentActivity{

    @ViewInject(R.id.moretab_viewPager)
    private ViewPager moretab_viewPager;
    @ViewInject(R.id.moretab_indicator)
    private ScrollIndicatorView scrollIndicatorView;

    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    private LayoutInflater inflate;
    /**
     * Backing list for tabs, pages and header title; filled once in onCreate and read by position
     * afterwards.
     */
    private ArrayList<FLInfo> titleDate = new ArrayList<>();
    private IndicatorKeepViewPager indicatorViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_fl);
        ViewUtils.inject(this);
        inflate = LayoutInflater.from(this.getApplicationContext());
        // Cleared before filling so the adapter's count equals the extra's size; a missing "infos"
        // extra leaves zero tabs.
        titleDate.clear();
        Intent intent =getIntent();
        ArrayList<FLInfo>  infos = (ArrayList<FLInfo>) intent.getSerializableExtra("infos");
        if (infos != null){
            titleDate.addAll(infos);
        }
        int pos = (int)intent.getSerializableExtra("pos");
        String name  = (String)intent.getSerializableExtra("name");
        top_text_center.setText(name);
        float unSelectSize = 14;
        // Selected tabs grow by 10 percent, so 14 becomes 15.4, while red and black mark selected
        // and unselected text.
        float selectSize = unSelectSize * 1.1f;
        int selectTextColor = Color.RED;
        int color = Color.BLACK;
        scrollIndicatorView.setOnTransitionListener(
                new OnTransitionTextListener().setColor(selectTextColor, color).setSize(selectSize, unSelectSize));
        scrollIndicatorView
                .setScrollBar(new ColorBar(this, selectTextColor, 6));
        indicatorViewPager = new IndicatorKeepViewPager(scrollIndicatorView,
                moretab_viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Keeps up to three neighbouring pages alive: 5 categories give a limit of 3, 2 categories
        // give 2.
        int leftNum = titleDate.size() > 3 ? 3 : titleDate.size();
        indicatorViewPager.setPageOffscreenLimit(leftNum);
        // Runs after setAdapter so the requested index exists among the adapter's pages; the true
        // argument animates the move.
        indicatorViewPager.setCurrentItem(pos,true);
        moretab_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Replaces the opening "name" title with the selected category's KIND_NAME.
                top_text_center.setText(titleDate.get(position).KIND_NAME);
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
     * Supplies both the tab label view and the fragment for each index of titleDate.
     */
    private class MyAdapter extends IndicatorKeepViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titleDate == null ? 0 : titleDate.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Reuses convertView when offered and inflates tab_top only on first use; its root
                // is cast to TextView below.
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            FLInfo bean = titleDate.get(position);
            TextView textView = (TextView) convertView;
            textView.setText(bean.KIND_NAME);
            int witdh = getTextWidth(textView);
            int padding = DensityUtils.dp2px(getApplicationContext(), 8);
            // Widens the tab beyond its text: a label measuring 40 px with padding of 16 px gives
            // (int)(40 * 1.3) + 16 = 68 px.
            textView.setWidth(((int) (witdh * 1.3f))+ padding);
            return convertView;
        }

        @Override
        public synchronized Fragment getFragmentForPage(int position) {
            FLInfo flInfo = titleDate.get(position);
           // A new fragment is built for each request, carrying that position's FLInfo.
           ShopFlFragment fragment = ShopFlFragment.newInstance(flInfo);
            return fragment;
        }
        /**
         * Measures the label with the TextView's own Paint so text size and typeface match what is
         * drawn.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Left plus width equals the right edge of the text bounds, so any leading offset
            // counts toward the width.
            int width = bounds.left + bounds.width();
            return width;
        }
    }


}
