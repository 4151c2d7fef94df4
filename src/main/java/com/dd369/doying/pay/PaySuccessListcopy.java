/*
 * Shows the payment details of one order in five separate TextViews, fetched with a Volley POST.
 * onCreate binds the views, reads the order id and CUSTOMER_ID, shows a progress dialog and calls
 * getItem. Its listener parses the body with Gson and fills the views when STATE is "0002";
 * failures of any kind dismiss the dialog and show a toast. The title return icon, the goback
 * image and the back key all open IndexMainActivity and finish this activity, and onResume/onPause
 * report to MobclickAgent.
 */
package com.dd369.doying.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.domain.PaySuccessInfo;
import com.dd369.doying.domain.PaySuccessRootInfo;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 支付成功列表
 * 
 */
public class PaySuccessListcopy extends Activity {

	private ImageView person_title_return;
	private TextView person_title_text;
	private ImageView goback;

	private TextView stime;

	private TextView sa;
	
	private TextView sb;
	private TextView eb;

	private TextView srmb;
	/**
	 * Receives the root entries of a successful reply. Nothing here clears it, so entries
	 * accumulate, but only index 0 is shown.
	 */
	private ArrayList<PaySuccessRootInfo> data = new ArrayList<PaySuccessRootInfo>();

	private String  order_id;

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccesslist);

		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);

		person_title_text.setText("支付详情");

		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击返回按钮
				Intent intent = new Intent(PaySuccessListcopy.this,
						IndexMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("initpage", "0");
				startActivity(intent);
				// finish() removes this screen even when IndexMainActivity is not already in the
				// task for CLEAR_TOP to unwind.
				PaySuccessListcopy.this.finish();
			}
		});
		goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessListcopy.this,
						IndexMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("initpage", "0");
				startActivity(intent);
				PaySuccessListcopy.this.finish();
			}
		});

		stime = (TextView) findViewById(R.id.stime);
		sa = (TextView) findViewById(R.id.sa);
		sb = (TextView) findViewById(R.id.sb);
		eb = (TextView) findViewById(R.id.eb);
		srmb = (TextView) findViewById(R.id.srmb);

		order_id = getIntent().getExtras().getString("orderid");

		SharedPreferences loginInfo = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		String cid = loginInfo.getString("CUSTOMER_ID", "");
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		pd.show();

		getItem(cid, order_id);

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Kept in a matching pair with the MobclickAgent.onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getItem(final String cid, final String order_id) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any exception while parsing or reading fields, e.g. a null STATE or a malformed
				// body, lands in the catch and shows the same failure toast as a non-"0002" state.
				try {
					// 解析json数据
					Gson gsonson = new Gson();
					PaySuccessInfo paySuccessInfo = gsonson.fromJson(
							response.trim(), PaySuccessInfo.class);
					String STATE = paySuccessInfo.STATE.trim();
					if ("0002".equals(STATE)) {
						ArrayList<PaySuccessRootInfo> root = paySuccessInfo.root;
						data.addAll(root);

						PaySuccessRootInfo paySuccessRootInfo = data.get(0);
						// All five fields are trimmed before any view is set, so one null field
						// makes trim throw and leaves every view untouched.
						String prod_e = paySuccessRootInfo.PROD_E.trim();
						String dyb_b = paySuccessRootInfo.DYB_B.trim();
						
						String dyb_a = paySuccessRootInfo.DYB_A.trim();
						String pay_rmb = paySuccessRootInfo.PAY_RMB.trim();
						String order_time = paySuccessRootInfo.ORDER_TIME.trim();

						stime.setText(order_time);
						sa.setText(dyb_a);
						sb.setText(dyb_b);
						// The e券 suffix and ￥ prefix are added here, e.g. PROD_E " 3 " shows as
						// 3e券 and PAY_RMB "30" as ￥30; sa and sb get the trimmed values with
						// nothing added.
						eb.setText(prod_e+"e券");
						srmb.setText("￥"+pay_rmb);

						pd.dismiss();
					} else {
						pd.dismiss();
						ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
					}
				} catch (Exception e) {
					pd.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
				}
			}
		};

		// Volley calls this instead of the listener above when the request fails, so the dialog is
		// dismissed on this path as well.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				arg0.printStackTrace();
				ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
			}

		};

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=middle_byPid_order",
				responseListener,
				errorListener) {
			// Overriding getParams makes Volley send customerId and id as the form body of the
			// POST; cid and order_id are final so this anonymous class can capture them.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("customerId", cid);
				params.put("id", order_id);
				return params;
			}
		};
		// Queues the request through RequestManager, passing this activity alongside it.
		RequestManager.addRequest(stringRequest, PaySuccessListcopy.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Same navigation as the two buttons; returning true consumes the key so the default back
		// handling does not also run.
		Intent intent = new Intent(PaySuccessListcopy.this,
				IndexMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("initpage", "0");
		startActivity(intent);
		PaySuccessListcopy.this.finish();

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

}
