/*
 * A menu screen that opens one of three places: a fixed web page in WebViewActivity, the
 * SJMyCustomer list or the SJMyReward list, while the back icon closes it. All four views use the
 * activity as their click listener, and onClick tells them apart by view ID.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SJPageActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;

	@ViewInject(R.id.sanji_page_one)
	private RelativeLayout sanji_page_one;
	@ViewInject(R.id.sanji_page_two)
	private RelativeLayout sanji_page_two;
	@ViewInject(R.id.sanji_page_three)
	private RelativeLayout sanji_page_three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sanji_page_new);
		ViewUtils.inject(this);
		String title = getResources().getString(R.string.sanji_recommend_text);
		person_title_text.setText(title);

		sanji_page_one.setOnClickListener(this);
		sanji_page_two.setOnClickListener(this);
		sanji_page_three.setOnClickListener(this);

		person_title_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.sanji_page_one == id) {
			Intent page1 = new Intent(this, WebViewActivity.class);
			page1.putExtra("shopID", "http://eqxiu.com/s/0zkX7dE3");
			startActivity(page1);
		} else if (R.id.sanji_page_two == id) {
			Intent page2 = new Intent(this, SJMyCustomer.class);
			startActivity(page2);
		} else if (R.id.sanji_page_three == id) {
			Intent page3 = new Intent(this, SJMyReward.class);
			startActivity(page3);
		} else if (R.id.person_title_return == id) {
			finish();
		}

	}
}
