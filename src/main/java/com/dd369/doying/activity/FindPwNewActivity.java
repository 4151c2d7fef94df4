/*
 * Drives a password-reset screen. The user proves they own a mobile number with a six-digit code,
 * then sets a new password, through chained HTTP calls whose replies arrive as Handler messages
 * with what codes 200, 400 or 500. The code button checks the number, checks the account and, for
 * a phone, asks for an SMS code and starts a 180-second countdown. The submit button checks every
 * field, rechecks the account and counts the number's DYM entries, showing a picker when there is
 * more than one, before it posts the new password. butType, isWork and the single lazily built
 * loading dialog are shared by both chains.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.DYMInfo;
import com.dd369.doying.domain.DYMList;
import com.dd369.doying.domain.RegisterBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回密码
 */
public class FindPwNewActivity extends FragmentActivity {

	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.bt_yzm)
	private Button bt_yzm;
	@ViewInject(R.id.but_regist)
	private Button but_regist;
	@ViewInject(R.id.username_regist)
	private ClearEditText username_regist;
	@ViewInject(R.id.ddid_regist)
	private ClearEditText ddid_regist;
	@ViewInject(R.id.cus_regist_name)
	private ClearEditText cus_regist_name;
	@ViewInject(R.id.yzm_regist)
	private ClearEditText yzm_regist;
	@ViewInject(R.id.pwd_regist)
	private ClearEditText pwd_regist;
	@ViewInject(R.id.qpwd_regist)
	private ClearEditText qpwd_regist;

	/**
	 * Created lazily by whichever click path first needs it and then reused; each handler that
	 * ends a chain dismisses it only if it is showing.
	 */
	private LoadingDialog ld;

	/**
	 * customerId, password and sendNumber are assigned only after every submit check passes, and
	 * subState reads them later, so they must be set before that call.
	 */
	private String customerId;
	private String password;
	private String sendNumber;
	private String mncname;

	/**
	 * Eleven digits: a 1, then 3–9, then nine more digits, so 13812345678 matches and 12812345678
	 * does not.
	 */
	String splitMb = "^1[3-9][0-9]\\d{8}$";// 手机
	String splitYZM = "^\\d{6}$";// 验证码
	String splitEmail = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";// 邮箱
	/**
	 * With String.matches the whole trimmed input must be 6 to 16 letters, digits or underscores;
	 * abc12 (five characters) fails, as does any inner space.
	 */
	private String splitPwd = "[\\w]{6,16}";// 密码

	private TimeCount mTiemTimeCount;

	private String eop = "";// 邮箱or手机 ,phone,email
	/**
	 * Holds the number typed when the code button was pressed, so a later account check still uses
	 * it even if the field is edited.
	 */
	private String cidTemp = "";// 用于验证的客户编号
	/**
	 * Set before every request chain; cIdState and hd1 branch on it, so getKey and subNoddid send
	 * the same request but continue differently.
	 */
	private String butType = "";// 按钮点击类型.sub提交,key获取验证码

	/**
	 * Busy flag: set true before a chain starts and cleared by the handler that ends it, whether
	 * it succeeds or fails; while it is true, both buttons only show the busy toast.
	 */
	private boolean isWork = false;
	/**
	 * Receives the account-check reply for both buttons. State 0005 lets the chain go on: a submit
	 * moves to the DYM lookup, and a phone code request moves to the SMS send. Any other state, or
	 * what 400 or 500, ends the chain and re-enables the buttons.
	 */
	private Handler hd1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				BaseList base = (BaseList) msg.obj;
				String state = base.STATE;
				if ("0005".equals(state)) {
					if ("sub".equals(butType)) {
						phonehas();
					} else if ("key".equals(butType)) {
						if ("phone".equals(eop)) {
							phone2emailYZM("http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?"
									+ "action=checkSendMobile&customerId="
									+ cidTemp + "&kind=2");
						} else if ("email".equals(eop)) {
							phone2emailYZM("http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?"
									+ "action=checkSendEmail&customerId="
									+ cidTemp + "&kind=2");
						} else {
							// Reached when eop matches neither value, so the buttons come back
							// without any request being sent.
							bt_yzm.setEnabled(true);
							but_regist.setEnabled(true);
						}
					}
				} else {
					// On this path the loading dialog is closed and isWork is cleared so the user
					// can retry.
					bt_yzm.setEnabled(true);
					if (ld != null && ld.isShowing()) {
						ld.dismiss();
					}
					isWork = false;
					bt_yzm.setEnabled(true);
					but_regist.setEnabled(true);

					ToastUtil.toastMsg(getApplicationContext(), "用户不存在");
				}

				break;
			case 400:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				isWork = false;
				bt_yzm.setEnabled(true);
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				isWork = false;
				bt_yzm.setEnabled(true);
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "服务异常");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Handles the code-send reply. The dialog is dismissed first on every path, and isWork is
	 * cleared after the switch, so each outcome releases the screen.
	 */
	private Handler hd2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;

			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}

			switch (code) {
			case 200:
				BaseList base = (BaseList) msg.obj;
				String state = base.STATE;
				if ("0002".equals(state)) {// 发送成功
					// 180000 ms at 1000 ms ticks gives a three-minute countdown that keeps the
					// code button disabled until onFinish.
					mTiemTimeCount = new TimeCount(180000, 1000);
					mTiemTimeCount.start();
				} else {
					bt_yzm.setEnabled(true);
					ToastUtil.toastMsg(getApplicationContext(), "获取失败,重试");
				}
				break;
			case 400:
				bt_yzm.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				bt_yzm.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "服务异常");
				break;

			default:
				break;
			}
			isWork = false;
		};
	};

	private Handler hd3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				BaseList base = (BaseList) msg.obj;
				String state = base.STATE;
				if ("0002".equals(state)) {
					subState("");
				} else {
					if (ld != null && ld.isShowing()) {
						ld.dismiss();
					}
					isWork = false;
					but_regist.setEnabled(true);
					ToastUtil
							.toastMsg(getApplicationContext(), "介绍人多赢码不存在");
				}
				break;
			case 400:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				isWork = false;
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				isWork = false;
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "服务异常");
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Filled by hdphone from the lookup reply and copied into the picker adapter by initBuilds.
	 */
	private ArrayList<DYMInfo> dymList;
	private int dyb = 0; // 用户选择了多赢码时 dyb=1
	/**
	 * Kept with dyb so hd4 can return the chosen entry rather than the typed number.
	 */
	private String duoddid = "";

	/**
	 * Handles the updatePwd reply. On state 0002 it returns result code 6 with a ddid extra, which
	 * is the chosen DYM value when one was picked and the phone number otherwise, then finishes
	 * the activity.
	 */
	private Handler hd4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;

			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}

			switch (code) {
			case 200:
				RegisterBean bean = (RegisterBean) msg.obj;
				String state = bean.STATE; // 0002 成功
				if ("0002".equals(state)) {
					Intent i = new Intent();
					if (dyb == 1) {
						i.putExtra("ddid", duoddid);
					} else {
						i.putExtra("ddid", customerId);
					}

					setResult(6, i);
					finish();
					// The toast uses the application context, so it can still appear after finish.
					ToastUtil.toastMsg(getApplicationContext(), "密码修改成功");
				} else {
					ToastUtil.toastMsg(getApplicationContext(), "密码修改失败，请重新提交");
					but_regist.setEnabled(true);
				}

				break;
			case 400:
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "服务异常");
				break;

			default:
				break;
			}
			isWork = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_find);
		ViewUtils.inject(this);

		top_text_center.setText("找回密码");

		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_yzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWork) {
					ToastUtil.toastMsg(getApplicationContext(), "网络忙");
				} else {
					// Disabled at once so a second tap cannot start another chain; every failure
					// branch turns it back on.
					bt_yzm.setEnabled(false);

					String name = ("" + username_regist.getText().toString())
							.trim();
					butType = "key"; // 标示为 点的是获取key按钮
					// Only numbers matching splitMb go ahead, and eop is set to phone here, so hd1
					// requests the mobile code.
					if (name.matches(splitMb)) {
						// 手机
						eop = "phone";
						cidTemp = name;
						isWork = true;
						bt_yzm.setEnabled(false);

						if (ld == null) {
							ld = new LoadingDialog(FindPwNewActivity.this,
									R.layout.view_tips_loading2);
							ld.setCanceledOnTouchOutside(false);
						}
						ld.show();
						getKey();
					} else {
						cidTemp = "";
						ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码");
						bt_yzm.setEnabled(true);
					}
				}

			}
		});

		but_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWork) {
					ToastUtil.toastMsg(getApplicationContext(), "网络忙");
				} else {
					// 点击提交按钮
					but_regist.setEnabled(false);
					butType = "sub";

					String cid = ("" + username_regist.getText().toString())
							.trim();
					// The checks run in this order: number, six-digit code, password format,
					// confirmation. The first one that fails shows its toast and re-enables the
					// submit button.
					if (!cid.matches(splitMb)) {
						ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码");
						but_regist.setEnabled(true);
					} else {
						String yzm = ("" + yzm_regist.getText().toString())
								.trim();
						if (!yzm.matches(splitYZM)) {
							ToastUtil.toastMsg(getApplicationContext(),
									"请输入6位验证码");
							but_regist.setEnabled(true);
						} else {

							String pwd = ("" + pwd_regist.getText().toString())
									.trim();
							if (!pwd.matches(splitPwd)) {
								ToastUtil.toastMsg(getApplicationContext(),
										"请输入6-16位密码");
								but_regist.setEnabled(true);
							} else {
								String pwd2 = (""
										+ qpwd_regist.getText().toString()).trim();
								// The comparison uses both values after trimming, so surrounding
								// spaces do not cause a mismatch.
								if (!pwd.equals(pwd2)) {
									ToastUtil.toastMsg(getApplicationContext(),
											"两次密码不一致");
									but_regist.setEnabled(true);
								} else {
									customerId = cid;
									password = pwd;
									sendNumber = yzm;
									if (ld == null) {
										ld = new LoadingDialog(
												FindPwNewActivity.this,
												R.layout.view_tips_loading2);
										ld.setCanceledOnTouchOutside(false);
									}
									ld.show();
									isWork = true;
									subNoddid();
								}
							}

						}
					}

				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops onTick and onFinish from touching the button after the activity is
		// gone.
		if (mTiemTimeCount != null) {
			mTiemTimeCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Sends the account check for customerId on submit or for cidTemp on a code request; when
	 * butType is neither, nothing is sent.
	 */
	private void cIdState() {
		if ("sub".equals(butType)) {
			//提交
			NetUtils.getHttp(
					null,
					"http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?"
							+ "action=checkCustomerId&customerId="
							+ customerId, hd1, BaseList.class);
		} else if ("key".equals(butType)) {
			//获取key
			NetUtils.getHttp(
					null,
					"http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?"
							+ "action=checkCustomerId&customerId="
							+ cidTemp, hd1, BaseList.class);
		}

	}

	/**
	 * Sends the code-send request; the reply goes to hd2.
	 */
	private void phone2emailYZM(String url) {
		NetUtils.getHttp(null, url, hd2, BaseList.class);
	}

	private void getKey() {
		cIdState();
	}

	private void subNoddid() {
		cIdState();
	}

	/**
	 * Posts the new password, the code and the number. A non-empty ddid also sends duoduoId and
	 * records the choice in dyb and duoddid for hd4; an empty string leaves them untouched.
	 */
	private void subState(String ddid) {
		
		
		// 提交新密码
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("password", password);
		params.addBodyParameter("sendNumber", sendNumber);
		if(ddid!=null&&!"".equals(ddid)){
			dyb = 1;
			duoddid = ddid;
			params.addBodyParameter("duoduoId", ddid);
		}
		

		
		//更改密码入口
		NetUtils.postHttp(null, "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?"
				+ "action=updatePwd", params, hd4, RegisterBean.class);

	}

	private ListDialog listDialog;
	private ListView listview;
	private TCadapter tcAdapter;

	private View titleView;
	private View footView;

	private TextView tv;

	/**
	 * Caches one picker row's views through the row's tag so getView does not look them up again.
	 */
	class ViewHodlert {

		TextView text;// 显示名称
		RadioButton butt;// 选中状态
	}

	/**
	 * Builds and shows the picker of DYM entries. Tapping a row only moves the selection; the OK
	 * button restarts the busy state and submits the selected entry's val through subState.
	 */
	private void popdybDialog() {
		ListDialog.Builder builder = new ListDialog.Builder(this);

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.listview_dialog_cus, null);
		listview = (ListView) dialogView.findViewById(R.id.buildings_listview);
		// titleView and tv look up the same view id, so they refer to one view; titleView is kept
		// for measuring in refreshHeight.
		titleView = dialogView.findViewById(R.id.title_view_text);
		tv = (TextView) dialogView.findViewById(R.id.title_view_text);

		footView = dialogView.findViewById(R.id.include_dialog_button_item);
		Button btsub = (Button) dialogView.findViewById(R.id.dialog_button_ok);
		Button btno = (Button) dialogView.findViewById(R.id.dialog_button_no);

		tv.setText(customerId+"对应多个多赢码。请选择");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tcAdapter.setSelectItem(position);
				tcAdapter.notifyDataSetChanged();
			}
		});
		btsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ld == null) {
					ld = new LoadingDialog(FindPwNewActivity.this,
							R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
				}
				ld.show();
				isWork = true;

				// The index defaults to 0 through initBuilds, so pressing OK without tapping
				// submits the first entry.
				int i = tcAdapter.getPosition();
				DYMInfo bean = tcAdapter.data.get(i);
				String val = bean.val;
				subState(val);
			}
		});
		btno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listDialog != null && listDialog.isShowing()) {
					listDialog.disMiss();
				}
			}
		});

		listDialog = builder.listDialog(dialogView);
		listDialog.setCanceledOnTouchOutside(false);
		listDialog.show();

		initBuilds();

	}

	/**
	 * Reuses one adapter for every opening. It resets the selection to the first row and swaps in
	 * the current dymList before resizing the dialog.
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
	 * 重置dialog高度
	 */
	public void refreshHeight() {
		// The height is each row measured unconstrained, plus the title and footer, plus the
		// status bar offset. With three rows of 120, a title of 80, a footer of 100 and a top of
		// 50 this gives 590, which wraps when MyApplication.height is 1920. Twenty rows would give
		// 2630, which is capped at 1920 − 200 = 1720.
		int totalHeight = 0;
		ListAdapter listAdapter = listview.getAdapter();

		for (int i = 0; i < listAdapter.getCount(); i++) {

			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// 获取状态栏高度
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		int th = titleView.getMeasuredHeight();
		int th1 = footView.getMeasuredHeight();

		int height = totalHeight + th1 + th + rectangle.top;
		WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();

		int h = MyApplication.height;
		// Taken together, the two tests mean height is strictly less than h.
		if (height <= h && height != h) {
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			p.height = h - (th1 * 2);
		}
		listDialog.getWindow().setAttributes(p);

	}

	/**
	 * 多赢码列表适配器
	 */
	class TCadapter extends BaseAdapter<DYMInfo> {
		/**
		 * Index of the checked row; getView ticks only the radio button whose row matches it.
		 */
		public int position = 0;

		public TCadapter(List<DYMInfo> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodlert h;

			if (convertView == null) {
				h = new ViewHodlert();

				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.dialog_item_list1, parent, false);

				h.text = (TextView) convertView
						.findViewById(R.id.dialog_item_text_dir);
				h.butt = (RadioButton) convertView
						.findViewById(R.id.dialog_item_radiob_dir);

				convertView.setTag(h);
			} else {
				h = (ViewHodlert) convertView.getTag();
			}
			DYMInfo bean = data.get(position);
			String n = bean.text;
			String dyb = bean.val;

			// Each row shows the entry's text followed by its val in parentheses.
			h.text.setText(n + "(" + dyb + ")");

			if (this.position == position) {
				h.butt.setChecked(true);
			} else {
				h.butt.setChecked(false);
			}
			return convertView;
		}

		// 设置选中项
		public void setSelectItem(int i) {
			position = i;

		}

		// 获取选中项
		public int getPosition() {
			return position;
		}
	}

	/**
	 * Looks up the DYM entries for the submitted number; the reply goes to hdphone.
	 */
	private void phonehas() {
		NetUtils.getHttp(null, "http://www.mall.example/dyb/duoduoid_cname.jsp?action=check&duoduoId="
				+ customerId, hdphone, DYMList.class);
	}

	/**
	 * Parses dybcount. A count above one clears the busy state and opens the picker. A count of
	 * one or less, or text that cannot be parsed (caught, leaving sum 0), submits the password
	 * directly with no ddid.
	 */
	private Handler hdphone = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				DYMList li = (DYMList) msg.obj;
				int sum = 0;
				String count = li.dybcount;

				dymList = li.root;
				try {
					// For example, "3" opens the picker, while "1", null or "abc" goes straight to
					// subState("").
					sum = Integer.valueOf(count);
				} catch (Exception e) {
				}

				if (sum > 1) {// 多赢码大于1个
					bt_yzm.setEnabled(true);
					if (ld != null && ld.isShowing()) {
						ld.dismiss();
					}
					isWork = false;
					bt_yzm.setEnabled(true);
					but_regist.setEnabled(true);
					popdybDialog();
				} else { // <=1个
					subState("");
				}

				break;
			case 400:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				isWork = false;
				bt_yzm.setEnabled(true);
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				isWork = false;
				bt_yzm.setEnabled(true);
				but_regist.setEnabled(true);
				ToastUtil.toastMsg(getApplicationContext(), "服务异常");
				break;
			default:
				break;
			}
		};
	};

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		/**
		 * Its only use in this activity is the 180-second code countdown started by hd2.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (bt_yzm != null) {
				bt_yzm.setText("重新获取");
				bt_yzm.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (bt_yzm != null) {
				bt_yzm.setEnabled(false);
				// Integer division prints whole seconds, so 179400 ms remaining shows as 179秒;
				// disabling on each tick keeps the button locked for the whole countdown.
				bt_yzm.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}

}
