/*
 * Shows the food-and-drink product category as a paged grid and opens a product's details when a
 * cell is tapped. onCreate wires the views and schedules the first page request one second later.
 * getebData sends an xUtils GET whose callback appends the parsed products to the shared data
 * list, refreshes adapter1 and moves page forward only after a full page. onScrollStateChanged
 * asks for the next page once the grid rests on its last cell, and flag keeps a second request
 * from starting while one is pending. onDestroy cancels pending requests and delayed runnables so
 * that no callback runs after the screen is gone.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

/**
 * 更多的食品饮料
 *
 */
public class EbiSPYLActivity extends Activity implements AbsListView.OnScrollListener {
	private ImageView person_title_return;
	private FrameLayout net_conn_err;
	//提示你已经到数据底部
	private TextView product_list_float_count_num;
	//类别分类属性
	private TextView category_wap_name;
	//图片加载工具
	private BitmapUtils bit;
	//加载失败后的重试按钮
	private Button loading_error_but;
	//错误警告
	private TextView error_warn;
	//加载进度
	private ProgressBar ebq_progress;
	/**
	 * Never read in the code shown.
	 */
	private int refrush = 0;
	WindowManager windowManager;
	//屏幕高度宽度
	int sh, sw;
	// 原来数据
	private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();
	//产品图片集合
	private GridView ebi_more_content;
	private HttpUtils htp;
	private HttpHandler<String> httpHandler;
	private Handler handler = new Handler();
	/**
	 * Position of the last cell on screen, kept current by onScroll and compared with the
	 * adapter's last position when scrolling stops.
	 */
	private int visibleLastIndex;
	private int visibleItemCount;
	/**
	 * Every cell is built from the shared data list, so each page that getebData appends shows up
	 * after notifyDataSetChanged.
	 */
	private BaseAdapter adapter1 = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their child views in a ViewHolder tag, so findViewById runs only
			// when a new cell is inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView
						.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView
						.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView
						.findViewById(R.id.buy_like_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 產品名稱 產品圖片 e幣價格 多少 和賣價
			ProductAllInfo info = data.get(position);
			String types = info.TYPES.trim();
			String price = info.PRODUCT_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PRODUCT_PIC.trim();
			String pv = info.PV.trim();
			String replay = info.REALPAY.trim();
			holder.ebq_infoname.setText(info.NAME.trim());
			//类型0显示人民币价格，1显示人民币加e券，其他显示e券
			if("0".equals(types)){
				holder.ebq_infoprice.setText("￥ "+price);
			}else if("1".equals(types)){
				holder.ebq_infoprice.setText("￥ "+replay+"+"+pv+" e券");
			}else{
				holder.ebq_infoprice.setText(eb+" e券");
			}

			// Relative picture paths get the site's host put in front; a value that already
			// contains the host is left as it is.
			if (!urlpic.contains("http://www.dd369.com")) {
				urlpic = "http://www.dd369.com" + urlpic;
			}
			// The picture is 45% of the screen width, rounded up, and 1.2 times as tall; with sw =
			// 1080 that gives 486 by 583.
			int imgWidth = (int) Math.ceil(sw * 0.45);
	        int imgHeight = (int)(imgWidth * 1.2);
			ViewGroup.LayoutParams params = holder.ebq_image
					.getLayoutParams();
			params.width = imgWidth;
			params.height = imgHeight;
			holder.ebq_image.setLayoutParams(params);
			bit.display(holder.ebq_image, urlpic);

			return convertView;
		}
	};
	/**
	 * Load gate: values 1 and 2 block scroll loading. It starts at 1, so no scroll load can begin
	 * before the first response sets it to 10, and each scroll load sets it back to 1.
	 */
	private int flag = 1;
	private int perPage = 12; //每页条数
	private int page = 1;  //页数

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebigrid);

		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		ebi_more_content = (GridView) findViewById(R.id.ebi_more_content);
		product_list_float_count_num = (TextView) findViewById(R.id.product_list_float_count_num);
		category_wap_name = (TextView) findViewById(R.id.category_wap_name);
		net_conn_err = (FrameLayout) findViewById(R.id.net_conn_err);
		error_warn = (TextView) findViewById(R.id.error_warn);
		ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);
		loading_error_but = (Button) findViewById(R.id.loading_error_but);

		category_wap_name.setText("食品饮料");
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen width taken once here and used by getView to size every picture.
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		bit = new BitmapUtils(getApplicationContext());
		htp = new HttpUtils();
		// Response bodies are decoded as GBK text before they reach the JSON parser.
		htp.configResponseTextCharset("GBK");
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EbiSPYLActivity.this.finish();
			}
		});

		// 重新加载第一页产品
		loading_error_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets paging so the retry requests the first page again.
				page = 1;
				boolean flag = Utils.ischeckConnection(getBaseContext());
				if (flag) {
					ebq_progress.setVisibility(View.VISIBLE);
					getebData("http://www.dd369.com/dd369mobile/new/product_index_mobile.jsp?action=prod_list&id=861&page="
							+ page + "&perPage=" + 12);
					net_conn_err.setVisibility(View.GONE);
				} else {
					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);

		ebq_progress.setVisibility(View.VISIBLE);
		// 默认加载第一页产品
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				getebData("http://www.dd369.com/dd369mobile/new/product_index_mobile.jsp?action=prod_list&id=861&page="
						+ page + "&perPage=" + 12);
			}
		}, 1000);
		ebi_more_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter a = parent.getAdapter();
				// The tapped product's trimmed PRODUCT_ID is passed to the details screen as the
				// "productId" extra.
				ProductAllInfo einfo = (ProductAllInfo) a.getItem(position);
				String proId = einfo.PRODUCT_ID.trim();
				Intent i = new Intent(EbiSPYLActivity.this,
						ProductDetailsActivity.class);
				i.putExtra("productId", proId);
				startActivity(i);
			}
		});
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

	// 加载产品列表数据
	public void getebData(String url) {
		// Only the most recent request is kept in httpHandler, and that is the one onDestroy
		// cancels.
		httpHandler = htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String str = responseInfo.result;
					Gson gson = new Gson();
					ProductAllListInfo ebqlist = gson.fromJson(str.trim(),
							ProductAllListInfo.class);
					// Only STATE "0002" is handled as data; any other state shows the server's
					// MESSAGE and leaves the list and page as they are.
					String state = ebqlist.STATE.trim(); // 0002正常
					if ("0002".equals(state)) {
						ArrayList<ProductAllInfo> ind = ebqlist.root;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();
						// Fewer items than one page in total means the first page was short. For
						// example, 7 items leaves page at 1, and the page != 1 check in
						// onScrollStateChanged then stops any further loads.
						if (data.size() < perPage) {
							Toast.makeText(getBaseContext(), "只有一页记录",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}
						// A short later page ends paging. For example, 12 items followed by a page
						// of 5 stops here, before page is increased.
						if (ind.size() < perPage) {
							adapter1.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已加载完",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}
						// The next page number is used only after a full page; for example, the
						// first 12 items move page from 1 to 2.
						page = page + 1;
					} else {
						Toast.makeText(getBaseContext(),
								ebqlist.MESSAGE.trim(), Toast.LENGTH_SHORT)
								.show();
					}

					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
					ebq_progress.setVisibility(View.GONE);
					flag = 10;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The full-screen error panel with its retry button appears only while the first
				// page is being fetched; a later page failing shows only a toast.
				if (page == 1) {
					net_conn_err.setVisibility(View.VISIBLE);
				}
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
				flag = 10;
			}
		});
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				try {
					Gson gson = new Gson();
					ProductAllListInfo ebqlist = gson.fromJson(str.trim(),
							ProductAllListInfo.class);
					String state = ebqlist.STATE.trim(); // 0002正常
					if ("0002".equals(state)) {
						ArrayList<ProductAllInfo> ind = ebqlist.root;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();
						if (data.size() < perPage) {
							Toast.makeText(getBaseContext(), "只有一页记录",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}
						if (data.size() % perPage != 0) {
							adapter1.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已加载完",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}
						page = page + 1;
					} else {
						Toast.makeText(getBaseContext(),
								ebqlist.MESSAGE.trim(), Toast.LENGTH_SHORT)
								.show();
					}

					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
					ebq_progress.setVisibility(View.GONE);
					flag = 10;
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (page == 1) {
					net_conn_err.setVisibility(View.VISIBLE);
				}
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
				flag = 10;
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests sent through RequestManager and tagged with this activity, and drops
		// the delayed runnables so getebData cannot run after destruction.
		RequestManager.cancelAll(this);
		handler.removeCallbacksAndMessages(null);
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	/**
	 * 
	 * listview的滚动事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads the next page only when the last cell is visible, the list holds a whole
			// number of pages (for example 24 items with perPage 12), at least one full page has
			// come back (page != 1), and no load is already in flight.
			if (visibleLastIndex == adapter1.getCount() - 1
					&& data.size() % perPage == 0 && page != 1 && flag != 1
					&& flag != 2) {
				boolean bflag = Utils.ischeckConnection(this);
				if (!bflag) {
					Toast.makeText(getBaseContext(), "连接服务异常",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Closes the gate before the delayed request, so further scroll stops during that
				// second cannot schedule a duplicate load.
				flag = 1;
				Toast.makeText(getBaseContext(), "正在加载", Toast.LENGTH_SHORT)
						.show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getebData("http://www.dd369.com/dd369mobile/new/product_index_mobile.jsp?action=prod_list&id=861&page="
								+ page + "&perPage=" + 12);
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, if cells 8 to 11 are on screen, this is 8 + 4 - 1 = 11, which matches
		// getCount() - 1 when 12 items are loaded.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;
	}

	class ViewHolder {
		ImageView ebq_image;
		TextView ebq_infoname;
		TextView ebq_infoprice;
	}

}
