/*
 * Shows a fixed franchise and supplier recruitment page in a WebView. onCreate configures the
 * view, builds the page as an HTML string and loads it with no base URL, so only its absolute
 * links and images resolve. Link taps go through MyWebViewClient, which keeps web links inside the
 * same WebView and hands tel: links to the dialer. The back key walks the WebView history before
 * it closes the activity, and onResume/onPause report the session to the analytics agent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 招商加盟
 */
public class ZSWebViewActivity extends Activity {
	/**
	 * Holds the page; onKeyDown reads its history, so it must be assigned in onCreate before any
	 * key event arrives.
	 */
	private WebView webview_action;
	private ImageView findpassclose;
	private ProgressBar findpass_pro;
	private TextView title_name_set;
	/**
	 * Markup for the page, filled once in onCreate.
	 */
	private String prod = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// 获取id
		String shopid =	getIntent().getStringExtra("shopID");
		String urls = "http://m.shop.example/shopindex/"+shopid;
		webview_action=(WebView) findViewById(R.id.webview_action);
		findpassclose=(ImageView) findViewById(R.id.findpassclose);
		findpass_pro=(ProgressBar) findViewById(R.id.web_url_pro);
		title_name_set=(TextView) findViewById(R.id.title_name_set);
		title_name_set.setText("招商加盟");
		// Matches the 0–100 scale on which WebChromeClient reports progress.
		findpass_pro.setMax(100);
		webview_action.getSettings().setDefaultTextEncodingName("utf-8");
		webview_action.getSettings().setBlockNetworkImage(false);
		WebSettings webSettings =webview_action.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview_action.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
		
		webSettings.setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// 设置数据库缓存路径
		webSettings.setDatabasePath(dir);

		webSettings.setAppCacheEnabled(true);
		// 设置缓存路径
		String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		// 开启Application Cache功能
		webSettings.setAppCacheEnabled(true);
		
		// The leading style rule makes every image span the view width, with its height scaled to
		// keep the aspect ratio, so the wide banner images fit a phone screen.
		prod="<style>   img{ width:100%; height: auto ; padding:5px;} </style>  " +
				"<div class='sjzx_content'><div class='zs_l'> <img src='http://www.shop.example/images/league/zs_l.jpg'></div><div class='zs_sj'><div class='zs_sj1'><ul><li class='zs_ml'><img src='http://www.shop.example/images/league/dybO_bsj.png'></li>" +
				"<li class='zs_sj_li'><h1>一、商家</h1>1、服务业商家，如：<span>餐饮酒店，休闲娱乐，保健养生，美容美体，家居旅游，教育培训，休闲娱乐，会所俱乐部，金融保险...</span></li></ul></div>" +
				"<div class='zs_lc'><h1>2、加盟流程：</h1>（1）了解示例商城O2O，认可示例商城O2O项目；<br> 网站（www.shop.example — <a href='http://www.shop.example/o2o/' target='_blank'>示例商城O2O</a>）<br> 手机（关注微信shopdemo01 — 关于我们 — 示例商城O2O）<br>（2）点击 <a href='http://www.shop.example/league/register.jsp' target='_blank'>我要加盟</a>，输入公司名称，电话，联系人；<br>（3）服务中心安排专人与商家联系；<br>（4）双方签订合作协议(<a href='http://www.shop.example/buyer/register.jsp' target='_blank'>商家注册</a>后可在个人中心下载)。 </div>" +
				" </div> <div class='zs_gh'><div class='zs_gh1'>二、供货商</h2><span>1、供货商</span><br><img src='http://www.shop.example/images/league/zs_gh1.jpg'></div>" +
				"<div class='zs_gh1'><span>2、合作流程</span><br><img src='http://www.shop.example/images/league/zs_gh2.png' class='zs_ml40'></div>" +
				"<div class='zs_gh1'><span>3、供货商资质要求</span><br><img src='http://www.shop.example/images/league/zs_gh3.jpg'></div>" +
				"<div class='zs_gh1'><span>4、加盟联系</span><br>（1）点击 <a href='http://www.shop.example/league/register.jsp'>我要加盟</a>，输入公司名称，电话，联系人；<br>（2）商品中心安排专人与供货商联系；<br>（3）双方签订合作协议。" +
				"</div></div></div>";
      
		// A null base URL means relative paths would not resolve, which is why every image and
		// link in prod is absolute.
		webview_action.loadDataWithBaseURL(null, prod, "text/html", "utf-8",null);
		
		webview_action.setWebViewClient(new MyWebViewClient());
		// 返回
		findpassclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		webview_action.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Once progress reaches 100 the bar is set GONE, and nothing here shows it again,
				// so later navigations in the WebView run without it.
				findpass_pro.setProgress(newProgress);
				if (newProgress == 100) {
					findpass_pro.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});


}
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// indexOf matches tel: anywhere in the string, so a web URL with tel: in its query
			// string also goes to the dialer. Returning true in both branches stops the WebView
			// from handling the URL itself.
			if(url.indexOf("tel:")<0)
			{
				view.loadUrl(url);

			}else
			{
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
			return true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause must stay paired so the analytics agent can time the visit.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; only when no history is left does the
		// default handling close the activity.
		if ((webview_action.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webview_action.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}
}
