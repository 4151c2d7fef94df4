/*
 * Shows the details of a completed payment. onCreate binds the views, hides the failure text and a
 * details block, reads the customer id from saved login info and the order id from the application
 * object, then getItem posts both through Volley. Gson parses the reply, and the first root record
 * fills the text views; any other outcome dismisses the dialog and shows a toast. The title arrow,
 * the goback image and the back key all return to IndexMainActivity with initpage "0".
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.PaySuccessInfo;
import com.dd369.doying.domain.PaySuccessRootInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 充值成功之后的界面
 */
public class OrderPayResultActivity extends Activity {
	private TextView stime, sa, sb, srmb,  eb, pay_fail_xy;
	private ImageView person_title_return;// 标题标题返回按钮
	private TextView person_title_text;// title内容
	private ImageView goback;
	private LinearLayout pay_sucess_xq;
	
	private ProgressDialog pd;
	/**
	 * Collects every root record received; only element 0 is displayed.
	 */
	private ArrayList<PaySuccessRootInfo> data = new ArrayList<PaySuccessRootInfo>();
	
	/**
	 * Both ids default to "" and are sent as the customerId and id form parameters.
	 */
	private String cid = ""; //顾客编号
	private String order_id = ""; //订单编号
	
	private MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccesslist);
		app = (MyApplication) getApplication();

		person_title_return = (ImageView) this.findViewById(R.id.person_title_return);
		person_title_text = (TextView) this.findViewById(R.id.person_title_text);
		person_title_text.setText("支付详情");
		
		pay_fail_xy = (TextView) findViewById(R.id.pay_fail_xy);
		pay_sucess_xq = (LinearLayout) findViewById(R.id.pay_sucess_xq);
		
		// Both views stay hidden; nothing in this activity shows them again.
		pay_fail_xy.setVisibility(View.GONE);
		
		pay_sucess_xq.setVisibility(View.GONE);
		
		

		// backout
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderPayResultActivity.this, IndexMainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing IndexMainActivity forward and
				// finishes the activities above it, so the payment screens leave the stack.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("initpage", "0");
				startActivity(i);
				OrderPayResultActivity.this.finish(); 
			}
		});

		goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderPayResultActivity.this, IndexMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("initpage", "0");
				startActivity(i);
				OrderPayResultActivity.this.finish();
			}
		});

		stime = (TextView) findViewById(R.id.stime);//下单时间
		sa = (TextView) findViewById(R.id.sa);//e
		sb = (TextView) findViewById(R.id.sb);//e+d
		eb = (TextView) findViewById(R.id.eb);//充值e
		srmb = (TextView) findViewById(R.id.srmb);//付款金额

		cid = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("CUSTOMER_ID", "");
		order_id = app.getOrder_id();
		pd = Utils.getPd(this, "请稍后...",3);
		getItem(cid, order_id);
	}

	// 充值成功加载数据
	private void getItem(final String cid,final String order_id) {
		// The dialog is shown before the request is queued, and every branch of both listeners
		// dismisses it.
		pd.show();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					Gson gson = new Gson();
					PaySuccessInfo info = gson.fromJson(json.trim(), PaySuccessInfo.class);
					// A null body, a missing STATE or a missing root throws inside the try and
					// ends in the generic failure toast.
					String state = info.STATE.trim();
					if ("0002".equals(state)) {

						ArrayList<PaySuccessRootInfo> rootInfos = info.root;
						data.addAll(rootInfos);
						
						// An empty root list makes get(0) throw, and the catch below turns that
						// into the failure toast too.
						PaySuccessRootInfo paySuccessRootInfo0 = data.get(0);
						String prod_e = paySuccessRootInfo0.PROD_E.trim();//充值e
						String dyb_b = paySuccessRootInfo0.DYB_B.trim();
						String dyb_a = paySuccessRootInfo0.DYB_A.trim();
						String pay_rmb = paySuccessRootInfo0.PAY_RMB.trim();//实付款
						String order_time = paySuccessRootInfo0.ORDER_TIME.trim();//订单时间
						
						//订单信息
						stime.setText(order_time);
						sa.setText(dyb_a);//e
						sb.setText(dyb_b);//e+d
						
						// PROD_E "100" is shown as "100e", and PAY_RMB "50.00" as "￥50.00".
						eb.setText(prod_e + "e");
						srmb.setText("￥"+pay_rmb);
						pd.dismiss();
					} else {
						pd.dismiss();
						Toast.makeText(OrderPayResultActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(OrderPayResultActivity.this, "获取数据失败",	Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				error.printStackTrace();
				Toast.makeText(OrderPayResultActivity.this, "连接服务失败", Toast.LENGTH_SHORT).show();
			}
		};
		String url = "http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=middle_byPid_order";
		// StringRequest sends the map from getParams as a form-encoded POST body.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customerId", cid);
				map.put("id", order_id);
				return map;
			}
		};
		// Tagged with this activity so that cancelAll(this) in onDestroy cancels the request and
		// its listeners are not delivered afterwards.
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onDestroy() {
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys keep the default handling; back is consumed and routed like the title arrow.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent i = new Intent(OrderPayResultActivity.this, IndexMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("initpage", "0");
        startActivity(i);
		OrderPayResultActivity.this.finish();
		return true;
	}
}
