/*
 * Runs a beauty-service booking screen for the store id passed in the "duoduoId" extra. On open it
 * loads that store's projects, masters and rooms for the current minute. It fills two spinners and
 * a checkable room list from the reply, and picking a new date and time through the touch-driven
 * dialog reloads them. The confirm button checks login, both spinner choices, the text fields, the
 * phone format and that exactly one room is ticked. It then shows a summary dialog whose OK button
 * posts the booking. The spinner lists are static and index-aligned with the reply's lists, so
 * every exit path clears them.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.domain.QuickDingFangInfo;
import com.dd369.doying.domain.QuickDingFangRoot1Info;
import com.dd369.doying.domain.QuickDingFangRoot2Info;
import com.dd369.doying.domain.QuickDingFangRoot3Info;
import com.dd369.doying.domain.SelectDingFangRoot3Infos;
import com.dd369.doying.domain.StateListInfo;
import com.dd369.doying.ui.CustomerSpinner;
import com.dd369.doying.ui.MyListView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//快速预定房间的界面
public class QuickDingFang extends Activity implements View.OnTouchListener {

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so none may be
	 * touched before that call.
	 */
	@ViewInject(R.id.projectspinner)
	private CustomerSpinner projectspinner;
	@ViewInject(R.id.mastersspinner)
	private CustomerSpinner mastersspinner;
	@ViewInject(R.id.confirm)
	private Button confirm;
	@ViewInject(R.id.dingfang_listview)
	private MyListView dingfang_listview;
	@ViewInject(R.id.humannum)
	private EditText humannum;
	@ViewInject(R.id.contacts)
	private EditText contacts;
	@ViewInject(R.id.tels)
	private EditText tels;
	@ViewInject(R.id.choosedate)
	private EditText choosedate;
	@ViewInject(R.id.fangjian_tishi)
	private TextView fangjian_tishi;

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.person_search)
	private ImageView person_search;

	/**
	 * Copy of the single ticked room, built in the confirm handler and read later by the summary
	 * dialog's OK button when it calls getDate.
	 */
	private SelectDingFangRoot3Infos mSelectDingFangRoot3Infos;

	/**
	 * Never assigned or read in this class.
	 */
	private String getDateRoomURL;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the phone number last read by the confirm handler. The search button forwards it as
	 * the "tels" extra, so it stays null until confirm has been pressed once.
	 */
	private String tel;
	private String ddid;
	// 用来保存选中的日期和时间
	private static StringBuffer sb;
	private static String date;
	private static String dates;

	private ArrayAdapter<String> projectAdapter = null;
	private ArrayAdapter<String> mastersAdapter = null;
	/**
	 * The spinner lists are static and shared by every instance. They are therefore cleared on
	 * back, on the title's return button and after a successful booking, so stale entries do not
	 * appear when the screen reopens.
	 */
	private static String spinnerP;
	private static ArrayList<String> projectList = new ArrayList<String>();
	private static String spinnerM;
	private static ArrayList<String> mastersList = new ArrayList<String>();

	/**
	 * mRoot1 and mRoot2 are replaced wholesale by the reply's lists. Position i in each matches
	 * position i in projectList or mastersList, and the spinner listeners rely on that.
	 */
	private ArrayList<QuickDingFangRoot1Info> mRoot1= new ArrayList<QuickDingFangRoot1Info>();
	private QuickDingFangRoot1Info check1 = null;
	private ArrayList<QuickDingFangRoot2Info> mRoot2= new ArrayList<QuickDingFangRoot2Info>();
	private QuickDingFangRoot2Info check2 = null;
	private ArrayList<QuickDingFangRoot3Info> mRoot3 = new ArrayList<QuickDingFangRoot3Info>();
	
    /**
     * Rows currently ticked in the room list. Confirm accepts only a size of exactly one, and each
     * successful room reload empties it.
     */
    private ArrayList<QuickDingFangRoot3Info> selectRoom = new ArrayList<QuickDingFangRoot3Info>();
	/**
	 * 设置一个适配器
	 * */
	private MyBaseAdapter listAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉默认弹出软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_quickdingfang);
		
		ViewUtils.inject(this);
		ddid = getIntent().getStringExtra("duoduoId");
		person_title_text.setText("服务预定");
		person_search.setVisibility(View.VISIBLE);
		listAdapter = new MyBaseAdapter();
		dingfang_listview = (MyListView) findViewById(R.id.dingfang_listview);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				projectList.clear();
				mastersList.clear();
				finish();
			}
		});
		person_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuickDingFang.this,
						QuickDingFangSearching.class);
				intent.putExtra("tels", tel);
				intent.putExtra("duoduoId", ddid);
				startActivity(intent);
			}
		});
		/** 以当前时间初始化选择器 */
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.getDefault());
		// The same "yyyy-MM-dd HH:mm" pattern is rebuilt by the picker dialog, so the server
		// always gets one date format.
		String dateNow = mSimpleDateFormat.format(new Date()); // 获取当前时间
		choosedate.setText(dateNow);
		date = dateNow.toString();
		// Touching the date field opens the picker dialog in onTouch instead of letting the user
		// type.
		choosedate.setOnTouchListener(this);

		initView();

		// The spinners and adapters are bound to the static lists themselves, not to copies.
		// getRoomData can therefore refill them in place and just call notifyDataSetChanged.
		projectspinner.setList(projectList);
		mastersspinner.setList(mastersList);
		projectAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, projectList);
		projectspinner.setAdapter(projectAdapter);
		projectspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Works only because projectList was built from mRoot1 in the same order. For
				// example, position 2 in the spinner is mRoot1.get(2).
				check1 = mRoot1.get(position);
			}
						@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do nothing.
			}
		});

		mastersAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mastersList);
		mastersspinner.setAdapter(mastersAdapter);
		mastersspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						check2 = mRoot2.get(position);
					}
						@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					  // Do nothing.
					}
		});
		// First load uses the current minute, so the list shows rooms for the moment the screen
		// opened.
		getRoomData(date);
	}
	/**
	 * 界面初始化
	 * */
	private void initView() {
		// Prefills contact and phone from the saved login; both fall back to an empty string when
		// nobody is logged in.
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String cus_name = sp.getString("CUS_NAME", "");
		String phone = sp.getString("MOBILE", "");
		contacts.setText(cus_name);
		tels.setText(phone);
		confirm.setOnClickListener(confirmListener);
	}

	/**
	 * 点击立即预定按钮
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button is disabled while the checks run, and every failing branch below turns it
			// back on before returning.
			confirm.setEnabled(false);
			boolean bool = Utils.ischeckConnection(getApplicationContext());
			if(!bool){
				 ToastUtil.toastshow1(getApplicationContext(),"连接网络异常,请检查");
			}
			SharedPreferences sp = getSharedPreferences("loginInfo",
					MODE_PRIVATE);
			String cid = sp.getString("CUSTOMER_ID", "");
			String state= sp.getString("STATE", "");
			// An empty customer id or state counts as logged out and sends the user to
			// LoginActivity with request code 60.
			if (cid == null || "".equals(cid) || state == null || "".equals(state)) {
				Intent intent = new Intent(QuickDingFang.this,
						LoginActivity.class);
				startActivityForResult(intent, 60);
				confirm.setEnabled(true);
			} else{
			// check1 and check2 stay null until a spinner reports a selection, which is what these
			// two branches catch.
			if(check1 == null){
				confirm.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(),	"项目需要选择");
			}else 
				if(check2 == null){
					confirm.setEnabled(true);
					ToastUtil.toastshow1(getApplicationContext(),"师傅需要选择");
				}else{
				final String humannums = humannum.getText().toString().trim();
				if (humannums == null || "".equals(humannums)) {
					ToastUtil.toastshow1(getApplicationContext(),
							"请填写人数");
					confirm.setEnabled(true);
				} else {
					final String contact = contacts.getText().toString().trim();
					if (contact == null || "".equals(contact)) {
						ToastUtil.toastshow1(getApplicationContext(),
								"请填写联系人");
						confirm.setEnabled(true);
					} else {
						tel = tels.getText().toString().trim();
						if (tel == null || "".equals(tel)) {
							ToastUtil.toastshow1(getApplicationContext(),
									"请填写联系电话");
							confirm.setEnabled(true);
						} else {
							// Accepts 11 digits starting with 1 and then 3 to 9. For example,
							// "13912345678" passes, while "12912345678" fails on its second digit.
							String splitMb = "^1[3-9][0-9]\\d{8}$";// 正则表达式
							 if (!tel.matches(splitMb)) {
								 ToastUtil.toastshow1(getApplicationContext(),
											"请输入正确的手机号码");
								 confirm.setEnabled(true);
							 }else{
								 // Only one room may be booked, so both zero and more than one
								 // ticked rows are rejected.
								 if(selectRoom.size() == 0){
									 ToastUtil.toastshow1(getApplicationContext(),
												"请选择房间");
									 confirm.setEnabled(true);
								 }else if(selectRoom.size() > 1){
									 ToastUtil.toastshow1(getApplicationContext(),
												"只能选择一间房间");
									 confirm.setEnabled(true);
								 }else if(selectRoom.size() == 1){
									 final AlertDialog.Builder builder = new AlertDialog.Builder(QuickDingFang.this, AlertDialog.THEME_HOLO_LIGHT);
									 builder.setTitle("提示");
									 String msg = "";
										// With exactly one room ticked this loop runs once and
										// copies that row's fields into mSelectDingFangRoot3Infos.
										int len = selectRoom.size();
										for (int i = 0; i < len; i++) {
											QuickDingFangRoot3Info selectDingFangRoot3Info = selectRoom.get(i);
											mSelectDingFangRoot3Infos = new SelectDingFangRoot3Infos();
											mSelectDingFangRoot3Infos.ROOMNUM = selectDingFangRoot3Info.ROOMNUM;
											mSelectDingFangRoot3Infos.ID = selectDingFangRoot3Info.ID;
											mSelectDingFangRoot3Infos.ROOMNAME = selectDingFangRoot3Info.ROOMNAME;
											mSelectDingFangRoot3Infos.HOLDNUM = selectDingFangRoot3Info.HOLDNUM;
											mSelectDingFangRoot3Infos.DUODUO_ID = selectDingFangRoot3Info.DUODUO_ID;
											mSelectDingFangRoot3Infos.ATTR = selectDingFangRoot3Info.ATTR;
											mSelectDingFangRoot3Infos.STATE = selectDingFangRoot3Info.STATE;
											mSelectDingFangRoot3Infos.RN = selectDingFangRoot3Info.RN;
										}
										// The summary shows the static date, which is the last
										// time picked or the opening time.
										msg = "您定的房间编号是:" + mSelectDingFangRoot3Infos.ROOMNUM
												+ "," + mSelectDingFangRoot3Infos.ROOMNAME
												+ ",时间为:" + date + ",您定的项目是:"
												+ check1.DESCR + ",您定的师傅为:"
												+ check2.BEAUTYNAME + ",联系人:" + contact
												+ ",联系电话:" + tel;
									 builder.setMessage(msg);
									 builder.setNegativeButton("取消", null);
									 // The button is re-enabled as soon as the dialog is built, so
									 // cancelling the dialog leaves it usable.
									 confirm.setEnabled(true);
									 builder.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													
													public void onClick(DialogInterface arg0,
															int arg1) {
														// The room number goes out as bookcheckString, the
														// project and master as their numbers, and the
														// people count, contact and phone as typed.
														getDate(mSelectDingFangRoot3Infos.ROOMNUM,
																date,
																check1.PROJECTNUM,
																check2.BEAUTYNUM,
																humannums, contact,tel);
													}

												});
									 AlertDialog dialog12 = builder.create();
									 dialog12.show();
								 }
							 }
					}
				}
			}
				}
			}
		}
	};

	/**
	 * 去预约 根据roomnum,bookcheckString,reservedate,service
	 */
	private void getDate(String bookcheckString, String reservedate,
			String service, String beauty, String holdnum, String linkman,String contactTel) {
		// Posts the booking with its parameters as GBK-encoded query-string values and reads the
		// reply as GBK text.
		final ProgressDialog dialog = Utils.getPd(this, "正在提交...", 3);
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String cid = sp.getString("CUSTOMER_ID", "");
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		// Cache size 0 means each POST reaches the server rather than being answered from the HTTP
		// cache.
		htp.configHttpCacheSize(0);
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("action", "mydyb");
		params.addQueryStringParameter("single", "createRoom");
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("customerId", cid);
		params.addQueryStringParameter("bookcheckString", bookcheckString);
		params.addQueryStringParameter("reservedate", reservedate);
		params.addQueryStringParameter("service", service);
		params.addQueryStringParameter("beauty", beauty);
		params.addQueryStringParameter("holdnum", holdnum);
		params.addQueryStringParameter("linkman", linkman);
		params.addQueryStringParameter("contactTel", contactTel);
		htp.send(
				HttpRequest.HttpMethod.POST,
				"http://www.booking.example/mobile/new/dyb_look_mobile.jsp",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure only dismisses the progress dialog and shows a toast;
						// the screen stays open for a retry.
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(),
								"登录连接超时");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// This local date is the raw JSON reply and hides the static booking
							// date inside this method.
							String date = arg0.result;
							Gson gson = new Gson();
							StateListInfo mStateListInfo = gson.fromJson(date,
									StateListInfo.class);
							String state = mStateListInfo.STATE.trim();
							String message = mStateListInfo.MESSAGE.trim();

							// A state of "0002" is the success path here: it shows the server
							// message, clears the static spinner lists and closes the screen. Any
							// other state shows the message and leaves the screen open.
							if ("0002".equals(state)) {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
								projectList.clear();
								mastersList.clear();
								finish();
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"请求失败,请重试");
						}
					}
				});
	}

	/**
	 * Fetches with GET the projects, masters and rooms for the given bookdate and store. It then
	 * rebuilds both spinners and the room list from one reply.
	 */
	public void getRoomData(String date) {
		final ProgressDialog dialog = Utils.getPd(this, "正在加载中...", 3);
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "mydyb");
		params.addQueryStringParameter("single", "roomList");
		params.addQueryStringParameter("bookdate", date);
		params.addQueryStringParameter("duoduoId", ddid);
		htp.send(
				HttpRequest.HttpMethod.GET,
				"http://www.booking.example/mobile/new/dyb_look_mobile.jsp",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(),
								"连接服务异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							Gson gson = new Gson();
							QuickDingFangInfo mQuickDingFangInfo = gson
									.fromJson(json, QuickDingFangInfo.class);
							String state = mQuickDingFangInfo.STATE.trim();
							if ("0002".equals(state)) {
								mRoot1 = mQuickDingFangInfo.root1;
								mRoot2 = mQuickDingFangInfo.root2;
								// The lists are cleared before refilling, so a reload never
								// appends to earlier results.
								projectList.clear();
								mastersList.clear();
								int len1 = mRoot1.size();
								int len2 = mRoot2.size();
								if (len1 > 0) {
									for (int i = 0; i < len1; i++) {
										QuickDingFangRoot1Info info = mRoot1.get(i);
										projectList.add(info.DESCR);
									}
								}
								if (len2 > 0) {
									for (int i = 0; i < len2; i++) {
										QuickDingFangRoot2Info info = mRoot2.get(i);
										mastersList.add(info.BEAUTYNAME);
									}
								}
								projectspinner.setList(projectList);
								mastersspinner.setList(mastersList);
								projectAdapter.notifyDataSetChanged();
								mastersAdapter.notifyDataSetChanged();
								// Ticks from the previous time are dropped, so getView sees an
								// empty selection and unchecks recycled rows.
								selectRoom.clear();
								mRoot3 = mQuickDingFangInfo.root3;
								// The adapter is attached and refreshed only when at least one
								// room comes back.
								if (mRoot3.size() >= 1) {
									dingfang_listview.setAdapter(listAdapter);
									listAdapter.notifyDataSetChanged();
								}
								dialog.dismiss();
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										mQuickDingFangInfo.MESSAGE);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"请求失败,请重试");
						}
					}
				});
	}

	/**
	 * 轻击，选择日期和时间
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press starts a dialog; the returned true consumes every touch event on the
		// field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this, AlertDialog.THEME_HOLO_LIGHT);
			View view = View.inflate(this,
					R.layout.date_time_dialog2, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view
					.findViewById(R.id.time_picker);
			builder.setView(view);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			int year = cal.get(Calendar.YEAR);
			int monthOfYear = cal.get(Calendar.MONTH);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			// The pickers start at today's date and the current hour, with the minute fixed at 12.
			datePicker.init(year, monthOfYear, dayOfMonth, null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(12);

			// TYPE_NULL is set just while the field's own touch handling runs, which keeps the
			// soft keyboard from opening. The saved type is then restored.
			final int inType = choosedate.getInputType(); // backup the input
															// type
			switch (v.getId()) {
			// onCreate registers this listener only on choosedate, so this case supplies the
			// dialog's title and OK button.
			case R.id.choosedate:
				choosedate.setInputType(InputType.TYPE_NULL); // disable
																// soft input
				choosedate.onTouchEvent(event); // call native handler
				choosedate.setInputType(inType); // restore input type
				choosedate.setSelection(choosedate.getText().length()); // 将光标移至文字末尾
				builder.setTitle("请选择日期");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sb = new StringBuffer();
								// getMonth is zero-based, so index 2 becomes "03". The %02d format
								// pads hour 9 to "09", giving the same pattern as the opening
								// time.
								sb.append(String.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								sb.append(" ");
								sb.append(String.format("%02d:%02d",
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute()));
								date = sb.toString();
								dates = date.replace("-", "");
								choosedate.setText(sb);
								// Every confirmed pick reloads rooms for the new time, which also
								// clears the current ticks.
								getRoomData(date);
								dialog.cancel();
							}
						});
				
				break;
			default:
				break;
			}
			Dialog dialog = builder.create();
			dialog.show();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared static lists before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			projectList.clear();
			mastersList.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the room rows when the screen returns to the front, for example after
		// LoginActivity or the search screen.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
    /**
     * Adapter for the room list, backed by mRoot3 and recording ticks into selectRoom.
     */
    class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null mRoot3, for example from a reply without root3, shows as an empty list.
			return mRoot3 == null ? 0 : mRoot3.size();
		}

		@Override
		public Object getItem(int position) {
			return mRoot3.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are recycled through ViewHolder, so a reused view may still carry the previous
			// row's check state and listener.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.quickdingfang_item, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.roomnum= (TextView) convertView.findViewById(R.id.roomnum);
				holder.roomname = (TextView) convertView.findViewById(R.id.roomname);
				holder.roompeople = (TextView) convertView
						.findViewById(R.id.roompeople);
				holder.remark = (TextView) convertView.findViewById(R.id.remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QuickDingFangRoot3Info rootlistinfo = mRoot3.get(position);
			// trim throws on a null field, so every room needs ROOMNUM, ROOMNAME, HOLDNUM and
			// ATTR.
			String roomnum = rootlistinfo.ROOMNUM.trim();
			String roomname = rootlistinfo.ROOMNAME.trim();
			String roompeople = rootlistinfo.HOLDNUM.trim();
			String attr = rootlistinfo.ATTR.trim();
			holder.roomnum.setText(roomnum);
			holder.roomname.setText(roomname);
			holder.roompeople.setText(roompeople);
			holder.remark.setText(attr);
			// 没有选中房间时清除复用视图的勾选状态
			if(selectRoom.size() == 0 ){
				holder.checkBox.setChecked(false);
			}
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// The contains check keeps one row from entering the selection
								// twice when its box fires checked again.
								if (!selectRoom.contains(rootlistinfo)) {
									selectRoom.add(rootlistinfo);
								}

							} else {
								if (selectRoom.contains(rootlistinfo)) {
									selectRoom.remove(rootlistinfo);

								}
							}

						}

					});
			return convertView;
		}
		
		class ViewHolder{
			CheckBox checkBox;
			TextView roomnum;
			TextView roomname;
			TextView roompeople;
			TextView remark;
		}
    	
    }
}
