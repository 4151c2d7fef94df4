/*
 * Shows a hotel shop's room types, room pictures and a per-day availability calendar, and leads a
 * logged-in user on to booking. onCreate reads shopID from the intent, builds the adapters, then
 * calls getOrder, which loads the product list, selects its first entry and chains into getDFInfo.
 * getDFInfo fetches howDay days of bookable entries and splits them into one group per room; these
 * groups feed the room grid, the picture pager and the calendar grid. Picking a product from the
 * dropdown reruns getDFInfo, and picking a room rebuilds only the calendar. The booking button
 * checks the stored login state and then either opens LoginActivity (request 320) or calls
 * getOrderData, which opens JFActivity when the server returns entries.
 */
package com.dd369.doying.bsj;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.adapter.CalListAdapter;
import com.dd369.doying.adapter.RoomListAdapter;
import com.dd369.doying.adapter.SearchMoreAdapter;
import com.dd369.doying.domain.HotelInfo;
import com.dd369.doying.domain.HotelRoomListInfo;
import com.dd369.doying.domain.ShopDFInfo;
import com.dd369.doying.domain.ShopDFListInfo;
import com.dd369.doying.showphoto.ImagePagerDFActivity;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The activity itself handles clicks only for the dropdown header dingf_type, which initListData
 * registers; the other buttons use their own anonymous listeners.
 */
public class JFShowActivity extends FragmentActivity implements OnClickListener {
	@ViewInject(value = R.id.yuding_linear)
	private LinearLayout yuding_linear;
	@ViewInject(value = R.id.yuding_return)
	private LinearLayout yuding_return;
	@ViewInject(value = R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(value = R.id.dingf_list)
	private ListView dingf_list;
	@ViewInject(value = R.id.dingf_type)
	private TextView dingf_type;
	@ViewInject(value = R.id.dingf_pic)
	private ViewPager dingf_pic;
	@ViewInject(value = R.id.dingf_pic_num)
	private TextView dingf_pic_num;
	@ViewInject(value = R.id.dingf_count)
	private TextView dingf_count;
	@ViewInject(value = R.id.dingf_count1)
	private TextView dingf_count1;
	@ViewInject(value = R.id.calendar_gridview)
	private MyGridView calendar_gridview;
	@ViewInject(value = R.id.dingf_loding)
	private LinearLayout dingf_loding;
	@ViewInject(value=R.id.dingf_submit)
	private TextView dingf_submit;
	@ViewInject(value=R.id.dingf_roomnum)
	private MyGridView dingf_roomnum;
	@ViewInject(value=R.id.dingf_yd)
	private MyGridView gridLinear;
	
	/**
	 * Maps keys to lists of HotelInfo; getcount gives the total number of entries across such a
	 * map.
	 */
	HashMap<String, ArrayList<HotelInfo>> recodeData = new HashMap<String, ArrayList<HotelInfo>>();
	
	
	/**
	 * The same list instance is handed to every CalListAdapter this activity creates, and
	 * getDFMess formats a list of this type into the request string.
	 */
	private ArrayList<HotelInfo> checkData = new ArrayList<HotelInfo>();
	private String uerName = "";
	private String shopID = "";
	private BitmapUtils bit;
	/**
	 * Number of days sent as "howday" and also the size of each group in getDFInfo, so 58 returned
	 * entries become 2 groups of 29.
	 */
	private int howDay = 29;
	private ArrayList<ShopDFInfo> listData = new ArrayList<ShopDFInfo>();
	private ArrayList<HotelInfo> roomData = new ArrayList<HotelInfo>();
	/**
	 * One inner list per room, each holding that room's howDay daily entries; it backs the room
	 * grid, the page count of the picture pager and the "n/m" indicator.
	 */
	private ArrayList<ArrayList<HotelInfo>> roomList = new ArrayList<ArrayList<HotelInfo>>();
	/**
	 * The product whose PROD_NAME getDFInfo sends; getOrder sets it to the first entry and
	 * OneListOnItemclick sets it to the picked one.
	 */
	private ShopDFInfo temp;
	/**
	 * True while the product dropdown dingf_list is visible; onClick, onKeyDown and the item click
	 * keep the arrow icon in step with it.
	 */
	private boolean threelistview = false;
	private SearchMoreAdapter oneadapter1 = null;
	private RoomListAdapter roomAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiudian_dingfang_show);
		// Must come after setContentView so the @ViewInject fields are bound before the next line
		// uses them.
		ViewUtils.inject(this);
		person_title_text.setText("酒店房间查看");
		shopID = getIntent().getStringExtra("shopID");
		yuding_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SharedPreferences sp = getSharedPreferences(
				"loginInfo",
				Context.MODE_PRIVATE);
		uerName = sp.getString("CUSTOMER_ID", "");
		bit = new BitmapUtils(this);
		// Both adapters must exist before the refresh handler below runs, because it calls
		// notifyDataSetChanged on oneadapter1 and roomAdapter without null checks.
		initListData();
		initRoomData();
		initLunbo();
		dingf_loding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to stop repeated refreshes; it is enabled again in the no-network
				// branch here or by getOrder's callbacks.
				dingf_loding.setEnabled(false);
				boolean b = Utils
						.ischeckConnection(getApplicationContext());
				if (b) {
					// 请求
					listData.clear();
					roomData.clear();
					roomList.clear();
					oneadapter1.setSelectItem(0);
					if(calAdapter!=null){
						calAdapter.getListData().clear();
					}
					oneadapter1.notifyDataSetChanged();
					roomAdapter.notifyDataSetChanged();	
					if (calAdapter != null)
						calAdapter.notifyDataSetChanged();
					initLunbo();
					// The pager adapter returns POSITION_NONE, so this notify discards all pages,
					// now zero because roomList is empty.
					adapter.notifyDataSetChanged();
					dingf_type.setText("");
					Drawable drawable = getResources().getDrawable(
							R.drawable.table_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					dingf_type.setCompoundDrawables(null, null, drawable, null);
					dingf_list.setVisibility(View.GONE);
					threelistview = false;
					getOrder();
				} else {
					ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
					dingf_loding.setEnabled(true);
				}
			}
		});
		yuding_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while deciding; each branch below or getOrderData's callbacks enable it
				// again.
				yuding_linear.setEnabled(false);
				// 进入这里需要判断是否登录
				// 如果登录了，直接查询预定信息
				// 如果没有登录，那么进入登录界面，登录成功之后会回调
				SharedPreferences sp = getSharedPreferences(
						"loginInfo",
						Context.MODE_PRIVATE);
				String name = sp.getString("CUSTOMER_ID", "");
				String state = sp.getString("STATE", "");
				// The server is queried only when STATE is "0002" and CUSTOMER_ID is non-empty;
				// every other case opens login with request code 320, which onActivityResult
				// handles.
				if ("0002".equals(state)) {
					if (name == null || "".equals(name)) {
						// 进入登录
						Intent i = new Intent(JFShowActivity.this,
								LoginActivity.class);
						startActivityForResult(i, 320);
						yuding_linear.setEnabled(true);
					} else {
						// 请求服务器
						// 这个请求需要提交的参数是shopID和用户的ID
						boolean b = Utils
								.ischeckConnection(getApplicationContext());
						if (b) {
							// 检测包房的信息
							getOrderData();
						} else {
							ToastUtil.toastshow1(getApplicationContext(),
									"请检查网络");
							yuding_linear.setEnabled(true);
						}
					}
				} else {
					// 进入登录
					Intent i = new Intent(JFShowActivity.this,
							LoginActivity.class);
					startActivityForResult(i, 320);
					yuding_linear.setEnabled(true);
				}
			}
		});
	}

	private void initListData() {
		dingf_type.setOnClickListener(this);
		oneadapter1 = new SearchMoreAdapter(
				this, listData, R.layout.shop_list2_item);
		dingf_list.setAdapter(oneadapter1);
		OneListOnItemclick oneListOnItemClick = new OneListOnItemclick();
		dingf_list.setOnItemClickListener(oneListOnItemClick);
		getOrder();
	}
	
	private void initRoomData(){
		roomAdapter = new RoomListAdapter(this, roomList, R.layout.channel_item);
		dingf_roomnum.setAdapter(roomAdapter);
		RoomOnItemClick roomOnItemClick = new RoomOnItemClick();
		dingf_roomnum.setOnItemClickListener(roomOnItemClick);
	}

	private void initLunbo() {
		dingf_pic.setAdapter(adapter);
		// Keeps up to 12 pages on each side of the current one alive instead of recreating them on
		// swipe.
		dingf_pic.setOffscreenPageLimit(12);
		dingf_pic
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// The indicator is 1-based over the number of room groups, e.g. page index
						// 2 with 5 groups shows "3/5".
						if (roomList != null) {
							int size = roomList.size();
							if (size != 0) {
								dingf_pic_num
										.setText((position + 1) + "/" + size);
							}
						}
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/**
	 * 获取商家的项目信息
	 */
	private void getOrder() {
		// Disabled so the product cannot be switched while this request is in flight.
		dingf_type.setEnabled(false);
		final ProgressDialog dialog =  Utils.getPd(this, "正在加载中...", 3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		// A cache size of 0 and the GBK charset apply to every request in this class, so each load
		// reads fresh text decoded as GBK.
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_duoduoId", shopID);
		htp.send(HttpRequest.HttpMethod.POST, "http://www.hotelshop.example/mobile/new/hotel_mobile.jsp?action=getHotelNameList",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						dingf_type.setEnabled(true);
						dingf_loding.setEnabled(true);
						ToastUtil.toastshow1(getApplicationContext(), "网络出错啦");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String str = responseInfo.result;
							Gson gson = new Gson();
							ShopDFListInfo list = gson.fromJson(
									str,
									ShopDFListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							// On success the server's list replaces listData, and the adapter's
							// field is reassigned too because listData now refers to a new object
							// that OneListOnItemclick indexes by position.
							if ("0002".equals(state)) {
								listData = list.root;
								oneadapter1.listData = listData;
								oneadapter1.notifyDataSetChanged();
								// An empty root makes get(0) throw, which lands in the catch and
								// shows the "获取数据异常" toast instead of loading rooms.
								ShopDFInfo info = listData.get(0);
								temp = info;
								dingf_type.setText(info.PROD_NAME);
								// 房型列表请求数据
								getDFInfo();
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(), message);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(), "获取数据异常");
						} finally {
							// The finally block runs on every path, so this call's dialog is
							// always dismissed and both controls are enabled again.
							dialog.dismiss();
							dingf_type.setEnabled(true);
							dingf_loding.setEnabled(true);
						}
					}

				});

	}

	/**
	 * 获取房型信息
	 */
	private void getDFInfo() {
		dingf_loding.setEnabled(false);
		dingf_type.setEnabled(false);
		final ProgressDialog dialog =  Utils.getPd(this, "正在加载中...", 3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("shop_duoduoId", shopID);
		params.addQueryStringParameter("proName",temp.PROD_NAME);
		// roomTime is sent empty; howday tells the server how many days to return per room.
		params.addQueryStringParameter("roomTime","");
		params.addQueryStringParameter("howday", howDay+"");
		htp.send(HttpRequest.HttpMethod.POST, "http://www.hotelshop.example/mobile/new/hotel_mobile.jsp?action=getCanBookList", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						dingf_loding.setEnabled(true);
						dingf_type.setEnabled(true);
						ToastUtil.toastshow1(getBaseContext(), "网络出错啦");

					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Clears the old rooms and selects the first room before parsing, so a
							// failed or rejected response leaves an empty grid rather than the
							// previous product's rooms.
							roomAdapter.listData.clear();
							roomData.clear();
							roomAdapter.position = 0;
							roomAdapter.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
							String str = responseInfo.result;
							Gson gson = new Gson();
							HotelRoomListInfo list = gson.fromJson(
									str,
									HotelRoomListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							if ("0002".equals(state)) {
								roomData = list.root;
								roomList.clear();
								int sum = roomData.size();
								int i = sum / howDay;
								ArrayList<HotelInfo> tempList = new ArrayList<HotelInfo>();
								// 按天数把房间数据分组，每组对应一个房型
								for (int i1 = 0; i1 < sum; i1++) {
									if (i1 % howDay == 0) {
										tempList = new ArrayList<HotelInfo>();
										roomList.add(tempList);
									}
									HotelInfo info = roomData.get(i1);
									tempList.add(info);
								}
								roomAdapter.listData = roomList;
								roomAdapter.notifyDataSetChanged();
								adapter.notifyDataSetChanged();
								// The indicator is reset to the first of the new groups, e.g.
								// "1/3" for 87 entries.
								dingf_pic_num.setText("1/" + roomList.size());
								// The calendar always starts on the first room; with an empty
								// root, get(0) throws and the catch shows the error toast.
								ArrayList<HotelInfo> listInfo = roomList.get(0);
								calAdapter = new CalListAdapter(JFShowActivity.this, listInfo, checkData, R.layout.calendar_item);
								calendar_gridview.setAdapter(calAdapter);
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getBaseContext(), message);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getBaseContext(), "获取数据异常");
						} finally {
							dialog.dismiss();
							dingf_type.setEnabled(true);
							dingf_loding.setEnabled(true);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Drawable drawable;
		if (v.getId() == R.id.dingf_type) {
			// Toggles the dropdown and switches the arrow icon to match its new state.
			if (threelistview) {
				drawable = getResources().getDrawable(
						R.drawable.table_select);
				dingf_list.setVisibility(View.GONE);
				threelistview = false;

			} else {
				drawable = getResources().getDrawable(
						R.drawable.table_select_one);
				dingf_list.setVisibility(View.VISIBLE);
				oneadapter1.notifyDataSetChanged();
				threelistview = true;
			}
			// 右边小图标的大小
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			dingf_type.setCompoundDrawables(null, null, drawable, null);
		} else {
			// Any other view id only closes the dropdown and restores the closed-arrow icon.
			drawable = getResources().getDrawable(
					R.drawable.table_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			dingf_type.setCompoundDrawables(null, null, drawable, null);
			dingf_list.setVisibility(View.GONE);
			threelistview = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open dropdown; only when it is already closed does the activity
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (threelistview) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.table_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				dingf_type.setCompoundDrawables(null, null, drawable, null);
				dingf_list.setVisibility(View.GONE);
				threelistview = false;
			} else {
				finish();
			}
		}
		return false;
	}

	/* 选中日历项并刷新 */
	public void flush(int position) {
		if (calAdapter != null) {
			calAdapter.setSelectItem(position);
			calAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 拼装已选择房间的ID和时间
	 */
	public String getDFMess(ArrayList<HotelInfo> checkData2, String shopID) {
		String s = null;
		if (checkData2 != null && checkData2.size() != 0) {
			Collections.sort(checkData2);
			int size = checkData2.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				HotelInfo info = checkData2.get(i);
				String id = info.ID;
				String room_code = info.ROOM_CODE;
				String time = info.THETIME;
				sb.append(id + "_" + shopID + "_" + room_code + "_" + time);
				if(i!=size-1){
					sb.append(";");
				}
			}
			s = sb.toString();
		}
		return s;
	}
	/**
	 * One page per room group; returning POSITION_NONE makes every notifyDataSetChanged rebuild
	 * all pages from the current roomList.
	 */
	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return roomList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The picture URL, room name and level are read from the entry at index 6 of the
			// group.
			HotelInfo info = roomList.get(position).get(6);
			String url = info.PIC_URL;
			String name = info.ROOM_NAME;
			String level = info.ROOM_LEVEL;
			// 相对路径补全为完整地址
			if(url != null && !"".equals(url) && !url.contains("www.hotelshop.example")){
				url = "http://www.hotelshop.example"+url;
			}
			View imageLayout = LayoutInflater.from(JFShowActivity.this).inflate(
					R.layout.item_dingflunbo, null);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.dingf_img);
			TextView text = (TextView)imageLayout.findViewById(R.id.dingf_img_text);
			imageView.setTag(url);
			text.setText(name+"  "+level);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (roomList != null && roomList.size() != 0) {
						Intent intent = new Intent(JFShowActivity.this,
								ImagePagerDFActivity.class);
						// The whole group list goes to the photo viewer along with the tapped
						// page, so it can open at that room.
						intent.putExtra("jddfbean", roomList);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}
			});
			if (url != null && !"".equals(url))
				bit.display(imageView, url);
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
	};
	/**
	 * Replaced on every successful getDFInfo and every room pick; it stays null until the first
	 * load, which is why flush and the refresh handler check it.
	 */
	private CalListAdapter calAdapter = null;
	/**
	 * Handles a pick in the product dropdown: it closes the list, shows the chosen name, stores it
	 * in temp and reloads rooms for it.
	 */
	private class OneListOnItemclick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ShopDFInfo shopInfo = listData.get(position);
			oneadapter1.setSelectItem(position);
			Drawable drawable = getResources().getDrawable(
					R.drawable.table_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			dingf_type.setCompoundDrawables(null, null, drawable, null);
			dingf_list.setVisibility(View.GONE);
			dingf_type.setText(shopInfo.PROD_NAME);
			temp = shopInfo;
			getDFInfo();
			threelistview = false;
		}
	}
	
	/**
	 * 顶部房间选择
	 */
	private class RoomOnItemClick implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			roomAdapter.setSelectItem(position);
			roomAdapter.notifyDataSetChanged();
			ArrayList<HotelInfo> listInfo = roomList.get(position);
			dingf_pic.setCurrentItem(position);
			// A new calendar adapter is built for the picked room's days, sharing checkData with
			// the previous ones.
			calAdapter = new CalListAdapter(JFShowActivity.this, listInfo, checkData, R.layout.calendar_item);
			calendar_gridview.setAdapter(calAdapter);
		}
	}
	
	/**
	 * Adds up the sizes of all lists in the map; an empty map gives 0.
	 */
	public int getcount(HashMap<String, ArrayList<HotelInfo>> data) {
		int size = data.size();
		int temp = 0;
		if (size != 0) {
			Set<Entry<String, ArrayList<HotelInfo>>> setd = data.entrySet();
			Iterator<Entry<String, ArrayList<HotelInfo>>> iterator = setd
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, ArrayList<HotelInfo>> next = iterator.next();
				ArrayList<HotelInfo> value = next.getValue();
				int c = value.size();
				temp += c;
			}
		}
		return temp;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 320 is the request code used when opening LoginActivity, and resultCode 2 is handled as
		// a completed login that leads straight to the booking query.
		if (requestCode == 320){
			if (resultCode == 2) {
				// 说明登录成功，需要请求网络查看是否有该店的房间列表
				boolean b = Utils.ischeckConnection(getApplicationContext());
				if (b) {
					// 检测包房的信息
					getOrderData();
				} else {
					ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
				}
			}
		}
		
	}
	/**
	 * 查询酒店list
	 */
	private void getOrderData() {
		yuding_linear.setEnabled(false);
		SharedPreferences sp = getSharedPreferences(
				"loginInfo",
				Context.MODE_PRIVATE);
		// Reads CUSTOMER_ID again at call time, so the value saved by a login that just finished
		// is the one sent.
		String uerName = sp.getString("CUSTOMER_ID", "");
		final ProgressDialog dialog =  Utils.getPd(this, "正在加载中...", 3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customerId", uerName);
		params.addQueryStringParameter("shop_duoduoId", shopID);
		htp.send(HttpRequest.HttpMethod.POST, "http://www.hotelshop.example/mobile/new/hotel_mobile.jsp?action=getHotelOrderList",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						yuding_linear.setEnabled(true);
						ToastUtil.toastshow1(getApplicationContext(), "网络出错啦");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String str = responseInfo.result;
							Gson gson = new Gson();
							ShopDFListInfo list = gson.fromJson(
									str,
									ShopDFListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							// Only a non-empty root opens JFActivity, passing shopID; an empty one
							// shows the "no bookable rooms" toast.
							if ("0002".equals(state)) {
								ArrayList<ShopDFInfo> data = list.root;
								int size = data.size();
								if (size == 0) {
									ToastUtil.toastshow1(getApplicationContext(),
											"没有可预定房间信息");
								} else {
									Intent i = new Intent(
											JFShowActivity.this,
											JFActivity.class);
									i.putExtra("shopID",shopID);
									startActivity(i);
								}
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(), message);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(), "获取数据异常");
						} finally {
							// Always enables the booking button and dismisses the dialog, whatever
							// path the response took.
							yuding_linear.setEnabled(true);
							dialog.dismiss();
						}
					}
				});
	}
}
