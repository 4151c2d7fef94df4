/*
 * Shows a WeChat payment result on this screen. onCreate binds the views and hides both the
 * success and failure panes. It reads the customer id from the "loginInfo" preferences and the
 * order id from MyApplication, then passes the Intent to handleIntent so that onResp runs. On
 * success, getItem posts both ids through Volley, and the Gson-parsed reply fills the detail text
 * views. Cancel or error instead fills the failure pane. The title return button, goback and the
 * back key all go to IndexMainActivity with CLEAR_TOP and finish.
 */
package com.example.doying.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.PaySuccessInfo;
import com.dd369.doying.domain.PaySuccessRootInfo;
import com.example.doying.R;
import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity1 extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	private IWXAPI api;
	private MyApplication app;
	private TextView stime,sa,sb,eb,srmb;
	private LinearLayout pay_sucess_xq;
	private TextView pay_fail_xy;
	/**
	 * Reused list: it is cleared and refilled on each successful reply, and only its first entry
	 * is displayed.
	 */
	private ArrayList<PaySuccessRootInfo>data = new ArrayList<PaySuccessRootInfo>();
	private ProgressDialog pd;
	/**
	 * Stays "" when no CUSTOMER_ID is stored, and that empty value is posted as is.
	 */
	private String cid = "";
	private String order_id;
	private ImageView person_title_return;//返回键
	private TextView person_title_text;//标题
	private ImageView goback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccesslist);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		app = (MyApplication) getApplication();
		
		person_title_return = (ImageView)findViewById(R.id.person_title_return);
		person_title_text = (TextView)findViewById(R.id.person_title_text);
		person_title_text.setText("支付详情");
		pay_fail_xy = (TextView)findViewById(R.id.pay_fail_xy);
		pay_sucess_xq = (LinearLayout)findViewById(R.id.pay_sucess_xq);
		pay_fail_xy.setVisibility(View.GONE);
		pay_sucess_xq.setVisibility(View.GONE);
		
		person_title_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WXPayEntryActivity1.this,IndexMainActivity.class);
				// CLEAR_TOP closes the activities above an existing IndexMainActivity in the task
				// instead of stacking a new copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		goback = (ImageView)findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WXPayEntryActivity1.this,IndexMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		stime = (TextView)findViewById(R.id.stime);
		sa = (TextView)findViewById(R.id.sa);
		sb = (TextView)findViewById(R.id.sb);
		eb = (TextView)findViewById(R.id.eb);
		srmb = (TextView)findViewById(R.id.srmb);
		SharedPreferences share = getSharedPreferences("loginInfo", MODE_PRIVATE);
		cid = share.getString("CUSTOMER_ID", "");
		order_id = app.getOrder_id();
		pd = new ProgressDialog(this);
		// Must run last: onResp can call getItem, which needs cid, order_id, pd and the views
		// already assigned.
		api.handleIntent(getIntent(), this);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
			int rc = resp.errCode;
			
			// 成功
			if (rc == 0) {
				pay_fail_xy.setVisibility(View.GONE);
				pay_sucess_xq.setVisibility(View.VISIBLE);
				getItem(cid, order_id);
			} else if(-2 == rc) // 取消
			{
				pay_fail_xy.setVisibility(View.VISIBLE);
				pay_sucess_xq.setVisibility(View.GONE);
				pay_fail_xy.setText("取消支付");
			}else//错误
			{
				String msg = resp.errStr;
				pay_fail_xy.setVisibility(View.VISIBLE);
				pay_sucess_xq.setVisibility(View.GONE);
				if(msg == null){
					pay_fail_xy.setText("签名错误,请重试");
				}else{
					pay_fail_xy.setText(msg+"请重试");
				}
			}
		}else{
			// A non-payment response shows the failure pane without setting any text.
			pay_fail_xy.setVisibility(View.VISIBLE);
			pay_sucess_xq.setVisibility(View.GONE);
		}
	}
	private void getItem(final String cid, final String order_id) {
		
		// The dialog is shown before the request, and every response path below dismisses it.
		pd.setMessage("请稍后...");
		pd.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					Gson gson = new Gson();
					// A null body, malformed JSON, a null STATE, an empty root (get(0) throws) or
					// a null field in the item all throw into the catch below, giving the same
					// failure toast.
					PaySuccessInfo info = gson.fromJson(json.trim(),PaySuccessInfo.class);

					String state_code = info.STATE.trim();
					// Only state code "0002" fills the view; any other code shows the failure
					// toast.
					if ("0002".equals(state_code)) {
						ArrayList<PaySuccessRootInfo> data1 = info.root;
						data.clear();
						data.addAll(data1);
						PaySuccessRootInfo item = data.get(0);
						String PROD_E = item.PROD_E.trim();
						String DYB_B = item.DYB_B.trim();
						String DYB_A = item.DYB_A.trim();
						String PAY_RMB = item.PAY_RMB.trim();//支付金额
						String ORDER_TIME = item.ORDER_TIME.trim();//下单时间
						
						stime.setText(ORDER_TIME);
						sa.setText(DYB_A);
						sb.setText(DYB_B);
						// PROD_E is shown with an "e" suffix, and PAY_RMB with a yuan sign prefix.
						eb.setText(PROD_E+"e");
						srmb.setText("￥"+PAY_RMB);
						pd.dismiss();
					} else {
						pd.dismiss();
						Toast.makeText(WXPayEntryActivity1.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(WXPayEntryActivity1.this, "获取数据失败",Toast.LENGTH_SHORT).show();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				arg0.printStackTrace();
				Toast.makeText(WXPayEntryActivity1.this, "连接服务失败",
						Toast.LENGTH_SHORT).show();
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.shop.example/mobile/new/order_index_mobile.jsp?action=middle_byPid_order",
				listener, errorListener){
			// For a POST request, Volley form-encodes these pairs as the request body.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customerId", cid);
				map.put("id", order_id);
				return map;
			}
		};
		// Tagged with this activity so that cancelAll in onDestroy can drop the request.
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling pending requests keeps their listeners from touching the dialog and views
		// after destruction, and a dialog still showing is dismissed so its window does not
		// outlive the activity.
		RequestManager.cancelAll(this);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(WXPayEntryActivity1.this,IndexMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// Returning true consumes the back press, so the default finish-only behaviour does not
		// also run.
		return true;
	}
}
