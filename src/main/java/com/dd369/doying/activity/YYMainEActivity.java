/*
 * Shows three fragment pages in a ViewPager under a three-tab bar and keeps the highlighted tab in
 * step with the visible page both ways. A tab click goes through onClick to initTab, which
 * highlights the tab and moves the pager. A swipe fires onPageSelected, which calls initMoveTab to
 * highlight only. Both paths start with initState1, so only the chosen tab ends up selected and
 * disabled.
 */
package com.dd369.doying.activity;

import android.content.Intent;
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
import com.dd369.doying.fragment.YYAnnounEFragment;
import com.dd369.doying.fragment.YYHomeEFragment;
import com.dd369.doying.fragment.YYMoreFragment;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class YYMainEActivity extends FragmentActivity implements
		View.OnClickListener {
	 private  List<Fragment> mTabContents = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Set from the intent extra "bean" on each onCreate. Because it is static, a later launch
	 * overwrites what every reader sees, and it stays null when the extra is absent.
	 */
	public static BSJShopinfo bsjBean;// 商家信息
	/**
	 * 首页
	 */
	@ViewInject(R.id.tab_wrapper0)
	private RelativeLayout tab_wrapper0;
	@ViewInject(R.id.tab_icon0)
	private ImageView tab_icon0;
	@ViewInject(R.id.tab_label0)
	private TextView tab_label0;

	/**
	 * 马上要开
	 */
	@ViewInject(R.id.tab_wrapper1)
	private RelativeLayout tab_wrapper1;
	@ViewInject(R.id.tab_icon1)
	private ImageView tab_icon1;
	@ViewInject(R.id.tab_label1)
	private TextView tab_label1;

	/**
	 * 更多
	 */
	@ViewInject(R.id.tab_wrapper2)
	private RelativeLayout tab_wrapper2;
	@ViewInject(R.id.tab_icon2)
	private ImageView tab_icon2;
	@ViewInject(R.id.tab_label2)
	private TextView tab_label2;

	/**
	 * ViewPager
	 */
	@ViewInject(R.id.main_view_pager_yy)
	private ViewPager main_view_pager_yy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yymain);
		ViewUtils.inject(this);
		Intent intent=getIntent();
		bsjBean=(BSJShopinfo) intent.getSerializableExtra("bean");
		// initDatas must come before setAdapter, because it is what creates mAdapter.
		initDatas();
		main_view_pager_yy.setAdapter(mAdapter);
		// With three pages, a limit of 2 keeps both neighbours of any page attached, so all three
		// stay loaded.
		main_view_pager_yy.setOffscreenPageLimit(2);
		
		main_view_pager_yy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// Positions 0, 1 and 2 map to the tabs in mTabContents order. A click's
				// setCurrentItem also lands here and applies the same highlight again.
				if(0==position){
					initMoveTab(R.id.tab_wrapper0);
				}else if(1==position){
					initMoveTab(R.id.tab_wrapper1);
				}else if(2==position){
					initMoveTab(R.id.tab_wrapper2);
				}
			}
		});
		firstTab();
		tab_wrapper0.setOnClickListener(this);
		tab_wrapper1.setOnClickListener(this);
		tab_wrapper2.setOnClickListener(this);
	}
	
	/**
	 * Highlight-only update after a swipe: the pager has already moved, so this must not call
	 * setCurrentItem.
	 */
	private void initMoveTab(int id) {
		initState1();
		switch (id) {
		case R.id.tab_wrapper0:
			// Disabling the selected wrapper stops a tap on the current tab from reaching onClick
			// again.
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
	 * Click path: highlights the tab with this id and switches the pager to the matching page. An
	 * id that matches none of the three wrappers still clears every tab through initState1 but
	 * selects none.
	 */
	private void initTab(int id) {
		initState1();
		switch (id) {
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
	 * Resets all three tabs to enabled and unselected, so the previously chosen tab loses its
	 * state before a new one is marked.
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
	 * Highlights tab 0 without touching the pager, which matches the pager's initial page 0.
	 */
	private void firstTab() {
		initState1();
		tab_wrapper0.setEnabled(false);
		tab_icon0.setSelected(true);
		tab_label0.setSelected(true);
	}
	private void initDatas() {
		
		// The order of these fragments fixes the page order that onPageSelected and initTab rely
		// on.
		YYHomeEFragment hefragment=YYHomeEFragment.newInstance(111);
		YYAnnounEFragment aefragment=YYAnnounEFragment.newInstance(112);
		YYMoreFragment mefragment=YYMoreFragment.newInstance(113);
		
		mTabContents.add(hefragment);
		mTabContents.add(aefragment);
		mTabContents.add(mefragment);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabContents.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
			// pages are kept alive rather than destroyed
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
		// Only the three wrappers register this listener, so the id is always one that initTab
		// handles.
		int i = v.getId();
		initTab(i);
	}
	

}
