/*
 * Shows one product category as a paged grid. onCreate reads the category id and title from the
 * launching Intent, binds the adapter over the shared data list and calls getallpro for the first
 * page. getallpro builds a GET query from page, perPage and the sort fields ebflag, type and desc,
 * then appends each parsed page to data and advances page. Scrolling to the last item while idle
 * loads the next page, guarded by flag, page and totalnum. The four sort headers clear data, reset
 * paging, set the sort fields and refetch, and they stay disabled while a request is outstanding.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ProductListActivity extends Activity implements AbsListView.OnScrollListener,
		View.OnClickListener {
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;

	@ViewInject(R.id.category_wap_name)
	private TextView category_wap_name;

	@ViewInject(R.id.ebi_more_content)
	private GridView ebi_more_content;

	@ViewInject(R.id.product_list_float_count_num)
	private TextView product_list_float_count_num;

	@ViewInject(R.id.ebq_progress)
	private ProgressBar ebq_progress;

	@ViewInject(R.id.net_conn_err)
	private FrameLayout net_conn_err;
	@ViewInject(R.id.error_warn)
	private TextView error_warn;
	@ViewInject(R.id.loading_error_but)
	private Button loading_error_but;

	/**
	 * Every page fetched for the current sort order, in request order; the adapter reads it
	 * directly, and each sort change clears it before refetching.
	 */
	private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();
	private BitmapUtils bit;
	private int refrush = 0;
	/**
	 * ebflag, type and desc are sent unchanged as query parameters; empty strings select the
	 * default recommended order, and the sort handlers set values such as type time with desc or
	 * asc.
	 */
	private String ebflag = "";
	private String type = "";
	private String desc = "";
	private String pid = "";
	/**
	 * Total item count reported by the server for the current query; compared with data.size() to
	 * decide whether more pages remain.
	 */
	private int totalnum = 0;
	private String shopType = "";
	private String url = "";

	@ViewInject(R.id.sort_tuijian_linear)
	private LinearLayout sort_tuijian_linear;
	@ViewInject(R.id.sort_time_linear)
	private LinearLayout sort_time_linear;
	@ViewInject(R.id.sort_alleb_linear)
	private LinearLayout sort_alleb_linear;
	@ViewInject(R.id.sort_monery_linear)
	private LinearLayout sort_monery_linear;

	@ViewInject(R.id.sort_time_img)
	private ImageView sort_time_img;
	@ViewInject(R.id.sort_time_img1)
	private ImageView sort_time_img1;
	@ViewInject(R.id.sort_alleb_img)
	private ImageView sort_alleb_img;
	@ViewInject(R.id.sort_alleb_img1)
	private ImageView sort_alleb_img1;
	@ViewInject(R.id.sort_monery_img)
	private ImageView sort_monery_img;
	@ViewInject(R.id.sort_monery_img1)
	private ImageView sort_monery_img1;

	@ViewInject(R.id.Shoplist_title_textbtn1)
	private TextView Shoplist_title_textbtn1;
	@ViewInject(R.id.Shoplist_title_textbtn2)
	private TextView Shoplist_title_textbtn2;
	@ViewInject(R.id.Shoplist_title_textbtn3)
	private TextView Shoplist_title_textbtn3;
	@ViewInject(R.id.Shoplist_title_textbtn4)
	private TextView Shoplist_title_textbtn4;

	WindowManager windowManager;
	int sw;
	int sh;

	/**
	 * Grid adapter backed by data; positions index straight into that list, and the item id is
	 * just the position.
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
			ProductAllInfo info = data.get(position);
			String types = info.TYPES.trim();
			String price = info.PRODUCT_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PRODUCT_PIC.trim();
			String pv = info.PV.trim();
			String replay = info.REALPAY.trim();

			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES picks the price format: 0 shows only the cash price, 1 shows REALPAY plus PV
			// in e券, and any other value shows A_PRICE in e券. For example, TYPES 1 with REALPAY 20
			// and PV 5 shows ￥ 20+5 e券.
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("¥" + price);

			} else if ("1".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
			} else {
				holder.ebq_infoprice.setText(eb + " e券");
			}
			// Picture paths that start with a slash are relative to the mall host, so the host is
			// prefixed; absolute URLs pass through unchanged.
			if (urlpic!=null && urlpic.startsWith("/")) {
				urlpic = "http://www.mall.example"+urlpic;
			}
			ViewGroup.LayoutParams params = holder.ebq_image
					.getLayoutParams();
			// MyApplication.with2 is used as the square edge length of the image; when it is zero
			// or negative, the inflated layout size is kept.
			int w = MyApplication.with2;
			if (w > 0) {
				params.width = w;
				params.height = w;
				holder.ebq_image.setLayoutParams(params);
			}
			bit.display(holder.ebq_image, urlpic);
			return convertView;
		}
	};

	/**
	 * onScrollStateChanged only pages while this is neither 1 nor 2. It starts at 1, and the
	 * response handlers set it to 10, except on the two early returns for a short or complete
	 * list.
	 */
	private int flag = 1;
	private int perPage = 12;
	/**
	 * Number of the next page to request. It stays 1 until a page succeeds, which onFailure uses
	 * to tell a failed first load from a failed extra page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ebigrid);
		ViewUtils.inject(this);

		category_wap_name.setText("商品列表");
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		
		bit = new BitmapUtils(getApplicationContext());
		Intent intent = getIntent();
		pid = intent.getStringExtra("catgrayId");
		String name = intent.getStringExtra("titleName");
		category_wap_name.setText(name);

		/**
		 * 返回键
		 */
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 重新加载
		 */
		loading_error_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries from the first page; the error overlay is hidden only when the device
				// reports a connection.
				page = 1;
				boolean flag = Utils.ischeckConnection(getBaseContext());
				if (flag) {
					ebq_progress.setVisibility(View.VISIBLE);
					getallpro(pid);
					net_conn_err.setVisibility(View.GONE);
				} else {
					ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				}

			}
		});
		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);
		// initDefault disables the sort headers before the first fetch; setTrue re-enables them
		// when that request finishes.
		initDefault();
		getallpro(pid);

		/**
		 * 分类商品列表点击发入
		 */
		ebi_more_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Adapter a1 = parent.getAdapter();
				ProductAllInfo einfo = (ProductAllInfo) a1.getItem(pos);
				String proId = einfo.PRODUCT_ID.trim();
				Intent i = new Intent(ProductListActivity.this,
						ProductDetailsActivity.class);
				i.putExtra("productId", proId);
				startActivity(i);
			}
		});
		sort_tuijian_linear.setOnClickListener(this);
		sort_time_linear.setOnClickListener(this);
		sort_alleb_linear.setOnClickListener(this);
		sort_monery_linear.setOnClickListener(this);
	}

	/**
	 * Puts the screen in the recommended order: highlights the first header, clears the sort
	 * parameters and sets checkFlag to 0, which tells initaciton that tapping recommended needs no
	 * refetch.
	 */
	private void initDefault() {
		Shoplist_title_textbtn1.setTextColor(0xffff0000);
		ebflag = "";
		type = "";
		desc = "";
		checkFlag = 0;
		setFalse();
	}

	/**
	 * 友盟统计
	 */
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

	private class ViewHolder {
		private TextView ebq_infoname;
		private TextView ebq_infoprice;
		private ImageView ebq_image;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.addSubMenu(2, R.id.action_shouye, 1,
				R.string.app_shouye);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_shouye:
			// 返回首页
			Intent intent = new Intent(this, IndexMainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing home activity in
			// the task when it is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获得所有的商品列表
	 */

	public void getallpro(String pId) {
		// Fetches page number page for category pId with the current sort fields and appends the
		// result to data. Callers that change the sort must first clear data and reset page and
		// totalnum, or pages of different orders would mix.
		ebq_progress.setVisibility(View.VISIBLE);
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=prod_list"
				+ "&id="
				+ pId
				+ "&page="
				+ page
				+ "&perPage="
				+ perPage
				+ "&flag="
				+ ebflag + "&type=" + type + "&desc=" + desc;
		htp.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String str = responseInfo.result;
							Gson gson = new Gson();
							ProductAllListInfo ebqlist = gson.fromJson(
									str.trim(), ProductAllListInfo.class);
							String state = ebqlist.STATE.trim();

							// State 0002 marks success; any other state shows the server's MESSAGE
							// and leaves data and page unchanged.
							if ("0002".equals(state)) {
								ArrayList<ProductAllInfo> ind = ebqlist.root;
								totalnum = ebqlist.TOTALNUM;
								data.addAll(ind);
								adapter1.notifyDataSetChanged();
								// Both checks use the cumulative size of data. Fewer than perPage
								// items in total means a single page, and equality with totalnum
								// means the last page has arrived; in either case page is not
								// advanced. Example: totalnum 30 gives sizes 12, 24, then 30, with
								// page going from 1 to 2 to 3 and stopping there.
								if (data.size() < perPage) {
									ToastUtil.toastshow1(
											getApplicationContext(), "只有一页记录");
									ebq_progress.setVisibility(View.GONE);
									setTrue();
									return;
								}
								if (data.size() == totalnum) {
									adapter1.notifyDataSetChanged();
									ToastUtil.toastshow1(
											getApplicationContext(), "数据已加载完");
									ebq_progress.setVisibility(View.GONE);
									setTrue();
									return;
								}

								page += 1;

							} else {
								ToastUtil.toastshow1(getApplicationContext(),
										ebqlist.MESSAGE.trim());
							}
							flag = 10;
							ebq_progress.setVisibility(View.GONE);
							setTrue();
						} catch (Exception e) {
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据失败");
							ebq_progress.setVisibility(View.GONE);
							setTrue();
							flag = 10;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The full-screen error overlay appears only while page is still 1; a
						// failed extra page just shows a toast and keeps the grid.
						if (page == 1) {
							net_conn_err.setVisibility(View.VISIBLE);
						}
						ebq_progress.setVisibility(View.GONE);
						ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
						setTrue();
						flag = 10;
					}

				});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	/**
	 * 为滑动监听获得接口 用于分页
	 * 
	 * @实现onScrollStateChanged方法
	 * @实现onScroll方法
	 */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when all of these hold: scrolling has stopped with the last
		// item visible, the server reports more items, a page has already loaded, and flag shows
		// no request pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter1.getCount() - 1
				&& data.size() < totalnum && page != 1 && flag != 1 && flag != 2) {
			boolean b = Utils.ischeckConnection(this);
			if (!b) {
				ToastUtil.toastshow1(getApplicationContext(), "连接服务异常");
			} else {
				flag = 1;
				setFalse();
				getallpro(pid);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible item. For example, first 8 with 6 visible gives 13, which
		// matches getCount() - 1 when data holds 14 items.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		initaciton(id);

	}

	/**
	 * Active sort: 0 recommended, 1 time, 2 ebflag price, 3 mflag price.
	 */
	private int checkFlag = 0;

	/**
	 * Re-enables the four sort headers. It pairs with setFalse, which runs before each fetch so
	 * that a sort change cannot start while a request is outstanding.
	 */
	private void setTrue() {
		sort_tuijian_linear.setEnabled(true);
		sort_time_linear.setEnabled(true);
		sort_alleb_linear.setEnabled(true);
		sort_monery_linear.setEnabled(true);
	}

	private void setFalse() {
		sort_tuijian_linear.setEnabled(false);
		sort_time_linear.setEnabled(false);
		sort_alleb_linear.setEnabled(false);
		sort_monery_linear.setEnabled(false);
	}

	/**
	 * Tap counters for the three toggling headers; an even count means the next tap uses that
	 * header's first direction. Tapping a different header resets the others, so returning to one
	 * starts over.
	 */
	private int timeCount = 0;
	private int ebCount = 0;
	private int monCount = 0;

	private void initaciton(int id) {
		// All headers are disabled, greyed and stripped of arrows. The branch for the tapped id
		// then highlights its header and starts a fresh query, whose callbacks call setTrue.
		setFalse();
		Shoplist_title_textbtn1.setTextColor(0xff666666);
		Shoplist_title_textbtn2.setTextColor(0xff666666);
		Shoplist_title_textbtn3.setTextColor(0xff666666);
		Shoplist_title_textbtn4.setTextColor(0xff666666);
		sort_time_img.setVisibility(View.GONE);
		sort_time_img1.setVisibility(View.GONE);
		sort_alleb_img1.setVisibility(View.GONE);
		sort_alleb_img.setVisibility(View.GONE);
		sort_monery_img.setVisibility(View.GONE);
		sort_monery_img1.setVisibility(View.GONE);
		if (R.id.sort_tuijian_linear == id) {
			Shoplist_title_textbtn1.setTextColor(0xffff0000);
			timeCount = 0;
			ebCount = 0;
			monCount = 0;
			// When recommended is already active there is nothing to reload, so the headers are
			// just re-enabled.
			if (checkFlag == 0) {
				setTrue();
			} else {
				checkFlag = 0;
				ebflag = "";
				type = "";
				desc = "";
				page = 1;
				refrush = 0;
				flag = 1;
				totalnum = 0;
				data.clear();
				adapter1.notifyDataSetChanged();
				getallpro(pid);
			}

		}

		if (R.id.sort_time_linear == id) {
			checkFlag = 1;
			Shoplist_title_textbtn2.setTextColor(0xffff0000);
			ebCount = 0;
			monCount = 0;
			page = 1;
			refrush = 0;
			flag = 1;
			data.clear();
			adapter1.notifyDataSetChanged();
			totalnum = 0;
			// Time sort starts descending: with timeCount 0 the first tap sends desc, the second
			// tap (count 1) sends asc, and the taps alternate from there.
			if (timeCount % 2 == 0) {
				sort_time_img.setVisibility(View.GONE);
				sort_time_img1.setVisibility(View.VISIBLE);
				ebflag = "";
				type = "time";
				desc = "desc";
				timeCount++;
			} else {
				sort_time_img1.setVisibility(View.GONE);
				sort_time_img.setVisibility(View.VISIBLE);
				ebflag = "";
				type = "time";
				desc = "asc";
				timeCount++;
			}
			getallpro(pid);
		}

		if (R.id.sort_alleb_linear == id) {
			Shoplist_title_textbtn3.setTextColor(0xffff0000);
			checkFlag = 2;
			ebflag = "ebflag";
			type = "price";
			timeCount = 0;
			monCount = 0;
			page = 1;
			totalnum = 0;
			refrush = 0;
			flag = 1;
			data.clear();
			adapter1.notifyDataSetChanged();
			// The two price sorts differ only in ebflag (ebflag or mflag), and both start
			// ascending on an even count.
			if (ebCount % 2 == 0) {
				sort_alleb_img1.setVisibility(View.GONE);
				sort_alleb_img.setVisibility(View.VISIBLE);
				desc = "asc";
			} else {
				sort_alleb_img.setVisibility(View.GONE);
				sort_alleb_img1.setVisibility(View.VISIBLE);
				desc = "desc";
			}
			ebCount++;
			getallpro(pid);
		}

		if (R.id.sort_monery_linear == id) {
			Shoplist_title_textbtn4.setTextColor(0xffff0000);
			checkFlag = 3;
			timeCount = 0;
			ebCount = 0;
			ebflag = "mflag";
			type = "price";
			page = 1;
			totalnum = 0;
			refrush = 0;
			flag = 1;
			data.clear();
			adapter1.notifyDataSetChanged();
			if (monCount % 2 == 0) {
				sort_monery_img1.setVisibility(View.GONE);
				sort_monery_img.setVisibility(View.VISIBLE);
				desc = "asc";
			} else {
				sort_monery_img.setVisibility(View.GONE);
				sort_monery_img1.setVisibility(View.VISIBLE);
				desc = "desc";
			}
			monCount++;
			getallpro(pid);
		}
	}
}
