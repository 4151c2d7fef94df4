/*
 * Shows one news article. onCreate configures the WebView and close button, then getData requests
 * the article by the id passed in the tid extra. The JSON reply, read as GBK text, is parsed with
 * Gson. When its state is 0002, the first entry's CONTENT is prefixed with an image-width style
 * and loaded into the WebView; otherwise the server message or an error is toasted. The back key
 * walks WebView history before closing, and onResume/onPause report the session to the analytics
 * agent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.dd369.doying.domain.ZiXunCListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * 资讯
 * 
 */
public class ZiXunWebViewActivity extends Activity {
	private WebView webview_action;
	private ImageView findpassclose;
	private ProgressBar findpass_pro;
	private TextView title_name_set;
	private String prod = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// 获取id
		String id =	getIntent().getStringExtra("tid");
		webview_action=(WebView) findViewById(R.id.webview_action);
		findpassclose=(ImageView) findViewById(R.id.findpassclose);
		findpass_pro=(ProgressBar) findViewById(R.id.web_url_pro);
		title_name_set=(TextView) findViewById(R.id.title_name_set);
		title_name_set.setText("资讯");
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
		
		// 返回
		findpassclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
      
		// getData only starts the request; the page is loaded later from its callback, after the
		// WebChromeClient below has been set.
		getData(id);
		webview_action.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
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
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((webview_action.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webview_action.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}
	
	
	/**
	 * Fetches the article for id and loads it. The dialog from Utils.getPd is dismissed on every
	 * outcome: network failure, parse error, or success.
	 */
	void getData(String id) {
			final AlertDialog dialog = Utils.getPd(this, "正在获取数据...", 3);
			HttpUtils htp = new HttpUtils();
			// Response bytes are decoded as GBK here; the result is a Java string, so loading it
			// later with utf-8 as the encoding does not decode those bytes again.
			htp.configResponseTextCharset("GBK");
			htp.send(HttpRequest.HttpMethod.GET, "http://www.shop.example/mobile/new/newcontent_mobile.jsp?id="+id, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(), "连接异常");
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								String bodyString = arg0.result;
								Gson gson = new Gson();
								// A null or empty body makes sf null, and malformed JSON throws
								// here. Either way the catch below dismisses the dialog and toasts
								// a service error.
								ZiXunCListInfo sf = gson.fromJson(bodyString, ZiXunCListInfo.class);
								String state = sf.STATE;
								String message = sf.MESSAGE;
								dialog.dismiss();
								// Only state 0002 counts as success; any other state toasts the
								// server's MESSAGE.
								if ("0002".equals(state)) {
									// Only the first root entry is used; an empty or null root
									// throws and falls through to the catch.
									String CONTENT = sf.root.get(0).CONTENT;
									// A null CONTENT leaves the WebView blank and shows no
									// message.
									if(CONTENT!=null){
								
										// Same style rule as the franchise page: images fill the
										// width and keep their aspect ratio.
										CONTENT="<style>   img{ width:100%; height: auto ; padding:5px;} </style>  "+
												CONTENT;
										webview_action.loadDataWithBaseURL(null, CONTENT, "text/html", "utf-8",null);
									}

								} else {
									ToastUtil.toastshow1(getApplicationContext(), message);
								}

							} catch (Exception e) {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(), "连接服务异常");
							}
						}

					});
		}
}
