/*
 * Hosts three fragments in a ViewPager with a bar of three tabs, keeping the tab highlight and the
 * current page in step. Clicking a tab runs initTab, which highlights it and moves the pager;
 * swiping fires onPageSelected, which runs initMoveTab to update only the highlight. Both first
 * reset every tab through initState1, and the selected tab is disabled so tapping it again does
 * nothing. The shop bean from the launching Intent is kept in a public static field.
 */
package com.dd369.doying.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.fragment.YYAnnounFragment;
import com.dd369.doying.fragment.YYHomeFragment;
import com.dd369.doying.fragment.YYMoreFragment;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class YYMainActivity extends FragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.main_view_pager_yy)
    private ViewPager main_view_pager_yy;

    @ViewInject(R.id.tab_wrapper0)
    private RelativeLayout tab_wrapper0;
    @ViewInject(R.id.tab_icon0)
    private ImageView tab_icon0;
    @ViewInject(R.id.tab_label0)
    private TextView tab_label0;
    @ViewInject(R.id.tab_wrapper1)
    private RelativeLayout tab_wrapper1;
    @ViewInject(R.id.tab_icon1)
    private ImageView tab_icon1;
    @ViewInject(R.id.tab_label1)
    private TextView tab_label1;
    @ViewInject(R.id.tab_wrapper2)
    private RelativeLayout tab_wrapper2;
    @ViewInject(R.id.tab_icon2)
    private ImageView tab_icon2;
    @ViewInject(R.id.tab_label2)
    private TextView tab_label2;

    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    /**
     * Set from the Intent's "bean" extra in each onCreate, so it holds the most recently opened
     * shop and is null if the extra is absent.
     */
    public static BSJShopinfo bsjBean ;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yymain);
        ViewUtils.inject(this);
        bsjBean = (BSJShopinfo)getIntent().getSerializableExtra("bean");

        initDatas();
        main_view_pager_yy.setAdapter(mAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three pages stay created.
        main_view_pager_yy.setOffscreenPageLimit(2);
        main_view_pager_yy
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            initMoveTab(R.id.tab_wrapper0);
                        } else if (1 == position) {
                            initMoveTab(R.id.tab_wrapper1);
                        } else if (2 == position) {
                            initMoveTab(R.id.tab_wrapper2);
                        }

                    }

                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        // onPageSelected does not fire for the initial page, so tab 0 is highlighted here by hand.
        firstTab();

        tab_wrapper0.setOnClickListener(this);
        tab_wrapper1.setOnClickListener(this);
        tab_wrapper2.setOnClickListener(this);
    }

    /**
     * Highlight-only counterpart of initTab, used after a swipe when the pager is already on the
     * page; an unknown id leaves every tab cleared.
     */
    private void initMoveTab(int resId) {
        initState1();
        switch (resId) {
        case R.id.tab_wrapper0:
            tab_wrapper0.setEnabled(false);
            tab_icon0.setSelected(true);
            tab_label0.setSelected(true);
            break;
        case R.id.tab_wrapper1:
            tab_wrapper1.setEnabled(false);
            tab_icon1.setSelected(true);
            tab_label1.setSelected(true);
            break;
        case R.id.tab_wrapper2:
            tab_wrapper2.setEnabled(false);
            tab_icon2.setSelected(true);
            tab_label2.setSelected(true);
            break;
        default:
            break;
        }
    }

    /**
     * 选中点击的标签并切换到对应页面
     * 
     * @param resId
     *            标签容器的 id
     */
    private void initTab(final int resId) {
        initState1();
        // The id must be one of the tab wrappers; any other id clears every tab without moving the
        // pager.
        switch (resId) {
        case R.id.tab_wrapper0:
            tab_wrapper0.setEnabled(false);
            tab_icon0.setSelected(true);
            tab_label0.setSelected(true);
            main_view_pager_yy.setCurrentItem(0);
            break;
        case R.id.tab_wrapper1:
            tab_wrapper1.setEnabled(false);
            tab_icon1.setSelected(true);
            tab_label1.setSelected(true);
            main_view_pager_yy.setCurrentItem(1);
            break;
        case R.id.tab_wrapper2:
            tab_wrapper2.setEnabled(false);
            tab_icon2.setSelected(true);
            tab_label2.setSelected(true);
            main_view_pager_yy.setCurrentItem(2);
            break;
        default:
            break;
        }

    }

    /**
     * Clears every tab's selected look and re-enables it; callers then mark exactly one tab.
     */
    private void initState1() {
        tab_wrapper0.setEnabled(true);
        tab_icon0.setSelected(false);
        tab_label0.setSelected(false);

        tab_wrapper1.setEnabled(true);
        tab_icon1.setSelected(false);
        tab_label1.setSelected(false);

        tab_wrapper2.setEnabled(true);
        tab_icon2.setSelected(false);
        tab_label2.setSelected(false);
    }

    /**
     * Same effect as initMoveTab for tab 0, matching the pager's starting page.
     */
    private void firstTab() {
        initState1();
        tab_wrapper0.setEnabled(false);
        tab_icon0.setSelected(true);
        tab_label0.setSelected(true);
    }

    private void initDatas() {

        // The order of the adds fixes the mapping from pager position to tab index used by the
        // listener and initTab.
        YYHomeFragment fg1 = YYHomeFragment.newInstance(111);
        YYAnnounFragment fg2 = YYAnnounFragment.newInstance(112);
        YYMoreFragment fg3 = YYMoreFragment.newInstance(113);

        mTabContents.add(fg1);
        mTabContents.add(fg2);
        mTabContents.add(fg3);

        // Serves the prebuilt fragments from mTabContents; with destroyItem left empty, the pager
        // never removes a page's fragment once added.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }

            // 不销毁页面
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Only the three tab wrappers register this activity as their listener, so the id is
        // always one of theirs.
        int id = v.getId();
        initTab(id);
    }

}
