/*
 * Runs the login screen: it checks the typed username and password, then sends them to the login
 * endpoint and returns result 2 to the caller on success. Both login clicks and the multi-account
 * dialog write `customerId` and `password`, and `request()` sends whatever those fields hold. A
 * username that looks like a mobile number is first checked through `phonehas()`; if the server
 * reports more than one linked account, `popdybDialog()` lets the user pick one and enter a
 * password before `request()` runs. `isWork` and the loading dialog `ld` stay set from the click
 * until a handler ends the exchange. `getLoginState` is a separate Volley-based login that writes
 * the reply fields into the "loginInfo" preferences itself.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.DYMInfo;
import com.dd369.doying.domain.DYMList;
import com.dd369.doying.domain.LoginInfo;
import com.dd369.doying.domain.LoginInfoList;
import com.dd369.doying.domain.UserInfo;
import com.dd369.doying.domain.UserList;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
	/**
	 * Opened in onCreate on the private "loginInfo" file; only `getLoginState` writes to it,
	 * through `edit`.
	 */
	private SharedPreferences sp = null;
	private SharedPreferences.Editor edit = null;
	/**
	 * Set true when a login exchange starts and cleared by `hdphone` or `hdreq`; while true,
	 * further login clicks only show a toast.
	 */
	private boolean isWork = false;//判断网络访问是否正忙
	private CheckBox login_switchBtn;
	private EditText username_edt,password_edt;
	private TextView person_title_text,login_acount,login_user_beizhu,login_user_shopname,login_page_find_password;
	private ImageView person_title_return;
	private ProgressDialog dialog;
	private TextView registBut;
	private Button loginBut;

	private LoadingDialog ld;
	private ListDialog lDialog;
	/**
	 * Credentials for the pending request; after an account is chosen in the dialog, `customerId`
	 * holds that account's `val` instead of the typed username.
	 */
	private String customerId, password;
	/**
	 * Accounts returned by the phone check, copied into the adapter by `initBuilds`.
	 */
	private ArrayList<DYMInfo> dymList;
	private ClearEditText cet_login_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity1);

		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// This local `TextView` shadows the `ImageView` field of the same name; only the local one
		// is looked up and hidden below.
		TextView person_title_return = (TextView) findViewById(R.id.person_title_return);
		username_edt = (EditText) findViewById(R.id.login_input_name);
		password_edt = (EditText) findViewById(R.id.login_input_password);
		person_title_text = (TextView) findViewById(R.id.person_title_text);

		login_acount = (TextView) findViewById(R.id.login_page_input_name);
		login_page_find_password = (TextView) findViewById(R.id.login_page_find_password);
		loginBut = (Button) findViewById(R.id.login_comfirm_button);
		registBut = (TextView) findViewById(R.id.register_link);

		login_switchBtn = (CheckBox) findViewById(R.id.login_switchBtn);


		// Switches the password field between visible and masked input, then puts the cursor back
		// at the end of the text so typing continues after the existing characters.
		login_switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					password_edt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable=password_edt.getText();
					Selection.setSelection(etable, etable.length());
				}else {
					password_edt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable=password_edt.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		person_title_return.setVisibility(View.GONE);

		// Request code 21 is shared with registration; `onActivityResult` fills the username from
		// the "ddid" extra when either screen returns 4 or 6.
		login_page_find_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent itent = new Intent(LoginActivity.this, FindPwNewActivity.class);
				startActivityForResult(itent, 21);
			}
		});

		loginBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cleared before validation, so a rejected attempt leaves no old credentials in
				// the fields.
				customerId = "";
				password = "";
				if(isWork) {
					ToastUtil.toastMsg(getApplicationContext(), "正在网络访问");
					return;
				}
				String username=username_edt.getText().toString();
				String password=password_edt.getText().toString();

				// Length is counted after trimming, so "  abcd " counts as 4 and is rejected; the
				// accepted range is 5 to 11 characters inclusive.
				if(username!=null && !"".equals(username)) {
					int len = username.trim().length();
					if(len<5 || len>11) {
						ToastUtil.toastMsg(getApplicationContext(), "用户名不合法");
						return;
					}

				}else {
					ToastUtil.toastMsg(getApplicationContext(), "用户名不能为空");
					return;
				}

				// The password must be 6 to 16 characters after trimming; as with the username,
				// the untrimmed text is what gets stored and sent.
				if(password!=null && !"".equals(password)) {
					int len = password.trim().length();
					if(len<6 || len>16) {
						ToastUtil.toastMsg(getApplicationContext(), "密码不合法");
						return;
					}
				}else {
					ToastUtil.toastMsg(getApplicationContext(), "密码不能为空");
					return;
				}

				customerId = username;
				LoginActivity.this.password = password;

				// The loading dialog is created once and reused for every attempt; an outside
				// touch does not close it.
				if (ld == null) {
					ld = new LoadingDialog(LoginActivity.this, R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
				}

				ld.show();

				isWork = true;
				//判断是否是手机号
				if(customerId.matches("^1[3-9][0-9]\\d{8}$")) {
					phonehas(); //判断手机号是否对应多个多赢码 如果对应多个 让客户选择登录哪个多赢码账号,否则直接登录
				}else{
					request();
				}

			}
		});
		registBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
				startActivityForResult(intent, 21);
			}
		});

	}
	//统计时长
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
	 * Posts `customerId` and `password` as form parameters with Volley and parses the reply as
	 * `LoginInfoList`. On STATE "0002" it copies each entry's fields into "loginInfo" and sends
	 * the user on by CUS_DYB. Any other state shows the server MESSAGE.
	 */
	public void getLoginState(final String username,final String password){
		Response.Listener<String> listener=new Response.Listener<String>(){
			public void onResponse(String response) {
				String data=response.toString().trim();
				try{
					Gson json = new Gson();
					LoginInfoList loginList=json.fromJson(data, LoginInfoList.class);
					String l = loginList.STATE.trim();
					if("0002".equals(l)) {
						MyApplication application = (MyApplication) getApplication();
						ArrayList<LoginInfo> infolist = loginList.root;
						int len = infolist.size();
						for (int i = 0; i < len; i++) {
							LoginInfo info = infolist.get(i);
							// Each entry is committed separately under the same keys, so when
							// `root` holds several entries the last one's values remain.
							edit = sp.edit();
							edit.putString("DUODUO_ID", info.DUODUO_ID.trim());
							edit.putString("CUS_NAME", info.CUS_NAME.trim());
							edit.putString("CUSTOMER_ID", info.CUSTOMER_ID.trim());
							edit.putString("CUSTOMERTYPES", info.CUSTOMERTYPES);
							edit.putString("EMAIL", info.EMAIL.trim());
							edit.putString("FEE", info.FEE.trim());
							edit.putString("SHOPID", info.SHOPID);
							edit.putString("ISSALE", info.ISSALE);
							edit.putString("HAS_DYB", info.HAS_DYB);
							edit.putString("IS_DYB", info.IS_DYB.trim());
							edit.putString("LOGINTYPE", info.LOGINTYPE);
							edit.putString("LEVELS", info.LEVELS);
							edit.putString("TYPES", info.TYPES);
							edit.putString("ISSHIFT", info.ISSHIFT);
							edit.putString("PWD2", info.PWD2);
							edit.putString("CUS_DYB", info.CUS_DYB);
							edit.putString("STATE", "0002");
							edit.putString("MOBILE", info.MOBILE);
							edit.putString("MODE", "");
							edit.commit();
						}
						dialog.dismiss();
						// A missing CUS_DYB defaults to "0052", which takes the finish branch with
						// result 2.
						String cusbye = sp.getString("CUS_DYB", "0052").trim();
						if ("0051".equals(cusbye)) {
							Intent in = new Intent(LoginActivity.this, ActiAccActivity.class);
							startActivityForResult(in, 234);
						} else {
							setResult(2);
							finish();
						}
					}else {
						dialog.dismiss();
						Toast.makeText(getBaseContext(), ""+loginList.MESSAGE.trim(),Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					dialog.dismiss();
					Toast.makeText(getBaseContext(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener=new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Toast.makeText(getBaseContext(), "登录连接超时",Toast.LENGTH_LONG).show();
			}
		};

		StringRequest loginRequest=new StringRequest  (Request.Method.POST,"http://www.mall-app.example/mobile/new/login_mobile.jsp",listener,errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String,String> params=new HashMap<String,String>();
				params.put("customerId", username);
				params.put("password",password);
				return params;
			}
		};

		// The activity is passed as the request tag, which lets `cancelAll` in `onStop` drop this
		// request when the screen stops.
		RequestManager.addRequest(loginRequest, this);

	}


	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.cancelAll(LoginActivity.this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, not only Back, sets result 1 before the default handling runs, so leaving
		// with Back reports 1 to the caller.
		setResult(1);
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 1 and 2 from any child, including `ActiAccActivity` started with code 234, are
		// passed up unchanged and close this screen.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}else if(resultCode == 2){
			setResult(2);
			finish();
		}else if (resultCode == 4 && requestCode==21) {
			if(data!=null) {
				String did = data.getStringExtra("ddid");
				username_edt.setText(did);
			}
		}else if (resultCode == 6 && requestCode==21) {
			if(data!=null) {
				String did = data.getStringExtra("ddid");
				username_edt.setText(did);
			}
		}
	}
	//判断当前手机号是否对应多个多赢码
	private void phonehas() {
		// `customerId` here is always the 11-digit string matched by the mobile pattern, because
		// this method is called only from that branch.
		String url = "http://www.mall-app.example/dyb/duoduoid_cname.jsp?action=check&duoduoId="+customerId;
		// The reply is parsed as `DYMList` and delivered to `hdphone` with what set to 200, 400 or
		// 500.
		NetUtils.getHttp(null,url ,hdphone , DYMList.class);
	}
	//处理业务
	private Handler hdphone = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
				case 200: //业务成功
					DYMList li = (DYMList) msg.obj;
					String count = li.dybcount;
					int sum = 0;
					dymList = li.root;
					try {
						// A null or non-numeric count leaves `sum` at 0, so "abc" behaves like "1"
						// and the login proceeds with the typed password.
						sum = Integer.valueOf(count);
					} catch (Exception e) {
					}
					// With more than one account, for example a count of "3", the loading state
					// ends here because the dialog waits for the user; otherwise `ld` stays
					// showing and `isWork` stays true until `hdreq` runs.
					if (sum > 1) {
						if(ld!=null && ld.isShowing()){
							ld.dismiss();
						}
						isWork = false;
						popdybDialog();  //选择框
					} else {
						request();
					}
					break;
				case 400: //网络异常
					if(ld!=null && ld.isShowing()){
						ld.dismiss();
					}
					isWork = false;
					ToastUtil.toastMsg(getApplicationContext(), "网络异常");
					break;
				case 500: //服务异常
					if(ld!=null && ld.isShowing()){
						ld.dismiss();
					}
					isWork = false;
					ToastUtil.toastMsg(getApplicationContext(), "服务异常");
					break;
			}
		}
	};
	//弹出框
	private ListView listview;
	private TCadapter tcAdapter;
	private View titleView,footView;
	private TextView tv;
	private void popdybDialog() {
		ListDialog.Builder builder = new ListDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.listview_dialog_cus_login, null);
		listview = (ListView) dialogView.findViewById(R.id.buildings_listview);
		titleView = dialogView.findViewById(R.id.title_view_text);
		cet_login_pwd = (ClearEditText) dialogView.findViewById(R.id.cet_login_pwd);
		tv = (TextView) dialogView.findViewById(R.id.title_view_text);
		footView = dialogView.findViewById(R.id.include_dialog_button_item);
		Button btsub = (Button) dialogView.findViewById(R.id.dialog_button_ok);
		Button btno = (Button) dialogView.findViewById(R.id.dialog_button_no);

		tv.setText(customerId+"对应多个多赢码。请选择");

		// Records the tapped row as the selection and redraws the list, so only that row's radio
		// button is checked.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 改变当前选中
				tcAdapter.setSelectItem(position);
				tcAdapter.notifyDataSetChanged();
			}
		});

		// 确认点击事件
		btsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length 6 to 16 is checked on the raw text here, without the trim used on the
				// main form.
				String pwd = cet_login_pwd.getText().toString();
				if(pwd == null || "".equals(pwd)
						|| pwd.length() > 16 || pwd.length() < 6) { //密码输入有误
					ToastUtil.toastMsg(getApplicationContext(), "密码有误");
				}else {
					password = pwd;  //密码输入正确
					if (ld == null) {
						ld = new LoadingDialog(LoginActivity.this, R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
					}

					ld.show();

					isWork = true;
					// The chosen row's `val` replaces `customerId`, so the account code rather
					// than the phone number is sent; choosing row 1 sends `dymList.get(1).val`.
					int i = tcAdapter.getPosition();
					DYMInfo bean = tcAdapter.data.get(i);
					customerId = bean.val;
					request(); //登录接口
				}
			}
		});
		// 取消点击事件
		btno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog; `isWork` was already cleared when the dialog
				// opened.
				if(lDialog != null && lDialog.isShowing()) {
					lDialog.disMiss();
				}
			}
		});

		lDialog = builder.listDialog(dialogView);
		lDialog.setCanceledOnTouchOutside(false);
		lDialog.show();

		// Runs after `lDialog` is assigned and shown, because `refreshHeight` reads that dialog's
		// window attributes.
		initBuilds();
	}
	/**
	 * The adapter is kept between dialogs: its selection is reset to the first row and its data is
	 * replaced by the latest `dymList`.
	 */
	private void initBuilds() {
		if (tcAdapter == null) {
			tcAdapter = new TCadapter(new ArrayList<DYMInfo>());
		}
		tcAdapter.setSelectItem(0);
		listview.setAdapter(tcAdapter);
		tcAdapter.data.clear();
		tcAdapter.data.addAll(dymList);
		refreshHeight();
	}
	/**
	 * Adds the rows' natural heights, the title and footer heights, and the status-area top, then
	 * compares the sum with `MyApplication.height`. For example, rows totalling 300, a title of
	 * 80, a footer of 120 and a top of 50 give 550; with a height of 1920 the dialog wraps its
	 * content. A sum above 1920 sets the height to 1920 − 240 = 1680.
	 */
	public void refreshHeight() {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listview.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listview);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		Rect frame = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		int th = titleView.getMeasuredHeight();
		int th1= footView.getMeasuredHeight();
		totalHeight = totalHeight + th1 + th + frame.top;
		WindowManager.LayoutParams p =lDialog.getWindow().getAttributes();
		int h = MyApplication.height;
		if (totalHeight <= h) {
			// A sum exactly equal to the screen height is capped the same way as a larger one.
			if (totalHeight == h) {
				p.height = h - (th1 * 2) ;
			} else {
				p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
		} else {
			p.height = h - (th1 * 2);
		}
		lDialog.getWindow().setAttributes(p);
	}

	private void request() {
		// The form body is encoded as GBK; `NetUtils.postHttp` sends it to the login endpoint and
		// delivers a parsed `UserList` to `hdreq`.
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("password", password);
		NetUtils.postHttp(null,"http://www.mall-app.example/mobile/new/login_mobile.jsp" , params,hdreq, UserList.class);
	}

	private Handler hdreq = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			// The loading dialog is dismissed for every outcome before the code is examined.
			if(ld!=null && ld.isShowing()){
				ld.dismiss();
			}
			switch (code) {
				case 200:
					UserList u = (UserList) msg.obj;
					String state = u.STATE;
					if("0002".equals(state)) {
						// The account dialog closes only on success, so after a wrong password the
						// user can pick again or retype.
						if (lDialog != null && lDialog.isShowing()) {
							lDialog.disMiss();   //去掉对话框
						}
						MyApplication application = (MyApplication) getApplication();
						application.setAbe(null);
						ArrayList<UserInfo> arr = u.root;
						// Only the first entry of `root` is stored through `Utils.edit`.
						UserInfo info = arr.get(0);
						//初始化账号存储
						Utils.edit(getApplicationContext(), info);
						String cusbye = Utils.getValue(getApplicationContext(), "CUS_DYB");//客户类型
						// Customer type "0051" opens `ActiAccActivity` with request code 234;
						// whatever it returns as 1 or 2 is passed up by `onActivityResult`.
						if("0051".equals(cusbye)){
							Intent in = new Intent(LoginActivity.this,ActiAccActivity.class);
							startActivityForResult(in, 234);
						}else{
							setResult(2);
							finish();	
						}
					}else {
						ToastUtil.toastMsg(getApplicationContext(), u.MESSAGE);
					}
					break;
				case 400:
					ToastUtil.toastMsg(getApplicationContext(), "网络异常");
					break;
				case 500:
					ToastUtil.toastMsg(getApplicationContext(), "服务异常");
					break;
			}
			// Cleared after every message, including a what value none of the cases match, so the
			// next login click is accepted.
			isWork = false;
		}
	};


	/**
	 * Row view holder, kept in the row's tag so recycled rows skip the `findViewById` lookups.
	 */
	class ViewHodlert {
		TextView text;
		RadioButton butt;
	}
	/**
	 * Single-choice list adapter whose `position` field holds the checked row, starting at 0;
	 * `getView` must compare against `this.position` because its parameter has the same name.
	 */
	class TCadapter extends BaseAdapter<DYMInfo>{
		public int position = 0; //默认选中第一个
		public TCadapter(List<DYMInfo> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodlert h;
			if (convertView == null) {
				h = new ViewHodlert();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_item_list1, parent, false);
				h.text = (TextView) convertView.findViewById(R.id.dialog_item_text_dir);
				h.butt = (RadioButton) convertView.findViewById(R.id.dialog_item_radiob_dir);
				convertView.setTag(h);
			}else {
				h = (ViewHodlert) convertView.getTag();
			}
			DYMInfo bean = data.get(position);
			String n = bean.text;
			String dyb = bean.val;

			// A row shows the name followed by the code in brackets, so text "Shop" with val
			// "D123" displays "Shop(D123)".
			String str = n + "("+ dyb + ")";
			h.text.setText(str);

			// Rows are recycled, so the radio state is set explicitly both ways; otherwise a
			// reused row could keep an old check mark.
			if (this.position == position) {
				h.butt.setChecked(true);
			}else {
				h.butt.setChecked(false);
			}
			return convertView;
		}

		/**
		 * 设置选中的position
		 */
		public void setSelectItem(int i) {
			position = i;
		}

		public int getPosition() {
			return position;
		}

	}
}
