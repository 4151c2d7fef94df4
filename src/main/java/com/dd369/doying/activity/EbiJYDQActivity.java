/*
 * Shows a grid of products that it loads page by page from the mall server, 12 rows per request,
 * and opens a product's detail screen when one is tapped. getebData sends a GET whose response is
 * decoded as GBK, parses the JSON with Gson, appends the rows to the shared data list behind
 * adapter1, and updates page and flag. onScroll records the last visible index, and
 * onScrollStateChanged checks it together with page, flag and the list size to decide whether to
 * fetch the next page. The first page is requested one second after onCreate, and onDestroy
 * cancels that pending post and any request still running.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class EbiJYDQActivity extends Activity implements OnScrollListener{

	private ImageView person_title_return;
	private GridView ebi_more_content;
	//GridView
	private TextView product_list_float_count_num;
	//数量
	private TextView category_wap_name;
	//标题
	private FrameLayout net_conn_err;
	//网络异常
	private TextView error_warn;
	private ProgressBar ebq_progress;
	private Button loading_error_but;
	WindowManager windowManager;
	/**
	 * Screen width in pixels, read once in onCreate; getView uses it to size each product image.
	 */
	int sw;
	int sh;
	
	private BitmapUtils bit;
	private HttpUtils htp;
	/**
	 * Holds only the most recent xUtils request, so onDestroy can cancel that one.
	 */
	private HttpHandler<String> httpHandler;
	private Handler handler = new Handler();
	
	private int refrush = 0;
	/**
	 * Index of the last grid cell on screen, written by onScroll and compared against the
	 * adapter's last position.
	 */
	private int visibleLastIndex;
	// 最后的item的索引
	private int visibleItemCount;
	/**
	 * Rows from every loaded page, in arrival order; adapter1 reads positions straight from this
	 * list, so it must only be changed on the main thread and followed by notifyDataSetChanged.
	 */
	private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();
	// 总数据集合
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

			// A recycled cell already carries its ViewHolder as a tag, so the findViewById lookups
			// happen only when a cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 显示
			ProductAllInfo info = data.get(position);
			// Each field is trimmed here, so every one of these fields must be non-null for the
			// row to render.
			String types = info.TYPES.trim();
			String price = info.PRODUCT_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PRODUCT_PIC.trim();
			String pv = info.PV.trim();
			String replay = info.REALPAY.trim();
			
			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES picks the price text: "0" shows the cash price, "1" shows REALPAY plus PV in
			// e-coupons, and any other value shows A_PRICE in e-coupons.
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + price);
			} else if ("1".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + replay + "+" + pv
						+ " e券");
			} else {
				holder.ebq_infoprice.setText(eb + " e券");
			}
			// Picture paths that lack the mall host are treated as relative and get the host
			// prepended.
			if (!urlpic.contains("http://www.mall.example")) {
				urlpic = "http://www.mall.example" + urlpic;
			}
			
			LayoutParams params = holder.ebq_image.getLayoutParams();
			// Makes the image a square about 45% of the screen width; for example, sw 1080 gives
			// ceil(486.0) = 486 pixels for both width and height.
			int imgWidth = (int) Math.ceil(sw * 0.45);
			params.width = imgWidth;
			params.height = imgWidth;
			holder.ebq_image.setLayoutParams(params);
			
			bit.display(holder.ebq_image, urlpic);
			return convertView;
		}
	};
	/**
	 * Gates scroll-triggered loading: 1 blocks it, covering both the start and a request in
	 * flight, and every path that allows another request sets it to 10.
	 */
	private int flag=1;
	private int perPage = 12;
	/**
	 * Next page to request, starting at 1; it only advances when a response fills the list to an
	 * exact multiple of perPage.
	 */
	private int page =1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ebigrid);
		this.person_title_return = (ImageView) this.findViewById(R.id.person_title_return);
		this.ebi_more_content = (GridView) this.findViewById(R.id.ebi_more_content);
		this.product_list_float_count_num = (TextView) this.findViewById(R.id.product_list_float_count_num);
		this.category_wap_name = (TextView) this.findViewById(R.id.category_wap_name);
		this.net_conn_err = (FrameLayout) findViewById(R.id.net_conn_err);		//网络异常
		this.error_warn = (TextView) findViewById(R.id.error_warn);		//错误文字
		this.ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);		//进度
		this.loading_error_but = (Button) findViewById(R.id.loading_error_but);		//再次加载
		this.category_wap_name.setText("电子电器");
		// Screen height is stored too, but only the width takes part in layout here.
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		
		bit= new BitmapUtils(getApplicationContext());
		htp = new HttpUtils();
		// Response text is decoded as GBK before Gson parses it.
		htp.configResponseTextCharset("GBK");
		
		this.person_title_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//重新加载
		loading_error_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts over at page 1; the error panel this button sits in is only made visible
				// while page is 1.
				page=1;
				if(Utils.ischeckConnection(getBaseContext())){
					ebq_progress.setVisibility(View.VISIBLE);
					getebData("http://www.mall.example/mallmobile/new/product_index_mobile.jsp?action=prod_list&id=855&page="+page+"&perPage="+perPage);
					net_conn_err.setVisibility(View.GONE);
				}else{
					ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				}
			}
		});
	
		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);
		ebq_progress.setVisibility(View.VISIBLE);
		// The first request is delayed by one second; onDestroy removes the post if the screen
		// closes first.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getebData("http://www.mall.example/mallmobile/new/product_index_mobile.jsp?action=prod_list&id=855&page="+page+"&perPage="+perPage);
			}
		}, 1000);
	
		this.ebi_more_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击跳到详情页
				Adapter a1 = parent.getAdapter();
				ProductAllInfo einfo = (ProductAllInfo) a1
						.getItem(position);
				String proName = einfo.PRODUCT_ID.trim();
				Intent i = new Intent(EbiJYDQActivity.this,
						ProductDetailsActivity.class);
				i.putExtra("productId", proName);
				startActivity(i);
			}
		});		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs for each screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void getebData(String url){
		httpHandler = htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String str = responseInfo.result;
					
					Gson gson = new Gson();
					ProductAllListInfo ebqlist = gson.fromJson(str.trim(),
							ProductAllListInfo.class);
					String state = ebqlist.STATE.trim();
					// Only state "0002" appends rows; any other state shows the server's MESSAGE
					// instead.
					if ("0002".equals(state)) {

						ArrayList<ProductAllInfo> ind = ebqlist.root;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();
						// 只有一页的数据
						if (data.size() < perPage) {
							ToastUtil.toastshow1(getApplicationContext(), "只有一页记录");
							ebq_progress.setVisibility(View.GONE);
							return ;
						}
						// 有多页数据判断
						if (data.size() % perPage == 0 && !ind.isEmpty()) {
							page = page+1;
						} else {
							adapter1.notifyDataSetChanged();
							ToastUtil.toastshow1(getApplicationContext(), "数据已加载完");
							ebq_progress.setVisibility(View.GONE);
							return;
						}
					} else {
						ToastUtil.toastshow1(getApplicationContext(), ebqlist.MESSAGE.trim());
						if(page==1){
						net_conn_err.setVisibility(View.VISIBLE);
						}
					}
					// Also reached after a non-success state, so a failed later page can be requested
					// again by scrolling to the bottom; a failed first page shows the error panel.
					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
					if(page==1){
					net_conn_err.setVisibility(View.VISIBLE);
					}
					ebq_progress.setVisibility(View.GONE);
					flag=10;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Because page is not advanced on failure, scrolling to the bottom again retries
				// the same page.
				if(page==1){
				net_conn_err.setVisibility(View.VISIBLE);
				}
				ebq_progress.setVisibility(View.GONE);
				ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				flag =10;
			}
		});
		
		
		new Response.Listener<String>() {

			@Override
			public void onResponse(String str) {
				try {
					
					Gson gson = new Gson();
					ProductAllListInfo ebqlist = gson.fromJson(str.trim(),
							ProductAllListInfo.class);
					String state = ebqlist.STATE.trim();
					if ("0002".equals(state)) {

						ArrayList<ProductAllInfo> ind = ebqlist.root;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();
						// 只有一页的数据
						if (data.size() < perPage) {
							ToastUtil.toastshow1(getApplicationContext(), "只有一页记录");
							ebq_progress.setVisibility(View.GONE);
							return ;
						}
						// 有多页数据判断
						if (data.size() % perPage == 0) {
							page = page+1;
						} else {
							adapter1.notifyDataSetChanged();
							ToastUtil.toastshow1(getApplicationContext(), "数据已加载完");
							ebq_progress.setVisibility(View.GONE);
							return;
						}
					} else {
						ToastUtil.toastshow1(getApplicationContext(), ebqlist.MESSAGE.trim());
					}
					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
					ebq_progress.setVisibility(View.GONE);
					flag=10;
				}
			}
		};
		
		new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(page==1){
				net_conn_err.setVisibility(View.VISIBLE);
				}
				ebq_progress.setVisibility(View.GONE);
				ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				flag =10;
			}
		};
	}
	
	
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending first-page post, any Volley requests tagged with this activity, and
		// the last xUtils request, so no callback touches views after the screen is gone.
		RequestManager.cancelAll(this);
		handler.removeCallbacksAndMessages(null);
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}
	
	class ViewHolder {
		TextView ebq_infoname;
		TextView ebq_infoprice;
		ImageView ebq_image;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (visibleLastIndex == adapter1.getCount() - 1) {
				if(data.size() % perPage == 0){
				if(page!=1){
					if(flag !=1 & flag !=2 ){
						if(!Utils.ischeckConnection(this)){
							ToastUtil.toastshow1(getApplicationContext(), "连接服务异常");
						}else{
						// Setting flag to 1 before sending keeps repeated scroll stops from firing
						// duplicate requests until the callback resets it to 10.
						flag=1;
						ToastUtil.toastshow1(getApplicationContext(), "正在加载");
						getebData("http://www.mall.example/mallmobile/new/product_index_mobile.jsp?action=prod_list&id=855&page="+page+"&perPage="+perPage);
						}
					}
				}
				}
			}
		
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 8 and visibleItemCount 4 give index 11, which matches the last
		// position when 12 rows are loaded.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;
	}
	
	
}
