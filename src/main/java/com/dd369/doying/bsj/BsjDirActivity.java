/*
 * Shows a merchant's profile page for the BSJShopinfo passed in the intent, inflating part layouts
 * into fixed container frames and filling them from three GBK-decoded xUtils GET requests:
 * introduction text, merchant details with images, and group status. These requests run at
 * creation, on the retry tap and on pull-to-refresh, and the details response also attaches the
 * QR-code share handlers and the download button. A download passes network, storage, Wi-Fi and
 * storage-permission checks, then OkGo streams the APK into the app's external files directory
 * behind a progress dialog and installs it. Favourite state lives in isfav, with iswork guarding
 * against overlapping requests, and actions that need login go through LoginActivity with request
 * codes 76 and 77, resumed in onActivityResult.
 */
package com.dd369.doying.bsj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.BsjWinWinBankActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.bsj.liren.ShopListActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BsjDirInfo;
import com.dd369.doying.domain.BsjDirListInfo;
import com.dd369.doying.domain.FavoriteInfo;
import com.dd369.doying.domain.RechargeBean;
import com.dd369.doying.map.BsjMapActivity;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.utils.ApkUtils;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 商家简介主页
 *
 */
public class BsjDirActivity extends Activity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Pull-to-refresh frame; only getSecondData's callbacks and the offline branch of
	 * onRefreshBegin call refreshComplete on it.
	 */
	@ViewInject(R.id.rotate_header_grid_view_frame_search)
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Created by initLayOut; each init*View recreates it if it is still null, so the part views
	 * never inflate with a null inflater.
	 */
	private LayoutInflater layoutInfater;

	@ViewInject(R.id.search_first_container)
	private FrameLayout search_first_container;
	@ViewInject(R.id.search_second_container)
	private FrameLayout search_second_container;
	@ViewInject(R.id.search_third_container)
	private FrameLayout search_third_container;
	@ViewInject(R.id.search_forth_container)
	private FrameLayout search_forth_container;
	@ViewInject(R.id.search_fifth_container)
	private FrameLayout search_fifth_container;
	/**
	 * Error page made visible when onCreate finds no connection; it is hidden again only when a
	 * retry or the first load finds one.
	 */
	@ViewInject( R.id.cord_err_page)
	private FrameLayout cord_err_page;

	/**
	 * Part layouts inflated once and kept here; ViewUtils.inject(this, view) binds the annotated
	 * fields that live inside each part, so those fields resolve only after the matching init*View
	 * call.
	 */
	private View firstView;
	private View secondView;
	private	View thridView;
	private	View groupView;
	private BitmapUtils bitUtil;
	@ViewInject( R.id.shangjia_personphone)
	private TextView shangjia_personphone;//电话
	@ViewInject( R.id.shangjia_personintroduce)
	private TextView shangjia_personintroduce;//商主介绍
	@ViewInject( R.id.shangjia_address)
	private TextView shangjia_address;//地址
	@ViewInject( R.id.shop_personname)
	private TextView shop_personname;
	@ViewInject( R.id.logo_search)
	private ImageView logo_search;//logo
	@ViewInject( R.id.QRCode)
	private ImageView QRCode;//二维码1
	@ViewInject( R.id.QRCode2)
	private ImageView QRCode2;//二维码
	@ViewInject( R.id.bsj_appdown)
	private Button bsj_appdown;// 本地下载
	@ViewInject( R.id.shangjia_personphone_lin)
	private LinearLayout shangjia_personphone_lin;
	@ViewInject( R.id.shangjia_group)
	private LinearLayout shangjia_group;
	@ViewInject( R.id.goundname)
	private TextView goundname;
	@ViewInject(R.id.iv_chongzhi)
	private ImageView iv_chongzhi;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	/**
	 * Required intent extra "bean"; onCreate dereferences it without a null check.
	 */
	private BSJShopinfo info;
	
	/**
	 * First entry of the merchant-details root list, null until getSecondData succeeds; the
	 * download listener reads it and is attached only after that success.
	 */
	private BsjDirInfo  sjPersonInfo = null;
	/**
	 * Download URL chosen by downlisteren and read again by downAfterGranted once the storage
	 * permission is granted.
	 */
	private  String path = "";
	/**
	 * Progress dialog built on the first download's onBefore and reused by later downloads.
	 */
	private AlertDialog dialog;
	SharedPreferences sp = null;
	
	/**
	 * Each handler holds one in-flight request so that a reload can cancel the previous one while
	 * it is still running.
	 */
	private HttpHandler<String> httpHandler3 = null;
	private HttpHandler<String> httpHandler1 = null;
	public static final String DOWNLOAD_FOLDER_NAME = "dd369";
	/**
	 * Merchant id as text; because it is built with +"", a null DUODUO_ID becomes the four-letter
	 * string "null", not null.
	 */
	private String mddid = "";
	private String rn = "";
	private String shopname = "";
	private String urlPath = "";
	/**
	 * True while a favourite request is in flight; excuseFav sets it and the success and error
	 * callbacks both clear it.
	 */
	private  boolean iswork = false;
	@ViewInject(R.id.iv_goodsdetail_farvor)
	private  ImageView iv_goodsdetail_farvor;
	@ViewInject(R.id.pb_load)
	private ProgressBar pb_load;
	private String pid;
	/**
	 * Favourite state: -1 unknown, 0 not a favourite, 1 a favourite; it decides which action
	 * excuseFav sends.
	 */
	private int isfav = -1;
	/**
	 * Share service shared by both QR-code handlers, which reconfigure its content on every tap
	 * before opening the share panel.
	 */
	final UMSocialService  mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private HttpHandler<String> httpHandler2 = null;
	private String introduce;
	private String duoduo_id="";
	private String groupname="";
	@ViewInject(R.id.map)
	private LinearLayout map;
	/**
	 * Records which message getIsGound posted: 0 for a group, 1 for no group name, 2 for a named
	 * group.
	 */
	private int messint=-1;
	/**
	 * Created on the activity's main thread, so messages posted from callbacks are handled there;
	 * only what 0 has a case, which swaps the group part into the third container and opens
	 * ShopListActivity with the fixed id "268268" on tap, while 1, 2 and 3 reach default.
	 */
	private Handler handle = new Handler(){//新起一个Handler对象，重写它的handleMessage方法
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String duoduoid = bundle.getString("duoduoid");
			String groupname = bundle.getString("groupname");
			switch (msg.what) {
			case 0:
				if(null != search_third_container){
					search_third_container.removeAllViews();
				}
				search_third_container.addView(groupView);
				shangjia_group.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent(BsjDirActivity.this, ShopListActivity.class);
						intent.putExtra("duoduoId", "268268");
						startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		ViewUtils.inject(this);
		// Everything below reads from info, so a missing extra fails here.
		info = (BSJShopinfo)getIntent().getSerializableExtra("bean");
		mddid = info.DUODUO_ID+"";
		rn = info.IND_ID+"";
		shopname = info.SHOP_NAME+"";
		// Share link used by the first QR-code handler; it is built once from mddid at creation.
		urlPath = "http://www.shop-portal.example/mobileapi/download_mobile.jsp?duoduoId="+mddid;
		pid = info.SHOP_ID;
		// The inflater must exist before the init*View calls, and ViewUtils.inject above must run
		// first so mPtrFrame is bound before initCoreView uses it.
		initLayOut();
		bitUtil = new BitmapUtils(getApplicationContext());
		initCoreView();
		initFirstView();
		initSecondView();
		initThridView();
		initGroopView();
		// Clearing before adding keeps each container holding only its own part view.
		if(null != search_first_container){
			search_first_container.removeAllViews();
		}
		if(null != search_second_container){
			search_second_container.removeAllViews();
		}
		search_first_container.addView(firstView);
		search_second_container.addView(secondView);
		// All three loads start only with a connection; otherwise the error page and a retry area
		// are shown instead.
		boolean ischeckConnection = Utils.ischeckConnection(getApplicationContext());
		if(ischeckConnection){
			cord_err_page.setVisibility(View.GONE);
			getFirstData();
			getSecondData();
			getIsGound();
			}else{
				cord_err_page.setVisibility(View. VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				// The retry re-checks the connection on each tap and does nothing while it is
				// still down.
				mycode_load.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean ischeckConnection = Utils.ischeckConnection(getApplicationContext());
						if(ischeckConnection){
							cord_err_page.setVisibility(View. GONE);
							getFirstData();
							getSecondData();
							getIsGound();
						}
					}
				});
			}
		map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != info){
					Intent intent = new Intent(BsjDirActivity.this, BsjMapActivity.class);
					intent.putExtra("bean",info);
					startActivity(intent);
				}
			}
		});
		shangjia_personphone_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the displayed number, which stays empty until getSecondData fills it, so an
				// early tap does nothing.
				String phone = shangjia_personphone.getText().toString();
				if(null != phone && !"".equals(phone)){
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		shangjia_personintroduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// introduce stays null until getFirstData succeeds, so the detail page opens only
				// after that.
				if(null != introduce && !"".equals(introduce)){
					Intent intent = new Intent(BsjDirActivity.this,ShopnItroduceActivity.class);
					intent.putExtra("introduce",introduce);
					startActivity(intent);
				}
			}
		});
		// Login data is read from the "loginInfo" preferences; did defaults to "0" when absent.
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE); 
		String did =	sp.getString("DUODUO_ID", "0");
		String username = sp.getString("CUSTOMER_ID","");
		String state = sp.getString("STATE", "");
		// Asks the server to build the merchant APK only for a stored customer id, state "0002"
		// and a real DUODUO_ID.
		if(!"".equals(username) &&  "0002".equals(state)&& !"0".equals(did)){
			sendApk(mddid, did);
		}
		iv_goodsdetail_farvor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled for the click and re-enabled in both branches; if the
				// user is not logged in, onActivityResult with code 76 resumes the favourite
				// action after login.
				iv_goodsdetail_farvor.setEnabled(false);
				boolean isload = Utils.isLoading(getApplicationContext());
				if(!isload){
					Intent i = new Intent(BsjDirActivity.this, LoginActivity.class);
					startActivityForResult(i,76);
					iv_goodsdetail_farvor.setEnabled(true);
				}else{
					excuseFav();
					iv_goodsdetail_farvor.setEnabled(true);
				}
			}
		});
		// Loads the initial favourite state only when logged in; iswork is reset so the later
		// toggle is not blocked.
		boolean isload = Utils.isLoading(getApplicationContext());
		if(isload){
			iswork = false;
			String typeshop = "0";
			favorite("http://www.shop-portal.example/mobileapi/new/favorite_mobile.jsp?action=isMyFavorite&customerId="+Utils.getCustomer(getApplicationContext())+"&id="+pid+"&type="+typeshop);
		}
		iv_chongzhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login gate as the favourite button, using request code 77 so
				// onActivityResult reopens the recharge screen.
				iv_chongzhi.setEnabled(false);
				boolean isload = Utils.isLoading(getApplicationContext());
				if(!isload){
					Intent i = new Intent(BsjDirActivity.this, LoginActivity.class);
					startActivityForResult(i,77);
					iv_chongzhi.setEnabled(true);
				}else{
					setIntentAct();
					iv_chongzhi.setEnabled(true);
				}
			}
		});
	}
	/**
	 * Carries only the merchant's id and name to the recharge screen.
	 */
	private void setIntentAct() {
		RechargeBean bean = new RechargeBean();
		bean.SHOP_DUODUO_ID = info.DUODUO_ID;
		bean.SHOP_NAME = info.SHOP_NAME;
		Intent intent =  new Intent(BsjDirActivity.this, BsjWinWinBankActivity.class);
		intent.putExtra("bean", bean);
		startActivity(intent);
	}
	private void initLayOut() {
		layoutInfater = LayoutInflater.from(this);
	}
	/**
	 * Resistance 1.7 and a header ratio of 1.2 set how far the user must drag; with
	 * pull-to-refresh off, a refresh starts on release, and keeping the header holds it open until
	 * refreshComplete.
	 */
	private void initCoreView() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// A refresh is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				boolean ischeckConnection = Utils.ischeckConnection(getApplicationContext());
				if(ischeckConnection){
					// All three loads rerun, but only getSecondData ends the refresh animation, so
					// the header closes when the details request finishes.
					getFirstData();
					getSecondData();
					getIsGound();
				}else{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
	}
	private void initFirstView() {
		if (null == layoutInfater) {
			initLayOut();
		}
		// Inflated with no parent, then injected; the null check makes repeated calls reuse the
		// same view.
		if (null == firstView) {
			firstView = layoutInfater.inflate(R.layout.search_first_part, null);
			ViewUtils.inject(this, firstView);
		}
	}

	private void initSecondView() {
		if (null == layoutInfater) {
			initLayOut();
		}
		if (null == secondView) {
			secondView = layoutInfater.inflate(R.layout.search_second_part,
					null);
			ViewUtils.inject(this, secondView);
		}
	}

	private void initThridView() {
		if (null == layoutInfater) {
			initLayOut();
		}
		if (null == thridView) {
			thridView = layoutInfater.inflate(R.layout.search_thrid_part,
					null);
			ViewUtils.inject(this, thridView);
			
		}
	}

	private void initGroopView() {
		if (null == layoutInfater) {
			initLayOut();
		}
		if (null == groupView) {
			groupView = layoutInfater.inflate(R.layout.search_group_part,
					null);
			ViewUtils.inject(this, groupView);
		}
	}
	/**
	 * 获取简介信息
	 */
	private void getFirstData(){
		// Cancels only a request still pending or loading, since the other three states are final.
		if (null != httpHandler3
				&& httpHandler3.getState() != State.FAILURE
				&& httpHandler3.getState() != State.SUCCESS
				&& httpHandler3.getState() != State.CANCELLED) {
			httpHandler3.cancel();
		}
		HttpUtils http = new HttpUtils();
		// The server replies in GBK; without this the Chinese text would decode wrongly.
		http.configResponseTextCharset("GBK");
		httpHandler3 = http.send(HttpRequest.HttpMethod.GET,"http://www.shop-portal.example/mobileapi/new/dyb_mobile.jsp?action=mydyb&single=introduce"+"&duoduoId="+mddid,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Failures and JSON errors are dropped silently; the text changes only when STATE
				// is "0002".
				String str = arg0.result;
				try {
					JSONObject json = new JSONObject(str);
					String state = json.getString("STATE");
					if("0002".equals(state)){
						String introduce = json.getString("INTRODUCE");
						BsjDirActivity.this.introduce = introduce;
						shangjia_personintroduce.setText(introduce);
						
					}
				} catch (JSONException e) {
				}
			}
		});
	}
	
	 /**
	  * 获取商家信息
	 */

	private void getSecondData() {

		// Same cancel-if-running rule as getFirstData, for the details request.
		if (null != httpHandler1
				&& httpHandler1.getState() != State.FAILURE
				&& httpHandler1.getState() != State.SUCCESS
				&& httpHandler1.getState() != State.CANCELLED) {
			httpHandler1.cancel();
		}
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		httpHandler1 = http.send(HttpRequest.HttpMethod.GET,"http://www.shop-portal.example/mobileapi/new/dyb_mobile.jsp?action=mydyb&single=my"+"&duoduoId="+mddid,new RequestCallBack<String>() {

			@Override
			public void  onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				// A failed request still ends the pull-to-refresh so the header does not stay
				// open.
				mPtrFrame.refreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String str = arg0.result;
				try {
					Gson gson = new Gson();
					BsjDirListInfo list = gson.fromJson(str, BsjDirListInfo.class);
					String state = list.STATE;
					if("0002".equals(state)){
						ArrayList<BsjDirInfo> root = list.root;
						// An empty root list throws here; the catch below shows a toast and
						// finally still ends the refresh.
						sjPersonInfo = root.get(0);
						String titles = sjPersonInfo.TITLE;
						String mobile = sjPersonInfo.MOBILE_DL;
						String address = sjPersonInfo.ADDRESS_DL;
						// Note the mapping: logo_search shows FILEPATH, QRCode shows ERWEIMA_PATH
						// and QRCode2 shows MDYB_ERWEIMA_PATH.
						String shangjia_logo = sjPersonInfo.ERWEIMA_PATH+"";
						String ERWEIMA_PATH = sjPersonInfo.MDYB_ERWEIMA_PATH+"";
						String picPath = sjPersonInfo.FILEPATH +"";
						
						shop_personname.setText(titles);
						shangjia_personphone.setText(mobile);
						shangjia_address.setText(address);
						// Site-relative paths get the host prefixed, so "/img/a.png" becomes an
						// absolute URL; because each value was built with +"", a null field is the
						// text "null", passes the null check and is left unchanged.
						if(null != picPath && picPath.startsWith("/")){
							picPath = "http://www.shop-portal.example"+picPath;
						}
						if(null != shangjia_logo && shangjia_logo.startsWith("/")){
							shangjia_logo = "http://www.shop-portal.example"+shangjia_logo;
						}
						if(null != ERWEIMA_PATH && ERWEIMA_PATH.startsWith("/")){
							ERWEIMA_PATH = "http://www.shop-portal.example"+ERWEIMA_PATH;
						}
						if(null == bitUtil){
							bitUtil = new BitmapUtils(getApplicationContext());
						}
						bitUtil.display(logo_search,picPath);
						bitUtil.display(QRCode,shangjia_logo);
						bitUtil.display(QRCode2,ERWEIMA_PATH);		
						
						if(null != search_forth_container){
							search_forth_container.removeAllViews();
						}
						// The third part goes into the fourth container, and only after the
						// details have loaded.
						search_forth_container.addView(thridView);
						
						// The share and download handlers are attached only here, so they can rely
						// on sjPersonInfo being set.
						setOnclicEW1();
						setOnclickEW2();
						// Push statistics are reported on every successful details load, including
						// each refresh.
						PushAgent.getInstance(BsjDirActivity.this).onAppStart();
						// 本地下载
						bsj_appdown.setOnClickListener(downlisteren);
				}
				} catch (Exception e) {
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
				}finally{
					mPtrFrame.refreshComplete();
				}
			}
		});
	}
	
	/**
	 * 是否是联盟商家
	 */
	private void getIsGound() {
		// Same cancel-if-running rule, for the group-status request.
		if (null != httpHandler2
				&& httpHandler2.getState() != State.FAILURE
				&& httpHandler2.getState() != State.SUCCESS
				&& httpHandler2.getState() != State.CANCELLED) {
			httpHandler2.cancel();
		}
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		// The query uses the fixed id 268268, not mddid.
		httpHandler2 = http.send(HttpRequest.HttpMethod.GET,"http://www.shop-portal.example/mobileapi/new/dyb_mobile.jsp?action=mydyb&single=isGroup"+"&duoduoId="+268268,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String str = arg0.result;
				try {
					JSONObject json = new JSONObject(str);
					// optString returns an empty string for missing keys, so trim never sees null.
					String state = json.optString("STATE").trim();
					String message = json.optString("MESSAGE").trim();
					String isgr = json.optString("ISGROUP").trim();
					
					duoduo_id = json.optString("FATHER_DUODUO_ID").trim();
					groupname = json.optString("GROUPNAME").trim();
					// STATE "0002" with ISGROUP "1" posts message 0; otherwise an empty GROUPNAME
					// posts 1, and a named group posts 2 with the father id and name in its
					// Bundle.
					if("0002".equals(state)){
						if("1".equals(isgr)){
							messint = 0;
							Message message1 = handle.obtainMessage(0); 
							handle.sendMessage(message1);
						}else{
							if("".equals(groupname)){
								messint = 1;
								Message message1 = handle.obtainMessage(1);
								handle.sendMessage(message1);
							}else{
								messint = 2;
								Message message1 = handle.obtainMessage(2);
								Bundle data = new Bundle();
								data.putString("duoduoid",duoduo_id);
								data.putString("groupname",groupname);
								message1.setData(data);
								handle.sendMessage(message1);
							}
						}
					}
					
				} catch (Exception e) {
					// Any parse error posts message 3, which the handler ignores.
					Message message1 = handle.obtainMessage(3); 
					handle.sendMessage(message1);
				}
			}
		});
	}
	
	
	/**
	 * 请求生成商家apk
	 */
	private void sendApk(String mddid, String ddid){
		// Fire-and-forget request for the server to generate this merchant's APK on behalf of the
		// user id ddid; a failure is ignored.
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, "http://www.shop-portal.example//mobileapi/new/genapk_mobile.jsp?shop_duoduoId="+mddid+"&duoduoId="+ddid,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				isSend = false;
			}
		});
	}
	/**
	 * Starts true and is cleared by a successful sendApk response.
	 */
	private boolean isSend = true;
	
	OnClickListener downlisteren = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The checks run in order and stop at the first failure with a toast: merchant id,
			// connection, mounted external storage, then a non-blank ERWEIMA_PATH.
			if(mddid == null || "".equals(mddid) ||"0".equals(mddid)){
				ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
				return;
			}
			boolean result = Utils.ischeckConnection(getApplicationContext());
			
			if(!result){
				ToastUtil.toastshow1(getApplicationContext(), "网络连接异常");
				return;
			}
			boolean checkSDCardIsAvailable = checkSDCardIsAvailable();
			if(!checkSDCardIsAvailable){
				ToastUtil.toastshow1(getApplicationContext(), "外部存储空间不可用，请检查后再试");
				return;
			}
			// sjPersonInfo is set before this listener is attached in getSecondData, so only its
			// field can be null here.
			String ERWEIMA_PATH = sjPersonInfo.ERWEIMA_PATH == null ? null : sjPersonInfo.ERWEIMA_PATH.trim();
			if(ERWEIMA_PATH == null || "".equals(ERWEIMA_PATH)){
				ToastUtil.toastshow1(getApplicationContext(), "该app暂时不存在");
				return;
			}
			// Merchant "268268" gets the plain file name; any other id is prefixed, e.g. "1234"
			// requests "1234DYB.apk", which is also the saved file name.
			path = "http://www.shop-portal.example/download/?info=DYB.apk";
			if(!"268268".equals(mddid)){
				path = "http://www.shop-portal.example/download/?info="+mddid+"DYB.apk";
			}
			String DOWNLOAD_FILE_NAME = mddid+"DYB.apk";

			int checkedNetWorkType = Utils.checkedNetWorkType(getApplicationContext());
			// 1 表示WIFI网络
			if(1 ==checkedNetWorkType){
				excuseFun(path, DOWNLOAD_FILE_NAME);
			}else{
				AlertDialog.Builder builder = new Builder(BsjDirActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("提示");
				builder.setMessage("建议WIFI下下载,数据包比较大");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = "";
						if(null != sjPersonInfo && null != sjPersonInfo.TITLE){
							content = sjPersonInfo.TITLE.trim();
						}
						excuseFun(path, DOWNLOAD_FILE_NAME);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				}

			return;
		}
	};
	/**
	 * Chooses the rationale text in onPermissionsDenied: excuseFun sets 1 for storage, and 2
	 * selects the location text.
	 */
	private int excusePers=0;
	
	//二维码1的点击事件
	private void setOnclicEW1() {
		QRCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE); 
				String duoduoId =	sp.getString("DUODUO_ID", "0");
				String urlPath2 = "http://www.shop-portal.example/mobileapi/new/download_mobile.jsp?duoduoId="+duoduoId+"&shop_duoduoId="+mddid;
				String content="【"+shopname+"】消费送e点，e点免费换商品，快快行动吧|"+urlPath2;
				if(null != duoduoId && !"0".equals(duoduoId)){
					content = content+"|注册邀请码(介绍人多赢码)："+duoduoId;
					sendApk(mddid,duoduoId);
				}else{
					AlertDialog.Builder builder = new Builder(BsjDirActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("提示");
					builder.setMessage("还没有登陆,登陆分享有奖励");
					builder.setPositiveButton("知道了~", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
				// 设置分享内容
				ShareUtils.WXFX(mController,BsjDirActivity.this, content, urlPath);
				// 支持微信朋友圈
				ShareUtils.WXFXQ(mController,BsjDirActivity.this, content, urlPath);
				// 支持QQ分享
				ShareUtils.QQFX(mController,BsjDirActivity.this, content, urlPath);
				// 支持QQ空间
				ShareUtils.QQQFX(mController,BsjDirActivity.this, content, urlPath);
				// 支持腾讯微博、新浪微博
				ShareUtils.TXWB(mController,content);
				ShareUtils.XLWB(mController,content);
				// 添加短信
				ShareUtils.SMSFX(mController,content);
				// 添加email
				ShareUtils.EMAILFX(mController,content);
				// 设置不支持的平台
				mController.getConfig().removePlatform(
						SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		        mController.openShare(BsjDirActivity.this,false);
			}
		});
	}
	
	//设置二维码2的点击事件
	private void setOnclickEW2() {
		QRCode2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE); 
				String duoduoId =	sp.getString("DUODUO_ID", "0");
				String urlPath2 = "http://m.shop-portal.example/dybindex/" + mddid;
				String content="【"+shopname+"】消费送e点，e点免费换商品，快快行动吧|"+urlPath2;
				if(null != duoduoId && !"0".equals(duoduoId)){
					content = content+"/.tjm"+duoduoId+"|注册邀请码(介绍人多赢码)："+duoduoId;
					urlPath2 = urlPath2+"/.tjm"+duoduoId;
				}else{
					AlertDialog.Builder builder = new Builder(BsjDirActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("提示");
					builder.setMessage("还没有登陆,登陆分享有奖励");
					builder.setPositiveButton("知道了~", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
				// 设置分享内容
				ShareUtils.WXFX(mController,BsjDirActivity.this, content, urlPath2);
				// 支持微信朋友圈
				ShareUtils.WXFXQ(mController,BsjDirActivity.this, content, urlPath2);
				// 支持QQ分享
				ShareUtils.QQFX(mController,BsjDirActivity.this, content, urlPath2);
				// 支持QQ空间
				ShareUtils.QQQFX(mController,BsjDirActivity.this, content, urlPath2);
				// 支持腾讯微博、新浪微博
				ShareUtils.TXWB(mController,content);
				ShareUtils.XLWB(mController,content);
				// 添加短信
				ShareUtils.SMSFX(mController,content);
				// 添加email
				ShareUtils.EMAILFX(mController,content);
				// 设置不支持的平台
				mController.getConfig().removePlatform(
						SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		        mController.openShare(BsjDirActivity.this,false);
			}
		});
	}
	
	/**
	 * umeng分析start
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK can time each visit to the page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 检查SD卡是否可用
	 * @return
	 */
	public boolean checkSDCardIsAvailable() {
		// Downloads need external storage in the mounted, writable state.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	/**
	 * 对特殊符号用gb2312编码
	 * @param string
	 * @return
	 */
	public String encodeGB(String string) {
		// Keeps the first "/"-segment as is, GB2312-encodes each later segment and rejoins them
		// with "/", then turns the "+" URLEncoder uses for spaces into "%20"; "a/b c" gives
		// "a/b%20c". Trailing empty segments are dropped by split, and a failed encoding keeps the
		// raw segment.
		String[] split = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
	}

	private static final int RC_SETTINGS_SCREEN = 125;
	private static final int WRITE_PHONE_STATE = 220;
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}
	@Override
	public void onPermissionsDenied(final int requestCode, List<String> perms) {
         // Acts only when a permission was denied permanently, showing a dialog that points the
         // user to settings; the message depends on excusePers.
         if(EasyPermissions.somePermissionPermanentlyDenied(this,perms)){
			final String name = getString(R.string.app_name_file);
	    	final String wherec = getString(R.string.app_rationale_phone_satate);
	    	final String setstr = getString(R.string.app_rationale_phone_satate_dir);
	    	String wherec1 = getString(R.string.app_rationale_phone_satate_location);
	       if(excusePers == 1){
	    	   DialogUtils.show(BsjDirActivity.this,name+" "+wherec+","+setstr);
	      }else if(excusePers == 2){
	         DialogUtils.show(BsjDirActivity.this,name+" "+wherec1+","+setstr);
	      }
		 }
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to EasyPermissions, which calls the callbacks above and runs
		// downAfterGranted when code 220 is fully granted.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	@AfterPermissionGranted(WRITE_PHONE_STATE)
	private void downAfterGranted(){
		// Rebuilds the same file name downlisteren used and reuses the path field it set before
		// requesting permission.
		excuseFun(path, mddid+"DYB.apk");
	}
	public void excuseFun(String path,String DOWNLOAD_FILE_NAME){
		excusePers = 1;
    	// Both storage permissions must be held; otherwise the system request is shown and
    	// downAfterGranted continues the download after a grant.
    	String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(this, perms)) {
    	   downFile(path,DOWNLOAD_FILE_NAME);
        } else {
           ActivityCompat.requestPermissions(this,perms,WRITE_PHONE_STATE);
        }
	}

	/**
	 * Views of the progress dialog, looked up once when the dialog is built and updated by
	 * downloadProgress.
	 */
	private View view1;
	private ProgressBar pb;
	private TextView tv_pg;
	private TextView tv_size;

	// 下载app到外部存储的download目录
	private void downFile(final String url, final String files_name) {

		// Saves into the app's own external "download" directory under the name given by the
		// caller.
		String path = getApplication().getExternalFilesDir("download")
				.getAbsolutePath();
		// Identity encoding asks for an uncompressed body, so the reported total size matches the
		// bytes written and progress can be shown.
		GetRequest getRequest = OkGo.get(url).headers("Accept-Encoding","identity");

		getRequest
				.execute(new FileCallback(path, files_name) { // 注意这里千万不要使用OkGo请求的成功回调，而是FileCallback

					@Override
					public void onBefore(BaseRequest request) {
						// The dialog and its views are built only once; later downloads reuse them
						// and only reset the maximum.
						if (dialog == null) {
							Builder builder = new AlertDialog.Builder(
									BsjDirActivity.this);
							view1 = LayoutInflater.from(BsjDirActivity.this)
									.inflate(R.layout.dialog_filedown_pro, null);
							pb = (ProgressBar) view1
									.findViewById(R.id.filedown_progress_show);
							tv_pg = (TextView) view1
									.findViewById(R.id.tv_filedown_progress);
							tv_size = (TextView) view1
									.findViewById(R.id.tv_filedown_size);
							builder.setView(view1);
							dialog = builder.create();

						}
						if (null != pb) {
							pb.setMax(100);
						}
                        dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}

					@Override
					public void onSuccess(File file, Call call, Response response) {
						// file 即为文件数据，文件保存在指定目录
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The saved APK is handed straight to the installer once the dialog
						// closes.
						ApkUtils.installApk(file);
					}

					@Override
					public void onError(Call call, Response response,
										Exception e) {
						super.onError(call, response, e);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ToastUtil.toastMsg(getApplicationContext(), "下载失败");
					}

					@Override
					public void downloadProgress(long currentSize, long tatalSize ,
												 float progress, long networkSpeed) {
						String cursize = Formatter.formatFileSize(
								getApplicationContext(), currentSize);
						String totalLength = Formatter.formatFileSize(
								getApplicationContext(), tatalSize);
						if (null != tv_size) {
							tv_size.setText(cursize + "/" + totalLength);
						}
						if (null != tv_pg) {
							
							// progress is a fraction from 0 to 1, shown with two decimals:
							// 0.123456 gives round(1234.56) = 1235, then 12.35%.
							tv_pg.setText( Math.round(progress * 10000) *1.0f / 100 + "%");
						}
						if (null != pb) {
							pb.setMax(100);
							// The bar takes whole percent, so 0.123456 sets 12.
							pb.setProgress((int) (progress * 100));
						}

					}
				});
	}
	
	private void excuseFav(){
		// Ignores taps while a request is in flight; isfav 1 removes the favourite, 0 adds it, and
		// -1 only queries the state again without toggling.
		if(!iswork)
		{
			iswork = true;
			pb_load.setVisibility(View.VISIBLE);
			String typeshop = "0";
		
			if(isfav ==1){
				favoriteop("http://www.shop-portal.example/mobileapi/new/favorite_mobile.jsp?action=delMyFavorite&id="+pid+"&customerId="+Utils.getCustomer(getApplicationContext())+"&type="+typeshop);
			}else if(isfav==0){
				favoriteop("http://www.shop-portal.example/mobileapi/new/favorite_mobile.jsp?action=addMyFavorite&id="+pid+"&customerId="+Utils.getCustomer(getApplicationContext())+"&type="+typeshop);
			}else{
				favorite("http://www.shop-portal.example/mobileapi/new/favorite_mobile.jsp?action=isMyFavorite&customerId="+Utils.getCustomer(getApplicationContext())+"&id="+pid+"&type="+typeshop);
			}
		}
	}
	
	/**
	 * 取消或添加收藏
	 * @param httpUrl
	 */
	private void favoriteop(String httpUrl){
		// Flips isfav and the icon only when STATE is "0002"; any other reply leaves both
		// unchanged, and both callbacks clear iswork and hide the spinner.
		OkGo.get(httpUrl).execute(new JsonCommCallback<FavoriteInfo>() {
			@Override
			public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
				String state = favoriteInfo.STATE;
				if("0002".equals(state)){
					if(isfav ==1){
						isfav = 0;
						iv_goodsdetail_farvor.setSelected(false);
						ToastUtil.toastMsg(getApplicationContext(), "已取消收藏");
					}else if(isfav ==0){
						isfav = 1; 
						iv_goodsdetail_farvor.setSelected(true);
						ToastUtil.toastMsg(getApplicationContext(), "已收藏");
					}
				}
				iswork = false;
				pb_load.setVisibility(View.GONE);
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				iswork = false;
				pb_load.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * 是否收藏
	 * @param httpUrl
	 */
	private void favorite(String httpUrl){
		// Only IS_FAV decides: "1" marks the favourite, and any other value, including a missing
		// one, sets isfav to 0, ending the unknown -1 state.
		OkGo.get(httpUrl).execute(new JsonCommCallback<FavoriteInfo>() {
			@Override
			public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
				String state = favoriteInfo.STATE;
				String is_fav = favoriteInfo.IS_FAV;
				if ("1".equals(is_fav)) {
					iv_goodsdetail_farvor.setSelected(true);
					isfav = 1;
				} else {
					iv_goodsdetail_farvor.setSelected(false);
					isfav = 0;
				}
				pb_load.setVisibility(View.GONE);
				iswork = false;
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				pb_load.setVisibility(View.GONE);
				iswork = false;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the login screen resumes the pending action: code 76 the
		// favourite toggle, 77 the recharge screen.
		if (requestCode == 76) {
			if (resultCode == 2) {
				excuseFav();
			}
		} else if (requestCode == 77) {
			if (resultCode == 2) {
				setIntentAct();
			}

		}
	}
}
