/*
 * Shows the logged-in user's ID and balance and submits a top-up amount to the server. onCreate
 * reads DUODUO_ID from the "loginInfo" preferences, puts it in etchongzhi, opens a progress dialog
 * and calls getBbi to fill in the balance. The submit button checks that an amount was entered,
 * opens a new dialog and calls getDate, which posts the ID and amount; on success it copies the
 * order fields into the public static fields and starts WaitRechargeBbi. Both request paths share
 * the pd field, and each listener dismisses whatever dialog pd points to when it runs.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dd369.doying.domain.DYBBInfo;
import com.dd369.doying.domain.DYBBRootInfo;
import com.dd369.doying.domain.RechargeBbiInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 充值斑比
 */
public class RechargeBbi extends Activity {
	
	/**
	 * These static fields hand data to the next screen: getDate's success branch fills them just
	 * before starting WaitRechargeBbi, and they keep their last values across instances of this
	 * activity.
	 */
	public static String ORDER_ID;
	public static String ABPS;
	public static String TOTAL_RMB;
	/**
	 * Holds the trimmed amount text from the last submit click, even when that text was empty.
	 */
	public static String et_etchongzhiyue;
	public static String MESSAGE;
	public static String STATE;
	
	private ImageView pwd_return_back;
	private TextView  Bbiyue;
	private EditText etchongzhi;
	private EditText etchongzhiyue;
	private Button submitted;
	private ProgressDialog pd;
	/**
	 * getBbi replaces this list with the server's root list, and only its first entry is read.
	 */
	private ArrayList<DYBBRootInfo> rootInfos = new ArrayList<DYBBRootInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargebbi);
		
		pwd_return_back = (ImageView)findViewById(R.id.pwd_return_back);
		pwd_return_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Bbiyue = (TextView)findViewById(R.id.Bbiyue);
		etchongzhi = (EditText)findViewById(R.id.etchongzhi);
		etchongzhiyue = (EditText)findViewById(R.id.etchongzhiyue);
		submitted = (Button)findViewById(R.id.submitted);
		
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// When no login is stored, "0" is shown and is sent as the ID in both requests.
		final String duoduoId = sp.getString("DUODUO_ID", "0");
		etchongzhi.setText(duoduoId);
		
		/**
		 * 提交
		 */
		submitted.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_etchongzhiyue = etchongzhiyue.getText().toString().trim();
				// Only emptiness is checked after trimming, so any other text, such as "abc", is
				// sent to the server unchanged.
				if ("".equals(et_etchongzhiyue)) {
					Toast.makeText(RechargeBbi.this, "请填写要充值的金额!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Each click assigns a fresh dialog to pd, so a later dismiss closes this
					// newest dialog.
					pd = Utils.getPd(RechargeBbi.this, "请稍后...", 3);
					pd.show();
					getDate(duoduoId, et_etchongzhiyue);
				}
				
			}
		});
		// The balance fetch starts as soon as the screen is created and does not depend on the
		// submit button.
		pd = Utils.getPd(RechargeBbi.this, "请稍后...", 3);
		pd.show();
		getBbi(duoduoId);
		
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
    }  
       
    @Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    } 
	
	/**
	 * Posts action "recharge_b" with the ID and amount, then parses the reply with Gson into
	 * RechargeBbiInfo; Volley delivers both listeners on the main thread, so they can touch views
	 * directly.
	 */
	private void getDate(final String duoduoId, final String et_etchongzhiyue) {
		final String url = "https://www.mall.example/mobile/new/dybadmin_mobile.jsp";
		
		Response.Listener<String> response = new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					String response = arg0.trim();
					Gson gson = new Gson();
					RechargeBbiInfo rechargeBbiInfo = gson.fromJson(response,RechargeBbiInfo.class);
					// "0002" is the success state. A null field or malformed JSON throws here. The
					// catch then dismisses the dialog and shows a failure toast, and the static
					// fields may be partly filled.
					String state = rechargeBbiInfo.STATE.trim();
					if ("0002".equals(state)) {
						MESSAGE = rechargeBbiInfo.MESSAGE.trim();
						ORDER_ID = rechargeBbiInfo.ORDER_ID.trim();
						ABPS = rechargeBbiInfo.ABPS.trim();
						TOTAL_RMB = rechargeBbiInfo.TOTAL_RMB.trim();
						STATE = rechargeBbiInfo.STATE.trim();
						Intent intent = new Intent(RechargeBbi.this, WaitRechargeBbi.class);
						startActivity(intent);
					} else {
						// For any other state the server's own MESSAGE text is shown as the toast.
						Toast.makeText(RechargeBbi.this, rechargeBbiInfo.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed in both branches; on success this happens after the
					// next activity has been started.
					pd.dismiss();
					
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(RechargeBbi.this, "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				Toast.makeText(RechargeBbi.this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
			}
		};
		StringRequest request = new StringRequest(Method.POST, url, response, error){
			
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> hashMap = new HashMap<String,String>();
				hashMap.put("action", "recharge_b");
				hashMap.put("duoduoId", duoduoId);
				hashMap.put("money", et_etchongzhiyue);
				return hashMap;
			}
			
			// Form parameters are encoded as GBK instead of Volley's default UTF-8.
			protected String getParamsEncoding() { 
		        return "GBK";
		    }
		};
		RequestManager.addRequest(request, this);
		
		
	}

	/**
	 * 获取斑比余额
	 */
	private void getBbi(final String duoduoId) {
		final String url = "https://www.mall.example/mobile/my_index_mobile.jsp";
		Response.Listener<String> response = new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					String response = arg0.trim();
					Gson gson = new Gson();
					DYBBInfo dybbInfo = gson.fromJson(response, DYBBInfo.class);
					String state = dybbInfo.STATE.trim();
					if ("0002".equals(state)) {
						rootInfos = dybbInfo.root;
						DYBBRootInfo dybbRootInfo = rootInfos.get(0);
						String totel_moneyb = dybbRootInfo.TOTAL_MONEY.trim();
						Bbiyue.setText(totel_moneyb);
					} else {
						// A failure state from the server gives the same toast as a parse error,
						// so the two cases look alike to the user.
						Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
					
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				Toast.makeText(RechargeBbi.this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
			}
		};
		StringRequest request = new StringRequest(Method.POST, url, response, error){
			
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> hashMap = new HashMap<String,String>();
				hashMap.put("action","b");
				hashMap.put("duoduoId", duoduoId);
				return hashMap;
			}
			
			protected String getParamsEncoding() { 
		        return "GBK";
		    }
		};
		RequestManager.addRequest(request, this);
		
	}
	
	
}
