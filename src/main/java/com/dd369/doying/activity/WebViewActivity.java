package com.dd369.doying.activity;

import android.os.Bundle;

/**
 * Web page from the home notices, the brand grid and the referral page. Callers pass the address
 * under "shopID"; a value that is not an address is a shop id and opens that shop's mobile page.
 * The page itself is shown by AWebViewActivity.
 */
public class WebViewActivity extends AWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("shopID");
		if (url != null && !url.startsWith("http")) {
			url = "http://m.shop.example/shopindex/" + url;
		}
		getIntent().putExtra("urlData", url);
		super.onCreate(savedInstanceState);
	}
}
