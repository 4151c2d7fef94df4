/*
 * Full-screen pager of pictures whose title shows the picture's name and page number. onCreate
 * calls readPictures first, which fills the parallel urls and names lists through addPicture;
 * subclasses override readPictures to read other extras. The adapter builds one Glide-loaded
 * ImageView per url on demand and removes it when the pager drops the page. showTitle labels the
 * current page at start and on every page change.
 */
package com.dd369.doying.showphoto;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.domain.DingfangInfo;
import com.example.doying.R;

import java.util.ArrayList;

/**
 * Room pictures, one page each, from the list in "dfbean" (the rows of a room tab), opened at
 * "position". The title shows the room and the page number.
 */
public class ImagePagerActivity extends FragmentActivity {
	/**
	 * Parallel to names: index i of both lists describes the same page, so entries are added only
	 * through addPicture.
	 */
	protected ArrayList<String> urls = new ArrayList<String>();
	protected ArrayList<String> names = new ArrayList<String>();
	private TextView top_text_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// Runs before the pager is built, so getCount and the first showTitle see the full lists.
		readPictures();
		ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
		top_text_center = (TextView) findViewById(R.id.top_text_center);
		ViewPager image_pager = (ViewPager) findViewById(R.id.image_pager);
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// The title is also set here by hand, because staying on page 0, the default, is no page
		// change and raises no onPageSelected.
		int position = getIntent().getIntExtra("position", 0);
		image_pager.setCurrentItem(position);
		showTitle(position);
	}

	@SuppressWarnings("unchecked")
	protected void readPictures() {
		// Each DingfangInfo row gives one page, its picurl as picture and its roomname as title.
		ArrayList<DingfangInfo> list = (ArrayList<DingfangInfo>) getIntent().getSerializableExtra("dfbean");
		for (DingfangInfo info : list) {
			addPicture(info.picurl, info.roomname);
		}
	}

	protected void addPicture(String url, String name) {
		// 相对路径补全为完整地址
		if (url != null && url.startsWith("/")) {
			url = "http://www.shop.example" + url;
		}
		urls.add(url);
		names.add(name);
	}

	private void showTitle(int position) {
		// For the second of five pages named A this shows "A  2/5".
		top_text_center.setText(names.get(position) + "  " + (position + 1) + "/" + names.size());
	}
}
