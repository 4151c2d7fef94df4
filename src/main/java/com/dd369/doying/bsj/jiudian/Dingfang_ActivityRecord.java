/*
 * Lets a logged-in user pick a start and end date, fetch their past room bookings from a server
 * and show them in a list. Touching either date field opens a date-picker dialog; confirming it
 * writes a yyyy-MM-dd string into the field and into the static date1 or date2. The search button
 * sends those two dates, the saved customer id and the duoduoId extra as a Volley POST. The
 * response listener parses the JSON with Gson into dingfangRootInfos and refreshes the adapter.
 * The button stays disabled and the progress dialog stays up from the tap until the success or
 * error listener runs.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.RecordDingfangInfo;
import com.dd369.doying.domain.RecordDingfangRootInfo;
import com.dd369.doying.ui.MyListView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class Dingfang_ActivityRecord extends FragmentActivity implements OnTouchListener, OnClickListener {

	private MyListView record_listview;
	/**
	 * Backing list for the adapter. A successful search replaces it wholesale and an empty result
	 * clears it; the adapter reads this field on every call, so it always shows the current list.
	 */
	ArrayList<RecordDingfangRootInfo> dingfangRootInfos = new ArrayList<RecordDingfangRootInfo>();
	/**
	 * Comes from the "duoduoId" intent extra and is sent unchanged as a request parameter; it is
	 * null if the extra is absent.
	 */
	private String duoduoid = "";
	private EditText choose1;
	private EditText choose2;
	private ProgressDialog pd;
	private Button searching;
	private static StringBuffer sb1;
	private static StringBuffer sb2;
	/**
	 * The dates actually sent on search, in yyyy-MM-dd form. They start as today and change only
	 * when a picker dialog is confirmed; being static, every instance of this activity shares
	 * them.
	 */
	public static String date1;
	public static String date2;
	/**
	 * The same strings with every dash removed, giving an eight-digit yyyyMMdd form; set only when
	 * a picker dialog is confirmed.
	 */
	public static String dates1;
	public static String dates2;
	private TextView person_title_text;
	private ImageView person_title_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the soft keyboard on entry and resizes the layout, rather than panning it, if the
		// keyboard does appear.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.dingfangrecord_activity);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("我的订房记录");
		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Dingfang_ActivityRecord.this.finish();
			}
		});
		Intent i = getIntent();
		duoduoid = i.getStringExtra("duoduoId");
		choose1 = (EditText) findViewById(R.id.choose1);
		choose2 = (EditText) findViewById(R.id.choose2);
		// 设置默认的日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNow = sdf.format(new Date());
		choose1.setText(dateNow);
		choose2.setText(dateNow);
		// Both dates default to today, so searching without touching the pickers queries a single
		// day.
		date1 = dateNow.toString();
		date2 = dateNow.toString();
		choose1.setOnTouchListener(this);
		choose2.setOnTouchListener(this);
		pd = Utils.getPd(this, "正在查询...", 3);
		// 点击查询按钮事件
		searching = (Button) findViewById(R.id.searching);
		searching.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search runs only when a non-empty CUSTOMER_ID is saved under "loginInfo".
				// getParams reads the same key again when the request is actually sent.
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "");
				if (cid == null || "".equals(cid)) {
					Toast.makeText(getBaseContext(), "客官，请先登录", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled so a second tap cannot queue another request while one is pending;
					// the success, exception and error paths in getSearching all re-enable it.
					searching.setEnabled(false);
					pd.show();
					getSearching(date1, date2);
				}
			}
		});
		record_listview = (MyListView) findViewById(R.id.record_listview);
		record_listview.setAdapter(adapter);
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
	 * Adapter over dingfangRootInfos. Because it reads the field on each call, reassigning the
	 * field and then calling notifyDataSetChanged is enough to show a new result.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dingfangRootInfos.get(position);
		}

		@Override
		public int getCount() {
			return dingfangRootInfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A new row is inflated only when there is no recycled view; its four TextViews are
			// cached in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				mViewHolder = new ViewHolder();

				convertView = View.inflate(getBaseContext(),
						R.layout.fangjian_listview_record, null);

				mViewHolder.roomname = (TextView) convertView
						.findViewById(R.id.roomname);
				mViewHolder.popnum = (TextView) convertView
						.findViewById(R.id.popnum);
				mViewHolder.payless = (TextView) convertView
						.findViewById(R.id.payless);
				mViewHolder.time = (TextView) convertView
						.findViewById(R.id.time);

				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			RecordDingfangRootInfo recordDingfangRootInfo =dingfangRootInfos.get(position);
			// Every field is trimmed before display, so each must be non-null in the parsed
			// record.
			String roomname = recordDingfangRootInfo.ROOM_NAME.trim();
			String roomcapacity = recordDingfangRootInfo.ROOM_CAPACITY.trim();
			String miniconsume = recordDingfangRootInfo.MINI_CONSUME.trim();
			String dat = recordDingfangRootInfo.BUSIHOURS.trim();
			// Business hours and room time are joined by a comma, so values "A" and "B" display as
			// "A,B".
			String time = dat + ","
					+ recordDingfangRootInfo.ROOM_TIME.trim();

			mViewHolder.roomname.setText(roomname);
			mViewHolder.popnum.setText(roomcapacity);
			mViewHolder.payless.setText(miniconsume);
			mViewHolder.time.setText(time);
			mViewHolder.time.setTextColor(getResources().getColor(
					R.color.red1));
			

			return convertView;
		}

		class ViewHolder {
			TextView roomname;
			TextView popnum;
			TextView payless;
			TextView time;
		}
	};

	// 获取订房信息
	private void getSearching(final String date1, final String date2) {
		// 加载订房信息URL
		String url = "http://www.booking-service.example/mobile/new/dyb_mobile.jsp";
		// Parses the raw response as JSON into RecordDingfangInfo; the list items come from its
		// root field.
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					Gson gson = new Gson();
					RecordDingfangInfo recordDingfangInfo = gson.fromJson(arg0.trim(), RecordDingfangInfo.class);
					// Any STATE other than the two handled below leaves the list as it was, but
					// still dismisses the dialog and re-enables the button.
					String state = recordDingfangInfo.STATE.trim();// 0002表示成功
					if ("0002".equals(state)) {
						dingfangRootInfos = recordDingfangInfo.root;
						adapter.notifyDataSetChanged();
					} else if ("0001".equals(state)) {// /0001表示返回结果为空
						dingfangRootInfos.clear();
						adapter.notifyDataSetChanged();
						Toast.makeText(Dingfang_ActivityRecord.this, "查询内容为空!", Toast.LENGTH_SHORT)
								.show();
					}
					pd.dismiss();
					searching.setEnabled(true);
				} catch (Exception e) {
					pd.dismiss();
					Toast.makeText(getBaseContext(), "获取数据异常，请重试", Toast.LENGTH_SHORT).show();
					searching.setEnabled(true);
				}
				pd.dismiss();
			}
		};

		// Runs on network or HTTP failure instead of onResponse; it restores the same UI state the
		// success path does.
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				searching.setEnabled(true);
			}
		};
		StringRequest request = new StringRequest(Method.POST, url, listener,
				errorListener) {

			// Called when the request is sent, so the customer id reflects preferences at that
			// moment. date1 and date2 here are the captured method parameters, not the static
			// fields.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 取出登录用户ID
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "mydyb");
				map.put("single", "historyRoom");
				map.put("duoduoId", duoduoid);
				map.put("customerId", cid);
				map.put("startTime", date1);
				map.put("endTime", date2);
				return map;
			}

			// Form parameters are encoded as GBK instead of Volley's default UTF-8.
			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}
		};

		// Twenty-second timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Passes the same activity object that onDestroy later hands to RequestManager.cancelAll.
		RequestManager.addRequest(request, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens a dialog. Returning true for every event consumes it, so the
		// EditText only sees the one event forwarded explicitly below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 创建dialog
			Builder builderDate = new Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			Builder builderDate2 = new Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);

			LayoutInflater inflater = LayoutInflater.from(this);
			final View dateLayout = inflater.inflate(R.layout.date_time_dialog,
					null);
			final DatePicker datePicker = (DatePicker) dateLayout
					.findViewById(R.id.date_picker);
			final DatePicker datePicker1 = (DatePicker) dateLayout
					.findViewById(R.id.date_picker);

			builderDate.setView(dateLayout);
			builderDate2.setView(dateLayout);

			// Both pickers start at today's date, not at the date currently shown in the field.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.init(year, month, day, null);
			datePicker1.init(year, month, day, null);

			if (v.getId() == R.id.choose1) {
				// Setting TYPE_NULL while forwarding the touch lets the field take focus without
				// raising the keyboard. The original input type is then restored and the cursor
				// moved to the end of the text.
				int inType = choose1.getInputType();
				choose1.setInputType(InputType.TYPE_NULL);
				choose1.onTouchEvent(event);
				choose1.setInputType(inType);
				choose1.setSelection(choose1.getText().length());
				builderDate.setTitle("请选择日期");

				builderDate.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sb1 = new StringBuffer();
								// DatePicker months are zero-based, hence the +1. %02d pads single
								// digits, so month index 2 and day 5 give "-03-05".
								sb1.append(String.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								date1 = sb1.toString();
								dates1 = date1.replace("-", "");
								choose1.setText(sb1);
								dialog.cancel();
							}
						});
				Dialog dateDialog = builderDate.create();
				dateDialog.show();
			}
			// Same sequence as the choose1 branch, but the dialog writes date2, dates2 and
			// choose2.
			if (v.getId() == R.id.choose2) {
				int inType1 = choose2.getInputType();
				choose2.setInputType(InputType.TYPE_NULL);
				choose2.onTouchEvent(event);
				choose2.setInputType(inType1);
				choose2.setSelection(choose2.getText().length());
				builderDate2.setTitle("请选择日期");
				builderDate2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sb2 = new StringBuffer();
								sb2.append(String.format("%d-%02d-%02d",
										datePicker1.getYear(),
										datePicker1.getMonth() + 1,
										datePicker1.getDayOfMonth()));
								date2 = sb2.toString();
								dates2 = date2.replace("-", "");
								choose2.setText(sb2);
								dialog.cancel();
							}
						});
				Dialog dateDialog2 = builderDate2.create();
				dateDialog2.show();
			}
		}
		return true;
	}

	@Override
	public void onStop() {
		RequestManager.cancelAll("textview");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Passes the same object that getSearching hands to RequestManager.addRequest.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

}
