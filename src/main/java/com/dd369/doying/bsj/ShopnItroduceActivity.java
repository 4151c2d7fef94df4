/*
 * Shows a merchant introduction passed in by the launching intent under the introduce extra. The
 * page has a fixed title, hides the share icon, and reports resume and pause to Umeng analytics.
 */
package com.dd369.doying.bsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

//商家介绍
public class ShopnItroduceActivity extends Activity {
	private ImageView person_title_return;
	private TextView person_title_text;
	private ImageView pro_sharde;
	private TextView shop_introduce;//商家介绍
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopitroduce);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		pro_sharde.setVisibility(View.GONE);// 隐藏
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		person_title_text.setText("商家介绍");
		Intent getshop=getIntent();
		// The introduce extra is expected to be present, since its value is trimmed directly
		// before display.
		String ed_introduce=getshop.getStringExtra("introduce").trim();
		shop_introduce=(TextView)findViewById(R.id.shop_introduce);
		shop_introduce.setText(ed_introduce);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng can time each visit to this page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
