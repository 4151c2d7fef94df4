/*
 * Builds a three-tab screen with titles from string resources. Its pages are two YYRecordFragment
 * instances with different arguments, followed by a YYAnnouncedFragment. initTitle fills both the
 * title list and the fragment list, and initDatas wraps the fragments in an adapter. onCreate then
 * gives the titles to CustomTabs and binds the strip to the pager at page 0.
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
import android.widget.TextView;

import com.dd369.doying.fragment.YYAnnouncedFragment;
import com.dd369.doying.fragment.YYRecordFragment;
import com.dd369.doying.ui.CustomTabs;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class YYRecordActivity extends FragmentActivity {
	/**
	 * Its size is also the adapter's page count, so it must never be longer than mTabContents,
	 * which getItem indexes.
	 */
	private List<String> mDatas = null;
	private String duobao_record_status_all = "";
	private String duobao_record_status_ing = "";
	private String duobao_record_status_over = "";

	@ViewInject(R.id.tabs)
	private CustomTabs tabs;// tab标题

	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;

	private FragmentPagerAdapter mAdapter;
	private  List<Fragment> mTabContents = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duobao_record);
		ViewUtils.inject(this);
		person_title_text.setText(getResources().getString(R.string.yy_record_save));
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initTitle must run before the adapter is used, since getCount reads mDatas. Both calls
		// must come before setAdapter, because mAdapter is null until initDatas.
		initTitle();
		initDatas();
		tabs.setTabItemTitles(mDatas);
		view_pager.setAdapter(mAdapter);
		tabs.setViewPager(view_pager, 0);
		// Only the current page's direct neighbours stay attached. On page 0 or 2, the far page's
		// view can be torn down through the default destroyItem.
		view_pager.setOffscreenPageLimit(1);
	}

	private void initTitle() {
		mDatas = new ArrayList<String>();
		duobao_record_status_all = getResources().getString(
				R.string.duobao_record_status_all);
		duobao_record_status_ing = getResources().getString(
				R.string.duobao_record_status_ing);
		duobao_record_status_over = getResources().getString(
				R.string.duobao_record_status_over);
		mDatas.add(duobao_record_status_all);
		
		mDatas.add(duobao_record_status_ing);
		mDatas.add(duobao_record_status_over);
		
		
		// List order sets page order and must match the order of the titles added just above.
		YYRecordFragment frgall = YYRecordFragment.newInstance(111);
		YYRecordFragment frging = YYRecordFragment.newInstance(112);
		YYAnnouncedFragment frgover=YYAnnouncedFragment.newInstance();
		
		mTabContents.add(frgall);
		mTabContents.add(frging);
		mTabContents.add(frgover);
	}

	private void initDatas() {
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}
		};
	}
	/**
	 * Exposes the tab strip to any code holding this activity.
	 */
	public CustomTabs getTabs(){
		return tabs;
	}
}
