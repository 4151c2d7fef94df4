/*
 * Shows the products of one shop in a paged grid, with the shop header, a favourite toggle and a
 * customer-service contact; the shop comes from a ProductInfo passed in the intent. getallpro
 * fetches one page at a time using pid, curPage and pageNum, keeps only items that have a usable
 * price, and adapter1 draws them; curPage, curNum, totalNum and connState decide when the next
 * page may load, so only one page request runs at a time. favorite() reads the favourite state
 * into isfav, and excuseFav/favoriteop flip it, guarded by iswork. getqq answers through handler,
 * which either opens QQ chat directly, shows a dialog of contacts or falls back to web chat.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.FavoriteInfo;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.domain.QQKefuInfo;
import com.dd369.doying.domain.QQKefuListInfo;
import com.dd369.doying.domain.ShopProInfo;
import com.dd369.doying.domain.ShopProListInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ShopProductListActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Products shown in the grid: getallpro clears it on page 1 and appends filtered pages, and
	 * adapter1 reads from it and can also remove entries.
	 */
	private ArrayList<ShopProInfo> data = new ArrayList<>();
	private BitmapUtils bit;
	@ViewInject(R.id.category_wap_name)
	private TextView category_wap_name;
	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.ebi_more_content)
	private GridView ebi_more_content;
	/**
	 * Only sw is used, to size each grid image as a square of ceil(sw * 0.3) pixels.
	 */
	int sw, sh; // 屏幕的宽高，单位pix
	WindowManager windowManager;
	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar bsj_food_kaitai_loading;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	private int refrush = 0;
	/**
	 * Shop id taken from the intent; it keys both the product list URL and the favourite URLs.
	 */
	private String pid = "";

	private HttpUtils httpUtils;
	private HttpHandler<String> htpH;
	private Dialog dialog;
	private TextView webtalk;
	private TextView qqtalk;
	private ListView lv_qq;
	private View inflate;
	private String url;
	@ViewInject(R.id.rl_head)
	private RelativeLayout rl_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.iv_goodsdetail_farvor)
	private ImageView iv_goodsdetail_farvor;

	@ViewInject(R.id.iv_goodsdetail_customer_service)// 客服
	private ImageView iv_goodsdetail_customer_service;

	/**
	 * Server-reported total item count, compared with curNum to decide whether more pages exist.
	 */
	private int totalNum = 0;
	/**
	 * Next page number to request; it starts at 1, grows after each successful page and is reset
	 * by pageInit.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Number of items requested so far, set to pageNum * curPage after a page loads. Example:
	 * after pages 1 and 2, curNum is 40, so with totalNum 35 no further page is requested.
	 */
	private int curNum = 0;
	/**
	 * True while a list request is in flight; every getallpro callback sets it back to false, and
	 * the scroll and pull-to-refresh handlers only start a request when it is false.
	 */
	boolean connState = true;
	private ProductInfo info;// 传递过来的值
	/**
	 * Blocks overlapping favourite requests: excuseFav sets it and the favourite callbacks clear
	 * it.
	 */
	private boolean iswork=false;
	/**
	 * Favourite state of this shop: -1 until favorite() answers, then 0 (not saved) or 1 (saved).
	 */
	private int isfav=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppro_new);
		ViewUtils.inject(this);
		rl_head.setVisibility(View.GONE);
		category_wap_name.setText("商品列表");
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		bit = new BitmapUtils(getApplicationContext());

		// The "bean" extra supplies the title, the shop id and the address shown in the header.
		info = (ProductInfo) getIntent().getSerializableExtra("bean");
		String name = info.SHOP_TITLE.trim();
		pid = info.SHOP_ID;
		category_wap_name.setText(name);
		if(info!=null){
			String province = info.PROVINCE;
			String city = info.CITY;
			String address = info.ADDRESS;
			rl_head.setVisibility(View.VISIBLE);
			tv_name.setText(name);
			// Province, city and address are joined with no separator.
			tv_address.setText(province+city+address);
		}

		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
			getallpro();
		} else {
			connState = false;
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}

		iv_goodsdetail_customer_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getqq();
			}
		});

		ebi_more_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter a1 = parent.getAdapter();
				ShopProInfo einfo = (ShopProInfo) a1.getItem(position);
				String proId = einfo.PID.trim();
				String type=einfo.P_TYPE;
				Intent i = new Intent(ShopProductListActivity.this, ProductDetailsActivity.class);
				i.putExtra("type", type);
				i.putExtra("productId", proId);
				startActivity(i);
			}
		});
		iv_goodsdetail_farvor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled during the click and re-enabled in both branches; a user
				// who is not logged in goes to LoginActivity with request code 76, and
				// onActivityResult resumes the favourite action.
				iv_goodsdetail_farvor.setEnabled(false);
				boolean isload = Utils.isLoading(getApplicationContext());
				if (!isload) {
					Intent i = new Intent(ShopProductListActivity.this, LoginActivity.class);
					startActivityForResult(i, 76);
					iv_goodsdetail_farvor.setEnabled(true);
				} else {
					excuseFav();  
					iv_goodsdetail_farvor.setEnabled(true);
				}
			}
		});
		// For a logged-in user, the shop's favourite state is read at start (type "0") so the icon
		// shows the right selection.
		boolean isload = Utils.isLoading(getApplicationContext());
		if (isload) {
			iswork=false;
			String typeshop="0";
			favorite("http://www.mall.example/mobile/new/favorite_mobile.jsp?action=isMyFavorite&customerId=" + Utils.getCustomer(getApplicationContext())
					+ "&id=" + pid + "&type="+typeshop);
		}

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

	// 获取QQ
	private void getqq() {
		// Created once and reused by every getqq call; responses are decoded as GBK, and a cache
		// size of 0 sends each lookup to the network.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		String shopid=info.SHOP_ID;
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("shopId", shopid);
		// NetUtils.postHttp reports back through handler, where msg.what is 200, 400 or 500.
		htpH = NetUtils.postHttp(httpUtils, "http://www.mall.example/mobile/new/shop_mobile.jsp?action=getQQService", params, handler, QQKefuListInfo.class);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// For 200, msg.obj is the parsed QQKefuListInfo; state "0002" replaces the contact
			// adapter's list with its root.
			int code = msg.what;
			switch (code) {
			case 200:
				QQKefuListInfo list = (QQKefuListInfo) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				if ("0002".equals(state)) {
					if (adapter.data != null) {
						adapter.data.clear();
						adapter.data.addAll(list.root);
						adapter.notifyDataSetChanged();
					}
					// Exactly one contact opens QQ chat at once, or shows a toast if QQ is not
					// installed; zero or several contacts open the selection dialog instead.
					if (adapter.data.size() == 1) {
						String qq = adapter.data.get(0).QQ;
						boolean qqClientAvailable = ProductDetailsActivity.isQQClientAvailable(ShopProductListActivity.this);
						if (qqClientAvailable) {
							url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} else {
							ToastUtil.show(getApplication(), "请先安装QQ");
						}

					} else {
						getdialog();
					}
				} else {
					// Any state other than "0002" falls back to the web chat page.
					getwebtalk();

				}
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();

				break;
			case 500:
				Toast.makeText(ShopProductListActivity.this, "数据异常", Toast.LENGTH_SHORT).show();

				break;
			}

		};
	};

	private void getwebtalk() {

		url = "http://203.0.113.10/chat/livezilla.php";
		Uri u = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, u);
		startActivity(it);
	}

	/**
	 * Builds a new dialog on each call, anchored to the bottom and as wide as the screen, with
	 * lv_qq listing the contacts held in adapter.
	 */
	private void getdialog() {
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		inflate = LayoutInflater.from(this).inflate(R.layout.kefu_dialog, null);
		webtalk = (TextView) inflate.findViewById(R.id.webtalk);
		qqtalk = (TextView) inflate.findViewById(R.id.qqtalk);
		lv_qq = (ListView) inflate.findViewById(R.id.lv_qq);
		lv_qq.setAdapter(adapter);
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		dialogWindow.setAttributes(lp);

		dialog.show();

	}

	/**
	 * Contact list adapter; its data list is the one handler fills, so the dialog shows the latest
	 * lookup.
	 */
	private BaseAdapter<QQKefuInfo> adapter = new BaseAdapter<QQKefuInfo>(new ArrayList<QQKefuInfo>()) {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHoder hoder;

			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.lv_qq_item, null);
				hoder = new ViewHoder();
				hoder.tv_qqtalk = (TextView) convertView.findViewById(R.id.tv_qqtalk);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			final QQKefuInfo info = data.get(position);
			final String qq = info.QQ;
			if (data != null) {
				// With a single contact the row binding itself opens the chat; otherwise rows are
				// labelled "QQ客服1", "QQ客服2" and so on from position + 1.
				if (data.size() == 1) {
					boolean qqClientAvailable = ProductDetailsActivity.isQQClientAvailable(ShopProductListActivity.this);
					if (qqClientAvailable) {
						url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						ToastUtil.show(getApplication(), "请先安装QQ");
					}
				} else {
					int i = position + 1;
					hoder.tv_qqtalk.setText("QQ客服" + i);
				}
			} else {
				getwebtalk();
			}
			// Tapping a row opens chat with that row's own QQ number, captured when the row is
			// bound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean qqClientAvailable = ProductDetailsActivity.isQQClientAvailable(ShopProductListActivity.this);
					if (qqClientAvailable) {
						url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						ToastUtil.show(getApplication(), "请先安装QQ");
					}
				}
			});
			return convertView;
		}
	};

	/**
	 * Sends a GET for page curPage of size pageNum for this shop, with a new GBK-decoding
	 * HttpUtils each time.
	 */
	public void getallpro() {
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		String url = "http://www.mall.example/mobile/ProductListByShopid_mobile.jsp?id="+pid+"&page="+curPage+"&perpage="+pageNum;
		htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String str = responseInfo.result;
					bsj_food_kaitai_loading.setVisibility(View.GONE);
					Gson gson = new Gson();
					// The body is trimmed before parsing; bad JSON or a missing STATE throws, and
					// the catch below reports it as a data error.
					ShopProListInfo ebqlist = gson.fromJson(str.trim(), ShopProListInfo.class);
					String state = ebqlist.STATE.trim();
					if ("0002".equals(state)) {
						cord_err_page.setVisibility(View.GONE);
						// Page 1 replaces the list (refresh or first load), while later pages
						// append.
						if (1 == curPage) {
							data.clear();
						}
						ArrayList<ShopProInfo> root = ebqlist.root;
						totalNum=ebqlist.TOTALNUM;
						// Items are filtered through isPriceEmpty, so the grid can hold fewer
						// items than the server returned.
						for (ShopProInfo p : ebqlist.root) {
							if (!isPriceEmpty(p)) {
								data.add(p);
							}
						}
						adapter1.notifyDataSetChanged();
						// curNum grows by a full page even when items were filtered out. Example:
						// curPage 1 and pageNum 20 give curNum 20, and curPage becomes 2.
						curNum = pageNum * curPage;
						curPage++;
					} else {
						if (1 == curPage) {
							data.clear();
						}
						adapter1.notifyDataSetChanged();
						ToastUtil.toastMsg(getApplicationContext(), ebqlist.MESSAGE);
					}

					// Every outcome clears connState and closes the refresh header, which allows
					// the next load or refresh.
					connState = false;
					mPtrFrame.refreshComplete();
				} catch (Exception e) {
					bsj_food_kaitai_loading.setVisibility(View.GONE);
					ToastUtil.toastMsg(getApplicationContext(), "数据异常");
					connState = false;
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
			}
		});

	}

	/**
	 * Returns true when an item has no usable price for its P_TYPE: "0" checks VIP_PRICE, "1" and
	 * "4" drop the item only when both CASH and DYB are blank or zero, and any other type checks
	 * A_PRICE; the three listed PIDs are always kept. Example: type "1" with CASH "0" and DYB "5"
	 * is kept.
	 */
	private boolean isPriceEmpty(ShopProInfo info) {
		String pro_id = info.PID;
		if ("32322".equals(pro_id) || "32321".equals(pro_id) || "32320".equals(pro_id)) {
			return false;
		}
		// A null P_TYPE throws here, and getallpro's catch turns that into the data-error toast.
		String types = info.P_TYPE.trim();
		if ("0".equals(types)) {
			return isBlankOrZero(info.VIP_PRICE);
		} else if ("1".equals(types) || "4".equals(types)) {
			return isBlankOrZero(info.CASH) && isBlankOrZero(info.DYB);
		}
		return isBlankOrZero(info.A_PRICE);
	}
	private boolean isBlankOrZero(String s) {
		// Blank means null, empty after trimming, or exactly "0"; a value like "0.00" counts as a
		// price.
		return s == null || "".equals(s.trim()) || "0".equals(s.trim());
	}
	/**
	 * Grid adapter over data; getView applies the same price rules again before binding.
	 */
	private android.widget.BaseAdapter adapter1 = new android.widget.BaseAdapter() {

		@Override
		public long getItemId(int postion) {
			return postion;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			final ShopProInfo info = data.get(position);
			String types = info.P_TYPE.trim();
			String price = info.CASH == null ? null : info.CASH.trim();
			String eb = info.A_PRICE == null ? null : info.A_PRICE.trim();
			String pv = info.DYB == null ? null : info.DYB.trim();
			String vipprice=info.VIP_PRICE == null ? null : info.VIP_PRICE.trim();
			holder.ebq_infoname.setText(info.NAME.trim());
			String pro_id = info.PID;
			String urlpic = info.PIC.trim();

			// 没有有效价格的商品从列表中移除
			if (!"32322".equals(pro_id) && !"32321".equals(pro_id) && !"32320".equals(pro_id)) {
				// Removing the item here also refreshes the grid and returns the view without
				// binding its text or image.
				if("0".equals(types)){
					if (vipprice == null || "".equals(vipprice.trim()) || "0".equals(vipprice.trim())) {
						data.remove(position);
						adapter1.notifyDataSetChanged();
						return convertView;
					}
				}else if("1".equals(types) || "4".equals(types)){
					if ((price == null || "".equals(price.trim()) || "0".equals(price.trim()))
							&&(pv == null || "".equals(pv.trim()) || "0".equals(pv.trim()))) {
						data.remove(position);
						adapter1.notifyDataSetChanged();
						return convertView;
					}
				}else{
					if (eb == null || "".equals(eb.trim()) || "0".equals(eb.trim())) {
						data.remove(position);
						adapter1.notifyDataSetChanged();
						return convertView;
					}
				}
			}
			// Builds the price label: type "0" shows the VIP price, "1" shows cash plus DYB in e券,
			// "4" cash plus DYB in e点, other types A_PRICE in e券, and the three listed PIDs show ¥
			// 0. Example: type "1", CASH "10", DYB "5" gives "￥ 10+5 e券".
			if (!"32322".equals(pro_id) && !"32321".equals(pro_id) && !"32320".equals(pro_id)) {
				if ("0".equals(types)) {
					holder.ebq_infoprice.setText("￥ " + vipprice);
				} else if ("1".equals(types)) {
					holder.ebq_infoprice.setText("￥ "+price + "+" + pv + " e券");
				} else if("4".equals(types)){
					holder.ebq_infoprice.setText("￥ "+price + "+" + pv + "e点");
				}else{
					holder.ebq_infoprice.setText(eb + " e券");
				}
			}else{
				holder.ebq_infoprice.setText("¥ 0");
			}
			// Relative picture paths get the site host in front.
			if (!urlpic.contains("http://www.mall.example")) {
				urlpic = "http://www.mall.example" + urlpic;
			}
			ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
			// Example: with sw 1080 the image is ceil(324.0) = 324 px on each side.
			int imgWidth = (int) Math.ceil(sw * 0.3);
			int imgHeight = imgWidth;
			params.width = imgWidth;
			params.height = imgHeight;
			holder.ebq_image.setLayoutParams(params);
			// BitmapUtils loads the picture into the view without blocking the UI thread.
			bit.display(holder.ebq_image, urlpic);
			return convertView;

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Acts only when scrolling stops with the last item visible: if more items remain and no
	 * request is running, it loads the next page; once everything has loaded it shows a "done"
	 * toast. Example: totalNum 35 and curNum 20 load page 2, and after that curNum 40 triggers the
	 * toast.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// ListView发生滑动，是否滑到了底部。或者滑到了顶部
		// 滑动状态改变。监听开始滑动和滑动结束(包括手动拖动和惯性滑动)
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 当前状态为空闲状态，即ListView的滑动停止的状态
			// 加载更多数据
			// 同时还需要判断是否还有数据
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
				if (!connState) {
					bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
					connState = true;
					getallpro();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum>0) {
				ToastUtil.toastMsg(getApplicationContext(), "数据加载完毕");
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Cached views of one grid cell, stored as the cell's tag.
	 */
	class ViewHolder {
		TextView ebq_infoname;
		TextView ebq_infoprice;
		ImageView ebq_image;
	}

	/**
	 * Cached label of one contact row.
	 */
	class ViewHoder {
		public TextView tv_qqtalk;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Sets up pull-to-refresh: resistance 1.7, refresh once the header is pulled to 1.2 times its
	 * height, refresh on release rather than while pulling; it also attaches the grid adapter and
	 * this activity as scroll listener.
	 */
	private void initViews() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);

		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200); // 头部撤回动画的持续时间
		mPtrFrame.setDurationToCloseHeader(1000); // 头部停留显示刷新结果的时间
		mPtrFrame.setPullToRefresh(false); // pull刷新 还是 释放刷新，如果是true，则一动就会刷新，移动的很快
		mPtrFrame.setKeepHeaderWhenRefresh(true); // 刷新的时候是否保持头部显示
		mPtrFrame.setPtrHandler(new PtrHandler() { // 刷新的监听
					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						// A refresh is ignored while a request runs; offline it closes the header
						// after a toast, otherwise it resets paging so the response replaces the
						// list.
						if (!connState) {
							boolean checkConnection = Utils.ischeckConnection(ShopProductListActivity.this);
							if (!checkConnection) {
								Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
								mPtrFrame.refreshComplete();
							} else {
								connState = true;
								pageInit();
								bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
								getallpro();
							}
						}
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
						// Pulling down is only allowed when the grid is scrolled to its top.
						return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header); 
					}
				});
		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);

	}

	/**
	 * Resets paging so the next getallpro asks for page 1 and its success clears data.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}
	//统一 点击事件
		private void excuseFav(){
			// isfav 1 sends delete, isfav 0 sends add, and while it is still -1 only the state is
			// queried, so a second tap is needed to toggle.
			if(!iswork){
				iswork=true;
				bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
				final String temp="0";
				if(isfav==1){
					//点击取消
					favoriteop("http://www.mall.example/mobile/new/favorite_mobile.jsp?action=delMyFavorite&id="+pid+"&customerId=" + Utils.getCustomer(getApplicationContext())
					+ "&type="+temp);
				}else if(isfav==0){
					//点击收藏
					favoriteop("http://www.mall.example/mobile/new/favorite_mobile.jsp?action=addMyFavorite&id="+pid+"&customerId=" + Utils.getCustomer(getApplicationContext())
					+ "&type="+temp);
				}else{
					//判断是否收藏
					favorite("http://www.mall.example/mobile/new/favorite_mobile.jsp?action=isMyFavorite&customerId=" + Utils.getCustomer(getApplicationContext())
							+ "&id=" + pid + "&type="+temp);
				}
			}
		}
		/**
		 * On STATE "0002", flips isfav and the icon selection and shows a toast; any other state
		 * leaves them unchanged, and every outcome clears iswork and hides the spinner.
		 */
		private void favoriteop(String httpUrl) {
			OkGo.get(httpUrl).execute(new JsonCommCallback<FavoriteInfo>() {
				public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
					String state = favoriteInfo.STATE;
					if ("0002".equals(state)) {
						if(isfav==1){
							isfav=0;
							iv_goodsdetail_farvor.setSelected(false);
							ToastUtil.toastMsg(getApplicationContext(), "已取消收藏");
						}else if(isfav==0){
							isfav=1;
							iv_goodsdetail_farvor.setSelected(true);
							ToastUtil.toastMsg(getApplicationContext(), "已收藏");
						}
					}
					iswork=false;
					bsj_food_kaitai_loading.setVisibility(View.GONE);
				}
				@Override
				public void onError(Call call, Response response, Exception e) {
					super.onError(call, response, e);
					iswork=false;
					bsj_food_kaitai_loading.setVisibility(View.GONE);
				}
			});
		}
		/**
		 * IS_FAV "1" marks the shop as saved; any other value, including a missing one, sets isfav
		 * to 0, and STATE is not checked.
		 */
		private void favorite(String httpUrl) {
			OkGo.get(httpUrl).execute(new JsonCommCallback<FavoriteInfo>() {
				public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
					String s = favoriteInfo.STATE;
					String is_fav = favoriteInfo.IS_FAV;
					if ("1".equals(is_fav)) {
						iv_goodsdetail_farvor.setSelected(true);
						isfav=1;
					} else {
						iv_goodsdetail_farvor.setSelected(false);
						isfav=0;
					}
					bsj_food_kaitai_loading.setVisibility(View.GONE);
					iswork=false;
				}
				@Override
				public void onError(Call call, Response response, Exception e) {
					super.onError(call, response, e);
					bsj_food_kaitai_loading.setVisibility(View.GONE);
					iswork=false;
				}
			});
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 76 comes from the favourite click; when LoginActivity returns result
			// code 2, the favourite action is run again.
			if (requestCode==76&&resultCode==2) {
				excuseFav();
			} 
		}
}
