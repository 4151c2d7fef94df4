/*
 * Shows a static introduction page whose header back icon closes the activity, and reports resume
 * and pause to the analytics agent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

public class BEJieShaoActivity extends Activity {
    private ImageView person_title_return;
    private TextView person_title_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bejieshao);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		person_title_return=(ImageView) findViewById(R.id.person_title_return);
		person_title_text=(TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("多赢币介绍");
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * MobclickAgent.onResume and onPause are called from the matching lifecycle methods, as the
	 * analytics library expects.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
