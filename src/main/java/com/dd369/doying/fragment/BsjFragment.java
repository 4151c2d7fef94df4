/*
 * Shows a grid of eight fixed category shortcuts above a server-loaded shop list, inside a
 * pull-to-refresh scroll container. The list is fetched the first time the fragment becomes
 * visible and again on each pull-to-refresh. The HttpUtils callback posts the raw body to a
 * Handler, which parses it with Gson into BSJListShopinfo and swaps in bsjList, the list the shop
 * adapter and row-click listener read. The flag field gates refreshes, and every handler message
 * stops the spinner. Tapping a grid cell opens a category list or the category browser, and
 * tapping a shop row opens a detail screen for it.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd369.doying.activity.BsjFenLeiActivity;
import com.dd369.doying.bsj.BSJListActivity;
import com.dd369.doying.bsj.BSJListNActivity;
import com.dd369.doying.bsj.liren.FSZBActivity;
import com.dd369.doying.bsj.liren.JiudianProActivity;
import com.dd369.doying.domain.BSJListShopinfo;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.MyListView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class BsjFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	// 顶部Gridview的数据
	public static String[] title = { "金融理财", "美容美体", "餐饮美食", "酒店旅游", "休闲生活",
			"保健养生", "快乐购物", "更多分类" };
	// 顶部Gridview数据的图片的id
	public static int[] icid = { R.drawable.jrlc, R.drawable.mt, R.drawable.cy,
			R.drawable.jdly, R.drawable.shfw, R.drawable.bjys,
			R.drawable.gw, R.drawable.bsj_more };

	private MyGridView ebq_title_gridview;
	private MyListView bsj_allcontent;
	private ImageView bsj_yszx;
	private ImageView bsj_xxjx;
	private ImageView bsj_cyjx;
	private HttpUtils htp;
	
	private TextView bsj_text;
	private BitmapUtils bit;
	private LinearLayout bsjaddviewlinear;
	/**
	 * Makes setUserVisibleHint fetch data only the first time the fragment becomes visible.
	 */
	private boolean isfirst = true;
	private ArrayList<BSJShopinfo> bsjList = new ArrayList<BSJShopinfo>();
	private ScrollView scroLayout;
	
	/**
	 * Starts true, so a pull-to-refresh before the first response only shows a loading toast; the
	 * handler clears it, and the shown code never sets it back to true.
	 */
	private boolean flag = true;
	private SwipeRefreshLayout reflush;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		htp = new HttpUtils();
		// Response text is decoded as GBK, and identical GET requests within 10 seconds may be
		// answered from the xUtils HTTP cache.
		htp.configResponseTextCharset("GBK");
		htp.configCurrentHttpCacheExpiry(10 * 1000);
		bit = new BitmapUtils(getActivity());
		// Applies slide animations to the host activity's transition when the fragment is created.
		getActivity().overridePendingTransition(
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View bsjtLayout = inflater.inflate(R.layout.flagment_bsj, container,
				false);
		ebq_title_gridview = (MyGridView) bsjtLayout
				.findViewById(R.id.ebq_title_gridview);
		bsj_allcontent = (MyListView) bsjtLayout
				.findViewById(R.id.bsj_allcontent);
		bsj_yszx = (ImageView) bsjtLayout.findViewById(R.id.bsj_yszx);
		bsj_xxjx = (ImageView) bsjtLayout.findViewById(R.id.bsj_xxjx);
		bsj_cyjx = (ImageView) bsjtLayout.findViewById(R.id.bsj_cyjx);
		reflush  = (SwipeRefreshLayout) bsjtLayout.findViewById(R.id.swipe_container);
		bsjaddviewlinear = (LinearLayout) bsjtLayout
				.findViewById(R.id.bsjaddviewlinear);
		scroLayout = (ScrollView) bsjtLayout.findViewById(R.id.scroLayout);
		bsj_text = (TextView) bsjtLayout.findViewById(R.id.bsj_text);
		ebq_title_gridview.setAdapter(adapter);
		bsj_allcontent.setAdapter(bjsadapter);
		bsj_allcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both ids are trimmed so that values with surrounding spaces still match the
				// string comparisons below.
				BSJShopinfo bsjinfo = bsjList.get(position);
				String did = bsjinfo.DUODUO_ID.trim();
				String type1 = bsjinfo.IND_ID.trim();
				
				// One specific DUODUO_ID opens FSZBActivity with no extras; every other shop opens
				// JiudianProActivity with the whole record under the key alltypes.
				if("264425".equals(did)){
					Intent i = new Intent(getActivity(),FSZBActivity.class);
					
					startActivity(i);
				}else{
					if("11".equals(type1)){
						Intent jiudian = new Intent(getActivity(),JiudianProActivity.class);
						jiudian.putExtra("alltypes", bsjinfo);
						
						startActivity(jiudian);
					}else{
						Intent jiudian = new Intent(getActivity(),JiudianProActivity.class);
						jiudian.putExtra("alltypes", bsjinfo);
						
						startActivity(jiudian);
					}
					
				}
			}
		});
		ebq_title_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each position maps to a bsjtype code plus its title as name. Position 0
						// sends 11 to BSJListActivity. Positions 1 to 6 send their position plus
						// one to BSJListNActivity; for example, position 3 sends 4 with title[3].
						// Position 7 opens BsjFenLeiActivity with a right-to-left slide.
						switch (arg2) {
						case 0:
							Intent i0 = new Intent(getActivity(),
									BSJListActivity.class);
							i0.putExtra("bsjtype", "11");
							i0.putExtra("name", title[0]);
							startActivity(i0);
							break;
						case 1:
							Intent i1 = new Intent(getActivity(),
									BSJListNActivity.class);
							i1.putExtra("bsjtype", "2");
							i1.putExtra("name", title[1]);
							startActivity(i1);
							break;
						case 2:
							Intent i2 = new Intent(getActivity(),
									BSJListNActivity.class);
							i2.putExtra("bsjtype", "3");
							i2.putExtra("name", title[2]);
							startActivity(i2);
							break;
						case 3:
							Intent i3 = new Intent(getActivity(),
									BSJListNActivity.class);
							i3.putExtra("bsjtype", "4");
							i3.putExtra("name", title[3]);
							startActivity(i3);
							break;
						case 4:
							Intent i4 = new Intent(getActivity(),
									BSJListNActivity.class);
							i4.putExtra("bsjtype", "5");
							i4.putExtra("name", title[4]);
							startActivity(i4);
							break;
						case 5:
							Intent i5 = new Intent(getActivity(),
									BSJListNActivity.class);
							i5.putExtra("bsjtype", "6");
							i5.putExtra("name", title[5]);
							startActivity(i5);
							break;
						case 6:
							Intent i6 = new Intent(getActivity(),
									BSJListNActivity.class);
							i6.putExtra("bsjtype", "7");
							i6.putExtra("name", title[6]);
							startActivity(i6);
							break;
						case 7:
							Intent intent_channel = new Intent(getActivity(),
									BsjFenLeiActivity.class);
							startActivity(intent_channel);
							getActivity().overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
							break;

						}
					}
				});
		// Resets the scroll container to the top once the views are bound.
		scroLayout.smoothScrollTo(0,0);
		return bsjtLayout;
	}

	/**
	 * Grid adapter over title and icid, which are indexed by the same position while getCount uses
	 * title.length, so both arrays must keep the same length and order.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a fresh cell on every call rather than reusing the convert view in arg1.
			View view = View.inflate(getActivity(), R.layout.grid_item, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.bsj_title_ima);
			TextView text = (TextView) view.findViewById(R.id.bsj_title_text);
			text.setText(title[arg0]);
			image.setImageResource(icid[arg0]);
			return view;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public Object getItem(int arg0) {

			return title[arg0];
		}

		@Override
		public int getCount() {

			return title.length;
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible call loads data; later ones just redraw the current list.
		if (isVisibleToUser) {
			if (isfirst) {
				getbsjData();
				isfirst = false;
			} else {
				if (bjsadapter != null) {
					bjsadapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered after onCreateView has run, so reflush is already bound at this point.
		reflush.setOnRefreshListener(this);
	}
	private void getbsjData() {
		// Runs asynchronously: success posts code 200 with the body, failure posts code 400, and
		// all parsing happens in the handler.
		htp.send(
				HttpRequest.HttpMethod.GET,
				"http://www.shop-portal.example/mobile/new/dyb_mobile.jsp?action=dyb",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String data = responseInfo.result;
						Message msg = handle.obtainMessage(200, data);
						handle.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message msg1 = handle.obtainMessage(400);
						handle.sendMessage(msg1);
					}
				});
	}

	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;

			// 200 and 400 are this class's own message codes set in getbsjData, not HTTP statuses.
			if (code == 200) {
				try {
					String str = (String) msg.obj;
					Gson gson = new Gson();
					BSJListShopinfo bsjlistInfo = gson.fromJson(str.trim(),
							BSJListShopinfo.class);
					// Only STATE 0002 replaces the list, and any other state leaves the current
					// rows in place; a null STATE, an empty body or malformed JSON throws and
					// lands in the catch.
					String state = bsjlistInfo.STATE.trim();

					if ("0002".equals(state)) {
						bsj_text.setVisibility(View.VISIBLE);
						bsjList = bsjlistInfo.root;
						bjsadapter.notifyDataSetChanged();
						if(scroLayout != null){
							scroLayout.smoothScrollTo(0, 0);
						}
						flag = false;
						reflush.setRefreshing(false);
					}
				} catch (Exception e) {
					// getActivity is null while the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) {
						ToastUtil.toastshow1(getActivity(), "获取数据失败");
					}
					flag = false;
					reflush.setRefreshing(false);
				}
			} else if (code == 400) {
				if (getActivity() != null) {
					ToastUtil.toastshow1(getActivity(), "连接服务失败");
				}
			}
			// Runs for every message, so the spinner stops and flag is cleared whether the load
			// succeeded, failed or returned another state.
			flag = false;
			reflush.setRefreshing(false);
		}
	};

	/**
	 * Shop list adapter; it reads bsjList on every call, so reassigning the field and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private BaseAdapter bjsadapter = new BaseAdapter() {

		@Override
		public int getCount() {

			return bsjList.size();
		}

		@Override
		public Object getItem(int position) {

			return bsjList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A holder is built only for a newly inflated row; recycled rows reuse the holder
			// stored in their tag.
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.poi_list_item, null);
				HolderView holder = new HolderView();
				holder.bsj_listimage = (ImageView) v
						.findViewById(R.id.bsj_listimage);
				holder.bsj_dname = (TextView) v.findViewById(R.id.bsj_dname);
				holder.bsj_addr = (TextView) v.findViewById(R.id.bsj_addr);
				holder.bsj_type = (TextView) v.findViewById(R.id.bsj_type);
				v.setTag(holder);
			}
			HolderView holder1 = (HolderView) v.getTag();
			BSJShopinfo bsjinfo = bsjList.get(position);
			// SHOP_NAME, ADDRESS and IND_NAME must be non-null here because they are trimmed
			// without a check, while FILEPATH alone may be null.
			String name = bsjinfo.SHOP_NAME.trim();
			String addr = bsjinfo.ADDRESS.trim();
			String stype = bsjinfo.IND_NAME.trim();
			String picurl = bsjinfo.FILEPATH == null ? null : bsjinfo.FILEPATH.trim();
			holder1.bsj_dname.setText(name);
			holder1.bsj_addr.setText(addr);
			holder1.bsj_type.setText(stype);
			// When the path is empty the image is cleared, so a recycled row does not keep the
			// previous shop's picture.
			if (picurl != null && !"".equals(picurl)) {
				bit.display(holder1.bsj_listimage, picurl);
			} else {
				holder1.bsj_listimage.setImageDrawable(null);
			}
			return v;
		}
	};

	@Override
	public void onRefresh() {
		// Without a connection the spinner is stopped at once and no request is sent.
		if(!Utils.ischeckConnection(getActivity())){
			ToastUtil.toastshow1(getActivity(), "连接服务失败");
			reflush.setRefreshing(false);
			return;
		}
		// While flag is true a load counts as in progress and the refresh is refused with a toast.
		if(!flag){
			getbsjData();
		}else{
			ToastUtil.toastshow1(getActivity(), "正在加载");
		}
	}
	/**
	 * Caches a row's four child views in the row's tag so getView avoids repeated findViewById
	 * calls.
	 */
	class HolderView {
		ImageView bsj_listimage;
		TextView bsj_dname;
		TextView bsj_addr;
		TextView bsj_type;
	}
}
