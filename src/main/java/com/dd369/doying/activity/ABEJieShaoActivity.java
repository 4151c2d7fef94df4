/*
 * Shows a static screen titled 多赢币介绍 whose return button simply finishes the activity, and reports
 * Umeng statistics on resume and pause.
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

public class ABEJieShaoActivity extends Activity {
	private ImageView person_title_return; // 返回
	private TextView person_title_text; // 头部标题
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abejieshao);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 软键盘默认隐藏，弹出时调整布局
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("多赢币介绍");
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	

	/**
	 * Paired with the onResume call so that Umeng can measure how long this screen was shown.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
