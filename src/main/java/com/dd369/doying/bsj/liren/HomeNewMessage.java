/*
 * Shows one news article in a WebView. onCreate builds a GET URL from the "message" intent extra,
 * shows the progress dialog `pd` and calls getDate, which queues a Volley JSON request through
 * RequestManager. When a response has STATE "0002", the first element of its "root" array is
 * copied into `roots`. Its TITLE goes to the title bar, and its CONTENT, prefixed with a style
 * block, is loaded as HTML. Both callbacks dismiss `pd` on every path. onDestroy cancels the
 * request, and getDatemassage can instead turn the `strsplit` pieces into image and text child
 * views.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.domain.HomeNewMessageRoot;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.storm.volley.data.RequestManager;

import org.json.JSONObject;

public class HomeNewMessage extends Activity {
	private ImageView person_title_return;
	private TextView person_title_text;
	private ProgressDialog pd;
	private ProgressDialog dialog;
	private WebView prodir_linear;
	/**
	 * Starts as an empty array, so getDatemassage's loop runs zero times unless something assigns
	 * real pieces first.
	 */
	private String[] strsplit={};
	private ImageView pro_sharde;
	/**
	 * Replaced with a fresh object on each successful response; it stays null until then.
	 */
	private HomeNewMessageRoot roots=null;
	/**
	 * Kept as a field only so onDestroy can cancel the request that getDate created.
	 */
	private JsonObjectRequest request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homenewmessage);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		// The share icon in the shared title layout is hidden on this screen.
		pro_sharde.setVisibility(View.GONE);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		prodir_linear = (WebView) findViewById(R.id.prodir_linear);
		RequestManager.CHAR_CODE="GBK";
		RequestManager.init(getApplicationContext());
		// Matches the "utf-8" passed to loadDataWithBaseURL in getDate.
		prodir_linear.getSettings().setDefaultTextEncodingName("utf-8");
		prodir_linear.getSettings().setBlockNetworkImage(false);
		// JavaScript is enabled so scripts inside the article HTML can run.
		prodir_linear.getSettings().setJavaScriptEnabled(true);
		String massage_pro = getIntent().getStringExtra("message");
		// The extra is appended as it is; for example "123" gives "...&contId=123", and a missing
		// extra becomes the text "null".
		String url="http://www.newsportal.example/portalmobile/new/news_mobile.jsp?action=view&duoduoId=264425&contId="+massage_pro;
		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.show();
		getDate(url);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session matches the
		// screen's visible time.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		// Cancelling stops Volley from delivering a late response, so the callbacks can't touch
		// `pd` or views after the activity is destroyed.
		if (request != null) {
			request.cancel();
		}
		super.onDestroy();
	}


	private void getDate(String url) {
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
				
					// getString throws if STATE is absent, and the catch below then shows the
					// failure toast.
					String state = jsonObject.getString("STATE").trim();
					if ("0002".equals(state)) {
						// Only the first element is used; an empty array throws and goes to the
						// catch.
						JSONObject root=jsonObject.getJSONArray("root").getJSONObject(0);
						roots=new HomeNewMessageRoot();
						// Each getString throws on a missing key, so one absent field aborts the
						// update before the title or page is set.
						roots.SUMMARY = root.getString("SUMMARY").trim();
						roots.AUTHOR = root.getString("AUTHOR").trim();
						roots.DUODUO_ID = root.getString("DUODUO_ID").trim();
						roots.MENU_ID = root.getString("MENU_ID").trim();
						roots.INFOKEY = root.getString("INFOKEY").trim();
						roots.TITLE = root.getString("TITLE").trim();
						roots.PIC_URL2 = root.getString("PIC_URL2").trim();
						roots.ID = root.getString("ID").trim();
						roots.MODEL_TYPE = root.getString("MODEL_TYPE").trim();
						roots.CREATE_TIME= root.getString("CREATE_TIME").trim();
						roots.PIC_URL = root.getString("PIC_URL").trim();
						roots.UPDATE_TIME = root.getString("UPDATE_TIME").trim();
						roots.CONTENT = root.getString("CONTENT").trim();
						
						person_title_text.setText(roots.TITLE);
					   String content = roots.CONTENT.replace("/images", " http:\\www.newsportal.example/images");  
					   // The style sizes images inside the .gsjj_da_li2 class to full width and
					   // hides list bullets.
					   String header="<style> .gsjj_da_li2 img{ width:100%; height: auto ; padding:5px;} li{list-style:none;} </style>  ";
					   String conentx=header+content;
					   // A null base URL and history URL are passed; the HTML is rendered from the
					   // string alone.
					   prodir_linear.loadDataWithBaseURL( null, conentx, "text/html", "utf-8" ,null);
					}
					// Any other STATE value only dismisses the dialog, which leaves the WebView
					// blank with no toast.
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(HomeNewMessage.this, "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
					
				}
			}
			
		};
		Response.ErrorListener errorListener= new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
			    Toast.makeText(HomeNewMessage.this, "连接服务失败", Toast.LENGTH_SHORT).show();
				
			}
		};
		
		request=new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		// Sets a 60-second timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(request, this);
		
	}

	private void getDatemassage() {
		// Without a connection, nothing is built and only the network toast at the end is shown.
		if (Utils.ischeckConnection(getBaseContext())) {
		if (strsplit!=null) {
		// The length is captured as a final local so the posted Runnable can use it.
		final int plen = strsplit.length;
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("温馨提示");
		dialog.setCancelable(false);// 设置点击空白区域以外，不能让该dialog消失
		dialog.setMessage("正在加载,请稍等...");
		dialog.show();
		Toast.makeText(getBaseContext(), "正在加载", Toast.LENGTH_SHORT).show();
		// Clears child views from an earlier run so pieces are not added twice.
		prodir_linear.removeAllViews();
		// A 0 ms delay runs the loop on a later pass of the main thread, after the dialog has been
		// shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < plen; i++) {
					String str_image = strsplit[i].trim();
					// Non-breaking-space entities are stripped before the piece is tested as an
					// image path.
					if (str_image.contains("&nbsp;")) {
						str_image = str_image.replace("&nbsp;", "");
					}
					// A piece counts as an image when it starts with "http" or "/images" and ends
					// in .jpg, .png or .gif; for example "/images/a.png" matches and loads from
					// the site host at the next branch.
					if ((str_image.startsWith("http")&&(str_image.endsWith(".jpg")||str_image.endsWith(".png")||str_image.endsWith(".gif")))||str_image.startsWith("/images")&&(str_image.endsWith(".jpg")||str_image.endsWith(".png")||str_image.endsWith(".gif"))) {
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						View view = View.inflate(getBaseContext(),
								R.layout.item_imageview, null);
						view.setLayoutParams(layoutParams);
						ImageView iv = (ImageView) view
								.findViewById(R.id.prodir_image);
						if (str_image != null && !"".equals(str_image)) {
							
							if (str_image.startsWith("/images")) {
								Picasso.with(HomeNewMessage.this).load("http://www.newsportal.example"+str_image).into(iv);
							}else {
								Picasso.with(HomeNewMessage.this).load(str_image).into(iv);
							}
							prodir_linear.addView(view);
						}

					} else if ((str_image.contains("http")&&str_image.contains("/images"))) {

						if (str_image.contains("http")||str_image.contains("/images")) {
							ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							View view = View.inflate(getBaseContext(),
									R.layout.item_imageview, null);
							view.setLayoutParams(layoutParams);
							ImageView iv = (ImageView) view
									.findViewById(R.id.prodir_image);
							if (str_image != null && !"".equals(str_image)) {
								
								if (str_image.contains("/images")) {
									Picasso.with(HomeNewMessage.this).load("http://www.newsportal.example"+str_image.contains("/images")).into(iv);
								}else {
									Picasso.with(HomeNewMessage.this).load(str_image).into(iv);
								}
								prodir_linear.addView(view);
							}
						}

					} else {
						// Any piece that fits neither image test is shown as 16sp text with 5px
						// padding.
						TextView textView = new TextView(HomeNewMessage.this);
						textView.setText(str_image);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						textView.setTextSize(16);
						textView.setPadding(5, 5, 5, 5);
						textView.setGravity(Gravity.LEFT);
						
						prodir_linear.addView(textView);
					}
				}
			
		        // Dismissed only after every piece has been added.
		        dialog.dismiss();
				
			  }
		}, 0);
			
			}
		}else {
			Toast.makeText(this, "网络异常,请检查", Toast.LENGTH_SHORT).show();
		}
	}
	
	
}
