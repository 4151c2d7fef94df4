/*
 * Shows one product category as a paged grid, fetching 12 items per HTTP GET and appending each
 * page to the list behind the grid adapter. The first request is posted one second after creation.
 * Later pages are requested by the scroll listener when the grid comes to rest on its last item.
 * The response callbacks and the scroll listener share page, flag and data: page is the next page
 * to request, data.size() shows whether the last page was full, and flag blocks requests while one
 * is running. Tapping an item opens product details with its id.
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

public class EbiJFCJActivity extends Activity implements AbsListView.OnScrollListener{
	private ImageView person_title_return;
	private GridView ebi_more_content;
	private TextView product_list_float_count_num, category_wap_name, error_warn;
	private Button loading_error_but;
	private FrameLayout net_conn_err;
	private HttpUtils httpUtils;
	private BitmapUtils bit;
	private Handler handler;
	private Runnable r;
	private HttpHandler<String> pending;

	/**
	 * Written by onScroll so onScrollStateChanged can tell whether the grid has stopped on its
	 * last item.
	 */
	private int visibleLastIndex, visibleItemCount; // 最后一个可见项的下标及可见项数量
	/**
	 * Loading gate checked by onScrollStateChanged: 1 or 2 blocks a scroll-triggered request, and
	 * each finished fetch sets 10 except when it ends early. Starts at 1 because the first page is
	 * already on its way.
	 */
	private int flag = 1;
	/**
	 * Must equal the perPage value in the request URLs, since page completeness is judged by
	 * data.size() modulo this.
	 */
	private int perPage = 12;
	/**
	 * Next page to request; it grows only after a full page arrives, so page != 1 means at least
	 * one full page is shown.
	 */
	private int page = 1;

	WindowManager windowManager;
	int screenWidth, screenHeight;
	private ProgressBar ebq_progress;

	private int refrush = 0;
	private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();
	/**
	 * Renders the shared data list. Cells are built from layout item_buy_like and reused through
	 * ViewHolder.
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
			ViewHolder holder = null;
			// A recycled convertView already carries its holder in the tag, so the findViewById
			// lookups run only once per cell.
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

			ProductAllInfo info = data.get(position);
			// Every field is trimmed, so a record must have non-null values for all of these.
			String types = info.TYPES.trim();
			String price = info.PRODUCT_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PRODUCT_PIC.trim();
			String pv = info.PV.trim();
			String replay = info.REALPAY.trim();
			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES picks the price text: "0" shows PRODUCT_PRICE, "1" shows REALPAY plus PV in
			// e券, and any other value shows A_PRICE in e券.
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + price);
			} else if ("1".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
			} else {
				holder.ebq_infoprice.setText(eb + " e券");
			}
			
			if (!urlpic.contains("http://www.shop.example")) {
				urlpic = "http://www.shop.example" + urlpic;
			}
			ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
			// The image is a square sized from the screen width. On a 1080-pixel screen, ceil(1080
			// × 0.45) = 486, so the image is 486×486.
			int imgWidth = (int) Math.ceil((screenWidth * 0.45));
			int imgHeigh = (int) (imgWidth * (1.2));
			params.width = imgWidth;
			params.height = imgWidth;
			holder.ebq_image.setLayoutParams(params);

			bit.display(holder.ebq_image, urlpic);

			return convertView;
		}
	};

	/**
	 * Holds one cell's views; it is stored as the cell's tag.
	 */
	class ViewHolder {
		ImageView ebq_image;
		TextView ebq_infoname, ebq_infoprice;
	}

	@Override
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
		category_wap_name.setText("家居家纺");

		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		bit = new BitmapUtils(this.getApplicationContext());

		httpUtils = new HttpUtils();
		// Response bodies are decoded as GBK before being handed to onSuccess as a string.
		httpUtils.configResponseTextCharset("GBK");

		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 拉取失败的页面上的btn
		 * */
		loading_error_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry always asks for the first page again.
				page = 1;
				if (Utils.ischeckConnection(getBaseContext())) {
					ebq_progress.setVisibility(View.VISIBLE);
					getebData("http://www.shop.example/mobile/new/product_index_mobile.jsp?action=prod_list&id=857&page="+page+"&perPage=12");
					// The error overlay is hidden only when a request was actually sent.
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
		handler = new Handler();
		// Kept in a field so onDestroy can remove it if the activity closes before the delayed
		// first fetch runs.
		r = new Runnable() {
			public void run() {
				getebData("http://www.shop.example/mobile/new/product_index_mobile.jsp?action=prod_list&id=857&page="+page+"&perPage=12");
			}
		};
		handler.postDelayed(r, 1000);

		/**
		 * 去查看商品详情
		 * */
		ebi_more_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter a1 = parent.getAdapter();
				// The position indexes the adapter's data list, so the tapped cell and the product
				// id always match.
				ProductAllInfo einfo = (ProductAllInfo) a1.getItem(position);
				String proId = einfo.PRODUCT_ID.trim();
				Intent i = new Intent(EbiJFCJActivity.this,
						ProductDetailsActivity.class);
				i.putExtra("productId", proId);
				startActivity(i);
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void getebData(String url) {
		// The handle is kept so onDestroy can cancel a request that is still in flight.
		pending = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// The full-screen error overlay is shown only when no page has loaded yet;
						// a failed later page keeps the loaded list. page is not changed, so the
						// next scroll retries the same page.
						if (page == 1) {
							net_conn_err.setVisibility(View.VISIBLE);
						}
						ebq_progress.setVisibility(View.GONE);
						Toast.makeText(getBaseContext(), "连接服务失败",Toast.LENGTH_SHORT).show();
						flag = 10;
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						try {
							String str = responseInfo.result;
							Gson gson = new Gson();
							// Bad JSON, or a missing STATE or root, throws here or below and ends
							// in the catch block, which re-enables scrolling.
							ProductAllListInfo ebqlist = gson.fromJson(str.trim(),ProductAllListInfo.class);
							String state = ebqlist.STATE.trim();
							// Only state "0002" carries items; any other state shows the server's
							// MESSAGE and leaves page unchanged.
							if ("0002".equals(state)) {
								ArrayList<ProductAllInfo> ind = ebqlist.root;
								data.addAll(ind);
								adapter1.notifyDataSetChanged();
								// A short first page, or a partial or empty later page, means there is no
								// more data. Returning here leaves flag unchanged, so the scroll
								// listener never asks for another page.
								if (data.size() < perPage) {
									Toast.makeText(getBaseContext(), "只有一页记录",
											Toast.LENGTH_SHORT).show();
									ebq_progress.setVisibility(View.GONE);
									return;
								} else if (data.size() % perPage != 0 || ind.isEmpty()) {
									adapter1.notifyDataSetChanged();
									Toast.makeText(getBaseContext(), "数据已加载完",Toast.LENGTH_SHORT).show();
									ebq_progress.setVisibility(View.GONE);
									return;
								} else {
									// Only a full page moves the counter. For example, 24 items
									// after page 2 makes page 3 the next request.
									page++;
								}
							} else {
								Toast.makeText(getBaseContext(),ebqlist.MESSAGE.trim(),Toast.LENGTH_SHORT).show();
							}
							// Setting 10 re-opens the scroll trigger after a full page, and also
							// after a non-"0002" state, where the same page is asked for again.
							flag = 10;
							ebq_progress.setVisibility(View.GONE);
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), "获取数据失败",Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							flag = 10;
						}
						
					}
				});
		
		
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				try {
					Gson gson = new Gson();
					ProductAllListInfo ebqlist = gson.fromJson(str.trim(),ProductAllListInfo.class);
					String state = ebqlist.STATE.trim();
					if ("0002".equals(state)) {
						ArrayList<ProductAllInfo> ind = ebqlist.root;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();
						if (data.size() < perPage) {
							Toast.makeText(getBaseContext(), "只有一页记录",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						} else if (data.size() % perPage != 0) {
							adapter1.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已加载完",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						} else {
							page++;
						}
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

	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll(this);
		// Stops the pending delayed first fetch from running after the activity is gone.
		handler.removeCallbacks(r);
		if (pending != null) {
			// Cancels any in-flight page request.
			pending.cancel();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last cell visible, the list is a whole
		// number of pages, at least one page has advanced the counter, and no request is running.
		// For example, with 24 items, visibleLastIndex 23 and flag 10, page 3 is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter1.getCount() - 1
				&& data.size() % perPage == 0 && page != 1 && flag != 1
				&& flag != 2) {// 数据集的长度能整除每页条数
			if (!Utils.ischeckConnection(this)) {
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT)
						.show();
			} else {
					// Set before the request so further idle scroll events cannot start a second
					// fetch while this one is running.
					flag = 1;
					Toast.makeText(getBaseContext(), "正在加载", Toast.LENGTH_SHORT)
							.show();
					getebData("http://www.shop.example/mobile/new/product_index_mobile.jsp?action=prod_list&id=857&page="+page+"&perPage=12");
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible cell. For example, if the first visible cell is 10 and 6 cells
		// are visible, the result is 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;

	}
}
