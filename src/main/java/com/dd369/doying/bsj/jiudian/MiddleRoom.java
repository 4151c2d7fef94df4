/*
 * Shows the rooms that can be booked for the date, time slot and room type held in static fields
 * of Dingfang_Activity, and books the ones the user ticks. onCreateView builds a GET query from
 * those fields plus the current clock time, and getDataGridView fills dingfangdata from the JSON
 * reply. MyBaseAdapter then draws those rows and keeps selectdata in step with each row's
 * checkbox. The add button checks the network and login, confirms the selection in a dialog, then
 * getstate posts one booking per selected room. The shared progress dialog pd and the listPending
 * flag link the lifecycle methods to the list request, so an interrupted load is sent again in
 * onStart.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.RetryPolicy;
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
 * 包间界面
 */
public class MiddleRoom extends Fragment  implements OnClickListener{
	private String IS_WINDOW = "0";
	private String IS_TOILET = "0";
	private ListView middles_listview;
	private Button addtocart;
	private TextView middle_tishi;
	private MyBaseAdapter middleAdapter = null;
	/**
	 * Rows from the list reply, in response order; the adapter reads this list directly, and
	 * onClick empties it.
	 */
	private ArrayList<DingfangInfo> dingfangdata = new ArrayList<DingfangInfo>();
	/**
	 * Holds the same DingfangInfo objects as dingfangdata, each at most once, in the order they
	 * were ticked; the add button builds its bookings in this order.
	 */
	private ArrayList<DingfangInfo> selectdata = new ArrayList<DingfangInfo>();//选中的数据
	private String cid = "";
	private String duoduoId = "";
	private SharedPreferences sp;
	private ProgressDialog pd;
	/**
	 * Overwritten on each pass of the add loop; getstate works on its own parameter of the same
	 * name instead.
	 */
	private DingFGInfo dInfo;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created at attach so the adapter exists before onResume and the list reply listener call
		// notifyDataSetChanged on it.
		middleAdapter = new MyBaseAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View smallLayout = inflater.inflate(R.layout.middles_activity,
				container, false);
		middle_tishi = (TextView) smallLayout.findViewById(R.id.middle_tishi);
		middles_listview = (ListView) smallLayout
				.findViewById(R.id.middles_listview);
		addtocart = (Button) smallLayout.findViewById(R.id.addtocart);
		addtocart.setOnClickListener(addListener);
		// The add button reads the login state again at click time instead of relying on these two
		// fields.
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		 cid = sp.getString("CUSTOMER_ID", "");
		 duoduoId = sp.getString("DUODUO_ID", "0");
		
		 //当前时间
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		         //获取当前系统的日期
		        Date curDate=new Date(System.currentTimeMillis());
		        // The clock time, for example 14:05:09, is joined to the chosen date with "%20",
		        // an encoded space, so bookdate becomes "<date> 14:05:09".
		        String timeNow=formatter.format(curDate);
		
		// Kept in a field so onStart can send the same query again; the room capacity in the query
		// is fixed at 2.
		url = "http://www.dd369.com/dd369mobile/dyb_mobile.jsp?action=mydyb&single=roomList&roomCapacity=2&duoduoId="
				+ Dingfang_Activity.DUID
				+ "&bookdate="
				+ Dingfang_Activity.date + "%20"+timeNow+"&busihours=" + Dingfang_Activity.TIMECHOOSE
				+ "&roomType="+Dingfang_Activity.FZCHOOSE;
		pd = Utils.getPd(getActivity(), "正在加载中...",3);
		pd.show();
		// The reply listener appends rows without clearing, so the list is emptied before each
		// fresh load.
		dingfangdata.clear();
		getDataGridView(url);
		return smallLayout;
	}

	class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.fangjian_listview_detail, null);
				
				holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkBox);
				holder.roomname = (TextView) convertView.findViewById(R.id.roomname);
				holder.popnum = (TextView) convertView.findViewById(R.id.popnum);
				holder.payless = (TextView) convertView.findViewById(R.id.payless);
				holder.remark = (TextView) convertView.findViewById(R.id.remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DingfangInfo dingfangInfo = dingfangdata.get(position);
			// getDataGridView fills these fields with optString, which gives an empty string
			// rather than null for a missing key, so trim does not meet null for rows built there.
			String roomname = dingfangInfo.roomname.trim();// 房间名
			String miniconsume = dingfangInfo.miniconsume.trim();// 最低消费
			String iswindow = dingfangInfo.iswindow.trim();// 是否有窗
			String istoilet = dingfangInfo.istoilet.trim();// 是否有独立卫生间
			String remark = dingfangInfo.remark.trim();// 备注
			String room_cap = dingfangInfo.ROOM_CAPACITY;// 可容纳人数

			holder.roomname.setText(roomname);
			// Capacity is shown without the "人" suffix, so "4人" displays as "4".
			holder.popnum.setText(room_cap.replace("人", ""));
			holder.payless.setText("￥" + miniconsume);
			if (remark != null) {
				holder.remark.setText(remark);
			}

			holder.roomname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							ImagePagerActivity.class);
					// The whole list and the tapped position are passed so the image pager can
					// open at this room; the list travels as a Serializable extra.
					i.putExtra("dfbean", dingfangdata);
					i.putExtra("position", position);
					startActivity(i);
				}
			});
			// The old listener is removed before the recycled checkbox is restored, otherwise
			// setChecked would fire the previous row's listener and add or remove the wrong room.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectdata.contains(dingfangInfo));
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The contains checks keep each room in selectdata at most once, whatever
					// order the check events come in.
					if (isChecked) {
						if (!selectdata.contains(dingfangInfo)) {
							selectdata.add(dingfangInfo);
						}
					}else {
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
			TextView roomname;
			TextView popnum;
			TextView payless;
			TextView remark;
		}
	}
	/**
	 * 添加购物车监听
	 */
	OnClickListener addListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled during the checks and enabled again on every exit path, including just
			// before the confirm dialog appears.
			addtocart.setEnabled(false);
			if (!Utils.ischeckConnection(getActivity())) {
				Toast.makeText(getActivity(), "连接网络异常,请检查",Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
				return;
			}
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
			String cid = sp.getString("CUSTOMER_ID", "");
			String state = sp.getString("STATE", "");
			
			// A user counts as logged in only when both CUSTOMER_ID and STATE are non-empty;
			// otherwise the login screen starts with request code 51.
			if (cid == null || "".equals(cid) || state == null || "".equals(state) ) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 51);
				addtocart.setEnabled(true);
				return;
			}
			if (selectdata.size()==0) {
				Toast.makeText(getActivity(), "请选择房间或者桌子",Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("提示");
			int len = selectdata.size();
			final ArrayList<DingFGInfo> dInfoList = new ArrayList<DingFGInfo>();
			String names = "";
			String consumes = "";
			// Each selected room is copied into a DingFGInfo for the booking calls, and the names
			// and minimum charges are joined with "、": rooms A and B at 200 and 300 give "A、B" and
			// "200、300".
			for (int i = 0; i < len; i++) {
				final DingfangInfo dingfangInfo = selectdata.get(i);
				dInfo = new DingFGInfo();
				dInfo.id=dingfangInfo.id;
				dInfo.duoduoid=dingfangInfo.duoduoid;
				dInfo.code=dingfangInfo.roomcode;
				dInfo.miniconsume=dingfangInfo.miniconsume;
				dInfo.name=dingfangInfo.roomname;
				dInfo.type=dingfangInfo.roomtype;
				dInfo.capacity=dingfangInfo.roomcapacity;
				dInfo.consume=dingfangInfo.miniconsume;
				dInfo.status=dingfangInfo.status;
				dInfoList.add(dInfo);
				names += (i == 0 ? "" : "、") + dInfo.name;
				consumes += (i == 0 ? "" : "、") + dInfo.miniconsume;
			}
			String msg = "您定的是"+ names + ",时间为:" + Dingfang_Activity.date+ ",最低消费为:"+ consumes;
			builder.setMessage(msg);
			builder.setNegativeButton("取消", null);
			// Enabled before the dialog is answered, so pressing again can open a second confirm
			// dialog.
			addtocart.setEnabled(true);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int which) {
					pd = Utils.getPd(getActivity(), "请稍后...", 3);
					pd.show();
					// One POST per room, all sharing the pd assigned just above; the first reply
					// to arrive dismisses it.
					for (DingFGInfo info : dInfoList) {
						getstate(info);
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	};
	
	String url;
	
	private void getstate(final DingFGInfo dInfo){
   	 String URL ="http://www.dd369.com/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=createRoom";
   	 Response.Listener<String> listener = new Response.Listener<String>() {
   		 public void onResponse(String response) {
   			 try {
					Gson gson = new Gson();
					CheckGoodSubmitInfo checkGoodSubmitInfo = gson
							.fromJson(response.trim(),
									CheckGoodSubmitInfo.class);
					String state = checkGoodSubmitInfo.STATE.trim();
					// Only STATE "0002" counts as booked. Each booked room opens its own dialog,
					// whose OK clears Dingfang_Activity's timeList and fdList and closes the host
					// activity.
					if ("0002".equals(state)) {
						Toast.makeText(getActivity(), "预定成功 !",Toast.LENGTH_SHORT).show();
						middleAdapter.notifyDataSetChanged();
						Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle("提示");
						String msg = "您定的是" + dInfo.name + ",时间为:"+ Dingfang_Activity.date+ ",最低消费为:" + dInfo.miniconsume;
						builder.setMessage(msg);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Dingfang_Activity.timeList.clear();
								Dingfang_Activity.fdList.clear();
								getActivity().finish();
								}
							});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						Toast.makeText(getActivity(), "房间刚被预定!请重新预定 !", Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(getActivity(), "预定结果未知,请稍后查看", Toast.LENGTH_SHORT).show();
				}
   			 }
   		 };
   		 Response.ErrorListener errorListener = new ErrorListener() {
   			 public void onErrorResponse(VolleyError arg0) {
   				pd.dismiss();
   				 Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_LONG).show();
   				// A transport failure enables the button again so the user can retry.
   				addtocart.setEnabled(true);
   			 }
   		 };
   		 StringRequest request = new StringRequest(Request.Method.POST,URL, listener, errorListener){
   			 // Sent as form fields; customerId is read when the request is built, from the
   			 // preferences loaded in onCreateView.
   			 protected Map<String, String> getParams()throws AuthFailureError {
   				Map<String, String> map = new HashMap<String, String>();
   				 map.put("duoduoId", Dingfang_Activity.DUID);//哆哆ID
				 map.put("roomId", dInfo.id); //房间id
				 map.put("bookdate", Dingfang_Activity.date); //时间
				 map.put("busihours", Dingfang_Activity.TIMECHOOSE); //时间段
				 map.put("customerId", sp.getString("CUSTOMER_ID", "")); //客户ID
   			 return map;
   			 }

   			@Override
   			protected String getParamsEncoding() {
   				return "GBK";
   			}

   		 };
    		 // Tagged with this fragment rather than "textview", so onStop leaves bookings running
    		 // and only onDestroy cancels them.
    		 RequestManager.addRequest(request, this);
    	 }
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rows and shows the empty-list hint whenever no rows are loaded.
		middleAdapter.notifyDataSetChanged();
		if (dingfangdata.size() == 0) {
			middle_tishi.setVisibility(View.VISIBLE);
		} else {
			middle_tishi.setVisibility(View.GONE);
		}
	}

	/**
	 * True from the moment the list request is sent until either of its listeners runs; onStart
	 * and onStop use it to tell whether a load was cut off.
	 */
	private boolean listPending = false;
	private void getDataGridView(String url) {
		listPending = true;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject json) {
				listPending = false;
				try {	
					// getString throws when STATE is missing, which sends control to the catch
					// block and its slow-network toast.
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						JSONArray arraySmallData = json.getJSONArray("root");
						// Rows are appended to dingfangdata, which onCreateView emptied before
						// sending.
						for (int i = 0; i < arraySmallData.length(); i++) {
							DingfangInfo dingfangInfo=new DingfangInfo();
							JSONObject objDataSmall = arraySmallData.getJSONObject(i);
							dingfangInfo.duoduoid=objDataSmall.optString("DUODUO_ID");//哆哆ID
							dingfangInfo.busihours=objDataSmall.optString("BUSI_HOURS");//时间段
							dingfangInfo.status=objDataSmall.optString("STATUS");//房间状态
							dingfangInfo.miniconsume=objDataSmall.optString("MINI_CONSUME");//最低消费
							dingfangInfo.roomname=objDataSmall.optString("ROOM_NAME");    //房间名称
							dingfangInfo.roomcode=objDataSmall.optString("ROOM_CODE");  //简码
							dingfangInfo.remark=objDataSmall.optString("REMARK");		//备注
							dingfangInfo.roomcapacity=objDataSmall.optString("ROOM_CAPACITY");//容纳人数
							dingfangInfo.id=objDataSmall.optString("ID");
							dingfangInfo.iswindow=objDataSmall.optString("IS_WINDOW");//有无窗
							dingfangInfo.istoilet=objDataSmall.optString("IS_TOILET");//TOILET
							dingfangInfo.roomtype=objDataSmall.optString("ROOM_TYPE");//房间类型
							dingfangInfo.picurl=objDataSmall.optString("PIC_URL");//照片路径	
							dingfangInfo.ROOM_CAPACITY=objDataSmall.optString("ROOM_CAPACITY");
							
							dingfangdata.add(dingfangInfo);
						}
						// A success reply with an empty root array shows the hint instead of the
						// list.
						if (dingfangdata.size() < 1) {
							middle_tishi.setVisibility(View.VISIBLE);
						} else {
							middle_tishi.setVisibility(View.GONE);
							middles_listview.setAdapter(middleAdapter);
							middleAdapter.notifyDataSetChanged();
						}
					} else if ("0003".equals(state)) {
						Toast.makeText(getActivity(), "无可选定的房间或桌子!", Toast.LENGTH_SHORT).show();
					}else if ("0283".equals(state)) {
						Toast.makeText(getActivity(), "订房时间已过期!", Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();				
					Toast.makeText(getActivity(), "网络慢,请刷新", Toast.LENGTH_LONG).show();

				}
			};
		};
		Response.ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				listPending = false;
				pd.dismiss();
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG).show();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url, null, listener, errorListener);
		
		 // 20-second timeout with one retry; a backoff multiplier of 1.0 keeps the second
		 // attempt's timeout at about 20 seconds as well.
		 RetryPolicy policy = new DefaultRetryPolicy( 20000,1,1.0f);  
		 request.setRetryPolicy(policy); 
		// The "textview" tag lets onStop and onClick cancel only the list request.
		RequestManager.addRequest(request, "textview");
	}

	@Override
	public void onClick(View v) {
		// Cancels a pending list load, empties the rows and invalidates the list; the clicked
		// view's tag must be an Integer, or the cast throws.
		int id = (Integer) v.getTag();
		pd.dismiss();
		RequestManager.cancelAll("textview");
		dingfangdata.clear();
		if (middleAdapter != null) {
			middleAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resends only when onStop cut off a list request and no progress dialog is on screen; the
		// cancelled request added no rows, so appending again does not duplicate them.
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
		// listPending is left true on purpose, so the next onStart knows to send the cancelled
		// list request again.
		RequestManager.cancelAll("textview");
		if (listPending) {
			pd.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels any booking requests still in flight, which were tagged with this fragment.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}
}
