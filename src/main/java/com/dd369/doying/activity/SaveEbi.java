/*
 * Screen for sending e券 from the logged-in account to another account, named by its code or a
 * mobile number. onCreate loads the sender's balance with getEbi, then three text watchers keep
 * status flags current. The recipient field's flag comes from getInfo lookups, the amount's eflag
 * from a check against the balance, and the remark's sflag from whether it is empty. The submit
 * button rechecks network, balance and those flags, asks for confirmation, then posts through
 * SavingEbi for a found code or SavingNoCardEbi for an unregistered mobile. Both reset the form
 * and reload the balance when the server answers STATE "0002".
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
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
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.DDIDInfo;
import com.dd369.doying.domain.SaveEbiSearch;
import com.dd369.doying.domain.SendEBInfo;
import com.dd369.doying.domain.SendEbiListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.AutoCompleteAdapter;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import okhttp3.Call;

public class SaveEbi extends Activity {

	/**
	 * Candidate values from the last recipient lookup; the dropdown adapter is built over this
	 * array, and each lookup assigns a new array rather than filling the old one.
	 */
	private String[] attr = new String[] {};
	private String temp = "";
	private AutoCompleteTextView orderduoduoid;
	private EditText savemoney;
	private TextView ddid_ifsend;
	private TextView ddid_ifsendesum;
	private TextView ddid_ifsendinfo;
	private String regtype = "";
	private EditText remark;
	private Button submitted;
	private Button cleared;
	/**
	 * Lookup values joined with a trailing comma each; on submit with flag 3 the commas are
	 * stripped to form msrc, e.g. one entry "A" gives "A," then "A".
	 */
	private String mattr = "";
	private String msrc = "";
	private ArrayList<SendEBInfo> arrlist = new ArrayList<SendEBInfo>();
	private ArrayAdapter<String> adapter1;
	private ProgressDialog proDialog;
	public String data;
	private String duoduoId;
	private double ebisum;
	/**
	 * Balance text as returned by the server; it stays "-1" until a balance load succeeds, so the
	 * balance checks before then report the balance as insufficient.
	 */
	private String dyb_e_total = "-1";
	private ImageView pwd_return_back;
	private TextView Ebiyue;
	private ProgressDialog pd;
	private SharedPreferences sp;
	private EditText person;
	private EditText time;
	/**
	 * Submit goes ahead only on 3 or 9; 9 is set only in getInfo's onAfter, by upgrading a 2 for
	 * an 11-digit mobile.
	 */
	private int flag = 10; //1 无效 2 未找到 3 有效多赢码 4 请求失败 5 多个多赢码 9 未注册手机号 10 初始
	private int eflag=10;//1 未填写 2 不正确 3 有效
	private int sflag=10; //3 已填写备注
	private AsyncTask<String, String, String> execute = null;
	private AutoCompleteAdapter adapter ;
	
	
	
	/**
	 * Wires the views, reads the login preferences and starts the balance load; the pd dialog
	 * shown here is dismissed by getEbi's callbacks.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saveebi);
		
		pwd_return_back = (ImageView) findViewById(R.id.pwd_return_back);

		pwd_return_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Ebiyue = (TextView) findViewById(R.id.Ebiyue);

		orderduoduoid = (AutoCompleteTextView) findViewById(R.id.orderduoduoid);
		ddid_ifsend = (TextView) findViewById(R.id.ddid_ifsend);
		savemoney = (EditText) findViewById(R.id.savemoney);
		ddid_ifsendesum = (TextView) findViewById(R.id.ddid_ifsendesum);
		person = (EditText) findViewById(R.id.person);
		time = (EditText) findViewById(R.id.time);
		// Prefills the time field with the current local time in this pattern; nothing in this
		// class reads the field back.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow = dateFormat.format(new Date());
		time.setText(dateNow);
		remark = (EditText) findViewById(R.id.remark);
		ddid_ifsendinfo = (TextView) findViewById(R.id.ddid_ifsendinfo);
		submitted = (Button) findViewById(R.id.submitted);
		cleared = (Button) findViewById(R.id.cleared);

		// Clearing each field fires its watcher, which leaves flag at 1 and eflag at 1 and shows
		// error texts, so the hide calls must come after the setText calls.
		cleared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eflag = 10;
				sflag = 10;
				flag = 10;
				orderduoduoid.setText("");
				savemoney.setText("");
				remark.setText("");
				ddid_ifsend.setVisibility(View.GONE);
				ddid_ifsendesum.setVisibility(View.GONE);
				ddid_ifsendinfo.setVisibility(View.GONE);
			}
		});

		// Starts empty; getInfo's onAfter attaches a rebuilt adapter to the recipient field after
		// each lookup.
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, attr);
		
		pd = Utils.getPd(SaveEbi.this, "正在加载中...", 3);
		pd.show();
		
		 sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		 String CUS_NAME = sp.getString("CUS_NAME", "");
		 person.setText(CUS_NAME);
		 // The sender id defaults to "0" when nothing is stored; it is sent with every request and
		 // compared with the typed recipient to block self-transfer.
		 duoduoId = sp.getString("DUODUO_ID","0");
		 String fee = sp.getString("FEE", "");
		 String isDyb = sp.getString("IS_DYB", "");
		
		 orderduoduoid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String newText = s.toString();
				final int len =newText.length();
		
				// Lengths under 5 or over 11 are marked invalid without a request; 5 to 11
				// characters start a lookup, e.g. an 11-digit mobile. Without network flag stays
				// 10, so submit later returns quietly.
				if(len < 5){
					ddid_ifsend.setVisibility(View.VISIBLE);
					ddid_ifsend.setText("多赢码或手机号码填写有误");
					flag =1;
				}else if(len >= 5 && len <= 11){
					flag = 10;
					boolean ischeckConnection = Utils.ischeckConnection(SaveEbi.this.getBaseContext());
					if(!ischeckConnection){
						ddid_ifsend.setVisibility(View.VISIBLE);
						ddid_ifsend.setText("网络异常,请检查");
					}else{
						getInfo(newText.trim());
					}
					
					
				}else if(len> 11){
					ddid_ifsend.setVisibility(View.VISIBLE);
					ddid_ifsend.setText("多赢码或手机号码填写有误");
					flag =1;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Cancels any lookup still pending under the same tag that getInfo uses, so a
				// reply for the previous text is dropped once the text changes.
				OkGo.getInstance().cancelTag(SaveEbi.this+"URLStr.BSJSUSER");
	
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		savemoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Re-reads the balance before each edit; with the initial "-1" or a zero balance
				// the insufficient-balance text appears.
				ebisum = Double.valueOf(dyb_e_total);
				if(ebisum <= 0){
					ddid_ifsendesum.setVisibility(View.VISIBLE);
					ddid_ifsendesum.setText("余额不足");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input gives eflag 1; unparsable text maps to -1 and so counts as wrong.
				// With balance 100, "100" gives eflag 3 while "100.5" or "abc" gives eflag 2.
				final String ct = s.toString().trim();
				if(ct == null || "".equals(ct)){
					ddid_ifsendesum.setVisibility(View.VISIBLE);
					ddid_ifsendesum.setText("请输入e券");
					eflag =1;
				}else{
				
					double f;
					try {
						f = Double.valueOf(ct);
					} catch (NumberFormatException e) {
						f = -1;
					}
							
				if(f > 0 && f <= ebisum){
					ddid_ifsendesum.setVisibility(View.GONE);
					eflag = 3;
				}else{
					ddid_ifsendesum.setVisibility(View.VISIBLE);
					ddid_ifsendesum.setText("输入e券不正确");
					eflag = 2;
				}	
				}

			}
		});
		

		remark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String str = s.toString().trim();
				// sflag is not set back when the remark is emptied again, which is why submit also
				// checks the remark text itself.
				if(s == null || "".equals(str) ){
					ddid_ifsendinfo.setVisibility(View.VISIBLE);
					ddid_ifsendinfo.setText("请输入备注,方便查询");
				}else{
					ddid_ifsendinfo.setVisibility(View.GONE);
					sflag = 3;
				}

			}
		});

		// Loads the balance shown in Ebiyue and needed by both amount checks.
		getEbi(duoduoId, fee, isDyb);

		submitted = (Button) findViewById(R.id.submitted);
		submitted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled while validating and re-enabled on each exit path, including just
				// before the confirmation dialog, so the dialog does not keep it locked.
				submitted.setEnabled(false);
				
				boolean ischeckConnection = Utils.ischeckConnection(SaveEbi.this.getBaseContext());//判断网络
				if (!ischeckConnection) {
					ToastUtil.toastshow1(getApplicationContext(), "网络异常,请检查");
					submitted.setEnabled(true);
				}else{
					ebisum = Double.valueOf(dyb_e_total);
					if(ebisum <= 0){
						ToastUtil.toastshow1(getApplicationContext(), "余额不足");
						submitted.setEnabled(true);
					}else{
					final String duoduoid = orderduoduoid.getText().toString().trim();
					if(duoduoid == null || "".equals(duoduoid)){
						ddid_ifsend.setVisibility(View.VISIBLE);
						ddid_ifsend.setText("请填写多赢码或手机号码");
						submitted.setEnabled(true);
					}else{
						// Flag 3 sends msrc; flag 9 re-checks the mobile pattern: 1, then 3 to 9,
						// then ten more digits, e.g. "13812345678" passes and "12812345678" fails.
						// Flags 1, 2, 4, 5 and 10 return here with no new message.
						if(flag == 3)   //有效多赢码
							{
							msrc = mattr.replace(",", "").trim();
							}
						else if(flag == 9){
							final String splitMb = "^1[3-9][0-9]\\d{8}$";
							final boolean b = duoduoid.matches(splitMb);
							if (!b) {
								ddid_ifsend.setVisibility(View.VISIBLE);
								ddid_ifsend.setText("手机号码格式填写有误");
								submitted.setEnabled(true);
								flag = 2;
								return;
							}
						}
						else{
							submitted.setEnabled(true);
							return;
						}
						final String money = savemoney.getText().toString().trim();
						if(money == null || "".equals(money)){
							ddid_ifsendesum.setVisibility(View.VISIBLE);
							ddid_ifsendesum.setText("请输入e券数量");
							submitted.setEnabled(true);
						}else{
							// Any eflag other than 3 stops here; the amount watcher has already
							// shown why.
							if(eflag == 3){
								final String remarks = remark.getText().toString().trim();
								if(remarks == null || "".equals(remarks)){
									ddid_ifsendinfo.setVisibility(View.VISIBLE);
									ddid_ifsendinfo.setText("备注不能为空");
									submitted.setEnabled(true);
								}else{
									if(sflag == 3){
										//验证之后开始提交;
										submitted.setEnabled(true);
										AlertDialog.Builder builder = new AlertDialog.Builder(SaveEbi.this,AlertDialog.THEME_HOLO_LIGHT);
										builder.setTitle("提示");
										builder.setMessage("您是否赠送" + money + "e券给" + duoduoid);
										builder.setNegativeButton("取消", null);
										builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {	
											@Override
											public void onClick(DialogInterface dialog, int which) {	
												// Flag 9 sends the typed mobile to the no-card
												// endpoint; otherwise the looked-up code goes out
												// with cardtype "0" and the regtype from the last
												// lookup.
												if(flag == 9){
													//手机号码注册赠送e券
													SavingNoCardEbi(duoduoId, duoduoid, money, remarks, fee, isDyb);
												}else{
													SavingEbi(duoduoId,msrc, money, remarks, "0", regtype,fee, isDyb);
												}
												}
										});
										builder.create().show();
									}else{
										submitted.setEnabled(true);
									}
								}

							}else{
								submitted.setEnabled(true);
							}

						}
					}
					}
				}			
			}
		});	

	}

	/**
	 * Session tracking for the Umeng analytics library is paired across onResume and onPause.
	 */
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.action_shouye:
			// CLEAR_TOP returns to an existing home activity in the task, closing the activities
			// above it, instead of stacking a new copy.
			Intent intent = new Intent(this,IndexMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts a transfer to a known account as form fields. Success is STATE "0002": it raises
	 * MyApplication.UPDATAB, clears the form and flags, and reloads the balance. Any other state
	 * shows the server's MESSAGE. A parse failure, such as a missing STATE, falls into the catch
	 * and shows a generic retry toast.
	 */
	private void SavingEbi(final String duoduoId, final String inputValue,
			final String money, final String orderMark, final String cardtype,
			final String regtype, final String fee, final String isDyb) {
		proDialog = Utils.getPd(SaveEbi.this, "努力加载中...", 3);
		// Not cancelable, so the user cannot change the form or submit again until a reply or
		// error dismisses it.
		proDialog.setCancelable(false);
		proDialog.show();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (proDialog != null)
						proDialog.dismiss();
					final String allStr = response.trim();
					final Gson gson = new Gson();
					final SendEbiListInfo listInfo = gson.fromJson(allStr,SendEbiListInfo.class);
					final String state = listInfo.STATE.trim();

					if ("0002".equals(state)) {
						MyApplication.UPDATAB = true;
						Toast.makeText(getApplicationContext(), "转送成功",Toast.LENGTH_SHORT).show();
						eflag = 10;
						sflag = 10;
						flag = 10;
						// As with the clear button, these setText calls fire the watchers, and the
						// visibility calls after them hide the texts the watchers show.
						orderduoduoid.setText("");
						savemoney.setText("");
						remark.setText("");
						ddid_ifsend.setVisibility(View.GONE);
						ddid_ifsendesum.setVisibility(View.GONE);
						ddid_ifsendinfo.setVisibility(View.GONE);
						getEbi(duoduoId, fee, isDyb);
					} else {
						ToastUtil.toastshow1(getApplicationContext(),listInfo.MESSAGE.trim());
					}

				} catch (Exception e) {
					if (proDialog != null)
						proDialog.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败,请重试");

				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (proDialog != null)
					proDialog.dismiss();
			
				ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
			}
		};
		// The form body carries the sender id, the recipient value, the amount, the remark, the
		// card type, regtype, fee and isDyb.
		StringRequest request = new StringRequest(
				Method.POST,
				"http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=e_pass",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mparams = new HashMap<String, String>();
				mparams.put("duoduoId", duoduoId);
				mparams.put("inputValue", inputValue);
				mparams.put("money", money);
				mparams.put("orderMark", orderMark);
				mparams.put("cardtype", cardtype);
				mparams.put("regtype", regtype);
				mparams.put("fee", fee);
				mparams.put("isDyb", isDyb);
				return mparams;
			}

			@Override
			protected String getParamsEncoding() {
				// Form fields, including a remark that may be Chinese, are encoded as GBK instead
				// of Volley's default UTF-8.
				return "GBK";
			}

		};
        RequestManager.addRequest(request,SaveEbi.this);
	}
	
	
	/**
	 * Transfer to a mobile with no account; it handles replies just as SavingEbi does but uses
	 * another endpoint and field names. The amount goes as ebi and the mobile as mobile, with a
	 * fixed customerName and an empty customer.
	 */
	private void SavingNoCardEbi(final String duoduoId, final String inputValue,
			final String money, final String orderMark,final String fee, final String isDyb) {
		proDialog = Utils.getPd(SaveEbi.this, "努力加载中...", 3);
		proDialog.setCancelable(false);
		proDialog.show();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (proDialog != null)
						proDialog.dismiss();
					final String allStr = response.trim();
					final Gson gson = new Gson();
					final SendEbiListInfo listInfo = gson.fromJson(allStr,SendEbiListInfo.class);
					final String state = listInfo.STATE.trim();

					if ("0002".equals(state)) {
						MyApplication.UPDATAB = true;
						Toast.makeText(getApplicationContext(), "转送成功",Toast.LENGTH_SHORT).show();
						eflag = 10;
						sflag = 10;
						flag = 10;
						orderduoduoid.setText("");
						savemoney.setText("");
						remark.setText("");
						ddid_ifsend.setVisibility(View.GONE);
						ddid_ifsendesum.setVisibility(View.GONE);
						ddid_ifsendinfo.setVisibility(View.GONE);
						getEbi(duoduoId, fee, isDyb);
					} else {
						ToastUtil.toastshow1(getApplicationContext(),listInfo.MESSAGE.trim());
					}

				} catch (Exception e) {
					if (proDialog != null)
						proDialog.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败,请重试");

				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (proDialog != null)
					proDialog.dismiss();
				ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
			}
		};
		StringRequest request = new StringRequest(
				Method.POST,
				"http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=noCard",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mparams = new HashMap<String, String>();
				mparams.put("duoduoId", duoduoId);
				mparams.put("ebi", money);
				mparams.put("mobile", inputValue);
				mparams.put("fee", fee);
				mparams.put("isDyb", isDyb);
				// The customer name is a fixed Chinese word for customer, not anything typed by
				// the user.
				mparams.put("customerName", "顾客");
				mparams.put("customer", "");
				mparams.put("orderMark", orderMark);
				return mparams;
			}

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

		};
        RequestManager.addRequest(request,"nocard");
	}

	private void getDdidInfo(final String duoduoId, final String ddId) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				orderduoduoid.setAdapter(adapter1);
				final String allStr = response.trim();
				final Gson gson = new Gson();
				final DDIDInfo info = gson.fromJson(allStr, DDIDInfo.class);
				final String state = info.getSTATE().trim();

				if ("0002".equals(state)) {
					arrlist = info.getRoot();
					final int len = arrlist.size();
					if (len != 0) {
						attr = new String[len];
					}
					final StringBuffer sb = new StringBuffer();
					for (int i = 0; i < len; i++) {
						final SendEBInfo sinfo = arrlist.get(i);
						attr[i] = sinfo.getVAL();
						sb.append(sinfo.getVAL() + ",");
					}
					mattr = sb.toString();
					regtype = info.getREGTYPE();
					if(len == 1){
						if(ddId.equals(duoduoId))
							{
							ddid_ifsend.setVisibility(View.VISIBLE);
							ddid_ifsend.setText("无法为自己赠送e券");
							flag = 1;	
							return;
							}
						else{
							flag = 3;
							ddid_ifsend.setVisibility(View.GONE);
							return;
						}
					}
					else{
						flag = 3;
						ddid_ifsend.setVisibility(View.GONE);
					}
				} else {
					mattr = "";
					ddid_ifsend.setVisibility(View.VISIBLE);
					ddid_ifsend.setText("多赢码或手机号码填写有误");
					flag = 1;
					arrlist.clear();
					attr = new String[] {};
				}
				adapter1.notifyDataSetChanged();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
			}
		};
		StringRequest request = new StringRequest(Method.POST,
				"http://www.shop.example/mobile/dybadmin_mobile.jsp?action=e_duoduoId",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mparams = new HashMap<String, String>();
				mparams.put("duoduoId", duoduoId);
				mparams.put("inputValue", ddId);
				return mparams;
			}
		};
        RequestManager.addRequest(request,SaveEbi.this);
	}
	
	
	/**
	 * Fetches the sender's balance. On STATE "0002" it stores and shows DYB_E_TOTAL; on any other
	 * state it keeps the previous value. The loading dialog is dismissed on success, on parse
	 * failure and on network error.
	 */
	private void getEbi(final String duoduoId, final String fee, final String isDyb) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {

				try {
					Gson gson = new Gson();
					SaveEbiSearch saveEbiSearch = gson.fromJson(json.trim(), SaveEbiSearch.class);
					final String state = saveEbiSearch.STATE.trim(); 
					if ("0002".equals(state)) {
						// Kept as text; the amount watcher and submit parse it with Double.valueOf
						// each time they need it.
						dyb_e_total = saveEbiSearch.DYB_E_TOTAL.trim(); 
						Ebiyue.setText(dyb_e_total);
						}
					pd.dismiss();
				} catch (Exception e) {
					
					pd.dismiss();
					e.printStackTrace();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败,请重试");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				ToastUtil.toastshow1(getApplicationContext(), "网络连接失败,请重试");
			}
		};
		StringRequest request = new StringRequest(Method.POST, "http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=e_count",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", duoduoId);
				map.put("fee", fee);
				map.put("isDyb", isDyb);
				return map;
			}
			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}
		};
		RequestManager.addRequest(request,"textview");
	}

	BaseAdapter adp = new BaseAdapter() {
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return attr[position];
		}
		
		@Override
		public int getCount() {
			return attr.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.simple_list_item_for_autocomplete,
								null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.simple_item_0);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.simple_item_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(attr[position]);
			return convertView;
		}

		class ViewHolder {
			TextView tv;
			ImageView iv;
		}
	};

	/**
	 * Server message from the last lookup, shown to the user when that lookup gives flag 2.
	 */
	private String message = "";

	/**
	 * Looks up the typed recipient with an OkGo GET tagged so the watcher can cancel it. onSuccess
	 * or onError sets flag and attr, then onAfter rebuilds the dropdown, may turn flag 2 into 9,
	 * and shows the status text for the final flag.
	 */
	private void getInfo(final String inputText) {
		 OkGo.get("http://www.shop.example/mobile/dybadmin_mobile.jsp?action=e_duoduoId").tag(SaveEbi.this+"URLStr.BSJSUSER").
				params("duoduoId", duoduoId).
				params("inputValue", inputText).
				execute(new JsonCommCallback<DDIDInfo>() {

					@Override
					public void onSuccess(DDIDInfo info, Call call, okhttp3.Response response) {
						final String state = info.getSTATE();
						message = info.getMESSAGE().trim();

						// STATE "0002" with one entry gives 3, or 1 if the input equals the
						// sender's own id; any other count gives 5, an empty list included. Any
						// other state gives 2.
						if ("0002".equals(state)) {
							arrlist = info.getRoot();
							final int len = arrlist.size();
							
							attr = new String[len];
							final StringBuffer sb = new StringBuffer();
							for (int i = 0; i < len; i++) {
								final SendEBInfo sinfo = arrlist.get(i);
								attr[i] = sinfo.getVAL();
								sb.append(sinfo.getVAL() + ",");
							}
							mattr = sb.toString();
							regtype = info.getREGTYPE();
							// Self-transfer check: typing exactly the sender's own id, as read
							// from preferences, gives flag 1.
							if(len == 1){
								if(inputText.equals(duoduoId))
								{flag = 1;}
								else{
								    flag = 3;
								}
							}else{
								flag = 5;

							}
						} else {
							attr = new String[] {};
							mattr = "";
							flag = 2;
						}
					}

					@Override
					public void onError(Call call, okhttp3.Response response, Exception e) {
						super.onError(call, response, e);
						// Flag 4 marks a failed request; attr is emptied so the rebuilt dropdown
						// shows nothing.
						flag = 4;
						attr = new String[] {};
					}

					@Override
					public void onAfter(DDIDInfo ddidInfo, Exception e) {
						super.onAfter(ddidInfo, e);
						// A new adapter is built because attr may now be a new array; an adapter
						// built over the old array would not show the new values.
						adapter1 = new ArrayAdapter<String>(SaveEbi.this,
								android.R.layout.simple_dropdown_item_1line, attr);
						orderduoduoid.setAdapter(adapter1);
						adapter1.notifyDataSetChanged();
						// A not-found 11-character input that matches the mobile pattern, e.g.
						// "13912345678", becomes flag 9. The chain below has no branch for 9, so
						// the auto-register notice set here stays on screen.
						if(inputText.length() == 11 && flag  ==2){
							//未注册的手机号码
							String splitMb = "^1[3-9][0-9]\\d{8}$";
							boolean b = inputText.matches(splitMb);
							if (b) {
								//提示该手机号码没有注册
								ddid_ifsend.setVisibility(View.VISIBLE);
								ddid_ifsend.setText("该手机号码没有注册。系统会自动注册并赠送e券");
								flag = 9;
							}
						}
						
						// Maps the final flag to the status text: 1 self-transfer, 2 server
						// message, 4 request failure, 5 ask the user to pick a code, 3 hides the
						// text.
						if(flag == 1){
							ddid_ifsend.setVisibility(View.VISIBLE);
							ddid_ifsend.setText("无法为自己赠送e券");
						}else if(flag == 2){
							ddid_ifsend.setVisibility(View.VISIBLE);
							ddid_ifsend.setText(message);
						}else if(flag == 4){
							ddid_ifsend.setVisibility(View.VISIBLE);
							ddid_ifsend.setText("获取数据异常");
						}else if(flag == 3){
							ddid_ifsend.setVisibility(View.GONE);
						}else if(flag == 5){
							int length = attr.length;
							ddid_ifsend.setVisibility(View.VISIBLE);
							ddid_ifsend.setText("请选择多赢码");
						}
					}
				});
	}

}
