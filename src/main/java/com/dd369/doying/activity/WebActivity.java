package com.dd369.doying.activity;

import android.os.Bundle;

/**
 * Web page with its own title (the home page's 招商加盟 and 精品推荐). Callers pass the address
 * as "data" and the title as "title"; AWebViewActivity shows it.
 */
public class WebActivity extends AWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("urlData", getIntent().getStringExtra("data"));
		getIntent().putExtra("name", getIntent().getStringExtra("title"));
		super.onCreate(savedInstanceState);
	}
}
