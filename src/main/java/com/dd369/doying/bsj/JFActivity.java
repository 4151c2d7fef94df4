/*
 * Lets a customer turn hotel orders into dated room bookings for one shop. onCreate reads the shop
 * id from the intent and the customer id from preferences, then getOrder loads the customer's
 * orders and chains getDFInfo to load the bookable days for the current order's product. The flat
 * day list is cut into groups of howDay entries, one group per pager page and per room grid cell,
 * and the calendar grid shows one group at a time. Tapped days go into checkData, which the
 * calendar adapter and the selection list share, capped by the order's USABLE count. Submitting
 * validates the name and phone, encodes checkData with getDFMess and posts it.
 */
package com.dd369.doying.bsj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.adapter.CalListAdapter;
import com.dd369.doying.adapter.RoomListAdapter;
import com.dd369.doying.adapter.SearchMoreAdapter;
import com.dd369.doying.domain.CodeMessageInfo;
import com.dd369.doying.domain.HotelInfo;
import com.dd369.doying.domain.HotelRoomListInfo;
import com.dd369.doying.domain.ShopDFInfo;
import com.dd369.doying.domain.ShopDFListInfo;
import com.dd369.doying.showphoto.ImagePagerDFActivity;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.DateUtil;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class JFActivity extends FragmentActivity implements OnClickListener {

	@ViewInject(R.id.calendar_gridview)
	private MyGridView calendar_gridview;
	@ViewInject(R.id.dingf_yd)
	private MyGridView gridLinear;
	@ViewInject(R.id.dingf_roomnum)
	private MyGridView dingf_roomnum;

	@ViewInject(R.id.dingf_list)
	private ListView dingf_list;
	@ViewInject(R.id.yuding_return)
	private LinearLayout yuding_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.dingf_type)
	private TextView dingf_type;
	@ViewInject(R.id.dingf_name)
	private EditText dingf_name;
	@ViewInject(R.id.dingf_phone)
	private EditText dingf_phone;
	@ViewInject(R.id.dingf_count)
	private TextView dingf_count;
	@ViewInject(R.id.dingf_count1)
	private TextView dingf_count1;
	@ViewInject(R.id.dingf_submit)
	private TextView dingf_submit;
	@ViewInject(R.id.dingf_order)
	private TextView dingf_order;
	@ViewInject(R.id.dingf_loding)
	private LinearLayout dingf_loding;
	@ViewInject(R.id.dingf_pic)
	private ViewPager dingf_pic;
	@ViewInject(R.id.dingf_pic_num)
	private TextView dingf_pic_num;
	@ViewInject(R.id.yuding_linear)
	private LinearLayout yuding_linear;

	HashMap<String, ArrayList<HotelInfo>> recodeData = new HashMap<String, ArrayList<HotelInfo>>();

	/**
	 * Days the user has picked across all room groups; the same list object is handed to each
	 * CalListAdapter and read by checkAdapter, so it is cleared in place rather than replaced.
	 */
	private ArrayList<HotelInfo> checkData = new ArrayList<HotelInfo>();
	private String uerName = "";
	private String shopID = "";
	/**
	 * Days per room group: the flat bookable list is split every howDay entries, and the same
	 * number goes to the server as howday.
	 */
	private int howDay = 29;
	/**
	 * Order currently being booked against; set from the first order when getOrder succeeds and
	 * replaced when a different order is picked in the dropdown.
	 */
	private ShopDFInfo temp;
	private ArrayList<ShopDFInfo> listData = new ArrayList<ShopDFInfo>();
	/**
	 * Flat day list as returned by getCanBookList, before grouping.
	 */
	private ArrayList<HotelInfo> roomData = new ArrayList<HotelInfo>();
	/**
	 * Day lists grouped by howDay entries; index i is page i of dingf_pic and cell i of
	 * dingf_roomnum.
	 */
	private ArrayList<ArrayList<HotelInfo>> roomList = new ArrayList<ArrayList<HotelInfo>>();
	/**
	 * True while the order dropdown dingf_list is showing; drives the arrow icon, the toggling in
	 * onClick and the back-key handling.
	 */
	private boolean threelistview = false;
	private SearchMoreAdapter oneadapter1 = null;
	private RoomListAdapter roomAdapter = null;
	private CalListAdapter calAdapter = null;
	private BitmapUtils bit;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_jiudian_dingfang);
		// Injection must run before any annotated view field is touched below.
		ViewUtils.inject(this);
		person_title_text.setText("预定房间");
		dingf_order.setText("订单");
		// Shop id from the caller; sent with every request and written into each BookMess entry.
		shopID = getIntent().getStringExtra("shopID");
		SharedPreferences sharedPreferences = getSharedPreferences("loginInfo",
				MODE_PRIVATE);
		// Empty when no login is stored; it is still sent as customerId.
		uerName = sharedPreferences.getString("CUSTOMER_ID", "");
		bit = new BitmapUtils(this);
		dingf_loding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled during the refresh so repeated taps do not start parallel reloads;
				// getOrder's callbacks turn it back on.
				dingf_loding.setEnabled(false);
				boolean isConnected = Utils.ischeckConnection(getApplicationContext());
				if(isConnected){
					// Lists are cleared in place so the adapters holding references to them show
					// empty data before the new request runs.
					listData.clear();
					roomData.clear();
					roomList.clear();
					checkData.clear();
					oneadapter1.setSelectItem(0);
					if(calAdapter!=null){
						calAdapter.getListData().clear();
					}
					oneadapter1.notifyDataSetChanged();
					roomAdapter.notifyDataSetChanged();
					if(calAdapter!=null){
						calAdapter.notifyDataSetChanged();;
					}
					checkAdapter.notifyDataSetChanged();
					// temp stays null until getOrder's response sets the first order again.
					temp=null;
					// Reattaching the pager adapter rebuilds the now empty pages.
					initLunbo();
					adapter.notifyDataSetChanged();
					dingf_type.setText("");
					Drawable drawable = getResources().getDrawable(R.drawable.table_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					dingf_type.setCompoundDrawables(null, null, drawable, null);
					dingf_list.setVisibility(View.GONE);
					threelistview=false;
					getOrder();
				}else{
					ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
					dingf_loding.setEnabled(true);
				}
			}
		});
		yuding_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		yuding_linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				yuding_linear.setEnabled(false);
				Intent i = new Intent(JFActivity.this,
						DingFRecodsActivity.class);
				i.putExtra("shopID", shopID);
				startActivity(i);
				yuding_linear.setEnabled(true);
			}
		});
		// Order matters: initListData starts getOrder, whose chained getDFInfo response uses
		// roomAdapter from initRoomData and the pager adapter from initLunbo; all of these are
		// created in this same call, ahead of the asynchronous responses.
		initListData();
		initRoomData();
		initCheck();
		initLunbo();
		submit();
	}

	private void initListData() {
		dingf_type.setOnClickListener(this);
		oneadapter1 = new SearchMoreAdapter(JFActivity.this, listData,
				R.layout.shop_list2_item);
		dingf_list.setAdapter(oneadapter1);
		OneListOnItemclick oneListOnItemClick = new OneListOnItemclick();
		dingf_list.setOnItemClickListener(oneListOnItemClick);
		getOrder();
	}

	private void initRoomData() {
		roomAdapter = new RoomListAdapter(this, roomList, R.layout.channel_item);
		dingf_roomnum.setAdapter(roomAdapter);
		RoomOnItemClick roomOnItemClick = new RoomOnItemClick();
		dingf_roomnum.setOnItemClickListener(roomOnItemClick);
	}

	private void initCheck() {
		// checkAdapter lists checkData, which is empty at this point.
		gridLinear.setAdapter(checkAdapter);
		checkAdapter.notifyDataSetChanged();

	}

	private void submit() {
		dingf_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled for the whole check; each early exit re-enables it, and commitData's
				// callbacks do so after the request.
				dingf_submit.setEnabled(false);
				int size = checkData.size();
				// With nothing picked the tap is ignored without a message.
				if (size == 0) {
					dingf_submit.setEnabled(true);
					return;
				} else {
					String order_id = temp.ORDER_ID;
					if (order_id == null || "".equals(order_id)) {
						ToastUtil.toastshow1(getApplicationContext(), "订单有误");
						dingf_submit.setEnabled(true);
						return;
					} else {
						String name = dingf_name.getText().toString().trim();
						if ("".equals(name) || name == null) {
							ToastUtil.toastshow1(getApplicationContext(),
									"请填写姓名");
							dingf_submit.setEnabled(true);
							return;
						}

						String phone = dingf_phone.getText().toString().trim();
						// Accepts exactly 11 digits: 1, then 3 to 9, then nine more; for example
						// 13812345678 passes and 12812345678 fails on the second digit.
						String splitMb = "^1[3-9][0-9]\\d{8}$";// 电话验证
						if (!phone.matches(splitMb)) {
							ToastUtil.toastshow1(getApplicationContext(),
									"手机号码格式有误");
							dingf_submit.setEnabled(true);
							return;
						} else {
							// getDFMess sorts checkData itself, the same list the adapters hold.
							String bookMess = getDFMess(checkData, shopID);
							if (bookMess == null || "".equals(bookMess)) {
								ToastUtil.toastshow1(getApplicationContext(),
										"订房信息有误");
								dingf_submit.setEnabled(true);
							}
							commitData(name, phone, order_id, bookMess);
						}
					}
				}
			}
		});
	}

	private void commitData(String cusName, String mobile, String orderId,
			String BookMess) {
		// The order dropdown is locked while the booking is in flight so the chosen order cannot
		// change under it.
		dingf_type.setEnabled(false);
		final ProgressDialog dialog = Utils.getPd(this, "正在提交...", 3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		// Response text is decoded as GBK and the parameters are encoded with GBK, so Chinese
		// names reach the server in that charset.
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", uerName);
		params.addQueryStringParameter("shop_duoduoId", shopID);
		params.addQueryStringParameter("cusName", cusName);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("BookMess", BookMess);

		// Parameters are added as query-string entries even though the method is POST.
		htp.send(HttpMethod.POST,
				"http://www.hotelapp.example/mobile/new/dyb_hotel_mobile.jsp?action=BookHotel", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						dingf_type.setEnabled(true);
						dingf_submit.setEnabled(true);
						ToastUtil
								.toastshow1(getApplicationContext(), "网络出错啦");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String jsonStr = arg0.result;
							Gson gson = new Gson();
							CodeMessageInfo info = gson.fromJson(jsonStr,
									CodeMessageInfo.class);
							String state = info.STATE;
							final String message = info.MESSAGE;
							// Both branches do the same here: the dialog is dismissed and the
							// server's message is shown whatever the state code.
							if ("0002".equals(state)) {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							}

						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据异常");
						} finally {
							// The finally block runs on every path, so the dialog is dismissed and
							// both controls are re-enabled whether parsing worked or threw.
							dialog.dismiss();
							dingf_type.setEnabled(true);
							dingf_submit.setEnabled(true);
						}
					}
				});

	}

	/**
	 * Shows each picked day as room name plus month-day; rows are built from checkData at draw
	 * time, so any change to that list needs notifyDataSetChanged.
	 */
	private BaseAdapter checkAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return checkData.size();
		}

		@Override
		public Object getItem(int position) {
			return checkData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position1, View view, ViewGroup arg2) {
			final ViewHoder hoder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its views
			// are cached in a ViewHoder tag.
			if (view == null) {
				hoder = new ViewHoder();
				view = View.inflate(getBaseContext(),
						R.layout.checkroom_item, null);

				hoder.txt = (TextView) view.findViewById(R.id.check_item);
				hoder.delect_linear = (LinearLayout) view
						.findViewById(R.id.delect_linear);
				view.setTag(hoder);
			} else {
				hoder = (ViewHoder) view.getTag();
			}
			final HotelInfo info = checkData.get(position1);
			String name = info.ROOM_NAME;
			String time = info.THETIME;
			String datem = DateUtil.getMonDay(time);
			hoder.txt.setText(name + " " + datem);
			// The delete listener is set on every bind because a recycled row now stands for a
			// different info.
			hoder.delect_linear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Removing from the shared list and handing it to calAdapter again clears that
					// day's highlight in the calendar; the counter is then updated from the new
					// size.
					checkData.remove(info);
					checkAdapter.notifyDataSetChanged();
					calAdapter.checkData = checkData;
					calAdapter.notifyDataSetChanged();
					dingf_count.setText(checkData.size() + "");

				}
			});
			return view;
		}

	};

	/**
	 * Holds the row's text and delete area so getView avoids repeated findViewById calls.
	 */
	static class ViewHoder {
		public TextView txt;
		public LinearLayout delect_linear;

	}

	/**
	 * One page per room group in roomList; each page's picture and caption come from the group's
	 * element at index 6, so a group needs at least seven entries.
	 */
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ArrayList<HotelInfo> arrayList = roomList.get(position);
			HotelInfo hotelInfo = arrayList.get(6);
			String url = hotelInfo.PIC_URL;
			String name = hotelInfo.ROOM_NAME;
			String level = hotelInfo.ROOM_LEVEL;
			// Relative picture paths are prefixed with the site host; absolute ones are used as
			// they are and null stays null.
			if (url != null && !url.startsWith("http")) {
				url = "http://www.hotelapp.example" + url;
			}
			View imageLayout = LayoutInflater.from(JFActivity.this).inflate(
					R.layout.item_dingflunbo, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.dingf_img);
			TextView text = (TextView) imageLayout
					.findViewById(R.id.dingf_img_text);
			imageView.setTag(url);
			text.setText(name + "  " + level);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(JFActivity.this,
							ImagePagerDFActivity.class);
					// The whole roomList travels as an extra, with the tapped page index so the
					// photo viewer can open on it.
					i.putExtra("jddfbean", roomList);
					i.putExtra("position", position);
					startActivity(i);
				}
			});
			if (url != null && !"".equals(url)) {
				bit.display(imageView, url);
			}
			((ViewPager) container).addView(imageLayout, 0);
			// The pager matches this returned view back to its page through isViewFromObject, by
			// identity.
			return imageLayout;
		}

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
			// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, which
			// the reloads rely on when roomList is cleared or regrouped.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	};

	private void initLunbo() {
		dingf_pic.setAdapter(adapter);
		// Keeps up to 12 pages on each side of the current one alive instead of recreating them
		// while swiping.
		dingf_pic.setOffscreenPageLimit(12);
		dingf_pic.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageSelected(int arg0) {
				if (null != roomList) {
					int size = roomList.size();
					if (size != 0) {
						// Shows a 1-based counter: selecting index 2 of 5 groups gives 3/5;
						// nothing is written when there are no groups.
						dingf_pic_num.setText((arg0 + 1) + "/" + size);
					}

				}
			}
		});
	}

	/**
	 * 获取预订订单列表
	 */
	private void getOrder() {
		// Both the reload button and the order dropdown stay locked until this request ends.
		dingf_loding.setEnabled(false);
		dingf_type.setEnabled(false);
		final ProgressDialog dialog = Utils.getPd(this, "正在加载中...", 3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customerId", uerName);
		params.addQueryStringParameter("shop_duoduoId", shopID);

		htp.send(HttpMethod.POST,
				"http://www.hotelapp.example/mobile/new/dyb_hotel_mobile.jsp?action=getHotelOrderList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						dingf_type.setEnabled(true);
						dingf_loding.setEnabled(true);
						ToastUtil
								.toastshow1(getApplicationContext(), "网络出错啦");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String str = arg0.result;
							Gson gson = new Gson();
							ShopDFListInfo list = gson.fromJson(str,
									ShopDFListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							// 0002 is the only state treated as success; any other state shows the
							// server's message.
							if ("0002".equals(state)) {
								// listData is replaced by the response list and passed to the
								// dropdown adapter; the first order becomes temp, and an empty
								// list makes get(0) throw into the catch.
								listData = list.root;
								oneadapter1.listData = listData;
								oneadapter1.notifyDataSetChanged();
								ShopDFInfo info = listData.get(0);
								temp = info;
								dingf_type.setText(info.PROD_NAME);
								dingf_name.setText(info.RECEIVER);
								dingf_phone.setText(info.MOBILE);
								dingf_count1.setText(info.USABLE);
								// The picked-day counter restarts at 0 for the loaded order, while
								// dingf_count1 shows the order's USABLE quota.
								dingf_count.setText("0");
								// The room request is chained only after temp is set, because it
								// sends temp.PROD_NAME.
								getDFInfo();
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据异常");
						} finally {
							// This finally runs right after getDFInfo has started its request, so
							// both controls are enabled again while that request is still pending.
							dialog.dismiss();
							dingf_type.setEnabled(true);
							dingf_loding.setEnabled(true);
						}
					}
				});

	}

	/**
	 * 获取订房列表
	 */
	private void getDFInfo() {
		dingf_type.setEnabled(false);
		dingf_loding.setEnabled(false);
		final ProgressDialog dialog = Utils.getPd(this, "正在加载中...", 3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("shop_duoduoId", shopID);
		// Bookable days are fetched by the current order's product name; roomTime is sent empty
		// and howday carries howDay.
		params.addQueryStringParameter("proName", temp.PROD_NAME);
		params.addQueryStringParameter("roomTime", "");
		params.addQueryStringParameter("howday", howDay + "");
		htp.send(HttpMethod.POST,
				"http://www.hotelapp.example/mobile/new/dyb_hotel_mobile.jsp?action=getCanBookList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						dingf_type.setEnabled(true);
						dingf_loding.setEnabled(true);
						ToastUtil.toastshow1(getBaseContext(), "网络出错啦");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// The old groups, the flat list and the room selection are reset
							// before parsing, so the grids start empty for the new response.
							roomAdapter.listData.clear();
							roomData.clear();
							roomAdapter.position = 0;
							roomAdapter.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
							String str = arg0.result;
							Gson gson = new Gson();
							HotelRoomListInfo list = gson.fromJson(str,
									HotelRoomListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							if ("0002".equals(state)) {
								roomData = list.root;
								roomList.clear();
								// Splits the flat list into consecutive chunks of howDay: with
								// howDay 29, 58 entries give two groups of 29, and 60 entries give
								// 29, 29 and a last group of 2.
								int sum = roomData.size();
								int i = sum / howDay;
								ArrayList<HotelInfo> tempList = new ArrayList<HotelInfo>();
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
								dingf_pic_num.setText("1/" + roomList.size());
								// The calendar starts on group 0 with a fresh CalListAdapter
								// sharing checkData; an empty response makes get(0) throw into the
								// catch.
								ArrayList<HotelInfo> listInfo = roomList.get(0);
								 calAdapter = new CalListAdapter(
										JFActivity.this, listInfo, checkData,
										R.layout.calendar_item);
								calendar_gridview.setAdapter(calAdapter);
								CalOnItemClick calListener = new CalOnItemClick(
										listInfo);
								calendar_gridview.setOnItemClickListener(calListener);
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getBaseContext(), message);
							}
						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getBaseContext(), "获取数据异常");
						} finally {
							dialog.dismiss();
							dingf_loding.setEnabled(true);
							dingf_type.setEnabled(true);
						}
					}
				});
	}

	/**
	 * Handles a pick in the order dropdown. The list closes and the arrow resets. A different
	 * ORDER_ID swaps temp, clears picked days and reloads rooms. The same ORDER_ID changes nothing
	 * else. A null ORDER_ID only refills the form, without touching temp or the rooms.
	 */
	private class OneListOnItemclick implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			ShopDFInfo shopInfo = listData.get(position);
			oneadapter1.setSelectItem(position);
			Drawable drawable = getResources().getDrawable(
					R.drawable.table_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			dingf_type.setCompoundDrawables(null, null, drawable, null);
			dingf_list.setVisibility(View.GONE);
			String orderId = shopInfo.ORDER_ID;
			String orderId1 = temp.ORDER_ID;
			if (orderId != null) {
				if (!orderId.equals(orderId1)) {
					dingf_type.setText(shopInfo.PROD_NAME);
					dingf_name.setText(shopInfo.RECEIVER);
					dingf_phone.setText(shopInfo.MOBILE);
					dingf_count1.setText(shopInfo.USABLE);
					dingf_count.setText("0");
					temp = shopInfo;
					// Picked days belong to the old order, so they are dropped before its rooms
					// are replaced.
					checkData.clear();
					if (calAdapter != null) {
						calAdapter.checkData = checkData;
						calAdapter.notifyDataSetChanged();
					}
					getDFInfo();
				}
			} else {
				dingf_type.setText(shopInfo.PROD_NAME);
				dingf_name.setText(shopInfo.RECEIVER);
				dingf_phone.setText(shopInfo.MOBILE);
				dingf_count1.setText(shopInfo.USABLE);
				dingf_count.setText("0");
			}
			dingf_type.setText(listData.get(position).PROD_NAME);
			threelistview = false;
		}
	}

	/**
	 * Picking a room group moves the pager to the same index and rebuilds the calendar for that
	 * group; checkData is kept, so days picked in other groups stay selected.
	 */
	private class RoomOnItemClick implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			roomAdapter.setSelectItem(position);
			roomAdapter.notifyDataSetChanged();
			ArrayList<HotelInfo> listInfo = roomList.get(position);
			dingf_pic.setCurrentItem(position);
			 calAdapter = new CalListAdapter(
					JFActivity.this, listInfo, checkData, R.layout.calendar_item);
			calendar_gridview.setAdapter(calAdapter);
			CalOnItemClick calListener = new CalOnItemClick(listInfo);
			calendar_gridview.setOnItemClickListener(calListener);
		}
	}

	private class CalOnItemClick implements
			android.widget.AdapterView.OnItemClickListener {
		private ArrayList<HotelInfo> listInfo;

		public CalOnItemClick(ArrayList<HotelInfo> listInfo) {
			this.listInfo = listInfo;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The tapped day is read from calAdapter's current list.
			ArrayList<HotelInfo> listData2 = calAdapter.getListData();
			HotelInfo info = listData2.get(position);
			String rn = info.RN;
			String roomCode = info.ROOM_CODE;
			String canBook = info.CANBOOK;
			String usable = temp.USABLE;
			// Cells without RN or ROOM_CODE are ignored silently.
			if (rn == null || roomCode == null) {
				return;
			} else {
				// A CANBOOK value of 1 marks a day already taken.
				if ("1".equals(canBook)) {
					ToastUtil.toastshow1(getBaseContext(), "此日期房间已被订");
					return;
				} else {
					int ydcount = 0;
					try {
						// An unparsable or null USABLE leaves ydcount at 0, so no day can be
						// picked for that order.
						ydcount = Integer.valueOf(usable);
					} catch (Exception e) {
					}
					int checkCount = checkData.size();
					// The quota check comes before the duplicate check: with USABLE 2 and two days
					// picked, a third tap is refused, and so is a tap on one of the two already
					// picked.
					if (checkCount >= ydcount) {
						ToastUtil.toastshow1(getBaseContext(), "选中的个数已超出订单数量");
						return;
					} else {
						if (calAdapter != null) {
							calAdapter.setSelectItem(position);
							calAdapter.notifyDataSetChanged();
						}

						// A day already in checkData, as judged by contains, is not added twice;
						// the counter is refreshed either way.
						boolean flag = checkData.contains(info);
						if (!flag) {
							checkData.add(info);
							checkAdapter.notifyDataSetChanged();
						}
						dingf_count.setText(checkData.size() + "");
					}

				}

			}
		}
	}

	/**
	 * Within this class only dingf_type is registered with this listener; its taps toggle the
	 * dropdown and the arrow icon, and any other view collapses the dropdown.
	 */
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.dingf_type) {
			Drawable drawable;
			if (!threelistview) {
				drawable = getResources().getDrawable(
						R.drawable.table_select_one);
				dingf_list.setVisibility(View.VISIBLE);
				oneadapter1.notifyDataSetChanged();
				threelistview = true;
			} else {
				drawable = getResources().getDrawable(R.drawable.table_select);
				dingf_list.setVisibility(View.GONE);
				threelistview = false;
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			dingf_type.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.table_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			dingf_type.setCompoundDrawables(null, null, drawable, null);
			dingf_list.setVisibility(View.GONE);
			threelistview = false;
		}
	}

	/**
	 * Back first closes an open dropdown and finishes the activity only when the dropdown is
	 * closed; the method returns false for every key and never calls super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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

	/**
	 * Highlights a calendar cell by position; does nothing before a calendar adapter exists.
	 */
	public void flush(int position) {
		if (calAdapter != null) {
			calAdapter.setSelectItem(position);
			calAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns null for a null or empty list. Otherwise it sorts the list in place and joins one
	 * ID_shopID_ROOM_CODE_THETIME entry per day with semicolons. For example, two days give
	 * A_S_R_T1;B_S_R_T2, with no trailing semicolon.
	 */
	public String getDFMess(ArrayList<HotelInfo> checkData, String shopID) {
		if (checkData == null || checkData.size() == 0) {
			return null;
		} else {
			Collections.sort(checkData);
			int size = checkData.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				HotelInfo info = checkData.get(i);
				String id = info.ID;
				String room_code = info.ROOM_CODE;
				String time = info.THETIME;
				sb.append(id + "_" + shopID + "_" + room_code + "_" + time);
				if (i != (size - 1)) {
					sb.append(";");
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Adds up the sizes of all lists in the map: {x: three items, y: two items} gives 5, and an
	 * empty map gives 0.
	 */
	public int getcount(HashMap<String, ArrayList<HotelInfo>> data) {
		int size = data.size();
		if (size == 0) {
			return 0;
		} else {
			int temp = 0;
			Set<Entry<String, ArrayList<HotelInfo>>> setd = data.entrySet();
			Iterator<Entry<String, ArrayList<HotelInfo>>> iterator = setd
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, ArrayList<HotelInfo>> next = iterator.next();
				ArrayList<HotelInfo> value = next.getValue();
				int count = value.size();
				temp += count;
			}
			return temp;
		}
	}
}
