/*
 * Lets the user pick a start and end date, then asks a booking server for this account's room
 * bookings in that range and lists four text fields per result. Both date fields start at today.
 * Touching either field opens a date-picker dialog, and its confirm button rewrites the shared
 * static date strings. The search button sends the compact yyyyMMdd forms of those strings with
 * the intent's duoduoId and the stored CUSTOMER_ID. The response's root list becomes the data that
 * MyBaseAdapter reads whenever the list lays out its rows.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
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

import com.dd369.doying.domain.QuickDingFangSearchingInfo;
import com.dd369.doying.domain.QuickDingFangSearchingRootInfo;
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

/*
 * 我的预订查询
 * */
public class QuickDingFangSearching extends Activity implements OnTouchListener {
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;// 题头
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;// 题头返回
	/**
	 * Account id taken from the launching intent's duoduoId extra and sent as the duoduoId query
	 * parameter; it is null if the extra is absent.
	 */
	private String ddid;

	@ViewInject(R.id.choose1)
	private EditText choose1;
	private static StringBuffer sb1;
	/**
	 * Hyphenated yyyy-MM-dd text of the start date. dates1 holds the same text with the hyphens
	 * removed, and that is what the search sends. Both are static, so every instance of this
	 * activity shares them.
	 */
	public static String date1;
	public static String dates1;
	@ViewInject(R.id.choose2)
	private EditText choose2;
	/**
	 * End-date counterparts of date1 and dates1, kept in the same two forms and shared the same
	 * way.
	 */
	public static String date2;
	public static String dates2;
	private static StringBuffer sb2;

	@ViewInject(R.id.searching)
	private Button searching;

	@ViewInject(R.id.searchfang_listview)
	private MyListView searchfang_listview;

	/**
	 * Created once in onCreate but attached to the list only when a search succeeds with state
	 * 0002.
	 */
	private MyBaseAdapter listAdapter;

	/**
	 * 解析json格式用的变量
	 */
	private ArrayList<QuickDingFangSearchingRootInfo> rootdate = new ArrayList<QuickDingFangSearchingRootInfo>();// 获取root的数据对象集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, because the two date fields open
		// dialogs instead of taking typed input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_quickdingfangsearch);
		ViewUtils.inject(this);// 视图注解
		// 获取duoduoID
		Intent intent1 = getIntent();
		ddid = intent1.getStringExtra("duoduoId");
		person_title_text.setText("我的预订查询");
		listAdapter = new MyBaseAdapter();

		person_title_return.setOnClickListener(new OnClickListener() {// 题头返回点击事件

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Both fields and all four static strings start at today's date. Removing the hyphens
		// turns yyyy-MM-dd into yyyyMMdd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		choose1.setText(date);
		choose2.setText(date);
		date1 = date.toString();
		date2 = date.toString();
		dates1 = date1.replace("-", "");
		dates2 = date2.replace("-", "");
		// 获取查询需要的时间
		choose1.setOnTouchListener(this);
		choose2.setOnTouchListener(this);

		searching.setOnClickListener(new OnClickListener() {// 查询按钮的点击事件
					@Override
					public void onClick(View v) {
						// Reads the static compact strings at click time, so the search uses
						// whatever the date dialogs last confirmed.
						getSearching(dates1, dates2);
					}
				});
	}

	/**
	 * 网络请求
	 * 
	 * @param date1
	 * @param date2
	 */
	private void getSearching(String date1, String date2) {
		// 正在查询
		final ProgressDialog dialog = Utils.getPd(QuickDingFangSearching.this, "正在查询...", 3);
		final HttpUtils htp = new HttpUtils();
		// Responses are decoded as GBK and parameters are encoded as GBK. A cache size of 0 means
		// no reply is kept to answer a later search.
		htp.configResponseTextCharset("GBK");
		htp.configHttpCacheSize(0); // 设置缓存为0
		RequestParams params = new RequestParams("GBK");
		// 从sp中获取存下来的CUSTOMER_ID
		SharedPreferences sp1 = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Falls back to an empty string when no login has stored CUSTOMER_ID, and the request is
		// still sent.
		final String cid = sp1.getString("CUSTOMER_ID", "");
		params.addQueryStringParameter("action", "mydyb");
		params.addQueryStringParameter("single", "historyRoom");
		params.addQueryStringParameter("duoduoId",ddid);// 参数1
		params.addQueryStringParameter("cusname",cid);// 参数2
		params.addQueryStringParameter("startTime",date1);// 参数1
		params.addQueryStringParameter("endTime", date2);// 参数2
		params.addQueryStringParameter("mobile", "");// 参数2
		htp.send(HttpRequest.HttpMethod.POST,"https://www.booking.example/mobile/new/dyb_look_mobile.jsp", params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every path through the callback, including the catch below, dismisses
						// the progress dialog.
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(),"连接服务异常,点击重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String date = responseInfo.result;
							Gson gson = new Gson();
							QuickDingFangSearchingInfo info = gson.fromJson(date,QuickDingFangSearchingInfo.class);
							// A missing STATE or MESSAGE throws here. The catch then only
							// dismisses the dialog, so the rows already shown stay as they were.
							String state = info.STATE.trim();
							String message = info.MESSAGE.trim();
							// Only state "0002" fills the list. Any other state empties it and shows
							// the server message.
							if ("0002".equals(state)) {
								// Replaces the adapter's data with the parsed list. setAdapter
								// attaches the adapter on the first success and reattaches it on
								// later ones.
								rootdate = info.root;
								searchfang_listview.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),message);
							} else {
								// With null data getCount returns 0, so this notification clears
								// any rows already shown.
								rootdate = null;
								listAdapter.notifyDataSetChanged();
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),message);
							}
						} catch (Exception e) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 日期选择触摸事件
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Only the press opens a dialog. Returning true consumes every touch action, so move and
		// up events never reach the EditText's own handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder ad = new AlertDialog.Builder(
					QuickDingFangSearching.this, 3);
			AlertDialog.Builder ad1 = new AlertDialog.Builder(
					QuickDingFangSearching.this, 3);
			final View dialogview = View.inflate(this,
					R.layout.date_time_dialog1, null);// 加载xml日期布局
			// Both lookups use the same id in the same inflated view, so datePicker1 and
			// datePicker2 are one picker. The same view is also set on both builders, but each
			// touch shows only one of them.
			final DatePicker datePicker1 = (DatePicker) dialogview
					.findViewById(R.id.date_picker);
			final DatePicker datePicker2 = (DatePicker) dialogview
					.findViewById(R.id.date_picker);

			ad.setView(dialogview);
			ad1.setView(dialogview);

			Calendar calendar = Calendar.getInstance(); // 获取日期和时间
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

			// The picker opens at today, not at the date already in the field. No change listener
			// is set, so its values are read only when confirm is pressed.
			datePicker1.init(year, month, dayOfMonth, null);
			datePicker2.init(year, month, dayOfMonth, null);
			// 选择开始日期
			if (v.getId() == R.id.choose1) {
				// The input type is TYPE_NULL only while the press is forwarded. The EditText
				// takes the touch without showing the soft keyboard, and then its original type is
				// restored.
				int inType = choose1.getInputType(); // 保存Edittext的内容输入类型的ID
				choose1.setInputType(InputType.TYPE_NULL); // 禁止Edittext自动的弹出软键盘
				choose1.onTouchEvent(event); // 调用事件处理器
				choose1.setInputType(inType); // 重新设置Edittext的内容的输入类型ID
				choose1.setSelection(choose1.getText().length()); // 将光标移至文字末尾

				ad.setTitle("请选择日期");
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								sb1 = new StringBuffer();
								// DatePicker months are zero-based, hence the +1. %02d pads the
								// numbers, so month index 2 and day 5 become the text -03-05.
								sb1.append(String.format("%d-%02d-%02d", datePicker1
										.getYear(), datePicker1.getMonth() + 1,
										datePicker1.getDayOfMonth()));
								date1 = sb1.toString();
								String s = date1.replace("-", "");
								// This is the value the search button reads. Closing the dialog
								// without confirming keeps the previous date.
								dates1 = s;
								choose1.setText(sb1);
								dialog.cancel();
							}
						});
				Dialog dialog = ad.create();
				dialog.show();
			}
			// 选择结束时间
			if (v.getId() == R.id.choose2) {
				int inType = choose2.getInputType(); // 保存Edittext的内容输入类型的ID
				choose2.setInputType(InputType.TYPE_NULL); // 禁止Edittext自动的弹出软键盘
				choose2.onTouchEvent(event); // 调用事件处理器
				choose2.setInputType(inType); // 重新设置Edittext的内容的输入类型ID
				choose2.setSelection(choose2.getText().length()); // 将光标移至文字末尾

				ad1.setTitle("请选择日期");
				ad1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sb2 = new StringBuffer();
								// Same zero-based month correction and zero padding as the start
								// date, stored into the end-date fields.
								sb2.append(String.format("%d-%02d-%02d",
										datePicker2.getYear(), datePicker2
												.getMonth() + 1, datePicker2
												.getDayOfMonth()));
								date2 = sb2.toString();
								String s = date2.replace("-", "");
								dates2 = s;
								choose2.setText(sb2);
								dialog.cancel();
							}
						});
				Dialog dialog2 = ad1.create();
				dialog2.show();
			}
		}
		return true;
	}

	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null data, set when the server returns a state other than 0002, counts as an empty
			// list. The list starts out empty.
			return rootdate == null ? 0 : rootdate.size();
		}

		@Override
		public Object getItem(int position) {
			return rootdate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row inflates the layout and keeps its four TextViews in a
			// ViewHolder stored as the tag, and a reused row gets them back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						QuickDingFangSearching.this.getApplicationContext(),
						R.layout.quickdingfangsearch_item, null);
				holder.s_fangjian = (TextView) convertView.findViewById(R.id.s_fangjian);
				holder.s_project = (TextView) convertView.findViewById(R.id.s_project);
				holder.s_master = (TextView) convertView.findViewById(R.id.s_master);
				holder.s_date = (TextView) convertView.findViewById(R.id.s_date);

				convertView.setTag(holder);//给view添加一个标签，用来快速识别view
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			QuickDingFangSearchingRootInfo rootinfo = rootdate.get(position);// 从集合中拿到当前位置的数据
			// The shown fields are trimmed through trimOrEmpty, so a null field reads as an empty string.
			String date = trimOrEmpty(rootinfo.BOOK_DATE);
			String project = trimOrEmpty(rootinfo.PROJECTNAME);
			String master = trimOrEmpty(rootinfo.BEAUTYNAME);
			String fangjian = trimOrEmpty(rootinfo.ROOMNAME);

			holder.s_fangjian.setText(fangjian);
			holder.s_project.setText(project);
			holder.s_master.setText(master);
			holder.s_date.setText(date);
			return convertView;
		}

		/**
		 * Null-safe trim used for each of the four shown fields.
		 */
		private String trimOrEmpty(String s) {
			return s == null ? "" : s.trim();
		}

		class ViewHolder {
			public TextView s_fangjian, s_project,s_master, s_date;
		}
	}
}
