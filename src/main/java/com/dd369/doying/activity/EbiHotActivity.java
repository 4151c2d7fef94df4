/*
 * Lists items fetched from the server with type=4 in a twelve-per-page grid titled 热兑礼品, and opens
 * ProductDetailsActivity with the tapped item's ID. onCreate loads page 1 into the shared data
 * list through getebData, whose reply handler appends each page and notifies adapter1.
 * onScrollStateChanged asks for the next page when the user stops at the bottom of the grid. page
 * holds the next page to request and advances only after a reply leaves the list at a whole
 * multiple of twelve. Together, page and flag block further scroll loads while a request is
 * pending or once a short or empty page has ended the list.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.EBQShopListinfo;
import com.dd369.doying.domain.EBQShopinfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class EbiHotActivity extends Activity implements AbsListView.OnScrollListener {

	private int refrush = 0;
	// 底部图片列表
	private GridView ebi_more_content;
	// 底部文本上的数量
	private TextView product_list_float_count_num;
	// 标题
	private TextView category_wap_name;
	// 网络错误布局
	private FrameLayout net_conn_err;
	// 提示信息
	private TextView error_warn;
	// 进度条
	private ProgressBar ebq_progress;
	// 加载http失败后重试页面的重试按钮
	private Button loading_error_but;
	// 返回按钮
	private ImageView person_title_return;
	// 网络数据
	private ArrayList<EBQShopinfo> data = new ArrayList<EBQShopinfo>();

	// 更多商品适配器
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
			// Backed directly by the data list, so each notifyDataSetChanged after an append shows
			// the new cells.
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Views are looked up only for a newly inflated cell, and recycled cells reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_ebqgridview, null);
				holder.ebq_infoname = (TextView) convertView
						.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView
						.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.ebq_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EBQShopinfo info = data.get(position);
			String a_price = info.A_PRICE.trim();
			String vipprice = info.VIP_PRICE.trim();
			info.MARKET_PRICE.trim();
			String ecash=info.CASH.trim();
			String edyb=info.DYB.trim();
			String name = info.NAME.trim();
			String url = info.PIC.trim();
			String types=info.TYPES.trim();
			final String urlStr = "http://www.shop.example" + url;
			
			// TYPES "0" shows the VIP price, "1" shows cash plus DYB, and any other value shows
			// A_PRICE in e券. For example, A_PRICE "300" is shown as 300 e券.
			if("0".equals(types)){
				holder.ebq_infoprice.setText("￥ " + vipprice);
			}else if("1".equals(types)){
				holder.ebq_infoprice.setText("￥ "+"" + ecash+"+"+edyb+" e券");
			}else{
				holder.ebq_infoprice.setText( a_price +" e券");
			}
			holder.ebq_infoname.setText(name);
			// A PIC that already contains the shop host is used unchanged, and any other value is
			// treated as a path and loaded through urlStr.
			if(url.contains("http://www.shop.example")){
				Picasso.with(EbiHotActivity.this).load(url).into(holder.ebq_image);
			}else{
				Picasso.with(EbiHotActivity.this).load(urlStr).into(holder.ebq_image);
			}
			
			return convertView;
		}
	};

	/**
	 * Request marker shared by getebData and onScrollStateChanged. It starts at 1, so no scroll
	 * load can begin before the first reply handler sets it to 10.
	 */
	private int flag = 1;
	/**
	 * Written by onScroll and compared with adapter1.getCount() - 1 to detect that the bottom cell
	 * is visible.
	 */
	private int visibleLastIndex;
	private int visibleItemCount;
	// 每页数量
	private int perPage = 12;
	// 初始页index
	private int page = 1;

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
		category_wap_name.setText("热兑礼品");

		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EbiHotActivity.this.finish();
			}
		});
		loading_error_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting page to 1 makes the request below fetch the first page again and keeps
				// scroll loads blocked until a full page arrives.
				page = 1;
				if (Utils.ischeckConnection(getBaseContext())) {
					ebq_progress.setVisibility(View.VISIBLE);
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=4&page=" + page
							+ "&perPage=12");
					net_conn_err.setVisibility(View.GONE);
				} else {
					Toast.makeText(getBaseContext(), "连接服务失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);

		ebq_progress.setVisibility(View.VISIBLE);
		getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=4&page=" + page
				+ "&perPage=12");
		ebi_more_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // The tapped item is read back from the adapter, and its trimmed ID is sent as
				 // the productId extra.
				 Adapter adapter = parent.getAdapter();
				 EBQShopinfo einfo = (EBQShopinfo) adapter.getItem(position);
				 String proId = einfo.ID.trim();
				
				Intent i = new Intent(EbiHotActivity.this, ProductDetailsActivity.class);
				i.putExtra("productId", proId);
				startActivity(i);
			}
			
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, matched by MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Adds a StringRequest for url to the shared queue. The listener appends a successful page and
	 * decides whether paging continues, and the error listener reports failure; except for the two
	 * last-page returns, both leave flag at 10.
	 */
	public void getebData(String url) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					EBQShopListinfo ebqlist = gson.fromJson(response.trim(),
							EBQShopListinfo.class);
					String state = ebqlist.STATE.trim();
					// Items are appended only for STATE "0002"; for other states the server's
					// MESSAGE is shown and page stays as it was.
					if ("0002".equals(state)) {
						ArrayList<EBQShopinfo> ind = ebqlist.root;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();

						// A first reply of 8 items gives 8 < 12, so the toast shows, page stays 1
						// and flag is not reset, and scrolling never requests more.
						if(data.size() < perPage){
							Toast.makeText(EbiHotActivity.this.getBaseContext(), "只有一页记录",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}else if (data.size() % perPage != 0 || ind.isEmpty()) {
							// A short or empty last page ends paging, e.g. 12 + 12 + 7 = 31 items and 31 %
							// 12 = 7.
							adapter1.notifyDataSetChanged();
							Toast.makeText(EbiHotActivity.this.getBaseContext(), "数据已加载完",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}
						// After a full first page of 12, page becomes 2 and flag becomes 10, so
						// the next stop at the bottom requests page 2.
						page++;
					} else {
						Toast.makeText(getBaseContext(), ebqlist.MESSAGE.trim(),
								Toast.LENGTH_SHORT).show();
					}
					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					// Reached when the body fails to parse or a field read above is null; the
					// request counts as done and flag returns to 10.
					Toast.makeText(getBaseContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
					ebq_progress.setVisibility(View.GONE);
					flag = 10;
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error layout with its retry button is shown only while page is still 1;
				// failures on later pages only show a toast.
				if (page == 1) {
					net_conn_err.setVisibility(View.VISIBLE);
				}
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
				flag = 10;
			}
		};
		// This activity is passed with the request so that cancelAll in onDestroy can match it.
		StringRequest request1 = new StringRequest(url, listener, errorListener);
		RequestManager.addRequest(request1, this);// 扔进排队请求队列

	}
	
	/**
	 * Caches one cell's image, name and price views, stored as the cell's tag.
	 */
	class ViewHolder {
		ImageView ebq_image;
		TextView ebq_infoname;
		TextView ebq_infoprice;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still queued with this activity, so their callbacks do not reach a
		// destroyed screen.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load needs all of these: the scroll has settled, the last cell is visible, data.size()
		// is a multiple of 12, at least one full page has been received, and flag is neither 1 nor
		// 2. For example, 12 items with page 2 and flag 10 request page 2.
		if (scrollState == SCROLL_STATE_IDLE  
				&& visibleLastIndex == adapter1.getCount() - 1 && data.size() % perPage == 0  
				&& page != 1 && flag != 1 && flag != 2 
				) {

			if (!Utils.ischeckConnection(this)) {
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT)
						.show();
			} else {
				// flag is set to 1 before sending, so repeated idle events at the bottom do not
				// queue the same page twice.
				flag = 1;
				Toast.makeText(getBaseContext(), "正在加载", Toast.LENGTH_SHORT)
						.show();
				getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=4&page=" + page
						+ "&perPage=12");
			}
		}

	}

	/**
	 * Records the last visible index for onScrollStateChanged. For example, firstVisibleItem 21
	 * with 3 visible cells gives 23, the last index of 24 items.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 最后可见条目的索引
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;

	}
}
