package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;

/**
 * 使用说明: shows the "title" and the HTML "data" that the wallet screens pass.
 */
public class InfoWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_web);
		ImageView info_web_back = (ImageView) findViewById(R.id.info_web_back);
		TextView info_web_title = (TextView) findViewById(R.id.info_web_title);
		WebView info_web_view = (WebView) findViewById(R.id.info_web_view);

		info_web_title.setText(getIntent().getStringExtra("title"));
		// Pictures fill the width, as in the other HTML pages.
		String data = "<style> img{ width:100%; height: auto;} </style>" + getIntent().getStringExtra("data");
		info_web_view.getSettings().setDefaultTextEncodingName("utf-8");
		info_web_view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		info_web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
