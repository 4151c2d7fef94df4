/*
 * Shows one shop's detail page for the BSJShopinfo passed as the "bean" extra, and lets the user
 * call the shop, open its map, share it or download the shop's APK. onCreate wires the views and
 * then getData starts three independent GET requests: introduction, contact details with logo and
 * QR images, and group membership, whose result reaches the UI as a Handler message code. The
 * detail request fills sjPersonInfo, which the download button later reads to decide whether an
 * app exists. A download goes through excuseFun, which checks storage permissions, then downFile,
 * which shows a progress dialog and installs the file; when permission must be asked first,
 * downUrl and downName carry the request over to downAfterGranted.
 */
package com.dd369.doying.bsj;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.liren.JiudianProActivity;
import com.dd369.doying.bsj.liren.ShopListActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BsjDirInfo;
import com.dd369.doying.domain.BsjDirListInfo;
import com.dd369.doying.domain.BsjErjiInfo;
import com.dd369.doying.domain.BsjPro;
import com.dd369.doying.map.BsjMapActivity;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.utils.ApkUtils;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 店铺详情页
 */
@SuppressLint("NewApi")
public class BsjInfoActivity extends Activity implements
		EasyPermissions.PermissionCallbacks {

	public static final String DOWNLOAD_FOLDER_NAME = "mall";
	private LinearLayout map;// 地图
	/**
	 * Stays null until the detail request succeeds; the download button treats null as "no app
	 * available".
	 */
	private BsjDirInfo sjPersonInfo = null;// 商家信息
	private TextView title, shangjia_personphone, shangjia_address,
			shangjia_personintroduce;
	private ImageView QRCode, QRCode2, logo_search;
	private BitmapUtils bit;
	/**
	 * Shop ID from the intent; it goes into every request URL and the APK name, and an empty or
	 * "0" value blocks the download.
	 */
	private String ddid = "";

	private Button bsj_appdown;
	/**
	 * Share link for QRCode; its click handler declares a local urlPath, so it reaches this field
	 * as BsjInfoActivity.this.urlPath.
	 */
	private String urlPath = "";
	private ProgressBar pb;
	private TextView tv_pg;
	private TextView tv_size;
	private AlertDialog dialog;
	private View view1;
	/**
	 * Held in a field because the confirm dialog's button reads it later, after the listener has
	 * returned.
	 */
	private String path = "";
	// 友盟分享
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Used only by sendApk; once a send succeeds it is set to null, so later QRCode shares skip
	 * sendApk.
	 */
	HttpUtils htp = null;

	// 分享按钮
	private LinearLayout shangjia_qrcode;
	
	//判断商家是否为集团
	private LinearLayout shop_isgroup_js;
	private TextView shop_group_text;
	/**
	 * IND_ID from the intent, forwarded to both group screens.
	 */
	private String rn;
	/**
	 * One dialog shared by the introduction and detail requests; each callback dismisses it when
	 * its own reply arrives.
	 */
	private ProgressDialog pd;

	/**
	 * 下载apk功能
	 */
	View.OnClickListener downlisteren = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: valid ID, then network, then mounted external storage, then a
			// non-blank QR path.
			if (ddid != null && !"".equals(ddid) && !"0".equals(ddid)) {

				if (!Utils.ischeckConnection(getApplicationContext())) {
					ToastUtil.toastshow1(getApplicationContext(), "网络连接异常");
				} else if (checkSDCardIsAvailable() == false) {
					ToastUtil.toastshow1(getApplicationContext(),
							"外部存储空间不可用，请检查后再试");
				} else {
					// 二维码是否存在
					String erweima = (sjPersonInfo != null && sjPersonInfo.ERWEIMA_PATH != null)
							? sjPersonInfo.ERWEIMA_PATH.trim() : null;
					// A blank or missing QR path counts as "this app does not exist yet",
					// including the case where the detail request has not filled sjPersonInfo.
					if (erweima != null && !"".equals(erweima)) {

						// For ddid "123" the URL ends in info=123DYB.apk; only ID 268268 keeps the
						// bare DYB.apk name. The saved file name is always ddid + "DYB.apk".
						path = "http://www.mall.example/download/?info=DYB.apk";
						if (!"268268".equals(ddid)) {
							path = "http://www.mall.example/download/?info="
									+ ddid + "DYB.apk";
						}
						final String DOWNLOAD_FILE_NAME = ddid + "DYB.apk";

						int work = Utils
								.checkedNetWorkType(getApplicationContext());
						// Only network type 1 downloads at once; any other value first shows a
						// dialog suggesting WIFI and downloads only on confirm.
						if (1 == work) {
							
							excuseFun(path, DOWNLOAD_FILE_NAME);
							
						} else {

							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									BsjInfoActivity.this, 3);
							builder1.setTitle("提示");
							builder1.setMessage("建议WIFI下下载,数据包比较大");
							builder1.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String imgpath = "";
											if (sjPersonInfo != null && sjPersonInfo.TITLE != null) {
												imgpath = sjPersonInfo.TITLE
														.trim();
											}
											
											// Reads the path field as it is when the user
											// confirms.
											excuseFun(path, DOWNLOAD_FILE_NAME);
										}

									});
							// Cancel just closes the dialog; nothing is downloaded.
							builder1.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									});
							builder1.create().show();
						}
					} else {
						ToastUtil.toastshow1(getApplicationContext(), "该app暂时不存在");
					}
				}
			} else {
				ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
			}
		}
	};
	
	
	/**
	 * Created as a field so it binds to the main thread's looper; getIsGroup's callbacks post
	 * codes here so banner changes run on the UI thread. Codes: 0 shop is a group, 1 not in a
	 * group, 2 member of a named group, 3 reply could not be parsed, 4 request failed.
	 */
	private Handler handle=new Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)

		{
			// Only code 2 carries a payload, the parsed BsjErjiInfo under "info".
			Bundle data = msg.getData();
			switch(msg.what)
			{
			case 0:
				//集团旗下
				shop_isgroup_js.setVisibility(View.VISIBLE);
				shop_group_text.setText("集团旗下商家");
				shop_isgroup_js.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A group's own banner lists its shops by this shop's ID and rn.
						Intent intent=new Intent(BsjInfoActivity.this,ShopListActivity.class);
						intent.putExtra("duoduoId", ddid);
						intent.putExtra("rn",rn);
						startActivity(intent);
					}
				});
				break;
			case 1:
				//非集团旗下
				shop_isgroup_js.setVisibility(View.GONE);
				break;
			case 2:
				//属于某个集团下
				BsjErjiInfo binfo=(BsjErjiInfo) data.getSerializable("info");
				
				String name=binfo.GROUPNAME;
				final String city = binfo.CITY;
	    	   	final String address = binfo.ADDRESS;
	    	   	final String duoid = binfo.FATHER_DUODUO_ID;
	    	   	
				if(name!=null &&!"".equals(name))
				{
					name=name.replace("属下", "");
					
				}
				final String name2=name;
				final String name1=name+"集团旗下";
				shop_isgroup_js.setVisibility(View.VISIBLE);
				shop_group_text.setText(name1);
				
				shop_isgroup_js.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The parent group is opened as a shop record: its name, FATHER_DUODUO_ID,
						// CITY and ADDRESS, with this page's rn as IND_ID.
						Intent intent=new Intent(BsjInfoActivity.this,JiudianProActivity.class);
							BSJShopinfo info=new BSJShopinfo();
							info.SHOP_NAME=name2;
							info.DUODUO_ID=duoid;
							info.CITY=city;
							info.ADDRESS=address;
							info.IND_ID=rn;
							intent.putExtra("alltypes", info);
						startActivity(intent);
					}
				});
				break;
			// A parse failure and a request failure both hide the banner.
			case 3:
				shop_isgroup_js.setVisibility(View.GONE);
				break;
			case 4:
				shop_isgroup_js.setVisibility(View.GONE);
				break;
		}
		};
	};
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjinfo);

		shangjia_personphone_lin = (LinearLayout) findViewById(R.id.shangjia_personphone_lin);// 电话
		shangjia_qrcode = (LinearLayout) findViewById(R.id.shangjia_qrcode);
		shop_isgroup_js = (LinearLayout) findViewById(R.id.shop_isgroup_js);
		
		shop_group_text=(TextView) findViewById(R.id.shop_group_text);
		
		Intent intent = getIntent();
		// Requires the "bean" extra with a non-null SHOP_NAME; otherwise trim throws before any
		// view is wired.
		final BSJShopinfo bsjinfo=(BSJShopinfo)intent.getSerializableExtra("bean");
		ddid = bsjinfo.DUODUO_ID;
		rn = bsjinfo.IND_ID;
		final String shopname = bsjinfo.SHOP_NAME.trim();

		// Registers this page with the app-wide activity list kept by MyApplication.
		MyApplication.getInstance().addActivity(this);
		htp = new HttpUtils();
		// Server text replies are decoded as GBK.
		htp.configResponseTextCharset("GBK");
		logo_search = (ImageView) findViewById(R.id.logo_search);

		shangjia_personphone = (TextView) findViewById(R.id.shangjia_personphone);
		bsj_appdown = (Button) findViewById(R.id.bsj_appdown);

		shangjia_personphone_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the dialer with whatever number is currently shown, empty until the detail
				// request fills it; nothing is called automatically.
				String phone = shangjia_personphone.getText().toString().trim();
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phone));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
		});
		// 下载apk
		bsj_appdown.setOnClickListener(downlisteren);
		// 商家属性信息
		shangjia_address = (TextView) findViewById(R.id.shangjia_address);
		shangjia_personintroduce = (TextView) findViewById(R.id.shangjia_personintroduce);

		map = (LinearLayout) findViewById(R.id.shop_map);// 地图

		title = (TextView) findViewById(R.id.title);

		// 分享
		QRCode = (ImageView) findViewById(R.id.QRCode);
		QRCode2 = (ImageView) findViewById(R.id.QRCode2);

		bit = new BitmapUtils(getApplicationContext());
		urlPath = "http://www.mall.example/dd369mobile/download_mobile.jsp?duoduoId="
				+ ddid;

		// The logged-in user's ID comes from "loginInfo" preferences; the default "0" means not
		// logged in.
		QRCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences setting = getSharedPreferences("loginInfo",
						MODE_PRIVATE);
				String duoduoId = setting.getString("DUODUO_ID", "0");
				String urlPath = "http://www.mall.example/dd369mobile/new/download_mobile.jsp?duoduoId="
						+ duoduoId + "&shop_duoduoId=" + ddid;
				String content = "【"
						+ shopname
						+ "】消费送e点，e点免费换商品，快快行动吧|"
						+ urlPath;
				// When logged in, the invite code is added to the text and sendApk runs once until
				// it succeeds; when not, a notice is shown but sharing still goes ahead.
				if (duoduoId != null && !"0".equals(duoduoId)) {
					content = content + "|注册邀请码(介绍人多赢码)：" + duoduoId;

					if (htp != null) {
						sendApk(duoduoId, ddid);
					}
				} else {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							BsjInfoActivity.this, 3);
					builder1.setTitle("提示");
					builder1.setMessage("还没有登陆,登陆分享有奖励");
					builder1.setPositiveButton("知道了~",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder1.create().show();
				}
				// Each ShareUtils call sets up one platform; the card link is the field urlPath,
				// while the text carries the local link with the user's ID.
				ShareUtils.WXFX(mController, BsjInfoActivity.this, content,
						BsjInfoActivity.this.urlPath);
				ShareUtils.WXFXQ(mController, BsjInfoActivity.this, content,
						BsjInfoActivity.this.urlPath);
				ShareUtils.QQFX(mController, BsjInfoActivity.this, content,
						BsjInfoActivity.this.urlPath);
				ShareUtils.QQQFX(mController, BsjInfoActivity.this, content,
						BsjInfoActivity.this.urlPath);
				ShareUtils.TXWB(mController, content);
				ShareUtils.XLWB(mController, content);// 分享到新浪微博
				ShareUtils.SMSFX(mController, content);// 分享短信
				ShareUtils.EMAILFX(mController, content);// 分享邮箱
				// Renren and Douban are removed before the share panel opens.
				mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
						SHARE_MEDIA.DOUBAN);// 移除
				mController.openShare(BsjInfoActivity.this, false);

			}
		});

		QRCode2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences setting = getSharedPreferences("loginInfo",
						MODE_PRIVATE);
				String duoduoId = setting.getString("DUODUO_ID", "0");
				// Example: shop 55 shared by user 77 gives the link .../dybindex/55/.tjm77, and
				// the same suffix plus the invite code is added to the text.
				String urlPath = "http://m.mall.example/dybindex/" + ddid;
				String content =  "【"
						+ shopname
						+ "】消费送e点，e点免费换商品，快快行动吧|"
						+ urlPath;
				if (duoduoId != null && !"0".equals(duoduoId)) {
					content = content + "/.tjm" + duoduoId + "|注册邀请码(介绍人多赢码)："
							+ duoduoId;
					urlPath = urlPath + "/.tjm" + duoduoId;
				} else {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							BsjInfoActivity.this, 3);
					builder1.setTitle("提示");
					builder1.setMessage("还没有登陆,登陆分享有奖励");
					builder1.setPositiveButton("知道了~",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder1.create().show();
				}
				// Unlike QRCode, this handler passes the local, possibly suffixed, link to the
				// platforms.
				ShareUtils.WXFX(mController, BsjInfoActivity.this, content,
						urlPath);
				ShareUtils.WXFXQ(mController, BsjInfoActivity.this, content,
						urlPath);
				ShareUtils.QQFX(mController, BsjInfoActivity.this, content,
						urlPath);
				ShareUtils.QQQFX(mController, BsjInfoActivity.this, content,
						urlPath);
				ShareUtils.TXWB(mController, content);
				ShareUtils.XLWB(mController, content);// 分享到新浪微博
				ShareUtils.SMSFX(mController, content);// 分享短信
				ShareUtils.EMAILFX(mController, content);// 分享邮箱
				mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
						SHARE_MEDIA.DOUBAN);// 移除
				mController.openShare(BsjInfoActivity.this, false);
			}
		});

		//推送服务
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		// 地图
		map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BsjInfoActivity.this,
						BsjMapActivity.class);
				intent.putExtra("bean", bsjinfo);
				startActivity(intent);
			}
		});

		// Runs last, after every view the callbacks touch has been found.
		getData(ddid);
	}

	/**
	 * Tells the server which user shared which shop; the reply body is ignored. A failure leaves
	 * htp set, so the next share tries again.
	 */
	private void sendApk(String ddid, String shopId) {
		htp.send(
				HttpRequest.HttpMethod.GET,
				"http://www.mall.example//dd369mobile/new/genapk_mobile.jsp?shop_duoduoId="
						+ shopId + "&duoduoId=" + ddid,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						htp = null;
					}

				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with the onPause call below.
		MobclickAgent.onResume(BsjInfoActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(BsjInfoActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds a home entry in group 2, order 1.
		menu.addSubMenu(2, R.id.action_shouye, 1, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_shouye:
			Intent intent = new Intent(BsjInfoActivity.this,
					IndexMainActivity.class);
			// CLEAR_TOP returns to an existing home screen and drops the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The three requests run at once and their replies may arrive in any order.
	 */
	private void getData(String ddid) {
		
		// 请求连接服务商商家详情
		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.show();
		getDatePersonintroduce("http://www.mall.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=introduce&duoduoId="
				+ ddid);
		getDataPersonDetailed("http://www.mall.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId="
				+ ddid);
		
		//判断是否为集团旗下
		getIsGroup();
	}

	private void getDatePersonintroduce(String url) {
		// A fresh HttpUtils per request, so the shared htp field is not touched.
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						pd.dismiss();
						ToastUtil.toastshow1(getApplicationContext(),
								"连接服务失败");
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String data = arg0.result;
							Gson gson = new Gson();
							BsjPro info = gson.fromJson(data, BsjPro.class);
							String state = info.STATE;
							// "0002" is the success state checked by all three parsers in this
							// page.
							if ("0002".equals(state)) {
								final String introduce = info.INTRODUCE;
								// Tapping the introduction opens a separate page with the full
								// text.
								shangjia_personintroduce.setText(introduce);
								shangjia_personintroduce
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														getApplicationContext(),
														ShopnItroduceActivity.class);
												i.putExtra("introduce",
														introduce);
												startActivity(i);
											}
										});
							} else {
								String message = info.MESSAGE;
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							}
							pd.dismiss();
						} catch (Exception e) {
							pd.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据失败,请重试");
						}
					}
				});
	}

	/**
	 * 获取商家详细信息
	 */
	private void getDataPersonDetailed(String url) {
		// Fills phone, address, logo and both QR images from the first record of the reply; the
		// share row is shown only on success.
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
						shangjia_qrcode.setVisibility(View.GONE);
						ToastUtil.toastshow1(getApplicationContext(),
								"连接服务失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String data = arg0.result;
							Gson gson = new Gson();
							BsjDirListInfo listInfo = gson.fromJson(data,
									BsjDirListInfo.class);
							String state = listInfo.STATE;

							if ("0002".equals(state)) {// success
								shangjia_qrcode.setVisibility(View.VISIBLE);
								ArrayList<BsjDirInfo> list = listInfo.root;
								// An empty root list throws here, which the catch turns into a
								// hidden share row and a toast.
								sjPersonInfo = list.get(0);
								shangjia_personphone
										.setText(sjPersonInfo.MOBILE_DL);
								shangjia_address
										.setText(sjPersonInfo.ADDRESS_DL);
								// 图片logo
								String fileUrl = sjPersonInfo.FILEPATH
										+ "";
								if (fileUrl != null && fileUrl.startsWith("/")) {
									fileUrl = "http://www.mall.example"
											+ fileUrl;
								}
								bit.display(logo_search, fileUrl);
								String qrcodeUrl = sjPersonInfo.ERWEIMA_PATH + "";
								if (qrcodeUrl != null
										&& qrcodeUrl.startsWith("/")) {
									qrcodeUrl = "http://www.mall.example"
											+ qrcodeUrl;
								}
								// QRCode and QRCode2 each show their own image and each opens its
								// own share flow.
								bit.display(QRCode, qrcodeUrl);
								String qrcodeUrl2 = sjPersonInfo.MDYB_ERWEIMA_PATH + "";
								if (qrcodeUrl2 != null
										&& qrcodeUrl2.startsWith("/")) {
									qrcodeUrl2 = "http://www.mall.example"
											+ qrcodeUrl2;
								}
								bit.display(QRCode2, qrcodeUrl2);
								shangjia_personphone
										.setText(sjPersonInfo.MOBILE_DL);
								shangjia_address
										.setText(sjPersonInfo.ADDRESS_DL);
							} else {
								// 提示
								ToastUtil.toastshow1(getApplicationContext(),
										listInfo.MESSAGE.trim());
								// The share row hides on any non-success state.
								shangjia_qrcode.setVisibility(View.GONE);
							}
							pd.dismiss();
						} catch (Exception e) {
							pd.dismiss();
							shangjia_qrcode.setVisibility(View.GONE);
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据失败,请重试");
						}
					}
				});
	}

	/**
	 * 检测是否安装sd卡
	 * 
	 * @return
	 */
	public boolean checkSDCardIsAvailable() {
		// True only when external storage is mounted read-write.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public String encodeGB(String string) {
		//转换中文编码
		String split[] = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");//处理空格
		return split[0];
	}
	
	
	/**
	 * 判断企业是否为集团旗下商家
	 */
	public void getIsGroup()
	{
		
		HttpUtils http=new HttpUtils();
		http.configResponseTextCharset("GBK");
		// Any STATE other than "0002" sends no message, so the banner keeps its layout default.
		http.send(HttpRequest.HttpMethod.GET, "http://www.mall.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=isGroup&duoduoId="+ddid, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				//消息的处理
				android.os.Message message=handle.obtainMessage(4);
				handle.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String json=arg0.result;
					Gson gson=new Gson();
					BsjErjiInfo info=gson.fromJson(json, BsjErjiInfo.class);
					
					String state=info.STATE;
					String s=info.MESSAGE;
					String isgr=info.ISGROUP;
					String groupname=info.GROUPNAME;
					
					if("0002".equals(state))
					{
						// ISGROUP "1" wins; otherwise an empty GROUPNAME means no group, and any
						// other value, null included, goes to code 2 with the whole reply.
						if("1".equals(isgr))
						{
							//集团旗下以商家
							android.os.Message message=handle.obtainMessage(0);
							handle.sendMessage(message);
						}else
						{
							if("".equals(groupname))
							{
								//非集团旗下
								android.os.Message message=handle.obtainMessage(1);
								handle.sendMessage(message);
							}else
							{
								//属于某个企业集团
								android.os.Message message=handle.obtainMessage(2);
								Bundle data=new Bundle();
								data.putSerializable("info", info);
								message.setData(data);
								handle.sendMessage(message);
							}
						}
						
					}
				} catch (Exception e) {
					android.os.Message message=handle.obtainMessage(3);
					handle.sendMessage(message);
				}
			}
			});
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	
	

	/**
	 * Left empty; a granted download resumes through downAfterGranted instead.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Acts only on permanent denial, when the user must go to settings. excusePers picks the
		// text: 1 storage, 2 location; other values show nothing.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			String name=getString(R.string.app_name_file);
			String wherec=getString(R.string.app_rationale_phone_satate);
			String setstr=getString(R.string.app_rationale_phone_satate_dir);
			String wherec1=getString(R.string.app_rationale_phone_satate_location);
			if(excusePers==1)
			{
				DialogUtils.show(BsjInfoActivity.this,name+" "+wherec+","+setstr);
			}else if(excusePers==2)
			{
				DialogUtils.show(BsjInfoActivity.this,name+" "+wherec1+","+setstr);
			}
		}
	}

	private void downFile(String url,String name)
	{
		
		
		// Saves into the app's own external "download" directory.
		String path = getApplication().getExternalFilesDir("download").getAbsolutePath();
		 // Asks for an uncompressed body so the reported sizes are those of the file itself.
		 OkGo.get(url).headers("Accept-Encoding", "identity").execute(new FileCallback(path, name){
			@Override
			public void onBefore(BaseRequest request) {
				// Built on the first download only; later downloads reuse the dialog and the
				// progress views kept in fields.
				if(dialog==null){
					AlertDialog.Builder builder = new AlertDialog.Builder(BsjInfoActivity.this);
					view1 = LayoutInflater.from(BsjInfoActivity.this).inflate(R.layout.dialog_filedown_pro, null);
					pb=(ProgressBar)view1.findViewById(R.id.filedown_progress_show);
					tv_pg=(TextView)view1.findViewById(R.id.tv_filedown_progress);
					tv_size=(TextView)view1.findViewById(R.id.tv_filedown_size);
					builder.setView(view1);
					dialog = builder.create();
				}
		        if(pb!=null)
		        {
		        	pb.setMax(100);
		        }
				
				// Touching outside cannot close it; only success or error dismisses it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			@Override
			public void onSuccess(File file, Call call, Response response) {
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				// Hands the saved file to the installer once it has fully arrived.
				ApkUtils.installApk(file);
				
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				ToastUtil.toastMsg(getApplicationContext(), "下载失败");
			}
			@Override
			public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
				String cursize=Formatter.formatFileSize(getApplicationContext(), currentSize);
				String totalLength=Formatter.formatFileSize(getApplicationContext(), totalSize);
				if(tv_size!=null){
					tv_size.setText(cursize+"/"+totalLength);
				}
				if(tv_pg!=null){
					// Progress runs from 0 to 1. Example: 0.12345 gives round(1234.5) = 1235, then
					// 1235 / 100 = 12.35%.
					tv_pg.setText(Math.round(progress*10000)*1.0f/100+"%");
				}
				if(pb!=null){
					pb.setMax(100);
					// The same 0.12345 gives bar position 12 of 100.
					pb.setProgress((int) (progress*100));
				}
			}
		});
		
	}

	
	private LinearLayout shangjia_personphone_lin;
	private static final int RC_SETTINGS_SCREEN = 125;
	private static final int WRITE_PHONE_STATE = 220;
	/**
	 * 请求的权限类型，1为存储卡权限
	 */
	private int excusePers=0;
	/**
	 * Remembered so a download can resume once permission is granted.
	 */
	private String downUrl;
	private String downName;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied, and
		// runs downAfterGranted when every requested permission was granted.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	
	@AfterPermissionGranted(WRITE_PHONE_STATE)
	private void downAfterGranted() {
		// Does nothing unless excuseFun has stored a URL.
		if (downUrl != null) {
			downFile(downUrl, downName);
		}
	}
	
	/**
	 * Both storage permissions must be held to download at once; otherwise the system prompt
	 * appears and the download continues in downAfterGranted.
	 */
	public void excuseFun(String urlPath,String name) {
		excusePers=1;
		downUrl=urlPath;
		downName=name;
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(this, perms)) {
			downFile( urlPath,name);
			
		} else {
			 ActivityCompat.requestPermissions(this,perms,WRITE_PHONE_STATE);
		}
		
	}
	
	
}
