/*
 * Collects an order name, amount, customer phone and referrer code, checks them, then posts them
 * with the merchant code from saved login info to one of two endpoints chosen by the bank picker's
 * tag. Each request callback parses the JSON reply on a new thread and sends a coded Message to
 * the Handler paired with that endpoint. That Handler runs on the main thread, dismisses the
 * matching progress dialog, and either opens PayErWeiActivity with the returned URL or shows a
 * toast. The submit button stays disabled for the whole round trip.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderErWeiMaActivity extends Activity{
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	
	@ViewInject(R.id.me_order_shop_ddid)
	private TextView me_order_shop_ddid;
	
	@ViewInject(R.id.me_order_erwei_id_roomnum)
	private ClearEditText roomNum;  //订单名称
	@ViewInject(R.id.me_order_erwei_money)
	private ClearEditText money; //金额
	@ViewInject(R.id.me_order_erwei_phone)
	private ClearEditText phone; //手机号
	@ViewInject(R.id.me_order_erwei_ddid)
	private ClearEditText duoduoId; //介绍人多赢码
	
	@ViewInject(R.id.submityy) //立即支付
	private Button submityy;
	
	//银行选择
	@ViewInject(R.id.banks)
	private CustomBanks banks;
	
	/**
	 * Seeded with "SKWX" in onCreate and overwritten from banks.getTag() on each submit; only
	 * "SKWX" and "9999" start a request.
	 */
	private String payWay = "";//支付方式
	
	/**
	 * pd1 goes with the "SKWX" request and handler1, pd2 with the "9999" request and handler; each
	 * Handler dismisses only its own.
	 */
	private ProgressDialog pd1,pd2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_order_erwei);
		ViewUtils.inject(this);
		
		person_title_text.setText("大堂收单");
		//银行选择初始化
		banks.setCheck();
		payWay = "SKWX"; //银行方式
		
		//加载多赢码
		String ddid = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("DUODUO_ID", "0");
		duoduoId.setText(ddid);
		me_order_shop_ddid.setText("商家多赢码:" + ddid);
		
		//提交
		submityy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot send a second request while one is
				// pending; every early return below re-enables it.
				submityy.setEnabled(false);
				//订单名称
				String room_text = roomNum.getText().toString();
				// Compared to "" without trimming, so input made only of spaces passes this check.
				if (room_text == null || "".equals(room_text)) {
					Toast.makeText(getApplicationContext(), "请输入一个名称", Toast.LENGTH_SHORT).show();
					submityy.setEnabled(true);
					return;
				}
				//金额
				String money_text = money.getText().toString();
				if (money_text == null || "".equals(money_text)) {
					Toast.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT).show();
					submityy.setEnabled(true);
					return;
				}
				// Unparseable text maps to -1 so it hits the same non-positive check: "abc" gives
				// -1 and "0" gives 0, both rejected, while "12.5" passes. The typed string, not
				// the float, is what gets sent.
				float money_tt;
				try {
					money_tt =  Float.valueOf(money_text);
				} catch (NumberFormatException e) {
					money_tt = -1;
				}
				if (money_tt <= 0) {
					Toast.makeText(getApplicationContext(), "金额输入错误", Toast.LENGTH_SHORT).show();
					submityy.setEnabled(true);
					return;
				}
				//联系方式
				String phone_text = phone.getText().toString();
				// Eleven digits starting with 1 whose second digit is 3 to 9: "13812345678"
				// matches, "12812345678" and "1381234567" do not.
				String splitMb = "^1[3-9][0-9]\\d{8}$";
				if (phone_text == null || "".equals(phone_text)) {
					Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
					submityy.setEnabled(true);
					return;
				}
				if (!phone_text.matches(splitMb)) {
					ToastUtil.toastshow1(getApplicationContext(), "手机号码格式不正确");
					submityy.setEnabled(true);
					return;
				}
				//介绍人多赢码
				String duoduoId_text = duoduoId.getText().toString();
				if (duoduoId_text == null || "".equals(duoduoId_text)) {
					ToastUtil.toastshow1(getApplicationContext(), "请输入介绍人多赢码");
					submityy.setEnabled(true);
					return;
				}
				//支付方式
				payWay = banks.getTag();
				//商家多赢码
				String shopId = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("DUODUO_ID", "0");
				
				// Each branch shows a non-cancelable dialog that stays up until the paired Handler
				// gets a result.
				if("SKWX".equals(payWay)){
					pd1 = Utils.getPd(OrderErWeiMaActivity.this, "努力加载中...", 3);
					pd1.setCancelable(false);
					pd1.show();
					getErWeiPicWX(room_text, money_text, phone_text, duoduoId_text, shopId);
				}
				
				//银联闪扫
				if("9999".equals(payWay)){
					pd2 = Utils.getPd(OrderErWeiMaActivity.this, "努力加载中...", 3);
					pd2.setCancelable(false);
					pd2.show();
					getErWeiPic(room_text, money_text, phone_text, duoduoId_text, shopId);
				}
				
			}
		});
		
		//backout
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderErWeiMaActivity.this.finish();
			}
		});
	}
	
	/**
	 * 【银联】生成二维码
	 */
	private void getErWeiPic(String roomNum, String money, String phone, String duoduoId, String shopId) {
		// Caching is off, and both the request body and the response text use GBK.
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("roomNo", roomNum);
		params.addBodyParameter("amount", money);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("fatherId", duoduoId);
		params.addBodyParameter("duoduoId", shopId);
		htp.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shop.example/shopmobile/new/shopPendingPay_mobile.jsp?action=genbarcode",
				params, new RequestCallBack<String>() {
					
					// One Message is taken when the callback is built and is filled and sent by
					// whichever outcome arrives.
					Message msg = handler.obtainMessage();

					@Override
					public void onFailure(HttpException error, String content) {
						msg.what = 400;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String json = responseInfo.result;
						// The reply is parsed off the callback thread; only the Message crosses
						// back, through handler, so views are touched on the main thread.
						new Thread(){
							public void run() {
								try {
									JSONObject jsonObj = new JSONObject(json);
									String state = jsonObj.getString("STATE");
									// Only STATE "0002" counts as success, and then IMG is passed
									// on as the picture URL; any other state maps to 300, and a
									// missing key throws JSONException and ends as 500.
									if("0002".equals(state)){
										String picUrl = jsonObj.getString("IMG");
										msg.what = 200;
										msg.obj = picUrl;
									}else{
										msg.what = 300;
									}
								} catch (JSONException e) {
									msg.what = 500;
								}finally{
									// The finally block sends the Message on every path through
									// the parse, so the dialog is dismissed and the button
									// re-enabled.
									handler.sendMessage(msg);
								}
							};
						}.start();
					}
		});
	}
	
	/**
	 * 【微信】生成二维码
	 */
	private void getErWeiPicWX(String roomNum, String money, String phone, String duoduoId, String shopId) {
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("roomNo", roomNum);
		params.addBodyParameter("amount", money);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("fatherId", duoduoId);
		params.addBodyParameter("duoduoId", shopId);
		htp.send(
				HttpRequest.HttpMethod.POST,
				"http://m.shop.example/payer/weixinpayShopPending.htm",
				params, new RequestCallBack<String>() {
					
					Message msg = handler1.obtainMessage();

					@Override
					public void onFailure(HttpException error, String content) {
						msg.what = 400;
						handler1.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String json = responseInfo.result;
						new Thread(){
							public void run() {
								try {
									JSONObject jsonObj = new JSONObject(json);
									// This endpoint answers in a different shape: "result" equal
									// to "00" means success, and the URL is read from "reason".
									String state = jsonObj.getString("result");
									if("00".equals(state)){
										String picUrl = jsonObj.getString("reason");
										msg.what = 200;
										msg.obj = picUrl;
									}else{
										msg.what = 300;
									}
								} catch (JSONException e) {
									msg.what = 500;
								}finally{
									handler1.sendMessage(msg);
								}
							};
						}.start();
					}
		});
	}
	
	
	//生成二维码的处理逻辑
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int code = msg.what;
			// Dismisses pd2 only, the dialog of the "9999" request that reports here.
			if(pd2 != null){
				pd2.dismiss();
			}
			switch (code) {
			case 200:
				String urlPic = (String) msg.obj;
				Intent i = new Intent(OrderErWeiMaActivity.this, PayErWeiActivity.class);
				i.putExtra("payUrl", urlPic);
				// dir tells PayErWeiActivity which request produced the URL: this Handler sends
				// "upay", and handler1 sends "wx".
				i.putExtra("dir", "upay");
				startActivity(i);
				// The form finishes once the payment screen is started, so going back from that
				// screen skips this one.
				OrderErWeiMaActivity.this.finish();
				submityy.setEnabled(true);
				break;
			case 300:
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
				break;
			case 500:
				Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
				break;
			default:
				submityy.setEnabled(true);
				break;
			}
		};
	};
	
	
	//生成二维码的处理逻辑
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			int code = msg.what;
			if(pd1 != null){
				pd1.dismiss();
			}
			switch (code) {
			case 200:
				String urlPic = (String) msg.obj;
				Intent i = new Intent(OrderErWeiMaActivity.this, PayErWeiActivity.class);
				i.putExtra("payUrl", urlPic);
				i.putExtra("dir", "wx");
				startActivity(i);
				OrderErWeiMaActivity.this.finish();
				submityy.setEnabled(true);
				break;
			case 300:
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
				break;
			case 500:
				Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
				break;
			default:
				submityy.setEnabled(true);
				break;
			}
		};
	};
	
}
