/*
 * Shows the details of one order: it reads the order ID from the launching intent and the customer
 * ID from saved login data, then sends a Volley GET for that order's details while a blocking
 * progress dialog is shown. The success listener maps the first record of the reply onto the text
 * views. Along the way it turns delivery, payment and status codes into Chinese labels and works
 * out the total and balance amounts. Both the success and error listeners close the dialog, and
 * any failure is reported with a toast.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.domain.OrderDirInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * 订单详情界面
 * 
 */
public class DYOrderRecodActivity extends Activity {

	/**
	 * Created and shown in onCreate, then dismissed by both the success and error listeners of
	 * getOrderDir, so it must exist before the request is queued.
	 */
	private ProgressDialog pd;// 进度条
	private TextView orderdir_time;// 下单时间
	private TextView orderdir_biaohao;// 订单编号
	private TextView orderdir_proname;// 商品名称
	private TextView orderdir_shopname;// 店铺名称
	private TextView orderdir_proprice;// 单价
	private TextView orderdir_pronum;// 购买数量
	private TextView orderdir_prosumprice;// 商品总价
	private TextView orderdir_propv;// PV抵用金额
	private TextView orderdir_projyprice;// 结余金额
	private TextView orderdir_orderstate;// 订单状态
	private TextView orderdir_recevicetime;// 赠币时间
	private TextView orderdir_acpname;// 收货人姓名
	private TextView orderdir_pcode;// 邮编
	private TextView orderdir_address;// 收货地址
	private TextView orderdir_phone;// 固话
	private TextView orderdir_mobile;// 手机
	private TextView orderdir_sendway;// 配送方式
	private TextView orderdir_sendmoney;// 配送费
	private TextView orderdir_propayway;// 支付方式
	private ImageView orderdir_back;// 返回
	private TextView orderdir_paytime;// 支付赠币时间
	private TextView orderdir_howl;// 赠币比例
	private TextView person_title_text;// 页头
	/**
	 * Hidden in onCreate because this page has no header menu.
	 */
	private ImageView pro_sharde;// 页头右点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides the new page in from the left as it opens.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.activity_orderdir);
		orderdir_back = (ImageView) findViewById(R.id.person_title_return);
		orderdir_time = (TextView) findViewById(R.id.orderdir_time);// 下单时间
		orderdir_biaohao = (TextView) findViewById(R.id.orderdir_biaohao);// 订单编号
		orderdir_proname = (TextView) findViewById(R.id.orderdir_proname); // 商品名称
		orderdir_shopname = (TextView) findViewById(R.id.orderdir_shopname);// 店铺名称
		orderdir_proprice = (TextView) findViewById(R.id.orderdir_proprice);// 单价
		orderdir_pronum = (TextView) findViewById(R.id.orderdir_pronum);// 购买数量
		orderdir_sendway = (TextView) findViewById(R.id.orderdir_sendway); // 配送方式
		orderdir_sendmoney = (TextView) findViewById(R.id.orderdir_sendmoney);// 配送费
		orderdir_prosumprice = (TextView) findViewById(R.id.orderdir_prosumprice);//商品总价
		orderdir_propv = (TextView) findViewById(R.id.orderdir_propv);// PV抵用
		orderdir_projyprice = (TextView) findViewById(R.id.orderdir_projyprice); // 结余金额
		orderdir_propayway = (TextView) findViewById(R.id.orderdir_propayway);// 支付方式
		orderdir_orderstate = (TextView) findViewById(R.id.orderdir_orderstate); // 订单状态
		orderdir_paytime = (TextView) findViewById(R.id.orderdir_paytime);// 支付赠币时间
		orderdir_recevicetime = (TextView) findViewById(R.id.orderdir_recevicetime); // 已收赠币
		orderdir_howl = (TextView) findViewById(R.id.orderdir_howl); // 赠币比例
		orderdir_acpname = (TextView) findViewById(R.id.orderdir_acpname); // 收货人姓名
		orderdir_phone = (TextView) findViewById(R.id.orderdir_phone); // 固话
		orderdir_mobile = (TextView) findViewById(R.id.orderdir_mobile); // 手机
		orderdir_pcode = (TextView) findViewById(R.id.orderdir_pcode); // 邮编
		orderdir_address = (TextView) findViewById(R.id.orderdir_address); // 收货地址
		person_title_text = (TextView) findViewById(R.id.person_title_text);// 页头
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);// 页头右点
		person_title_text.setText("订单详情");
		pro_sharde.setVisibility(View.GONE);
		// 获取传递过来的订单ID
		String oid = getIntent().getStringExtra("orderId");
		// 读取登录保存的客户ID
		SharedPreferences sharedPreferences = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// A customer who never logged in gets an empty ID, which is sent to the server as is.
		String cid = sharedPreferences.getString("CUSTOMER_ID", "");
		// 友盟推送启动统计
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Reports the app start to the push service.
		mPushAgent.onAppStart();
		// 返回
		orderdir_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pd = Utils.getPd(DYOrderRecodActivity.this, "正在加载中...",
				3);
		// Made non-cancelable so the page stays blocked until a listener dismisses it; getOrderDir
		// below must come after this, since its listeners use pd.
		pd.setCancelable(false);
		pd.show();
		// 获取订单详情数据
		getOrderDir(cid, oid);
	}

	/** umeng */
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can measure how long this page is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取订单详情数据
	 * 
	 * @param cID
	 * @param orderId
	 */
	public void getOrderDir(String cID, String orderId) {
		// Runs when the JSON reply arrives and fills every view from the first entry of the "root"
		// array.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// Closed before any parsing, so a JSONException later in the block still
					// leaves the dialog closed.
					pd.dismiss();
					// 后台返回的状态码
					String state = json.getString("STATE").trim();
					// The value is discarded, but getString still requires the key, so a reply
					// without MESSAGE goes to the JSONException branch.
					json.getString("MESSAGE");
					// Only status "0002" counts as success; any other status shows the retry toast
					// and leaves the views unchanged.
					if ("0002".equals(state)) {

						JSONArray array = json.getJSONArray("root");
						// Only the first order record is used; an empty array throws JSONException
						// and is handled in the catch below.
						JSONObject obj = array.getJSONObject(0);
						OrderDirInfo info = new OrderDirInfo();
						info.IN_DATE = obj.getString("IN_DATE").trim();// 下单时间
						info.ORDER_ID = obj.getString("ORDER_ID").trim();// 订单编号
						info.PROD_NAME = obj.getString("PROD_NAME").trim();// 商品名称
						info.SHOP_NAME = obj.getString("SHOP_NAME").trim();// 店铺名称
						info.AMOUNT = obj.getString("AMOUNT").trim();// 购买数量
						info.SEND_MONEY = obj.getString("SEND_MONEY").trim();// 配送费
						info.PAY_WAY = obj.getString("PAY_WAY");// 支付方式
						info.STATE = obj.getString("STATE").trim();// 订单状态
						info.RECEIVER = obj.getString("RECEIVER").trim();// 收货人
						info.PHONE = obj.getString("PHONE").trim();// 固定电话
						info.MOBILE = obj.getString("MOBILE").trim();// 手机
						info.POST = obj.getString("POST").trim();// 邮编
						info.PROVINCE = obj.getString("PROVINCE").trim();// 收货地区
						info.CITY = obj.getString("CITY").trim();// 收货地区
						info.DISTRICT = obj.getString("DISTRICT").trim();// 收货地区
						info.ADDRESS = obj.getString("ADDRESS").trim();// 收货地址
						info.SEND = obj.getString("SEND").trim();// 配送方式
						info.PRICE = obj.getString("PRICE").trim();// 单价
						info.PV_PRICE = obj.getString("PV_PRICE").trim();// PV抵用
						info.PAY_TIME = obj.getString("PAY_TIME").trim();// 支付时间
						info.RECKON_TIME = obj.getString("RECKON_TIME").trim();// 赠币时间
						info.YOUHUI = obj.getString("YOUHUI").trim();// 优惠
						info.MOD_PRICE = obj.getString("MOD_PRICE").trim();// 支付金额
						// Joined with no separators, so province "A", city "B", district "C" and
						// address "D" show as "ABCD".
						String address = info.PROVINCE + info.CITY
								+ info.DISTRICT + info.ADDRESS;
						orderdir_time.setText(info.IN_DATE);
						orderdir_biaohao.setText(info.ORDER_ID.trim());
						orderdir_proname.setText(info.PROD_NAME.trim());
						orderdir_shopname.setText(info.SHOP_NAME.trim());
						orderdir_pronum.setText(info.AMOUNT);
						orderdir_sendmoney.setText("￥" +info.SEND_MONEY);
						String sendv = info.SEND;
						// Any delivery code other than K, T, E or P, including an empty one, is
						// shown as self pickup.
						if ("K".equals(sendv)) {
							orderdir_sendway.setText("快递");
						} else if ("T".equals(sendv)) {
							orderdir_sendway.setText("同城快递");
						} else if ("E".equals(sendv)) {
							orderdir_sendway.setText("EMS");
						} else if ("P".equals(sendv)) {
							orderdir_sendway.setText("平邮");
						} else {
							orderdir_sendway.setText("自提");
						}
						String opway = info.PAY_WAY;
						// Pay way "3", like any unknown code, keeps this default label.
						String zhifu = "货到付款";
						if ("1".equals(opway)) {
							zhifu = "现金";
						} else if ("2".equals(opway)) {
							zhifu = "支付盾";
						} else if ("4".equals(opway)) {
							zhifu = "全额币";
						} else if ("5".equals(opway)) {
							zhifu = "pos机";
						} else if ("6".equals(opway)) {
							zhifu = "支付盾+多赢币 ";
						}
						orderdir_propayway.setText(zhifu);

						// When the mobile number is empty or "0", the view keeps whatever text the
						// layout gave it.
						if (info.MOBILE != null && !"".equals(info.MOBILE)
								&& !"0".equals(info.MOBILE)) {
							orderdir_mobile.setText(info.MOBILE);
						}

						String priceone = info.PRICE;// 单价
						String numall = info.AMOUNT;// 总数
						String smoney = info.SEND_MONEY;// 配送费
						String modprice = info.MOD_PRICE;// 支付金额
						String pvprice = info.PV_PRICE;// PV币支付金额
						String yhp = info.YOUHUI;// 优惠
						orderdir_proprice.setText("￥ " + priceone);
						orderdir_paytime.setText(info.PAY_TIME);
						orderdir_recevicetime.setText(info.RECKON_TIME);
						try {
						// Total = price × amount + delivery fee; for example, price "12.5", amount
						// "2" and fee "10" give 12.5 × 2.0 + 10.0 = 35.0, shown as "￥35.0".
						if(priceone != null && numall != null && smoney != null ){
							float pone = Float.valueOf(priceone);
							float anum = Float.valueOf(numall);
							float smon = Float.valueOf(smoney);
							// Each float is turned back into a decimal string before the
							// BigDecimal math, so the product and sum work on the printed float
							// values.
							double allm = new BigDecimal("" + pone).multiply(new BigDecimal("" + anum)).add(new BigDecimal("" + smon)).doubleValue();
							orderdir_prosumprice.setText("￥" + allm);
							if(modprice != null && pvprice != null && yhp != null){
								float mprive = Float.valueOf(modprice);
								float pprice = Float.valueOf(pvprice);
								float yprice = Float.valueOf(yhp);
								// Balance = paid amount + delivery fee − PV amount − discount; for
								// example, 30 + 10 − 5 − 2 gives "￥33.0". It uses plain float
								// math, unlike the total.
								float rprice = mprive + smon - pprice - yprice;
								orderdir_projyprice.setText("￥" + rprice);
							}
						}
						} catch (NumberFormatException e) {
							// If any of these values is not a number, the total and balance keep
							// the layout's text, and the fields after this block are still filled.
							e.printStackTrace();
						}
						orderdir_recevicetime.setText(info.RECKON_TIME);
						// Shows "￥ 0" in place of a missing PV amount.
						if (info.PV_PRICE == null) {
							orderdir_propv.setText("￥ " + 0);
						} else {
							orderdir_propv.setText("￥" + info.PV_PRICE);
						}

						String ostate = info.STATE;
						// Any status code not matched below is shown as a cancelled trade.
						String paystate = "交易取消";
						// With pay way "3", status "0" means the order is under review, not
						// waiting for payment, and the refund codes -3 and -2 are not recognised.
						if ("3".equals(opway)) {
							if ("0".equals(ostate)) {
								paystate = "订单审核中";
							} else if ("1".equals(ostate)) {
								paystate = "等待卖家发货";
							} else if ("2".equals(ostate)) {
								paystate = "等待买家收货";
							} else if ("3".equals(ostate)) {
								paystate = "交易完成";
							} else if ("4".equals(ostate)) {
								paystate = "社区已发货，等待买家收货";
							}
						} else {
							if ("0".equals(ostate)) {
								paystate = "等待买家付款";
							} else if ("1".equals(ostate)) {
								paystate = "等待卖家发货";
							} else if ("2".equals(ostate)) {
								paystate = "等待买家收货";
							} else if ("3".equals(ostate)) {
								paystate = "交易完成";
							} else if ("4".equals(ostate)) {
								paystate = "社区已发货，等待买家收货";
							} else if ("-3".equals(ostate)) {
								paystate = "退款中";
							} else if ("-2".equals(ostate)) {
								paystate = "退款成功";
							}
						}

						orderdir_orderstate.setText(paystate);
						orderdir_acpname.setText(info.RECEIVER);
						orderdir_phone.setText(info.PHONE);
						orderdir_pcode.setText(info.POST);
						orderdir_address.setText(address);
					} else {
						// 请求失败提示
						Toast.makeText(getApplicationContext(), "获取数据失败,请重试", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// Any missing key or bad structure in the reply ends up here, so the views
					// filled so far stay as they are and the user gets the retry toast.
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors also close the dialog, so the page never stays blocked.
				pd.dismiss();
				error.printStackTrace();
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG)
						.show();
			}
		};
		// Both IDs are added to the query string as they are, with no URL encoding; a missing
		// order ID becomes the text "null".
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				"http://www.mall.example/mobile/new/order_index_mobile.jsp?" + "action=order" + "&customerId="
						+ cID + "&orderId=" + orderId, null, listener,
				errorListener) {
			@Override
			protected String getParamsEncoding() {
				// Replaces Volley's default UTF-8 parameter encoding with GBK.
				return "GBK";
			}
		};
		// 把网络请求的Request对象加入到请求队列里
		RequestManager.addRequest(req, this);
	}
}
