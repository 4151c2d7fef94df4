/*
 * Shows a grid of products for the category id passed in the launching intent. Pages are fetched
 * as JSON over HTTP and appended to one shared list that backs the grid adapter. When the grid
 * stops scrolling on its last item and the server total is not yet reached, the next page loads.
 * The four sort headers clear the list, set new query parameters and reload from page one. The
 * headers are disabled while a request runs and re-enabled on every success, error and failure
 * path of the callback.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

/**
 * Acts as the grid's scroll listener and as the click listener for the four sort headers; each
 * header click is routed through onClick to initaciton.
 */
public class ProductEListActivity extends Activity implements OnScrollListener,OnClickListener{
	@ViewInject(R.id.loading_error_but)
	private Button loading_error_but;
	@ViewInject(R.id.net_conn_err)
	private FrameLayout net_conn_err;
	@ViewInject(R.id.error_warn)
	private TextView error_warn;
	@ViewInject(R.id.ebq_progress)
	private ProgressBar ebq_progress;
	@ViewInject(R.id.ebi_more_content)
	private GridView ebi_more_content;
	@ViewInject(R.id.category_wap_name)
	private TextView category_wap_name;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.product_list_float_count_num)
	private TextView product_list_float_count_num;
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
	@ViewInject(R.id.sort_alleb_img)
	private ImageView sort_alleb_img;
	@ViewInject(R.id.sort_monery_img)
	private ImageView sort_monery_img;
	@ViewInject(R.id.sort_time_img1)
	private ImageView sort_time_img1;
	@ViewInject(R.id.sort_alleb_img1)
	private ImageView sort_alleb_img1;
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
	/**
	 * Backing list for adapter1; each successful page is appended to it, and it is cleared
	 * whenever the sort order changes.
	 */
	private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();
	private int refrush = 0;
	/**
	 * ebflag, type and desc are sent as the flag, type and desc query parameters; all three are
	 * empty for the default order.
	 */
	private String ebflag = "";
	private  String type ="";
	private  String desc ="";
	private String pid = "";
	/**
	 * Total row count reported by the server; the list is compared against it to decide whether
	 * another page exists.
	 */
	private int totalnum = 0;
	private String shopType = "";
	private String url = "";
	private BitmapUtils bit;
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductAllInfo info = data.get(position);
			String types = info.TYPES;
			String price = info.PRODUCT_PRICE;
			String eb  = info.A_PRICE;
			String urlpic = info.PRODUCT_PIC;
			String pv = info.PV;
			String replay = info.REALPAY;
			holder.ebq_infoname.setText(info.NAME);
			// Price text depends on TYPES: "0" shows the plain price, "1" shows REALPAY plus PV in
			// e券, "4" shows the same in e点, and anything else shows A_PRICE in e券. For example,
			// TYPES "1" with REALPAY "10" and PV "5" gives "￥ 10+5 e券".
			if("0".equals(types)){
				holder.ebq_infoprice.setText("￥ "+price);
			}else if("1".equals(types)){
				holder.ebq_infoprice.setText("￥ "+replay+"+"+pv+" e券");
			}else if("4".equals(types)){
				holder.ebq_infoprice.setText("￥ "+replay+"+"+pv+"e点");
			}else{
				holder.ebq_infoprice.setText(eb+" e券");
			}
			// A path starting with "/" gets the host prepared in front of it; null or absolute
			// values are passed to display as they are.
			if (null != urlpic && urlpic.startsWith("/")) {
				urlpic = "http://www.shop.example" + urlpic;
			}
			// When MyApplication.with2 is positive the image is made square at that size;
			// otherwise the layout's own size is kept.
			ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
			int w = MyApplication.with2;
			if(w > 0){
				params.width = w;
				params.height = w;
				holder.ebq_image.setLayoutParams(params);
			}
			bit.display(holder.ebq_image, urlpic);
			return convertView;
		}
	};
	
	class ViewHolder {
		TextView ebq_infoname,ebq_infoprice;
		ImageView ebq_image;
	}
	/**
	 * Set to 1 before a request starts and to 10 after most completions; onScrollStateChanged will
	 * not start a load while it is 1 or 2. The two early returns in onSuccess leave it unchanged.
	 */
	private int flag = 1;
	private int visibleLastIndex; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private int perPage = 12; // 每次获取数据的数量
	private int page = 1; // 每次获取数据的页数
	/**
	 * Current sort: 0 default, 1 time, 2 e-coupon price, 3 money price. Clicking the default
	 * header reloads only when this is not already 0.
	 */
	private int checkFlag = 0;
	int sw;
	int sh;
	/**
	 * Click counters for each sort header; their parity picks the direction. Choosing another
	 * header resets them, so the next click starts again at that header's first direction.
	 */
	private int timeCount=0;
	private int ebCount=0;
	private int monCount=0;
	WindowManager windowManager;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebigride);
		// Must run after setContentView and before any injected field is touched.
		ViewUtils.inject(this);
		category_wap_name.setText("商品列表");
		windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		bit = new BitmapUtils(getApplicationContext());
		Intent intent = getIntent();
		pid = intent.getStringExtra("catgrayId");
		String name = intent.getStringExtra("titleName");
		shopType = intent.getStringExtra("flag3");
		category_wap_name.setText(name);
		url = "http://www.shop.example/dd369mobile/new/product_index_mobile.jsp?action=getEjfProductList&id=";
		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Retry restarts from page 1 and hides the error panel, but only when the connection check
		// passes.
		loading_error_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				if(Utils.ischeckConnection(getBaseContext())){
					ebq_progress.setVisibility(View.VISIBLE);
					getallpro(pid);
					net_conn_err.setVisibility(View.GONE);
				}else{
					ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				}
			}
		});
		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);
		// Highlights the default header and disables all headers; the callback of the load below
		// re-enables them.
		initDefault();
		getallpro(pid);
		ebi_more_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the clicked adapter, and its trimmed PRODUCT_ID is passed to
				// the details screen together with type "4".
				Adapter a1 = parent.getAdapter();
				ProductAllInfo einfo = (ProductAllInfo) a1.getItem(position);
				String proId = einfo.PRODUCT_ID.trim();
				Intent i = new Intent(ProductEListActivity.this,ProductDetailsActivity.class);
				i.putExtra("productId", proId);
				i.putExtra("type", "4");
				startActivity(i);
			}
		});
		sort_tuijian_linear.setOnClickListener(this);
		sort_time_linear.setOnClickListener(this);
		sort_alleb_linear.setOnClickListener(this);
		sort_monery_linear.setOnClickListener(this);
	}
	
	//初始化默认传值
	private void initDefault(){
		Shoplist_title_textbtn1.setTextColor(Color.RED);
		ebflag = "";
		type ="";
		desc ="";
		checkFlag = 0;
		setFalse();
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) { 
	 menu.addSubMenu(2, R.id.action_shouye, 1, R.string.app_shouye);
	 return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
			switch(item.getItemId()){
				case R.id.action_shouye:{
					Intent intent = new Intent(this, IndexMainActivity.class);
					// With CLEAR_TOP, an IndexMainActivity already in the task is brought forward
					// and the activities above it are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a GET URL from the current page, perPage, ebflag, type and desc, for example
	 * page=2&perPage=12&flag=&type=time&desc=desc, and shows the progress bar until the callback
	 * runs.
	 */
	public void getallpro(String pId) {
		ebq_progress.setVisibility(View.VISIBLE);
		HttpUtils htp = new HttpUtils();
		// The response body is decoded as GBK.
		htp.configResponseTextCharset("GBK");
		String url = "http://www.shop.example/dd369mobile/new/product_index_mobile.jsp?action=getEjfProductList&id="+pId+"&page="+page+"&perPage="
				+ perPage+"&flag="+ebflag+"&type="+type+"&desc="+desc;
		htp.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = null;
				ArrayList<ProductAllInfo> ind = null;
				try {
					str = responseInfo.result;
					Gson gson = new Gson();
					// A null body, bad JSON or a missing STATE throws, and the catch below shows a
					// toast and re-enables the headers.
					ProductAllListInfo ebqlist = gson.fromJson(str.trim(), ProductAllListInfo.class);
					String state = ebqlist.STATE.trim();
					// Only this state appends rows; any other state shows the server's MESSAGE
					// instead.
					if ("0002".equals(state)) {
						ind = ebqlist.root;
						totalnum = ebqlist.TOTALNUM;
						data.addAll(ind);
						adapter1.notifyDataSetChanged();
						// A list shorter than perPage means there is nothing more to load.
						// Reaching totalnum means every page is in. Otherwise page advances for
						// the next scroll load. With totalnum 30 and perPage 12, the list grows to
						// 12 and then 24 (page becomes 2, then 3), and stops at 30.
						if (data.size() < perPage) {
							ebq_progress.setVisibility(View.GONE);
							setTrue();
							return;
						} else if (data.size() == totalnum) {
							adapter1.notifyDataSetChanged();
							ToastUtil.toastshow1(
									getApplicationContext(), "数据已加载完");
							ebq_progress.setVisibility(View.GONE);
							setTrue();
							return;
						} else {
							page++;
						}
					} else {
						ToastUtil.toastshow1(getApplicationContext(), ebqlist.MESSAGE.trim());
					}
					flag = 10;
					ebq_progress.setVisibility(View.GONE);
					setTrue();
				} catch (Exception e) {
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
					ebq_progress.setVisibility(View.GONE);
					setTrue();
					flag = 10;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The full-screen error panel is shown only when the first page fails; later pages
				// only show a toast.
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when all of these hold: the grid is idle on the last adapter
		// position, fewer than totalnum rows are held, page has advanced past 1 (which happens
		// only after a full page), and no request is marked in flight.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter1.getCount() - 1) {
			if (data.size() < totalnum) {
				if (page != 1) {
					if (flag != 1 && flag != 2) {
						if (!Utils.ischeckConnection(this)) {
							ToastUtil.toastshow1(getApplicationContext(), "连接服务异常");
						} else {
							// Marking the request and disabling the headers before sending it
							// stops repeated idle events, or a sort click, from starting a second
							// request alongside it.
							flag = 1;
							setFalse();
							getallpro(pid);
						}
					}
				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible position of 6 with 6 visible items gives 11, the last of 12
		// rows, which allows a load.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		initaciton(id);
	}
	/**
	 * Called from every completion path of getallpro so the sort headers can be used again.
	 */
	private void setTrue(){
		sort_tuijian_linear.setEnabled(true);
		sort_time_linear.setEnabled(true);
		sort_alleb_linear.setEnabled(true);
		sort_monery_linear.setEnabled(true);
	}
	/**
	 * Keeps sort clicks from clearing data while a page request is still pending.
	 */
	private void setFalse(){
		sort_tuijian_linear.setEnabled(false);
		sort_time_linear.setEnabled(false);
		sort_alleb_linear.setEnabled(false);
		sort_monery_linear.setEnabled(false);
	}
	// 切换排序方式并重新加载列表
	private void initaciton(int id) {
		// Headers are disabled first, and every colour and arrow is reset, so that only the branch
		// below marks the chosen header.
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
		if (id == R.id.sort_tuijian_linear) {
			Shoplist_title_textbtn1.setTextColor(Color.RED);
			timeCount = 0;
			ebCount = 0;
			monCount = 0;
			// Already on the default order means there is nothing to reload, so only the headers
			// are re-enabled; otherwise parameters, paging and data are reset and page 1 is
			// fetched.
			if(checkFlag == 0){
				setTrue();
			}else{
				checkFlag = 0;
				ebflag = "";
				type ="";
				desc ="";
				page = 1;
				refrush = 0;
				flag = 1;
				totalnum = 0;
				data.clear();
				adapter1.notifyDataSetChanged();
				getallpro(pid);
			}
		}else if (id == R.id.sort_time_linear) {
			checkFlag = 1;
			Shoplist_title_textbtn2.setTextColor(Color.RED);
			ebCount = 0;
			monCount = 0;
			page = 1;
			refrush = 0;
			flag = 1;
			data.clear();
			adapter1.notifyDataSetChanged();
			totalnum = 0;
			// An even count sorts by time descending with img1 shown, and an odd count sorts
			// ascending with img shown, so the first click gives newest first and the second gives
			// oldest first.
			if(timeCount % 2 == 0){
				sort_time_img.setVisibility(View.GONE);
				sort_time_img1.setVisibility(View.VISIBLE);
				ebflag = "";
				type ="time";
				desc ="desc";
				timeCount ++ ;
			}else{
				sort_time_img1.setVisibility(View.GONE);
				sort_time_img.setVisibility(View.VISIBLE);
				ebflag = "";
				type ="time";
				desc ="asc";
				timeCount ++ ;
			}
			getallpro(pid);
		}else if (id == R.id.sort_alleb_linear) {
			Shoplist_title_textbtn3.setTextColor(Color.RED);
			checkFlag = 2;
			ebflag = "ebflag";
			type ="price";
			timeCount = 0;
			monCount = 0;
			page = 1;
			totalnum = 0;
			refrush = 0;
			flag = 1;
			data.clear();
			adapter1.notifyDataSetChanged();
			// The e-coupon price sort sends flag "ebflag"; an even count gives ascending order
			// with img shown, and an odd count gives descending order.
			if(ebCount % 2 == 0){
				sort_alleb_img1.setVisibility(View.GONE);
				sort_alleb_img.setVisibility(View.VISIBLE);
				desc ="asc";
			}else{
				sort_alleb_img.setVisibility(View.GONE);
				sort_alleb_img1.setVisibility(View.VISIBLE);
				desc ="desc";
			}
			ebCount ++ ;
			getallpro(pid);
		}else if (id == R.id.sort_monery_linear) {
			Shoplist_title_textbtn4.setTextColor(Color.RED);
			checkFlag = 3;
			timeCount = 0;
			ebCount = 0;
			// The money price sort sends flag "mflag" and uses the same parity rule as the
			// e-coupon sort, so its first click gives ascending order.
			ebflag = "mflag";
			type ="price";
			page = 1;
			totalnum = 0;
			refrush = 0;
			flag = 1;
			data.clear();
			adapter1.notifyDataSetChanged();
			if(monCount % 2 == 0){
				sort_monery_img1.setVisibility(View.GONE);
				sort_monery_img.setVisibility(View.VISIBLE);
				desc ="asc";
			}else{
				sort_monery_img.setVisibility(View.GONE);
				sort_monery_img1.setVisibility(View.VISIBLE);
				desc ="desc";
			}
			monCount ++ ;
			getallpro(pid);
		}
	}
}
