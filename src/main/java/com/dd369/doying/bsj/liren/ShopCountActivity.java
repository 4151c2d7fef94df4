/*
 * Shows a merchant's profile page for the id passed in the launching intent. onCreate wires the
 * views and posts getData, which shows one progress dialog and fires two Volley GET requests, one
 * for the introduction text and one for the profile details. The detail response fills
 * sjPersonInfo, which the map link and the download button read later; until it arrives, those
 * handlers show a toast or treat the app as absent. Both responses dismiss the shared dialog pd.
 * The QR image opens a share panel with a download link built from ddid, and onDestroy cancels any
 * request still tagged with this activity.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.ShopnItroduceActivity;
import com.dd369.doying.domain.SJPersonInfo;
import com.dd369.doying.map.BsjMap1Activity;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.utils.ApkUpdateUtils;
import com.dd369.doying.utils.Utils;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCountActivity extends Activity {
	private LinearLayout shangjia_personphone_lin;
	private TextView shangjia_personphone;
	private TextView shangjia_address;
	private TextView shangjia_personintroduce;
	private TextView title;
	private ImageView QRCode;
	/**
	 * Set only by a successful detail response and null until then, so every handler that reads it
	 * checks for null first.
	 */
	private SJPersonInfo sjPersonInfo = null;
	private ImageFetcher fetcher = null;
	private ImageView logo_search;
	private LinearLayout map;
	private LinearLayout shangjia_qrcode;
	private ProgressDialog pd;
	/**
	 * Merchant id from the "duoduoId" extra, used in both request URLs, the share link and the apk
	 * name; getStringExtra gives null when the extra is absent, which the download guard rejects
	 * like an empty id.
	 */
	private String ddid = "";
	/**
	 * Download-page link built from ddid in onCreate; the QR-code share text carries it.
	 */
	private String urlPath = "";
	private Button bsj_appdown;
	public static final String DOWNLOAD_FOLDER_NAME = "ddsc369";

	/**
	 * Created in onCreate; onDestroy tries to unregister it and swallows the
	 * IllegalArgumentException Android throws when a receiver is not registered.
	 */
	DownloadCompleteReceiver receiver;
	/**
	 * Share controller fetched by its descriptor string; the QR-code click configures platforms on
	 * it and then opens its panel.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.activity_bsjinfo);
		shangjia_personphone_lin = (LinearLayout) findViewById(R.id.shangjia_personphone_lin);
		shangjia_qrcode=(LinearLayout)findViewById(R.id.shangjia_qrcode);

		Intent intent = getIntent();
		ddid = intent.getStringExtra("duoduoId");
		final String shopname=intent.getStringExtra("shopname");

		receiver = new DownloadCompleteReceiver();

		MyApplication.getInstance().addActivity(this);

		logo_search = (ImageView) findViewById(R.id.logo_search);
		shangjia_personphone = (TextView) findViewById(R.id.shangjia_personphone);
		bsj_appdown = (Button) findViewById(R.id.bsj_appdown);
		// Dials whatever text the phone view holds, so before the detail response fills it the
		// view's initial text is used; ACTION_DIAL only opens the dialer with the number filled in
		// and does not place the call.
		shangjia_personphone_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = shangjia_personphone.getText().toString()
						.trim();
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});

		bsj_appdown.setOnClickListener(downlisteren);

		shangjia_address = (TextView) findViewById(R.id.shangjia_address);
		shangjia_personintroduce = (TextView) findViewById(R.id.shangjia_personintroduce);
		map = (LinearLayout) findViewById(R.id.shop_map);
		title = (TextView) findViewById(R.id.title);
		QRCode = (ImageView) findViewById(R.id.QRCode);
		// Images are fetched at a 230 by 230 target size and cached under the "bsjjieshao" cache
		// name.
		fetcher = new ImageFetcher(getApplicationContext(), 230, 230);
		ImageCache cache = new ImageCache(getApplicationContext(),
				"bsjjieshao");
		fetcher.setImageCache(cache);

		urlPath="http://www.shop.example/dd369mobile/download_mobile.jsp?duoduoId="+ddid;

		// The first four share helpers get the text and the link as separate arguments, while the
		// last four get qqcontent, where the link is appended to the text; RENREN and DOUBAN are
		// removed before the panel opens.
		QRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = shopname+"app下载:";
				String qqcontent = shopname+"app下载:"+urlPath;
				ShareUtils.WXFX(mController, ShopCountActivity.this, content, urlPath);
				ShareUtils.WXFXQ(mController, ShopCountActivity.this,content, urlPath);
				ShareUtils.QQFX(mController, ShopCountActivity.this, content,urlPath);
				ShareUtils.QQQFX(mController, ShopCountActivity.this, content,urlPath);
				ShareUtils.TXWB(mController, qqcontent);
				ShareUtils.XLWB(mController, qqcontent);
				ShareUtils.SMSFX(mController, qqcontent);
				ShareUtils.EMAILFX(mController, qqcontent);
				mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
				mController.openShare(ShopCountActivity.this, false);
			}
		});

		PushAgent mPushAgent=PushAgent.getInstance(this);
		mPushAgent.onAppStart();//统计应用启动状态

		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map screen needs the detail bean, passed as the "bean" extra, so the link
				// only works after the detail response succeeds.
				if (sjPersonInfo != null) {
					Intent intent = new Intent(ShopCountActivity.this,
							BsjMap1Activity.class);
					intent.putExtra("bean",sjPersonInfo);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// A zero delay still runs getData on a later turn of the main looper, after onCreate has
		// returned and the layout is in place.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(ddid);
			}
		}, 0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the home entry as a submenu in group 2 with order 1.
		menu.addSubMenu(2, R.id.action_shouye, 1, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_shouye:
			Intent intent = new Intent(this, IndexMainActivity.class);
			// With CLEAR_TOP, if IndexMainActivity is already in the task, every activity above
			// it, this one included, is finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getData(String ddid) {
		// One dialog serves both requests, so whichever response arrives first dismisses it, even
		// while the other request is still pending.
		pd=Utils.getPd(this, "正在加载中...", 3);
		pd.show();
		String url="http://www.shop.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=introduce&duoduoId="+ddid;
		// The two requests are queued back to back without waiting, and their callbacks can arrive
		// in either order.
		getDatePersonintroduce(url);
		String url1="http://www.shop.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId="+ddid;
		getDataPersonDetailed(url1);
	}

	/**
	 * 通过volley请求得到
	 */
	private void getDatePersonintroduce(String url) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// getString throws when STATE is missing; this listener catches any Exception,
					// so that case, like a missing MESSAGE, ends in the retry toast.
					String state = json.getString("STATE");
					// Only STATE "0002" fills the view; any other value shows the server's MESSAGE
					// text.
					if ("0002".equals(state)) {
						final String introduce = json.getString("INTRODUCE")
								.trim();
						shangjia_personintroduce.setText(introduce);
						shangjia_personintroduce
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent i = new Intent(
												getApplicationContext(),
												ShopnItroduceActivity.class);
										i.putExtra("introduce", introduce);
										startActivity(i);
									}
								});
					} else {
						String message = json.getString("MESSAGE");
						Toast.makeText(ShopCountActivity.this, message.trim(),
								Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(ShopCountActivity.this, "获取数据失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(ShopCountActivity.this, "连接服务失败",
						Toast.LENGTH_SHORT).show();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url,
				null, listener, errorListener);
		// 设置请求超时的时间为1分钟
		request.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagging the request with this activity lets onDestroy cancel it through
		// RequestManager.cancelAll.
		RequestManager.addRequest(request, this);
	}

	/**
	 * 通过volley请求得到
	 */
	private void getDataPersonDetailed(String url) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// STATE is trimmed here before the comparison, unlike in the introduction
					// listener.
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						// The QR area is shown only on success and hidden on a non-success state,
						// a parse failure or a network error.
						shangjia_qrcode.setVisibility(View.VISIBLE);
						JSONArray array = json.getJSONArray("root");
						// Only the first element of root is read; an empty array throws
						// JSONException, which hides the QR area and shows the retry toast.
						JSONObject jsonObject = array.getJSONObject(0);
						sjPersonInfo = new SJPersonInfo();
						// optString returns "" for a missing key instead of throwing, so absent
						// fields become empty strings and later trim calls on them do not fail.
						sjPersonInfo.DUODUO_ID=jsonObject.optString("DUODUO_ID");
						sjPersonInfo.CUS_NAME = jsonObject.optString("CUS_NAME");
						sjPersonInfo.ADDRESS_DL = jsonObject.optString("ADDRESS_DL");
						sjPersonInfo.TYPES = jsonObject.optString("TYPES");
						sjPersonInfo.MOBILE_DL = jsonObject.optString("MOBILE_DL");
						sjPersonInfo.EMAIL = jsonObject.optString("EMAIL");
						sjPersonInfo.PLAQUE_DL = jsonObject.optString("PLAQUE_DL");
						sjPersonInfo.ERWEIMA_PATH =jsonObject.optString("ERWEIMA_PATH");
						sjPersonInfo.PV =jsonObject.optString("PV");
						sjPersonInfo.IS_DYB = jsonObject.optString("IS_DYB");
						sjPersonInfo.TITLE = jsonObject.optString("TITLE");
						sjPersonInfo.VISITORS = jsonObject.optString("VISITORS");
						sjPersonInfo.IN_DATE = jsonObject.optString("IN_DATE");
						sjPersonInfo.FILEPATH = jsonObject.optString("FILEPATH");
						sjPersonInfo.NICKNAME = jsonObject.optString("NICKNAME");
						sjPersonInfo.CLICK = jsonObject.optString("CLICK");
						sjPersonInfo.STYLE = jsonObject.optString("STYLE");
						sjPersonInfo.CITY = jsonObject.optString("CITY");
						if (sjPersonInfo.FILEPATH != null
								&& !"".equals(sjPersonInfo.FILEPATH)) {
							fetcher.loadImage(sjPersonInfo.FILEPATH, logo_search);
						}
						shangjia_personphone.setText(sjPersonInfo.MOBILE_DL);
						shangjia_address.setText(sjPersonInfo.ADDRESS_DL);
						final String urlStr="http://www.shop.example"+sjPersonInfo.ERWEIMA_PATH;
						// A path that already contains the site host is loaded as is; any other
						// path, such as "/img/q.png", gets the host prepended through urlStr.
						if(sjPersonInfo.ERWEIMA_PATH.contains("http://www.shop.example")){
							fetcher.loadImage(sjPersonInfo.ERWEIMA_PATH, QRCode);
						}else{
							if (urlStr != null
									&& !"".equals(urlStr)) {
								fetcher.loadImage(urlStr, QRCode);
							}
						}
						if (sjPersonInfo.FILEPATH != null
								&& !"".equals(sjPersonInfo.FILEPATH)) {
							fetcher.loadImage(sjPersonInfo.FILEPATH, logo_search);
						}
						shangjia_personphone.setText(sjPersonInfo.MOBILE_DL);
						shangjia_address.setText(sjPersonInfo.ADDRESS_DL);
						// The title line is the merchant TITLE followed by the scan prompt.
						title.setText(sjPersonInfo.TITLE+"客户端,扫一扫 !");

					} else {
						shangjia_qrcode.setVisibility(View.GONE);
						String message = json.getString("MESSAGE");
						Toast.makeText(ShopCountActivity.this, message.trim(),
								Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
				} catch (JSONException e) {
					pd.dismiss();
					shangjia_qrcode.setVisibility(View.GONE);
					Toast.makeText(ShopCountActivity.this, "获取数据失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				shangjia_qrcode.setVisibility(View.GONE);
				Toast.makeText(ShopCountActivity.this, "连接服务失败",
						Toast.LENGTH_SHORT).show();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url,
				null, listener, errorListener);
		// 设置请求超时的时间为1分钟
		request.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(request, this);
	}

	View.OnClickListener downlisteren = new View.OnClickListener() {
		public void onClick(View arg0) {
			// The guards run in order: a null, empty or "0" id, then no network, then unmounted
			// storage, each ending with its own toast.
			if (ddid == null || "".equals(ddid) || "0".equals(ddid)) {
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.ischeckConnection(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!checkSDCardIsAvailable()) {
				Toast.makeText(getApplicationContext(), "外部存储空间不可用，请检查后再试",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!checkSDCardIsAvailable()) {
				Toast.makeText(getApplicationContext(), "外部存储空间不可用，请检查后再试",
						Toast.LENGTH_LONG).show();
				return;
			}
			// 数据尚未加载时视为没有可下载的app
			String erweima=sjPersonInfo != null ? sjPersonInfo.ERWEIMA_PATH.trim() : "";
			// optString gives "" for a missing ERWEIMA_PATH, so a response without a QR path also
			// ends here.
			if (erweima==null|| "".equals(erweima)) {
				Toast.makeText(getApplicationContext(), "该app暂时不存在",
						Toast.LENGTH_LONG).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ShopCountActivity.this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("提示");
			builder.setMessage("建议WIFI下下载,数据包比较大");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String bsjtitle="";
					if (sjPersonInfo!=null) {
						// The title is handed to the download helper and is empty when no detail
						// data has been loaded.
						bsjtitle=sjPersonInfo.TITLE.trim();
					}
					String url="http://www.shop.example/download/?info=DYB.apk";
					// Id "268268" keeps the generic apk name; any other id is prefixed to it, so
					// id 123 requests "123DYB.apk".
					if(!"268268".equals(ddid)){
						url="http://www.shop.example/download/?info="+ddid+"DYB.apk";
					}
					String fileNmme=ddid+"DYB.apk";
					try {
						// Exceptions from the download helper are only printed, and the user sees
						// no message.
						ApkUpdateUtils.download(ShopCountActivity.this, url, bsjtitle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
			builder.create().show();
		}
	};

	/* 检查SD卡是否存在 */
	public boolean checkSDCardIsAvailable() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED passes; a read-only mount, MEDIA_MOUNTED_READ_ONLY, counts as
		// unavailable.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	public String encodeGB(String string) {
		// 转换中文编码
		String split[] = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		// URLEncoder writes a literal plus in the encoded segments as %2B, so the plus signs it
		// produces there stand for spaces.
		split[0] = split[0].replaceAll("\\+", "%20");// 处理空格
		return split[0];
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public void onDestroy() {
		if (receiver!=null) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// 接收器未注册
			}
		}
		// Cancelling before super.onDestroy stops Volley from delivering callbacks that would
		// touch views and the dialog of a destroyed activity.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume call must be paired with the pause call in onPause to count the
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
