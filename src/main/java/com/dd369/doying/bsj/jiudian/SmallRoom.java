/*
 * Loads the bookable rooms or tables for the date and business hours held in Dingfang_Activity,
 * shows them as a checkable list, and books every checked one after the user confirms.
 * onCreateView builds the list URL and calls getDataGridView, which fills dingfangdata.
 * MyBaseAdapter renders those rows and records the checked ones in selectdata. addListener checks
 * the network and login state, shows a summary dialog, then calls getstate once per selected room.
 * The list request carries the tag "textview" and booking requests carry the fragment itself, so
 * lifecycle methods can cancel each group separately.
 */
package com.dd369.doying.bsj.jiudian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
 * Holds the screen state shared by the request callbacks, the adapter and the button handler, all
 * of which run on the main thread.
 */
@SuppressLint("ValidFragment")
public class SmallRoom extends Fragment implements View.OnClickListener {
	private TextView xiao_tishi;
	private ListView xiao_listview;
	private String IS_WINDOW = "0";
	private String IS_TOILET = "0";
	/**
	 * Created in onAttach, so it already exists when onCreateView and onResume use it.
	 */
	private MyBaseAdapter xiaoAdapter = null;
	/**
	 * Shared by the list load and the booking calls; the confirm handler replaces it with a new
	 * dialog, so later dismiss calls act on the most recent one.
	 */
	private ProgressDialog pd = null;// 进度条
	/**
	 * Rows from the last list response whose STATE was "0002"; it is cleared and refilled only on
	 * that path.
	 */
	private ArrayList<DingfangInfo> dingfangdata = new ArrayList<DingfangInfo>();
	/**
	 * Rows whose checkbox is ticked; membership is tested with contains and remove, which rely on
	 * DingfangInfo's equals.
	 */
	private ArrayList<DingfangInfo> selectdata = new ArrayList<DingfangInfo>();
	private Button addtocart;
	private SharedPreferences sp;
	private String cid = "";
	private String duoduoId = "";
	/**
	 * Overwritten on each pass of the confirmation loop, so afterwards it refers to the last
	 * selected room.
	 */
	private DingFGInfo dInfo;

	public SmallRoom() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		xiaoAdapter = new MyBaseAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View smallLayout = inflater
				.inflate(R.layout.smallroom_activity, container, false);
		xiao_tishi = (TextView) smallLayout.findViewById(R.id.xiao_tishi);
		xiao_listview = (ListView) smallLayout
				.findViewById(R.id.xiao_listview);
		addtocart = (Button) smallLayout.findViewById(R.id.addtocart);
		addtocart.setOnClickListener(addListener);
		// 实例化SharedPreferences对象
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		cid = sp.getString("CUSTOMER_ID","");
		// Missing keys fall back to "" for the customer id and "0" for DUODUO_ID.
		duoduoId = sp.getString("DUODUO_ID","0");
		
		// 得到系统当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		// Only the time of day is formatted; the URL joins it to Dingfang_Activity.date with an
		// encoded space ("%20"), so bookdate becomes the date, a space, then a time such as
		// 14:05:09.
		String timeNow = formatter.format(curDate);
		url = "http://www.booking.example/mobile/dyb_mobile.jsp?action=mydyb&single=roomList&roomCapacity=1&" +
				"duoduoId="
				+ Dingfang_Activity.DUID
				+ "&bookdate="
				+ Dingfang_Activity.date
				+ "%20" + timeNow
				+ "&busihours="
				+ Dingfang_Activity.TIMECHOOSE
				+ "&roomType="
				+ Dingfang_Activity.FZCHOOSE;
		
		// Reuses the dialog when the view is recreated, because the fragment instance keeps its
		// fields.
		if (pd == null) {
			pd = Utils.getPd(getActivity(), "正在加载中...", 3);// 进度条显示
		}
		pd.show();
		// The request is asynchronous, so the view is returned before any rows exist; the hint
		// text and the adapter are updated in the response callback.
		getDataGridView(url);
		return smallLayout;
	}

	// 弹出提示窗口
	@SuppressLint("HandlerLeak")
	View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Disabled to block repeated taps while the checks run; each exit path below enables
			// it again.
			addtocart.setEnabled(false);
			if (!Utils.ischeckConnection(getActivity())) {
				Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
				return;
			}
			SharedPreferences sPreferences = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			String cid = sPreferences.getString("CUSTOMER_ID", "");
			String state = sPreferences.getString("STATE", "");
			// The user counts as logged in only when both CUSTOMER_ID and STATE are non-empty;
			// otherwise LoginActivity is started with request code 51.
			if (cid != null && !"".equals(cid) && state != null && !"".equals(state)) {
				if (selectdata.size() != 0) {
					// 弹出窗口确认
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
					builder.setTitle("提示");
					int len = selectdata.size();
					final ArrayList<DingFGInfo> dInfoList = new ArrayList<DingFGInfo>();
					String names = "";
					String consumes = "";
			        // Copies each selected row into a DingFGInfo, with consume taken from
			        // miniconsume, and joins the names and minimum charges with "、". For rooms A
			        // (100) and B (200), names is "A、B" and consumes is "100、200".
			        for (int i = 0; i < len; i++) {
			            DingfangInfo dingfangInfo = selectdata.get(i);
			            dInfo = new DingFGInfo();
			            dInfo.id = dingfangInfo.id;
			            dInfo.duoduoid = dingfangInfo.duoduoid;
			            dInfo.code = dingfangInfo.roomcode;
			            dInfo.name = dingfangInfo.roomname;
			            dInfo.type = dingfangInfo.roomtype;
			            dInfo.miniconsume = dingfangInfo.miniconsume;
			            dInfo.capacity = dingfangInfo.roomcapacity;
			            dInfo.consume = dingfangInfo.miniconsume;
			            dInfo.status = dingfangInfo.status;
			            dInfoList.add(dInfo);
			            names += (i == 0 ? "" : "、") + dInfo.name;
			            consumes += (i == 0 ? "" : "、") + dInfo.miniconsume;
			        }
					String msg = "您定的是" + names + ",时间为:" + Dingfang_Activity.date + ",最低消费为:" + consumes;
					builder.setMessage(msg);
					builder.setNegativeButton("取消", null);
					// Re-enabled before the dialog appears, so pressing Cancel leaves the button
					// usable.
					addtocart.setEnabled(true);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									pd = Utils.getPd(getActivity(),"请稍后...",3);
									pd.show();
									// One POST is sent per room, all at once; each response
									// dismisses pd and shows its own toast, so several rooms
									// produce several results.
									for (DingFGInfo info : dInfoList) {
										getstate(info);
									}
								}
					});
					Dialog d = builder.create();
					d.show();
				}else {
					Toast.makeText(getActivity(), "请选择房间或者桌子",Toast.LENGTH_SHORT).show();
					addtocart.setEnabled(true);
				}
			}else {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 51);
				addtocart.setEnabled(true);
			}
		}
	};
	
	/**
	 * Posts one booking for dInfo. A STATE of "0002" means success: a dialog appears whose OK
	 * clears Dingfang_Activity's static lists and finishes the host activity. Any other STATE is
	 * shown as "already booked", and a response that cannot be parsed gives an "unknown result"
	 * toast.
	 */
	private void getstate(final DingFGInfo dInfo) {
		Response.Listener<String> Listener = new Response.Listener<String>() {
			public void onResponse(String json) {
				try {
					Gson gson = new Gson();
					String jsonstr = json.trim();
					CheckGoodSubmitInfo checkGoodSubmitInfo = gson.fromJson(jsonstr, CheckGoodSubmitInfo.class);
					String state = checkGoodSubmitInfo.STATE.trim();
					if ("0002".equals(state)) {
						Toast.makeText(getActivity(), "预定成功 !",Toast.LENGTH_SHORT).show();
						xiaoAdapter.notifyDataSetChanged();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
						builder.setTitle("提示");
						String msg = "您定的是" + dInfo.name + ",时间为:" + Dingfang_Activity.date + ",最低消费为:" + dInfo.miniconsume;
						builder.setMessage(msg);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										Dingfang_Activity.timeList.clear();
										Dingfang_Activity.fdList.clear();
										getActivity().finish();
									}
								});
						Dialog d = builder.create();
						d.show();
					}else{
						Toast.makeText(getActivity(), "房间刚被预定!请重新预定 !",Toast.LENGTH_SHORT).show();
					}
					// Dismissed on both the success and the failure branch; the catch block does
					// the same for parse errors.
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(getActivity(), "预定结果未知,请稍后查看", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				Toast.makeText(getActivity(), "连接服务失败",Toast.LENGTH_LONG).show();
				// Only the network-error path enables the button again.
				addtocart.setEnabled(true);
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.booking.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=createRoom", 
				Listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Read when Volley builds the body, so the values come from the static
				// Dingfang_Activity fields and the preferences at send time, not at click time.
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", Dingfang_Activity.DUID);
				map.put("roomId", dInfo.id);
				map.put("bookdate", Dingfang_Activity.date);
				map.put("busihours", Dingfang_Activity.TIMECHOOSE);
				map.put("customerId", sp.getString("CUSTOMER_ID", ""));
				return map;
			}
			@Override
			protected String getParamsEncoding() {
				// The form body is encoded in GBK rather than Volley's default UTF-8.
				return "GBK";
			}
		};
		// Tagged with the fragment itself, so onDestroy cancels pending bookings and onStop's
		// "textview" cancel leaves them running.
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		xiaoAdapter.notifyDataSetChanged();
		// Shows the hint text whenever there are no rows, including before the first response
		// arrives.
		if (dingfangdata.size() == 0) {
			xiao_tishi.setVisibility(View.VISIBLE);
		} else {
			xiao_tishi.setVisibility(View.GONE);
		}
	}

	/**
	 * True from the start of a list request until its response or error callback runs. Volley
	 * delivers no callback for a cancelled request, so a load stopped by onStop stays pending and
	 * onStart sends it again.
	 */
	private boolean listPending = false;
	private void getDataGridView(String url) {
		listPending = true;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject json) {
				listPending = false;
				pd.dismiss();
				try {
					// "0002" carries the rows in "root", "0003" means nothing is free, and "0283"
					// means the booking time has passed; any other STATE is ignored, with pd
					// already dismissed.
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						JSONArray arraySmallData = json.getJSONArray("root");
						// Cleared only on success, so failed loads keep the earlier rows.
						dingfangdata.clear();
						for (int i = 0; i < arraySmallData.length(); i++) {
							DingfangInfo dingfangInfo = new DingfangInfo();
							JSONObject objDataSmall = arraySmallData.getJSONObject(i);
							dingfangInfo.duoduoid = objDataSmall.optString("DUODUO_ID");
							dingfangInfo.busihours = objDataSmall.optString("BUSI_HOURS");
							dingfangInfo.status = objDataSmall.optString("STATUS");
							dingfangInfo.miniconsume = objDataSmall.optString("MINI_CONSUME");
							dingfangInfo.roomname = objDataSmall.optString("ROOM_NAME");
							dingfangInfo.roomcode = objDataSmall.optString("ROOM_CODE");
							dingfangInfo.remark = objDataSmall.optString("REMARK");
							dingfangInfo.roomcapacity = objDataSmall.optString("ROOM_CAPACITY");
							dingfangInfo.id = objDataSmall.optString("ID");
							dingfangInfo.iswindow = objDataSmall.optString("IS_WINDOW");
							dingfangInfo.istoilet = objDataSmall.optString("IS_TOILET");
							dingfangInfo.roomtype = objDataSmall.optString("ROOM_TYPE");
							dingfangInfo.picurl = objDataSmall.optString("PIC_URL");
							dingfangInfo.ROOM_CAPACITY = objDataSmall.optString("ROOM_CAPACITY");
							dingfangdata.add(dingfangInfo);
						}

						// The adapter is attached only when at least one row arrived.
						if (dingfangdata.size() < 1) {
							xiao_tishi.setVisibility(View.VISIBLE);
						} else {
							xiao_tishi.setVisibility(View.GONE);
							xiao_listview.setAdapter(xiaoAdapter);
							xiaoAdapter.notifyDataSetChanged();
						}
					}else if("0003".equals(state)){
						Toast.makeText(getActivity(), "无可选定的房间或桌子!", Toast.LENGTH_SHORT).show();
					}else if("0283".equals(state)){
						Toast.makeText(getActivity(), "订房时间已过期!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Reached when "STATE" or "root" is missing or not of the expected type.
					pd.dismiss();
					Toast.makeText(getActivity(), "网络慢,请刷新", Toast.LENGTH_LONG).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				listPending = false;
				pd.dismiss();
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG)
						.show();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, listener, errorListener);
		// 20-second timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		RequestManager.addRequest(request, "textview");
	}

	/**
	 * Kept so onStart can repeat the same request after onStop cancels it.
	 */
	String url;
	
	/**
	 * Cancels the list load and empties the rows; the view must carry an Integer tag, or the cast
	 * throws before anything is cancelled.
	 */
	@Override
	public void onClick(View v) {
		@SuppressWarnings("unused")
		int id = (Integer) v.getTag();
		pd.dismiss();
		RequestManager.cancelAll("textview");
		dingfangdata.clear();
		if (xiaoAdapter != null) {
			xiaoAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads only when a load was interrupted and its dialog is not already showing.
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
		// Cancels only the list request; listPending stays true so onStart can retry.
		RequestManager.cancelAll("textview");
		if (listPending) {
			pd.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels the booking requests, which are tagged with this fragment.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * Reads dingfangdata and selectdata from the fragment directly instead of holding its own
	 * copy.
	 */
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {// 返回listview个数
			return dingfangdata == null ? 0 : dingfangdata.size();
		}

		@Override
		public Object getItem(int position) {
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
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.fangjian_listview_detail, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.roomname = (TextView) convertView.findViewById(R.id.roomname);
				holder.popnum = (TextView) convertView.findViewById(R.id.popnum);
				holder.payless = (TextView) convertView.findViewById(R.id.payless);
				holder.remark = (TextView) convertView.findViewById(R.id.remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final DingfangInfo dingfangInfo = dingfangdata.get(position);
			// trim needs non-null fields; optString returns "" for missing keys, so rows built
			// from JSON satisfy this.
			String roomname = dingfangInfo.roomname.trim();
			String miniconsume = dingfangInfo.miniconsume.trim();
			dingfangInfo.iswindow.trim();
			dingfangInfo.istoilet.trim();
			String remark = dingfangInfo.remark.trim();
			String room_cap = dingfangInfo.ROOM_CAPACITY;
			holder.roomname.setText(roomname);
			// Removes the character "人" from the capacity, so "4人" is shown as "4".
			holder.popnum.setText(room_cap.replace("人", ""));	
			holder.payless.setText("￥"+miniconsume);
			if(remark!=null){
				holder.remark.setText(remark);
			}
			holder.roomname.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Passes the whole list and the tapped position, so the pager opens on this
					// room.
					Intent i = new Intent(getActivity(),ImagePagerActivity.class);
					i.putExtra("dfbean", dingfangdata);
		            i.putExtra("position", position);
		            startActivity(i);
				}
			});
			
			// The old listener is removed first; otherwise setChecked on a recycled row would fire
			// the previous row's listener and change selectdata.
			holder.checkBox.setOnCheckedChangeListener(null);
			// The checkbox state comes from selectdata, not from the recycled view, so ticks
			// follow the data while scrolling.
			holder.checkBox.setChecked(selectdata.contains(dingfangInfo));
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							// The guard keeps each row in selectdata at most once.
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

		/**
		 * Caches the row's child views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			TextView roomname;
			TextView popnum;
			TextView payless;
			TextView remark;
			CheckBox checkBox;
		}
	}
}
