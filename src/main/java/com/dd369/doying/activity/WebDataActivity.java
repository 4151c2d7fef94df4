package com.dd369.doying.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.doying.R;

/**
 * A news article from ZixunActivity: ZiXunWebViewActivity loads it by "tid"; the title bar shows
 * the article's "title".
 */
public class WebDataActivity extends ZiXunWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_name_set)).setText(getIntent().getStringExtra("title"));
	}
}
