/*
 * Opens the address passed in the "urlData" extra in a WebView, with the "name" extra as the
 * title. Links to product pages open ProductDriActivity instead, tel: links open the dialer, and
 * every other link loads inside the same WebView. Page script can also call imagelistner.openImage
 * to open ProductDriActivity with an image address, and the back key steps back through the
 * WebView history first.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

public class AWebViewActivity extends Activity {
	
	private WebView webview_action;
	private ImageView findpassclose; // 返回键
	private ProgressBar findpass_pro;
	private TextView title_name_set;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		Intent intent = getIntent();
		String urlData = intent.getStringExtra("urlData");
		String url_name = intent.getStringExtra("name");
		
		webview_action = (WebView) findViewById(R.id.webview_action);
		findpassclose = (ImageView) findViewById(R.id.findpassclose);
		findpass_pro = (ProgressBar) findViewById(R.id.web_url_pro);
		title_name_set = (TextView) findViewById(R.id.title_name_set);
		// A missing, empty or literal "null" title falls back to 多赢商城.
		if(url_name!=null && !"".equals(url_name) && !"null".equals(url_name)){
			title_name_set.setText(""+url_name);
		}else{
			title_name_set.setText("多赢商城");
		}
		
		
		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// reference.
		String url =""+ urlData;
		// A relative path such as "/a/b.jsp" becomes an absolute address on the mall host.
		if(url.startsWith("/")){
			url="http://www.mall.example"+url;
		}
		findpass_pro.setMax(100); 
		webview_action.getSettings().setDefaultTextEncodingName("utf-8");
		webview_action.getSettings().setBlockNetworkImage(false); // 解决图片不显示
		WebSettings webSettings = webview_action.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webview_action.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		// 开启 database storage API 功能
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// 设置数据库缓存路径
		webSettings.setDatabasePath(cacheDirPath);
		
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		String cacheDirPath1 = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(cacheDirPath1); // 设置  Application Caches 缓存目录
		webSettings.setAppCacheEnabled(true);
		
		webview_action.loadUrl(url);
		webview_action.addJavascriptInterface(new scriptInterface(this), "imagelistner");
		// 应用可以有WebView内跳转页面
		webview_action.setWebViewClient(new MyWebViewClient());

		findpassclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 页面加载的进度条
		webview_action.setWebChromeClient(new android.webkit.WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar tracks 0 to 100 and is hidden for good once a page finishes, so later
				// navigations show no bar.
				findpass_pro.setProgress(newProgress);
				if (newProgress == 100)
					findpass_pro.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// 继承自WebViewClient的子类
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For ".../productBrief/123" the product id is "123", the text after the last slash.
			// Returning true stops the WebView from loading that page itself.
			if(url!=null && url.contains("http://m.mall.example/productBrief")){
				int j=url.lastIndexOf("/");
				String productId=url.substring(j+1);
				Intent intent = new Intent(AWebViewActivity.this.getApplicationContext(),ProductDriActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
				return true;
			}else if (url.indexOf("tel:") < 0) {
				view.loadUrl(url);
			}else{
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
			return true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Steps back through the WebView's own history, and only leaves the activity once there is
		// nothing to go back to.
		if (webview_action.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webview_action.goBack(); // goBack()表示返回WebView的上一个界面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class scriptInterface {
		private Context context;
		public scriptInterface(Context context) {
			this.context = context;
		}
		/**
		 * 与js交互时用到的方法，必须加
		 * 在js中调用window.imagelistner.openImage(img)，img是图片的地址
		 */
		@JavascriptInterface
		public void openImage(String img) {
			// Passes the image address under the "image" key and uses the activity context given
			// to the constructor to start ProductDriActivity.
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ProductDriActivity.class);
			context.startActivity(intent);
		}
	}
}
