/*
 * Lists the rooms free for the booking chosen in Dingfang_Activity, lets the user tick several,
 * and books each ticked room with its own POST. onCreateView reads the login preferences, builds
 * the list query from Dingfang_Activity's static date, time slot and type plus the current clock
 * time, and starts getDataGridView. That request's response fills dingfangdata and binds
 * MyBaseAdapter. The adapter's checkbox listeners keep the ticks in selectdata. addListener checks
 * the network and login, summarises the selection in a confirm dialog, and on confirm calls
 * getstate once per room. The listPending flag and the "textview" request tag let onStop cancel an
 * unfinished list load and onStart restart it.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.domain.CheckGoodSubmitInfo;
import com.dd369.doying.domain.DingFGInfo;
import com.dd369.doying.domain.DingfangInfo;
import com.dd369.doying.showphoto.ImagePagerActivity;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大包房
 *
 */
public class BigRoom extends Fragment implements View.OnClickListener {
	private String IS_WINDOW = "0";
	private String IS_TOILET = "0";
	private TextView big_tishi;
	private ListView big_listview;
	/**
	 * Created in onAttach, before any view exists, so onResume and the booking listener can call
	 * it even when no list has loaded.
	 */
	private MyBaseAdapter bigAdapter = null;
	/**
	 * One dialog field is shared by the list load and the booking requests. Each new load or
	 * confirm replaces it with a fresh dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Rows from the list load. The adapter, the image pager and onResume all read this list.
	 */
	private ArrayList<DingfangInfo> dingfangdata = new ArrayList<DingfangInfo>();
	private Button addtocart;
	private String cid = "" ;
	private String duoduoId = "";
	private SharedPreferences sp;
	/**
	 * Holds the last summary built by addListener. Each booking uses its own entry from dInfoList,
	 * not this field.
	 */
	private DingFGInfo dInfo;
	/**
	 * Ticked rooms, kept free of duplicates by the checkbox listener. Nothing in this class clears
	 * it when the list reloads.
	 */
	private ArrayList<DingfangInfo> selectdata = new ArrayList<DingfangInfo>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		bigAdapter = new MyBaseAdapter();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,  Bundle savedInstanceState) {
		View smallLayout = inflater.inflate(R.layout.big_activity, container, false);
		big_tishi = (TextView) smallLayout.findViewById(R.id.big_tishi);
		big_listview = (ListView) smallLayout.findViewById(R.id.big_listview);
		addtocart = (Button) smallLayout.findViewById(R.id.addtocart);
		addtocart.setOnClickListener(addListener);
		sp = getActivity().getSharedPreferences("loginInfo",
				getActivity().MODE_PRIVATE);
		cid = sp.getString("CUSTOMER_ID", "");
		duoduoId = sp.getString("DUODUO_ID", "0");
		//获取当前时间
		SimpleDateFormat format =   new SimpleDateFormat("HH:mm:ss");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String timeNow  =  format.format(curDate);
		// Room capacity is sent as the fixed value 3. Every other filter is a static field of
		// Dingfang_Activity, which must be set before this view is created.
		url = "http://api.booking.example/mobile/dyb_mobile.jsp?action=mydyb&single=roomList"
				+ "&roomCapacity="+3
				+ "&duoduoId="+ Dingfang_Activity.DUID 
				+ "&bookdate="+ Dingfang_Activity.date+"%20"+timeNow
				+ "&busihours="+ Dingfang_Activity.TIMECHOOSE
				+ "&roomType="+ Dingfang_Activity.FZCHOOSE;				

		// Cleared before loading because the response listener appends rows instead of replacing
		// them.
		dingfangdata.clear();
		// Dismissed in every response path, error path and catch of getDataGridView.
		pd = Utils.getPd(getActivity(), "正在加载中...", 3);
		pd.show();
		getDataGridView(url);
		return smallLayout;
	}
	
	
	//预定
	private void getstate(final DingFGInfo dInfo2) {
		// Gson parses the body into CheckGoodSubmitInfo, and a STATE of "0002" means the room was
		// booked. A null STATE or malformed body falls into the catch, which reports the result as
		// unknown rather than failed.
		Response.Listener<String> listener = new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							Gson gson = new Gson();
							CheckGoodSubmitInfo checkGoodSubmitInfo = gson.fromJson(s
									.trim(), CheckGoodSubmitInfo.class);
							String state = checkGoodSubmitInfo.STATE
									.trim();
							if ("0002".equals(state)) {
								Toast.makeText(getActivity(), "预定成功 !", Toast.LENGTH_SHORT).show();
								// Redraws the list only; neither the rows nor the selection
								// change.
								bigAdapter.notifyDataSetChanged();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity(), 3);
								builder.setTitle("提示");
								String msg = "您定的是" + dInfo2.name + ",时间为:"
										+ Dingfang_Activity.date
										+ ",最低消费为:"
										+ dInfo2.miniconsume;
								builder.setMessage(msg);
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// Empties two static lists held by
												// Dingfang_Activity, then closes the host activity.
												Dingfang_Activity.timeList.clear();
												Dingfang_Activity.fdList.clear();
												getActivity().finish();
											}

										});
								builder.create().show();
							} else {
								Toast.makeText(getActivity(), "房间刚被预定!请重新预定 !", Toast.LENGTH_SHORT)
										.show();
							}
							// Each booking response dismisses the one shared dialog, so it closes
							// at the first answer.
							pd.dismiss();
						} catch (Exception e) {
							pd.dismiss();
							e.printStackTrace();
							Toast.makeText(getActivity(), "预定结果未知,请稍后查看", Toast.LENGTH_LONG).show();
						}
					}
				};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_LONG).show();
				// addListener already re-enabled the button before showing the confirm dialog, so
				// this call has no effect unless something else disabled it.
				addtocart.setEnabled(true);
			}
		};
		String strUrl = "http://api.booking.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=createRoom";
		// The form fields are encoded as GBK, so non-ASCII values reach the server in that
		// charset. customerId is read from the preferences again at send time.
		StringRequest request = new StringRequest(Request.Method.POST, strUrl,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", Dingfang_Activity.DUID);
				map.put("roomId", dInfo2.id);
				map.put("bookdate", Dingfang_Activity.date);
				map.put("busihours", Dingfang_Activity.TIMECHOOSE);
				map.put("customerId", sp.getString("CUSTOMER_ID", ""));
				return map;
			}
			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}
		};
		// Tagged with this fragment, so onDestroy's cancelAll(this) drops any booking still in
		// flight.
		RequestManager.addRequest(request, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Before the first list response arrives, dingfangdata is empty, so the hint stays visible
		// until the listener hides it.
		bigAdapter.notifyDataSetChanged();
		if (dingfangdata.size() == 0) {
			big_tishi.setVisibility(View.VISIBLE);
		} else {
			big_tishi.setVisibility(View.GONE);
		}
	}
	
	String url;
	/**
	 * True from sending a list request until its response or error arrives. onStop and onStart use
	 * it to detect an interrupted load.
	 */
	private boolean listPending = false;
	private void getDataGridView(String url) {
		listPending = true;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject s) {
				listPending = false;
				try {
					// "0002" delivers rows under "root", while "0003" and "0283" only show a
					// toast. Any other code just dismisses the dialog. optString returns "" for a
					// missing field, so getView's trim calls receive empty strings instead of
					// null.
					String state = s.getString("STATE").trim();
					if ("0002".equals(state)) {
						JSONArray arraySmallData = s.getJSONArray("root");
						for (int i = 0; i < arraySmallData.length(); i++) {
							DingfangInfo dingfangInfo = new DingfangInfo();
							JSONObject objDataSmall = arraySmallData
									.getJSONObject(i);
							dingfangInfo.duoduoid = objDataSmall
									.optString("DUODUO_ID");
							dingfangInfo.busihours = objDataSmall
									.optString("BUSI_HOURS");
							dingfangInfo.status = objDataSmall
									.optString("STATUS");
							dingfangInfo.miniconsume = objDataSmall
									.optString("MINI_CONSUME");
							dingfangInfo.roomname = objDataSmall
									.optString("ROOM_NAME");
							dingfangInfo.roomcode = objDataSmall
									.optString("ROOM_CODE");
							dingfangInfo.remark = objDataSmall
									.optString("REMARK");
							dingfangInfo.roomcapacity = objDataSmall
									.optString("ROOM_CAPACITY");
							dingfangInfo.id = objDataSmall
									.optString("ID");
							dingfangInfo.iswindow = objDataSmall
									.optString("IS_WINDOW");
							dingfangInfo.istoilet = objDataSmall
									.optString("IS_TOILET");
							dingfangInfo.roomtype = objDataSmall
									.optString("ROOM_TYPE");
							dingfangInfo.picurl = objDataSmall
									.optString("PIC_URL");
							dingfangInfo.ROOM_CAPACITY = objDataSmall
									.optString("ROOM_CAPACITY");
							// Rows are appended, not replaced; onCreateView and onClick clear dingfangdata.
							dingfangdata.add(dingfangInfo);
						}
						// An empty "root" array leaves the hint visible and does not bind the
						// adapter.
						if (dingfangdata.size() < 1) {
							big_tishi.setVisibility(View.VISIBLE);
						} else {
							big_tishi.setVisibility(View.GONE);
							big_listview.setAdapter(bigAdapter);
							bigAdapter.notifyDataSetChanged();
						}
					} else if("0003".equals(state)){
						Toast.makeText(getActivity(), "无可选定的房间或桌子!", Toast.LENGTH_SHORT).show();
					} else if("0283".equals(state)){
						Toast.makeText(getActivity(), "订房时间已过期!", Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(getActivity(), "网络慢,请刷新", Toast.LENGTH_LONG)
							.show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listPending = false;
				pd.dismiss();
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG)
						.show();
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, listener, errorListener);
		// 20-second timeout, one retry, multiplier 1.0. Volley adds timeout × multiplier before
		// each retry, so the first try waits 20 s and the single retry 40 s.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		// Uses the "textview" tag instead of this fragment, so onStop and onClick can cancel list
		// loads without touching bookings.
		RequestManager.addRequest(request, "textview");
	}	 

	class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (dingfangdata == null) ? 0 : dingfangdata.size();
		}

		@Override
		public Object getItem(int position) {
			// A position beyond the current rows throws, so positions must come from getCount.
			return dingfangdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.fangjian_listview_detail, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.roomname = (TextView) convertView
						.findViewById(R.id.roomname);
				holder.popnum = (TextView) convertView
						.findViewById(R.id.popnum);
				holder.payless = (TextView) convertView
						.findViewById(R.id.payless);
				holder.remark = (TextView) convertView
						.findViewById(R.id.remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DingfangInfo dingfangInfo = dingfangdata.get(position);
			// The trimmed values are shown as is. ROOM_CAPACITY loses its "人" suffix, so "6人"
			// displays as "6".
			String roomname = dingfangInfo.roomname.trim();
			String miniconsume = dingfangInfo.miniconsume.trim();
			String iswindow = dingfangInfo.iswindow.trim();
			String istoilet = dingfangInfo.istoilet.trim();
			String remark = dingfangInfo.remark.trim();
			String room_cap = dingfangInfo.ROOM_CAPACITY;
			holder.roomname.setText(roomname);
			holder.popnum.setText(room_cap.replace("人", ""));
			holder.payless.setText("￥" + miniconsume);
			if (remark != null) {
				holder.remark.setText(remark);
			}
			holder.roomname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole row list and the tapped position to the image pager.
					Intent i = new Intent(getActivity(), ImagePagerActivity.class);
					i.putExtra("dfbean", dingfangdata);
					i.putExtra("position", position);
					startActivity(i);
				}
			});
			// The old binding's listener is detached first, then the checkbox shows whether this
			// row's room is in the selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			// Detaching matters because setChecked would otherwise fire the recycled view's old
			// listener and add or remove the earlier row's room.
			holder.checkBox.setChecked(selectdata.contains(dingfangInfo));
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// The contains checks keep selectdata free of duplicates and make
								// removing an absent room a no-op.
								if (!selectdata.contains(dingfangInfo)) {
									selectdata.add(dingfangInfo);
								}
							} else {
								if (selectdata.contains(dingfangInfo)) {
									selectdata.remove(dingfangInfo);
								}
							}
						}
					});
			return convertView;
		}

		class ViewHolder {
			CheckBox checkBox;
			TextView roomname, popnum, payless,remark;
		}
	}

	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabled at the start, then re-enabled on every branch below.
			addtocart.setEnabled(false);
			if (!Utils.ischeckConnection(getActivity())) {
				Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT)
						.show();
				addtocart.setEnabled(true);
				return;
			}
			// The preferences are read again on each tap, so a login finished through
			// LoginActivity is seen on the next press.
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", getActivity().MODE_PRIVATE);
			String cid = sp.getString("CUSTOMER_ID", "");
			String state = sp.getString("STATE", "");
			// An empty customer id or an empty stored STATE counts as logged out, and the login
			// screen opens with request code 51.
			if (cid == null || "".equals(cid) || state == null
					|| "".equals(state)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 51);
				addtocart.setEnabled(true);
			} else {
				if (selectdata.size() == 0) {
					Toast.makeText(getActivity(), "请选择房间或者桌子", Toast.LENGTH_SHORT)
							.show();
					addtocart.setEnabled(true);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity(), 3);
					builder.setTitle("提示");
					// 遍历出来选定的数据
					int len = selectdata.size();
					final ArrayList<DingFGInfo> dInfoList = new ArrayList<DingFGInfo>();
					String names = "";
					String consumes = "";
					for (int i = 0; i < len; i++) {
						DingfangInfo dingfangInfo = selectdata.get(i);
						dInfo = new DingFGInfo();
						// 房间ID
						dInfo.id = dingfangInfo.id;
						// 所属商家
						dInfo.duoduoid = dingfangInfo.duoduoid;
						// 房间编码
						dInfo.code = dingfangInfo.roomcode;
						// 房间名称
						dInfo.name = dingfangInfo.roomname;
						// 房间类型
						dInfo.type = dingfangInfo.roomtype;
						// 最低消费
						dInfo.miniconsume = dingfangInfo.miniconsume;
						// 标准容客量
						dInfo.capacity = dingfangInfo.roomcapacity;
						// 总价
						dInfo.consume = dingfangInfo.miniconsume;
						dInfo.status = dingfangInfo.status;
						dInfoList.add(dInfo);
						names += (i == 0 ? "" : "、") + dInfo.name;
						consumes += (i == 0 ? "" : "、") + dInfo.miniconsume;
					}
					String msg = "您定的是" + names + ",时间为:"
								+ Dingfang_Activity.date + ",最低消费为:"
								+ consumes;
	
					builder.setMessage(msg);
					builder.setNegativeButton("取消", null);
					// Re-enabled before the dialog shows, so tapping Cancel leaves the button
					// usable.
					addtocart.setEnabled(true);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pd = Utils.getPd(getActivity(),
											"请稍后...", 3);
									pd.show();
									// Sends one booking POST per room, all at once. Each answer
									// shows its own toast or dialog.
									for (DingFGInfo info : dInfoList) {
										getstate(info);
									}
									
								}
	
							});
					builder.create().show();
				}
			}
		}
	};


	/**
	 * Stops the list load: dismisses the dialog, cancels requests tagged "textview", empties the
	 * rows and invalidates the adapter.
	 */
	@Override
	public void onClick(View v) {
		((Integer) v.getTag()).intValue();
		pd.dismiss();
		RequestManager.cancelAll("textview");
		dingfangdata.clear();
		if(bigAdapter != null){
			bigAdapter.notifyDataSetInvalidated();
		}
	}
 
	@Override
	public void onStart() {
		super.onStart();
		// Reloads only when a load was interrupted and the dialog is not already up, reusing the
		// url from onCreateView. An interrupted load added no rows, so appending on restart does
		// not duplicate any.
		if (listPending && !pd.isShowing()) {
			pd.show();
			getDataGridView(url);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// A cancelled Volley request delivers no callback, so listPending stays true and onStart
		// knows to reload.
		RequestManager.cancelAll("textview");
		if (listPending) {
			pd.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels booking requests tagged with this fragment. List requests use the other tag and
		// were already cancelled in onStop.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

}
