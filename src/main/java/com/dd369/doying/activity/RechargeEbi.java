/*
 * onCreate sends the balance read at once, and the submit button sends the order. Both go through
 * postForm, which posts a GBK form carrying the member id and keeps one progress dialog in pd for
 * its callbacks to dismiss. An accepted order is copied into RechargeBbi's static fields before
 * WaitRechargeBbi opens, because that screen reads the order from there.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.ABEListInfo;
import com.dd369.doying.domain.RechargeBbiInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 充值W币: shows my W-coin (e券) balance and places a top-up order, as RechargeBbi does for
 * B-coins; the order is then paid in WaitRechargeBbi. The int extra "title" only picks the
 * heading (1 from the merchant centre's "充值W币", 0 from the e券 menu).
 */
public class RechargeEbi extends Activity {
	private TextView recharge_ebi_yue;
	private EditText recharge_ebi_money;
	private ProgressDialog pd;
	private String duoduoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_ebi);
		ImageView recharge_ebi_back = (ImageView) findViewById(R.id.recharge_ebi_back);
		TextView recharge_ebi_title = (TextView) findViewById(R.id.recharge_ebi_title);
		TextView recharge_ebi_ddid = (TextView) findViewById(R.id.recharge_ebi_ddid);
		recharge_ebi_yue = (TextView) findViewById(R.id.recharge_ebi_yue);
		recharge_ebi_money = (EditText) findViewById(R.id.recharge_ebi_money);
		Button recharge_ebi_submit = (Button) findViewById(R.id.recharge_ebi_submit);

		recharge_ebi_title.setText(getIntent().getIntExtra("title", 0) == 1 ? "充值W币" : "充值E币");
		// The member id from the login preferences, or "0" if none is stored; every request sends
		// it.
		duoduoId = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("DUODUO_ID", "0");
		recharge_ebi_ddid.setText(duoduoId);
		recharge_ebi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recharge_ebi_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = recharge_ebi_money.getText().toString().trim();
				// Only emptiness is checked here; the amount goes to the server as typed, trimmed.
				if ("".equals(money)) {
					Toast.makeText(RechargeEbi.this, "请填写要充值的金额!", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new dialog replaces pd, so the listener dismisses the one shown for this
				// request.
				pd = Utils.getPd(RechargeEbi.this, "请稍后...", 3);
				pd.show();
				postForm("https://www.mall.example/mobile/new/dybadmin_mobile.jsp", "recharge_e", money);
			}
		});
		pd = Utils.getPd(RechargeEbi.this, "请稍后...", 3);
		pd.show();
		postForm("https://www.mall.example/mobile/new/my_index_mobile.jsp", "abe", null);
	}

	/**
	 * action "abe" reads the balance; "recharge_e" places the order for money (GBK form, as
	 * RechargeBbi).
	 */
	private void postForm(String url, final String action, final String money) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				pd.dismiss();
				try {
					// A null money means the balance request, whose reply has a different shape
					// from an order reply.
					if (money == null) {
						ABEListInfo info = new Gson().fromJson(json.trim(), ABEListInfo.class);
						if ("0002".equals(info.STATE)) {
							// The balance is the A_RECORD of the first root entry.
							recharge_ebi_yue.setText("" + info.root.get(0).A_RECORD);
						} else {
							Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
						}
						return;
					}
					RechargeBbiInfo info = new Gson().fromJson(json.trim(), RechargeBbiInfo.class);
					if ("0002".equals(info.STATE.trim())) {
						// WaitRechargeBbi and its UnionPay base read the order from RechargeBbi.
						RechargeBbi.MESSAGE = info.MESSAGE.trim();
						RechargeBbi.ORDER_ID = info.ORDER_ID.trim();
						RechargeBbi.ABPS = info.ABPS.trim();
						RechargeBbi.TOTAL_RMB = info.TOTAL_RMB.trim();
						RechargeBbi.STATE = info.STATE.trim();
						// The typed amount goes with the order. All fields are set before the
						// start below, so the next screen finds them in place.
						RechargeBbi.et_etchongzhiyue = money;
						startActivity(new Intent(RechargeEbi.this, WaitRechargeBbi.class));
					} else {
						Toast.makeText(RechargeEbi.this, info.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any parse failure, such as a reply that is not JSON or lacks a field, lands
					// here and shows the retry message.
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				Toast.makeText(RechargeEbi.this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// Volley calls getParams when it builds the body, so action, member id and amount are read
		// at that point.
		StringRequest request = new StringRequest(Method.POST, url, listener, error) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", action);
				map.put("duoduoId", duoduoId);
				// The amount is sent only for the order action.
				if (money != null) {
					map.put("money", money);
				}
				return map;
			}

			// Form values, Chinese text included, are encoded as GBK rather than Volley's default
			// UTF-8.
			protected String getParamsEncoding() {
				return "GBK";
			}
		};
		RequestManager.addRequest(request, this);
	}
}
