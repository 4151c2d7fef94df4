/*
 * Lists the customers the server returns for a mobile number and grants the e-voucher amount to
 * the one the user ticks. onCreate reads the phone and amount extras and the stored DUODUO_ID,
 * fetches the list with a GET to checkNoCard, and shows it through the anonymous adapter. The
 * checkbox listeners keep selectrootdata at zero or one entry. The confirm button needs exactly
 * one and then POSTs to the noCard action with the amount, the stored fee flags and the chosen
 * customer. Success opens SaveNoCardebiHaveSuccessActivity, and result codes 101 and 55 are passed
 * back to the caller.
 */
package com.dd369.doying.bsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.SaveNoCardebiInfo;
import com.dd369.doying.domain.SaveNoCardebiRootInfo;
import com.dd369.doying.domain.SaveNoeBiConfirmInfo;
import com.dd369.doying.utils.ShowMsg;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class SaveNoCardebiHaveActivity extends Activity {
	private ImageView person_title_return,pro_sharde;
	private TextView person_title_text;
	private ProgressDialog pd;
	private ListView address_list;
	private Button confirmpayment;
	private String customerId;
	private String selectText;
	private String selectVal;
	/**
	 * Cancelable dialog for the list fetch; it is set to null on cancel and when the fetch ends,
	 * so later callbacks skip the dismiss.
	 */
	private AlertDialog pro1;
	private String DUODUOID = "";
	private String url = "";

	/**
	 * Rows shown by the adapter; a 0002 reply replaces the whole list with the server's root list.
	 */
	private ArrayList<SaveNoCardebiRootInfo> rootdata = new ArrayList<SaveNoCardebiRootInfo>();
	/**
	 * Holds the ticked row; the checkbox listener clears it before adding, so it never holds more
	 * than one entry.
	 */
	private ArrayList<SaveNoCardebiRootInfo> selectrootdata = new ArrayList<SaveNoCardebiRootInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nocardsaveebihave);

		person_title_return=(ImageView) findViewById(R.id.person_title_return);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		person_title_text=(TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("e券发放");
		pro_sharde=(ImageView) findViewById(R.id.pro_sharde);
		pro_sharde.setVisibility(View.GONE);
		address_list=(ListView) findViewById(R.id.address_list);
		confirmpayment=(Button) findViewById(R.id.confirmpayment); 
		// The adapter is attached before any data arrives, so the list shows empty until the fetch
		// replies.
		address_list.setAdapter(adapter);

		Intent intent =getIntent();
		final String ed_ebinum=(String) intent.getSerializableExtra("ed_ebinum");
		final String ed_phone=(String) intent.getSerializableExtra("ed_phone");

		SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
		DUODUOID = sp.getString("DUODUO_ID", "0");
		// The same checkNoCard action the previous screen POSTed, sent here as a GET with mobile
		// and duoduoId in the query string.
		url="http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=checkNoCard"+
				"&mobile="+ed_phone+
				"&duoduoId="+DUODUOID;
		getAllduoduoId(url);

		confirmpayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmpayment.setEnabled(false);
				// Exactly one selected row is required; with none, a prompt is shown and the
				// button is re-enabled.
				if(selectrootdata.size()==1){
					SaveNoCardebiRootInfo snoinfo = selectrootdata.get(0);
					selectText=snoinfo.TEXT.trim();
					//val,customerid
					selectVal=snoinfo.VAL.trim()+","+snoinfo.CUSTOMERID.trim();
					getselectdata(selectText,selectVal,ed_ebinum,ed_phone);
				}else{
					ToastUtil.toastshow1( getApplicationContext(), "请选择顾客");
					confirmpayment.setEnabled(true);
				}	
			}
		});
	}

	private void getselectdata(final String selectText, final String selectVal, final String ed_ebinum, final String ed_phone) {
		// A local final dialog rather than a field, because only this request's callbacks close
		// it.
		final AlertDialog pro2 = ShowMsg.showProgressDialog(this, " 正在处理");
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					SaveNoeBiConfirmInfo responseinfo= gson.fromJson(response.trim(), SaveNoeBiConfirmInfo.class);
					String error_result = responseinfo.STATE.trim();
					String error_message = responseinfo.MESSAGE.trim();
					// Re-enabled before the branch, so the button is usable again after both a
					// success reply and a server error reply.
					confirmpayment.setEnabled(true);
					if ("0002".equals(error_result)) {
						Toast.makeText(getBaseContext(), error_message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getBaseContext(),SaveNoCardebiHaveSuccessActivity.class);
						// The success screen is started for a result; onActivityResult forwards
						// its code 101.
						startActivityForResult(intent, 101);
					}else{
						ToastUtil.toastshow1( getApplicationContext(),error_message);
					}
					if(pro2 !=null){
						pro2.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (pro2 != null) {
						pro2.dismiss();
					}
					confirmpayment.setEnabled(true);
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败,请重试");
					return;
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (pro2 != null) {
					pro2.dismiss();
				}
				confirmpayment.setEnabled(true);
				ToastUtil.toastshow1( getApplicationContext(), "网络连接失败,请重试");
			}
		};

		String url="http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=noCard";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, listener, errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				// These values are read when Volley builds the body, so the stored values at send
				// time are used. A missing IS_DYB or FEE is sent as an empty string.
				SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
				String DUODUOID = sp.getString("DUODUO_ID", "0");
				String IS_DYB = sp.getString("IS_DYB", "");
				String FEE = sp.getString("FEE", "");

				param.put("mobile", ed_phone);
				param.put("duoduoId", DUODUOID);
				param.put("isDyb", IS_DYB);
				param.put("fee", FEE);
				param.put("ebi", ed_ebinum);
				param.put("customer", selectVal);
				param.put("customerName", selectText);
				return param;
			}

			@Override
			protected String getParamsEncoding() {
				// Non-ASCII values such as customerName are encoded in the form body as GBK bytes.
				return "GBK";
			}
		};
		// The timeout is 20 s with no retry, so the grant POST reaches the server once.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
		RequestManager.addRequest(stringRequest, this);
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return rootdata.get(position);
		}

		@Override
		public int getCount() {
			return rootdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, so the listener and texts below are set again on every bind.
			if(convertView==null){
				convertView=View.inflate(getBaseContext(), R.layout.item_savenocardebihave, null);
			}
			final TextView ed_name=(TextView) convertView.findViewById(R.id.name);
			final TextView ed_duoduoid=(TextView) convertView.findViewById(R.id.duoduoid);
			final CheckBox choise_duoduoids=(CheckBox) convertView.findViewById(R.id.choise_duoduoid);
			final SaveNoCardebiRootInfo rootInfo = rootdata.get(position);
			ed_name.setText(rootInfo.TEXT);
			ed_duoduoid.setText(rootInfo.VAL);

			// The listener is set before the setChecked call below, so unchecking a reused row
			// fires it for the new rootInfo, where remove finds nothing to drop.
			choise_duoduoids.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking a row replaces any earlier choice. notifyDataSetChanged then
					// rebinds every row, so the test below unchecks the others.
					if(isChecked){
						selectrootdata.clear();
						selectrootdata.add(rootInfo);
					}else{
						// only drop this row, so unchecking a stale row keeps the current choice
						selectrootdata.remove(rootInfo);
					}
					adapter.notifyDataSetChanged();
				}
			});
			// Rows outside the selection are unchecked; the selected row keeps whatever state its
			// view already has.
			if(!selectrootdata.contains(rootInfo)){
				choise_duoduoids.setChecked(false);
			}
			return convertView;
		}
	};

	private void getAllduoduoId(String url){
		pro1 = ShowMsg.showProgressDialogcanc(this, "正在处理");
		pro1.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (pro1 !=null) {
					pro1.dismiss();
				}
				pro1=null;
			}
		});
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					SaveNoCardebiInfo responseinfo= gson.fromJson(response.trim(), SaveNoCardebiInfo.class);
					String error_result = responseinfo.STATE.trim();
					if (pro1 != null) {
						pro1.dismiss();
					}
					pro1 =null;
					if ("0002".equals(error_result)) {
						// The server list replaces the adapter data; selectrootdata is not cleared
						// here.
						rootdata=responseinfo.root;
						adapter.notifyDataSetChanged();
					}else{
						ToastUtil.toastshow1(getApplicationContext(), responseinfo.MESSAGE.trim());
					}
				} catch (Exception e) {
					if (pro1 != null) {
						pro1.dismiss();
					}
					pro1 =null;
					e.printStackTrace();
					ToastUtil.toastshow1( getApplicationContext(), "数据获取失败，请重试");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (pro1 != null) {
					pro1.dismiss();
				}
				pro1 =null;
				ToastUtil.toastshow1( getApplicationContext(), "连接服务失败");
			}
		};
		// This constructor without a method argument sends a GET. It uses a 20 s timeout with one
		// retry.
		StringRequest stringRequest = new StringRequest(url, listener, errorListener);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		RequestManager.addRequest(stringRequest, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key sets 55 first, so leaving with back reports 55 to SaveNoCardebiActivity.
		setResult(55);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 comes from the success screen and 55 from its key handler. Either is forwarded and
		// closes this screen, so the chain of screens unwinds one step.
		if(resultCode==101){
			setResult(101);
			finish();
		}
		if(resultCode==55){
			setResult(55);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
