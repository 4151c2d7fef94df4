/*
 * A one-shot high-accuracy location fix supplies the city and district, which then go into a paged
 * GBK list request. Each response arrives on the handler hd, which appends the page to the
 * adapter, advances curPage and clears connState. The scroll listener asks for the next page only
 * when the list is idle at its last row, more rows exist and no request is in flight. A tapped row
 * opens the shop page, or FSZBActivity for one fixed shop id.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.bsj.liren.FSZBActivity;
import com.dd369.doying.domain.BSJListShopinfo;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

/**
 * 近寻: the merchants in the city and district where the location client puts me, from the same
 * list request as BSJListNActivity (typedyb), paged as the list scrolls to its end.
 */
public class JinXunActivity extends FragmentActivity implements AMapLocationListener, AbsListView.OnScrollListener {
	private ListView jinxun_list;
	private ProgressBar jinxun_loading;
	private TextView jinxun_place;
	private AMapLocationClient locationClient;
	private HttpUtils httpUtil;
	private BitmapUtils bitUtil;
	private String city = "";
	private String area = "";
	/**
	 * Row count reported by the server; paging stops once the adapter holds this many.
	 */
	private int totalNum = 0;
	/**
	 * Next page to request; it advances only after a page with STATE 0002 arrives.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Starts true so that scrolling cannot request a page before the first location-driven
	 * request. A failed location leaves it true, and paging never starts.
	 */
	private boolean connState = true;// 是否正在请求数据

	/**
	 * Runs for every response, success or not, and always ends by clearing connState so that a
	 * later scroll may retry. A non-0002 state is silent on a later page; on the first page it
	 * means there are no merchants.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			jinxun_loading.setVisibility(View.GONE);
			if (msg.what == NetUtils.SUCESS) {
				BSJListShopinfo list = (BSJListShopinfo) msg.obj;
				if ("0002".equals(list.STATE)) {
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// With 20 per page and a TOTALNUM of 45, pages 1 to 3 bring the list to 20, 40
					// and 45 rows, after which the scroll check fails.
					curPage++;
				} else if (curPage == 1) {
					ToastUtil.toastMsg(getApplicationContext(), "附近没有商家");
				}
			} else if (msg.what == NetUtils.FAIL) {
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			} else {
				ToastUtil.toastMsg(getApplicationContext(), "数据异常，重试");
			}
			connState = false;
		}
	};

	// Rows as in BSJListNActivity
	private BaseAdapter<BSJShopinfo> adapter = new BaseAdapter<BSJShopinfo>(new ArrayList<BSJShopinfo>()) {
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(JinXunActivity.this, R.layout.index_list_item1, null);
			}
			BSJShopinfo info = data.get(position);
			((TextView) convertView.findViewById(R.id.bsj_dname)).setText(info.SHOP_NAME.trim());
			((TextView) convertView.findViewById(R.id.bsj_addr)).setText(info.ADDRESS.trim());
			((TextView) convertView.findViewById(R.id.bsj_type)).setText(info.IND_NAME.trim());
			// A missing path becomes empty, and a path starting with / is made absolute by
			// prefixing the shop host.
			String pic = info.FILEPATH == null ? "" : info.FILEPATH.trim();
			if (pic.startsWith("/")) {
				pic = "http://www.shop.example" + pic;
			}
			bitUtil.display((ImageView) convertView.findViewById(R.id.bsj_listimage), pic);
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jinxun);
		ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
		TextView top_text_center = (TextView) findViewById(R.id.top_text_center);
		jinxun_list = (ListView) findViewById(R.id.jinxun_list);
		jinxun_loading = (ProgressBar) findViewById(R.id.jinxun_loading);
		jinxun_place = (TextView) findViewById(R.id.jinxun_place);
		top_text_center.setText("近寻");
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		httpUtil = new HttpUtils();
		httpUtil.configHttpCacheSize(0);
		httpUtil.configResponseTextCharset("GBK");
		bitUtil = new BitmapUtils(getApplicationContext());

		jinxun_list.setAdapter(adapter);
		jinxun_list.setOnScrollListener(this);
		jinxun_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BSJShopinfo info = adapter.data.get(position);
				// This one shop id opens FSZBActivity; every other row opens BsjIndexActivity with
				// the whole row passed as alltypes.
				if ("264425".equals(info.DUODUO_ID.trim())) {
					startActivity(new Intent(getApplicationContext(), FSZBActivity.class));
				} else {
					Intent shop = new Intent(JinXunActivity.this, BsjIndexActivity.class);
					shop.putExtra("alltypes", info);
					startActivity(shop);
				}
			}
		});

		// 定位一次，得到城市和区后再请求附近的商家
		locationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One fix only, so onLocationChanged runs once and the list is loaded for that single
		// place.
		locationOption.setOnceLocation(true);
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// An error code of 0 means a valid fix. Otherwise no request is made and the spinner is
		// hidden.
		if (loc != null && loc.getErrorCode() == 0) {
			city = loc.getCity();
			area = loc.getDistrict();
			jinxun_place.setText(city + area);
			getData();
		} else {
			jinxun_loading.setVisibility(View.GONE);
			jinxun_place.setText("定位失败");
		}
	}

	private void getData() {
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("area", area);
		params.addQueryStringParameter("orderby", "智能排序");
		params.addQueryStringParameter("city", city);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		// Marked busy before posting, so scroll events during the request do not send the same
		// page twice.
		connState = true;
		NetUtils.postHttp(httpUtil, "http://www.shop.example/mobile/new/dyb_mobile.jsp?action=typedyb", params, hd, BSJListShopinfo.class);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到底部且还有数据时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& adapter.data.size() < totalNum && !connState) {
			jinxun_loading.setVisibility(View.VISIBLE);
			getData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onDestroy() {
		// Frees the location client, whose listener is this activity.
		locationClient.onDestroy();
		super.onDestroy();
	}
}
