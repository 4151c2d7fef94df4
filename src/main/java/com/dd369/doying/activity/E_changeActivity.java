package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

/**
 * E-coupon management menu: a titled screen with a back button and two rows, one opening
 * RechargeEbi with int extra "title" set to 0 and the other opening SaveEbi with "title" set to 1.
 * Umeng analytics is told when the screen resumes and pauses.
 */
public class E_changeActivity extends Activity {

	/* 返回按钮控件 */
	private ImageView person_title_return;
	private TextView person_title_text;
	/* 充值Ｅ币 */
	private RelativeLayout rechargeebi;
	/* 兑换Ｅ币 */
	private RelativeLayout saveebi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_change);

		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("e券管理");

		/* 点击事件，关闭当前页面 */
		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				E_changeActivity.this.finish();
			}
		});
		/* 充值e币 */
		rechargeebi = (RelativeLayout) findViewById(R.id.rechargeebi);
		rechargeebi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(E_changeActivity.this,
						RechargeEbi.class);
				// Passes the int 0 under "title"; the exchange row sends 1 under the same key.
				intent.putExtra("title", 0);
				startActivity(intent);
			}
		});
		/* 兑换e币 */
		saveebi = (RelativeLayout) findViewById(R.id.saveebi);
		saveebi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(E_changeActivity.this, SaveEbi.class);
				intent.putExtra("title", 1);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng expects MobclickAgent.onResume and onPause in pairs for each activity to measure
		// its visible time.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
