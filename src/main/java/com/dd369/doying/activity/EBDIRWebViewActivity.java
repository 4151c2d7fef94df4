/*
 * Shows a fixed HTML explanation of e-coupons in a WebView, with a close button that finishes the
 * activity and a progress bar driven by page-load progress. onCreate sets up the WebView and its
 * caching, builds the HTML into a field and loads it. It then installs a client that keeps
 * followed links in the WebView or hands tel: URLs to the dialer. The back-key handler reloads the
 * same HTML field, so that field must be filled before any navigation. Analytics sessions are
 * opened in onResume and closed in onPause.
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

public class EBDIRWebViewActivity extends Activity {

	private WebView webview_action;
	private ImageView findpassclose;
	private ProgressBar findpass_pro;
	private TextView title_name_set;
	
	/**
	 * Holds the HTML that onCreate shows and that onKeyDown shows again after a back step; it
	 * stays empty until onCreate fills it.
	 */
	private String prod = "";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String shopid = getIntent().getStringExtra("shopID");
		String shopUrl = "http://m.mall.example/shopindex/"+shopid;
		
        webview_action = (WebView) findViewById(R.id.webview_action);
        findpassclose = (ImageView) findViewById(R.id.findpassclose);
        findpass_pro = (ProgressBar) findViewById(R.id.web_url_pro);
        title_name_set = (TextView) findViewById(R.id.title_name_set);
        title_name_set.setText("e券说明");
        // WebChromeClient reports progress as 0 to 100, so a max of 100 maps each report straight
        // onto the bar.
        findpass_pro.setMax(100);
        
        webview_action.getSettings().setDefaultTextEncodingName("utf-8");
		webview_action.getSettings().setBlockNetworkImage(false);
        WebSettings webSettings = webview_action.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        webview_action.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // getDir creates the folder if it is absent and keeps it private to the app; the WebView
        // keeps its database files there.
        String dbpath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbpath);
        webSettings.setAppCacheEnabled(true);
        String appcache = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appcache);
        webSettings.setAppCacheEnabled(true);
        
        prod = "<style>   img{ width:100%; height: auto ; padding:5px;} </style>  " +
				"<div class='eb_right'>" +
				"<div class='eb_right_c'>" +
				"<div class='eb_right_cc eb_mt30' ><ul><li class='eb_mt30'>" +
				"<img src='http://www.mall.example/images/eb_sm.jpg' class='eb_ml330'/></li>" +
				"<li><p>e券是由示例商城的合作商家（简称宝商家）送给顾客的电子礼品券（电子积分）；e券可在示例商城换领相应各种礼品、或等值人民币（一个e券抵一元）用于购物。</p>" +
				"<p>宝商家赠送e券</p>" +
				"<p>宝商家是指和示例商城合作的实体商家，顾客到其商家消费，宝商家根据顾客的消费金额，赠送一定数额的e券给顾客（如买一送一），赠送e券给顾客如以下方式：</p>" +
				"<p>1、发放e券卡并充值e券到其电子账户；</p>" +
				"<p>2、通过顾客所报的手机号码自动在示例商城建立电子账户，充入e券；</p>" +
				"<p>3、顾客报来已有的账户（示例码或手机号码），直接充入。</p>" +
				"</li>" +
				"<li class='eb_mt30 eb_mb10'><img src='http://www.mall.example/images/ebk.jpg' class='eb_ml250' />" +
				"<h1 class='eb_mt10 eb_ml420 eb_mb30'>e券卡</h1></li>" +
				"</ul></div><div class='eb_right_cc eb_mt30'><ul>" +
				"<li class='eb_mt30'><img src='http://www.mall.example/images/eb_zmy.jpg' class='eb_ml330'/>" +
				"</li><li class='eb_mt80 eb_mb50'><p>　　e券是电子礼品券（积分），以电子形式存放在持卡人的账户，当持卡人" +
				"使用时，系统自动按先有先用原则自动抵扣最早获得的e券，充值日期早的，优先使用。" +
				" e券可转送，e券转送时，也按照充值的时间顺序，先转出充值日期早的。e券在示例商城通用。</p>" +
				"<p>　　购物时，若选用全额e券，点击所选商品，系统自动扣除您账户e券，届时商品就送到您的门前。" +
				"个别商品不包邮，需承担邮费（邮费可到付）。部分商品是人民币+e券，这些商品可大比例使用e券+" +
				"人民币方式特惠购物，即一个e券当一元人民币抵用。当您没有或e券不足，也可用人民币等值使用。</p> " +
				"<p>　　e券有效期</p><p>　　每笔e券从充值之日起，有效使用期为18个月。</p></li></ul></div></div></div><div class='clear'></div> ";
		
		
         // With a null base URL, only absolute addresses can be fetched, such as the image sources
         // written into the HTML.
         webview_action.loadDataWithBaseURL(null, prod, "text/html", "utf-8", null);
         webview_action.setWebViewClient(new MyWebViewClient());
        
        findpassclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

        webview_action.setWebChromeClient(new WebChromeClient(){
        	
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		findpass_pro.setProgress(newProgress);
        		// Once loading reaches 100 the bar is hidden, and nothing here shows it again, so
        		// later page loads in this screen run without a visible bar.
        		if(newProgress == 100){
        			findpass_pro.setVisibility(View.GONE);
        		}
        		super.onProgressChanged(view, newProgress);
        	}
        });
        
	}

	/**
	 * Decides what happens when a link inside the WebView is followed.
	 */
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	// tel: links open the dialer; everything else stays inside this WebView
        	if (url.indexOf("tel:") < 0) {
               view.loadUrl(url);
            } else {
               startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }
            // Returning true tells the WebView that the URL has been handled here, so the WebView
            // does not also load it on its own.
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
		  // The back key first steps back through WebView history when there is an entry to return
		  // to; otherwise the default handling closes the activity.
		  if (webview_action.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {  
				  webview_action.goBack();   
				  // After stepping back, the fixed HTML is loaded again, so the screen returns to
				  // the e-coupon explanation whatever page the history step reached.
				  webview_action.loadDataWithBaseURL(null, prod, "text/html", "utf-8", null);
				  return true;  
	          }else {  
	        	  return super.onKeyDown(keyCode, event);
	          }
	}

}
