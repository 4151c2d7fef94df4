/*
 * Uses the same layout, title and three tab titles as YYRecordActivity, but fills the pages with
 * two YYRecordEFragment instances with distinct arguments and one YYAnnouncedEFragment. onCreate
 * runs initTitle to build the title and fragment lists, then initDatas to create the adapter. Only
 * after that does it bind the adapter and the CustomTabs strip to the pager, starting at page 0.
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

import com.dd369.doying.fragment.YYAnnouncedEFragment;
import com.dd369.doying.fragment.YYRecordEFragment;
import com.dd369.doying.ui.CustomTabs;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class YYRecordEActivity extends FragmentActivity {
	/**
	 * getCount returns this list's size while getItem reads mTabContents, so the two lists must
	 * grow together; each holds three entries here.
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
		// Order matters: the adapter's getCount reads mDatas, and setAdapter needs mAdapter, and
		// both are null until these two calls.
		initTitle();
		initDatas();
		tabs.setTabItemTitles(mDatas);
		view_pager.setAdapter(mAdapter);
		tabs.setViewPager(view_pager, 0);
		// Keeps one page on each side attached. With page 0 or page 2 showing, the opposite end
		// can be detached by the default destroyItem.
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
		
		
		// Each record fragment gets its own argument, and its position here must line up with the
		// title added above.
		YYRecordEFragment frgall = YYRecordEFragment.newInstance(111);
		YYRecordEFragment frging = YYRecordEFragment.newInstance(112);
		YYAnnouncedEFragment frgover=YYAnnouncedEFragment.newInstance();
		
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
	public CustomTabs getTabs(){
		return tabs;
	}
}
