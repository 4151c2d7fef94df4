/*
 * Shows one product's detail page and turns the user's choices into a cart entry or a checkout.
 * onCreate reads the product id and type from the Intent and binds the views. It disables both
 * action buttons and calls getData, which fetches the product by GET and posts the body to the
 * handle Handler as message 200, or 400 on failure. The handler fills the views, builds one
 * attribute picker per attribute and completes the shared cartInfo, then re-enables the buttons.
 * Both buttons later call getState, which POSTs cartInfo to the server and, on code "0002", either
 * opens checkout or writes the entry to the local SQLite cart through CartManger.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.domain.ProductListInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.ScrollViewListener;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.ui.VScrollView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the scroll listener of its own VScrollView, so onScrollChanged can show or hide the
 * back-to-top button as the page scrolls.
 */
public class ProductDriActivity extends Activity implements
		ScrollViewListener {
	private ImageView pro_pic;
	private TextView pro_vipprice;// vip作价
	private TextView pro_makprice;// 市场价格
	private TextView pro_name;// 商品加称
	private TextView sjdir_name;// 卖家名称
	private TextView sj_addr;// 卖家地址
	private ImageView proback;
	private LinearLayout shopinfo;// 商家信息
	private LinearLayout prodir_linear;
	private ImageButton pro_item_des;// 减
	private ImageButton pro_item_add;// 加
	private Button addtocart;// 加入购物车
	private Button purchase;// 立即购买
	private TextView pro_item_edit;// 数量输出
	private LinearLayout proattr;
	private SQLiteDatabase db;
	private ArrayList<ProductInfo> data = new ArrayList<ProductInfo>();
	/**
	 * Stays null until a response is parsed, which is why the shop and share click handlers check
	 * it before use.
	 */
	private ProductInfo info = null;
	/**
	 * Filled in several places: num comes from the quantity counter at click time, attr from the
	 * attribute pickers, and the rest from the product response. The same object is sent as POST
	 * parameters, passed to the checkout screens and stored by CartManger.
	 */
	private CartGInfo cartInfo = null;
	private ImageView pro_sharde;// 分享
	private TextView attr_title;
	private MyGridView attrgridview;
	private final Handler mHandler = new Handler();
	private TextView person_title_text;
	private ImageView tocart;
	/**
	 * Holds the trimmed product intro HTML once a response arrives; while it is empty, the "more"
	 * button does nothing.
	 */
	private String prod = "";
	private TextView pro_press_more;
	WindowManager windowManager;
	/**
	 * Screen width in pixels, used to make the product picture square.
	 */
	int sw;
	int sh;
	private TextView pro_digou;// 低购提示
	private TextView pro_digouprice;// 低购作价
	private LinearLayout pro_goumai;
	private TextView pro_contentpro;
	private LinearLayout pro_price_show;
	private LinearLayout pro_price_dis;
	private TextView pro_price_dis_text;
	private TextView price_vip_dir;// 押金
	private ProgressDialog pd;
	private String typeCode;
	private BitmapUtils bit;
	private HttpUtils htp;
	private LinearLayout productdisplay;
	private TextView tv_sj_server;
	private WebView prodir_web;
	private ImageView top_back;
	private VScrollView vscroll;
	/**
	 * Display height in pixels; onScrollChanged compares scroll offsets against one and a half
	 * times this value.
	 */
	private int height = 0;
	private ProgressDialog dialog;
	/**
	 * "0" is the default when no DUODUO_ID is stored; with "0" no invite-code suffix is added to
	 * the share text.
	 */
	private String duoduoId = "0";
	/**
	 * Share service whose platforms are set in onCreate and whose per-channel content is filled
	 * after each product response.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) this.getApplication();
		// Writable database handle from the application's DB manager; getState passes it to
		// CartManger for the cart insert or update.
		db = app.getDBManagerInstance().getWritableDatabase();
		htp = new HttpUtils();
		// 设置当前请求的缓存时间
		htp.configCurrentHttpCacheExpiry(1000 * 10);
		// Response text is decoded as GBK before it reaches the handler and Gson.
		htp.configResponseTextCharset("GBK");
		bit = new BitmapUtils(getApplicationContext());
		setContentView(R.layout.activity_productdis);
		PushAgent.getInstance(this).onAppStart();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		cartInfo = new CartGInfo();
		pro_pic = (ImageView) findViewById(R.id.pro_pic);
		pro_vipprice = (TextView) findViewById(R.id.pro_vipprice);
		pro_makprice = (TextView) findViewById(R.id.pro_makprice);
		pro_name = (TextView) findViewById(R.id.pro_name);
		sjdir_name = (TextView) findViewById(R.id.sjdir_name);
		sj_addr = (TextView) findViewById(R.id.sj_addr);
		proback = (ImageView) findViewById(R.id.person_title_return);
		shopinfo = (LinearLayout) findViewById(R.id.shopinfo);
		prodir_linear = (LinearLayout) findViewById(R.id.prodir_linear);
		pro_item_des = (ImageButton) findViewById(R.id.pro_item_des);
		pro_item_add = (ImageButton) findViewById(R.id.pro_item_add);
		addtocart = (Button) findViewById(R.id.addtocart);
		purchase = (Button) findViewById(R.id.purchase);
		pro_item_edit = (TextView) findViewById(R.id.pro_item_edit);
		proattr = (LinearLayout) findViewById(R.id.proattr);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		tocart = (ImageView) findViewById(R.id.tocart);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_press_more = (TextView) findViewById(R.id.pro_press_more);
		pro_digou = (TextView) findViewById(R.id.pro_digou);
		pro_digouprice = (TextView) findViewById(R.id.pro_digouprice);
		pro_goumai = (LinearLayout) findViewById(R.id.pro_goumai);
		pro_contentpro = (TextView) findViewById(R.id.pro_contentpro);
		pro_price_show = (LinearLayout) findViewById(R.id.pro_price_show);
		pro_price_dis = (LinearLayout) findViewById(R.id.pro_price_dis);
		pro_price_dis_text = (TextView) findViewById(R.id.pro_price_dis_text);
		price_vip_dir = (TextView) findViewById(R.id.price_vip_dir);
		productdisplay = (LinearLayout) findViewById(R.id.productdisplay);
		tv_sj_server = (TextView) findViewById(R.id.tv_sj_server);
		prodir_web = (WebView) findViewById(R.id.prodir_web);
		top_back = (ImageView) findViewById(R.id.top_back_imgv);
		vscroll = (VScrollView) findViewById(R.id.vscroll);
		person_title_text.setText("商品详情");
	    duoduoId=getSharedPreferences("loginInfo", MODE_PRIVATE).getString("DUODUO_ID", "0");
		vscroll.setScrollViewListener(this);
		// Width and height are both set to the screen width, so on a 1080-pixel-wide screen the
		// picture box is 1080 by 1080.
		ViewGroup.LayoutParams params = pro_pic.getLayoutParams();
        params.width = sw;
        params.height = sw;
        pro_pic.setLayoutParams(params);
		Intent intent = getIntent();
		String product_id = intent.getStringExtra("productId");
		typeCode = intent.getStringExtra("type");
		// The product id comes from the "productId" extra; if it is missing, string concatenation
		// appends the text "null".
		url = "http://www.dd369.com/dd369mobile/product_mobile.jsp?product_id="
				+ product_id;
		// Type "4" uses a variant of the URL that adds a type=4 query parameter in front of the
		// product id.
		if ("4".equals(typeCode)) {
			url = "http://www.dd369.com/dd369mobile/product_mobile.jsp?type=4&product_id="
					+ product_id;
		}
		WindowManager wm = getWindowManager();
		height = wm.getDefaultDisplay().getHeight();
		prodir_web.getSettings().setDefaultTextEncodingName("utf-8");
		// Lets the WebView fetch images referenced by the intro HTML, which is loaded from a
		// string with no base URL.
		prodir_web.getSettings().setBlockNetworkImage(false);// 解决图片不显示
		prodir_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}
		});
		WebSettings webSettings = prodir_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		prodir_web.setInitialScale(100);
		 webSettings.setDatabaseEnabled(true);
	        // Gives the WebView's database storage and application cache their own private app
	        // directories.
	        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
	        webSettings.setDatabasePath(dbPath);  
	        webSettings.setAppCacheEnabled(true);  
	        String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();  
	        webSettings.setAppCachePath(appCaceDir);  
	        webSettings.setAppCacheEnabled(true);
		// Jumps the scroll view back to the top and hides the button until onScrollChanged shows
		// it again.
		top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vscroll.scrollTo(0, 0);
				top_back.setVisibility(View.GONE);
			}
		});

		// Runs later on the main thread through mHandler. If the content is taller than the scroll
		// viewport (positive off), the back-to-top button is shown.
		final Runnable mScrollToBottom = new Runnable() {
			@Override
			public void run() {

				if (null != top_back) {
					int off = productdisplay.getMeasuredHeight()
							- vscroll.getHeight();
					if (off > 0) {
						top_back.setVisibility(View.VISIBLE);
					}
				}

			}

		};
		mHandler.post(mScrollToBottom);
		// The counter starts at 1 with the minus button disabled, so the quantity cannot go below
		// 1 through the buttons.
		pro_item_edit.setText("1");
		pro_item_des.setEnabled(false);
		cartInfo.num = "1";
		shopinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop screen needs the parsed product, with its SHOP_ID and TYPES, and a
				// network connection; otherwise only a toast appears.
				if (info == null || info.SHOP_ID == null || "".equals(info.SHOP_ID)) {
					Toast.makeText(ProductDriActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!Utils.ischeckConnection(getBaseContext())) {
						Toast.makeText(ProductDriActivity.this, "网络异常,请检查",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getBaseContext(),
								ShopProductListActivity.class);
						String type = info.TYPES;
						intent.putExtra("type", type);
						intent.putExtra("bean", info);
						startActivity(intent);
					}
				}
			}
		});
		ShareUtils.setPlatforms(mController);
		pro_sharde.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			      // Share content is set per channel only inside the response handler, so sharing
			      // is refused until info exists.
			      if(info==null){
			    	  Toast.makeText(getBaseContext(), "数据获取失败,请重试", Toast.LENGTH_SHORT).show();
			      }else{
			    	  mController.openShare(ProductDriActivity.this, false);
			      }
			}

		});
		dialog = new ProgressDialog(this);
		pro_press_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.ischeckConnection(getBaseContext())) {
					Toast.makeText(ProductDriActivity.this, "网络异常,请检查", Toast.LENGTH_SHORT)
							.show();
				} else {
					// With no intro HTML there is nothing to render, so the click is ignored.
					if (prod == null || "".equals(prod)) {

					} else {
						// The style rule stretches every image to the page width. Single-quoted
						// '/images paths are prefixed with the site host so they resolve, because
						// the HTML is loaded with a null base URL.
						String s = "<style>   img{ width:100%; height: auto ; padding:5px;} </style>  ";
						String prod1 = prod.replace("'/images",
								"'http://www.dd369.com/images");
						prod1 = s + prod1;
						dialog.setTitle("温馨提示");
						dialog.setCancelable(false);
						dialog.setMessage("正在加载,请稍等...");
						dialog.show();
						prodir_web.loadDataWithBaseURL(null, prod1,
								"text/html", "utf-8", null);
						dialog.dismiss();

					}
				}
			}
		});
		pro_item_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the quantity from the TextView. Going from 1 to 2 re-enables minus; any
				// larger value is incremented with no upper bound.
				String countStr = pro_item_edit.getText().toString();
				int curcount = Integer.valueOf(countStr);
				if (curcount == 1) {
					pro_item_edit.setText("2");
					pro_item_des.setEnabled(true);
				} else if (curcount > 1) {
					int newi = curcount + 1;
					pro_item_edit.setText("" + newi);
				}
			}

		});
		pro_item_des.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the plus handler: 2 drops to 1 and disables minus, larger values are
				// decremented, and 1 stays unchanged.
				String countStr = pro_item_edit.getText().toString();
				int curcount = Integer.valueOf(countStr);
				if (curcount == 2) {
					pro_item_edit.setText("1");
					pro_item_des.setEnabled(false);
				} else if (curcount > 2) {
					int newi = curcount - 1;
					pro_item_edit.setText("" + newi);
				}

			}
		});
		tocart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent itent = new Intent(ProductDriActivity.this,
						CartFragActivity.class);
				startActivity(itent);
			}
		});
		pro_name.getPaint().setFakeBoldText(true);
		addtocart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled until the getState listener or error listener re-enables
				// it, so repeated taps do not send duplicate requests. The empty-id branch
				// re-enables it at once.
				addtocart.setEnabled(false);
				new CartManger(db);
				// Quantity is taken at click time, so cartInfo.num reflects the counter exactly
				// when the request is sent.
				cartInfo.num = pro_item_edit.getText().toString();
				// pro_id is set only at the very end of a successful parse, so an empty id means
				// the product never loaded completely.
				if (cartInfo.pro_id == null || "".equals(cartInfo.pro_id)) {
					addtocart.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Mode 2 is the add-to-cart path in getState; mode 1 is direct purchase.
					getState(2);
				}

			}
		});
		purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every early exit below (no network, not logged in, missing product) re-enables
				// the button itself. Otherwise getState's listeners re-enable it.
				purchase.setEnabled(false);
				cartInfo.num = pro_item_edit.getText().toString().trim();
				boolean b = Utils.ischeckConnection(getBaseContext());
				if (!b) {
					Toast.makeText(getBaseContext(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
					purchase.setEnabled(true);
				} else {
					SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
					String cid = sp.getString("CUSTOMER_ID", "");
					String state = sp.getString("STATE", "");
					// A purchase requires both CUSTOMER_ID and STATE in the login preferences. If
					// either is empty, login opens with request code 60, and onActivityResult
					// resumes the purchase when result code 2 comes back.
					if (cid == null || "".equals(cid) || state == null
							|| "".equals(state)) {
						Intent i = new Intent(ProductDriActivity.this,
								LoginActivity.class);
						startActivityForResult(i, 60);
						purchase.setEnabled(true);
					} else {
						if (cartInfo.pro_id == null
								|| "".equals(cartInfo.pro_id)) {
							Toast.makeText(getBaseContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT)
									.show();
							purchase.setEnabled(true);
						} else {
							getState(1);
						}
					}
				}

			}
		});
		proback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both action buttons stay disabled and a progress dialog shows until the handler or a
		// load failure re-enables them.
		addtocart.setEnabled(false);
		purchase.setEnabled(false);
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage("正在加载中...");
		pd.show();
		getData(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so a result code of 2 from any
		// activity started here continues into getState(1).
		if (resultCode == 2) {
			// 如果是登录成功过来的
			if (cartInfo.pro_id == null || "".equals(cartInfo.pro_id)) {
				Toast.makeText(getBaseContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				purchase.setEnabled(true);
			} else {
				getState(1);
			}
		}
	}

	/**
	 * 构造一个唯一的事务ID
	 */
	private String buildTransaction(final String type) {
		// With type "text" the result is "text" followed by the current millisecond count; a null
		// type gives the millisecond count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels Volley requests tagged with this activity, which includes the cart POST that
		// getState queues.
		RequestManager.cancelAll(this);
	}

	private String url = "";
	/**
	 * Runs on the main thread and receives what HttpUtils reports: what 200 carries the response
	 * body string, and what 400 means the request failed.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (code == 200) {
				try {
					String data = (String) msg.obj;
					Gson gson = new Gson();
					ProductListInfo listInfo = gson.fromJson(data,
							ProductListInfo.class);
					// Only the first product in root is shown. An empty root throws inside the try
					// and ends in the failure toast with the buttons re-enabled.
					info = listInfo.root.get(0);
					String pic_url = info.PRODUCT_PIC.trim();
					if (pic_url == null)
						pic_url = "";
					// Relative picture paths get the site host prefixed; a path that already
					// contains the host is used as it is. The result is also stored as the cart
					// and share picture.
					if (!pic_url.contains("http://www.dd369.com"))
						pic_url = "http://www.dd369.com" + pic_url;
					 bit.display(pro_pic, pic_url);
					cartInfo.picurl = pic_url;
					String instr = info.INSTRUCTIONS.trim();
					// Empty instructions hide the purchase-notes block; otherwise their text is
					// shown in it.
					if (instr == null || "".equals(instr)) {
						pro_goumai.setVisibility(View.GONE);
					} else {
						pro_goumai.setVisibility(View.VISIBLE);
						pro_contentpro.setText(instr);
					}
					// 处理动态生成的属性值
					if (!"".equals(info.ATTR.trim())) {
						LinkedHashMap<String, String[]> map = Utils
								.attrinfo(info.ATTR.trim());
						map.size();
						Set<Entry<String, String[]>> set = map.entrySet();
						Iterator<Entry<String, String[]>> it = set.iterator();
						while (it.hasNext()) {
							Entry<String, String[]> entry = it.next();
							String attr = entry.getKey();
							String[] v = entry.getValue();
							View view = View.inflate(getBaseContext(),
									R.layout.attr_layout, null);
							attr_title = (TextView) view
									.findViewById(R.id.attr_title);
							attr_title.setText(attr.trim() + ":");
							attrgridview = (MyGridView) view
									.findViewById(R.id.attr_gridview);
							attrgridview.setSelector(new ColorDrawable(
									Color.TRANSPARENT));
							attrgridview.setAdapter(new MyBaseAdapter(v, attr
									.trim()));
							attrmap.put(attr.trim(), "");
							attrgridview
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The adapter's flag is the attribute name of the grid
											// that was tapped, so the choice is recorded under the
											// right key in the shared attrmap.
											MyBaseAdapter adapter = (MyBaseAdapter) parent
													.getAdapter();
											String f = adapter.flag.trim();
											String info = (String) adapter
													.getItem(position);
											int len = adapter.getCount();
											// Repaints the other cells in the normal colour and
											// the tapped cell in the darker highlight, so only one
											// value per attribute looks selected.
											for (int i = 0; i < len; i++) {
												if (i != position) {
													View v = parent
															.getChildAt(i);
													v.findViewById(R.id.item)
															.setBackgroundColor(
																	0xffff0000);
												}
											}
											view.findViewById(R.id.item)
													.setBackgroundColor(
															0xffc4261e);
											if (f != null && !"".equals(f)) {
												attrmap.put(f, info.trim());
											}
											// cartInfo.attr is rebuilt from every attribute's
											// current choice after each tap, not just the
											// attribute that changed.
											String attr = Utils
													.map2Str(attrmap);
											cartInfo.attr = attr;
										}
									});
							proattr.addView(view);
						}
						String attr = Utils.map2Str(attrmap);
						cartInfo.attr = attr;
					}
					String types = info.TYPES;
					String deb = info.P_PV;
					// Types "1" to "4" never show the low-buy price. For other types P_PV is shown
					// only when it parses to a number above 0, and a non-numeric value throws into
					// the catch.
					if ("1".equals(types) || "2".equals(types)
							|| "3".equals(types) || "4".equals(types)) {

					} else {
						if (deb == null || "".equals(deb)) {
							pro_digou.setVisibility(View.GONE);
						} else {
							Float f = Float.valueOf(deb);
							if (f > 0) {
								pro_digou.setVisibility(View.VISIBLE);
								pro_digouprice.setText(deb + "e券");
							}
						}
					}// 以上显示低购价格信息
					String vipprice = "";
					String cartPrice = "";// 添加购物车和购买价格
					String price = "";
					// Type "1" with REALPAY 50 and PV 10 shows "￥50+10e券". For type "4" the cart
					// keeps the PV text, but the label uses the parsed double, so PV "10" displays
					// as "10.0". Any other type shows A_PRICE in e券.
					if ("0".equals(types)) {
						vipprice = "￥" + info.PRODUCT_PRICE;
						cartPrice = "￥" + info.PRODUCT_PRICE;
						price = "¥" + info.PRODUCT_PRICE;
					} else if ("1".equals(types)) {
						pro_price_show.setVisibility(View.VISIBLE);
						vipprice = "￥" + info.REALPAY + "+" + info.PV + "e券";
						cartPrice = "￥" + info.REALPAY + "+" + info.PV + "e券";
						price = "¥" + info.PRODUCT_PRICE + "(可用" + info.PV
								+ "e券抵¥" + info.PV + ")";
					} else if ("4".equals(types)) {
						pro_price_show.setVisibility(View.VISIBLE);
						double doublePv = Double.parseDouble(info.PV);
						cartPrice = "￥" + info.REALPAY + "+" + info.PV + "e点";
						vipprice = "￥" + info.REALPAY + "+" + doublePv + "e点";
						price = "¥" + info.REALPAY + "+" + doublePv + "e点";
					} else {
						pro_price_show.setVisibility(View.VISIBLE);
						cartPrice = info.A_PRICE + "e券";
						vipprice = info.A_PRICE + "e券";
						price = info.A_PRICE + "e券";
					}
					pro_makprice.setText(vipprice);
					pro_name.setText(info.NAME);
					sjdir_name.setText(info.SHOP_TITLE);
					sj_addr.setText(info.PROVINCE + info.CITY);
					// 处理客服显示
					try {
						// The customer-service label is hidden when CTL is "2" or the name
						// contains the self-pickup phrase. Any exception here is swallowed and
						// leaves the label as it was.
						String ctl = info.CTL;
						if ("2".equals(ctl)
								|| info.NAME.contains("门店自提")) {
							tv_sj_server.setVisibility(View.GONE);
						} else {
							tv_sj_server.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
					String p2 = info.P2;
					String is_dyb_pro = info.IS_DYB_PRODUCT;
					// The gift amount is (int)(PRODUCT_PRICE * P2 / 10). For example, price 99.5
					// with P2 3 gives 29.85, which truncates to 29.
					if ("1".equals(is_dyb_pro)) {
						pro_price_dis.setVisibility(View.VISIBLE);
						String pprice = info.PRODUCT_PRICE;
						float f = Float.valueOf(pprice);
						int p = Integer.valueOf(p2);
						int newP = (int) (f * p / 10);
						pro_price_dis_text.setText("若没有e券，可全额使用￥，商家自动赠送 "
								+ newP + " e券");
					} else {
						pro_price_dis.setVisibility(View.GONE);
					}
					String pro_id = info.PRODUCT_ID;
					// For these three product ids, the displayed price is forced to zero, REALPAY
					// is shown as a deposit, and the gift text is recomputed with the same
					// formula.
					if ("32322".equals(pro_id) || "32321".equals(pro_id)
							|| "32320".equals(pro_id)) {
						pro_makprice.setText("￥  0");
						pro_price_show.setVisibility(View.VISIBLE);
						price_vip_dir.setVisibility(View.VISIBLE);
						price_vip_dir.setText("押金:￥ " + info.REALPAY);
						pro_price_dis.setVisibility(View.VISIBLE);
						String pprice = info.PRODUCT_PRICE;
						float f = Float.valueOf(pprice);
						int p = Integer.valueOf(p2);
						int newP = (int) (f * p / 10);
						pro_price_dis_text.setText("支付押金商家自动赠送 " + newP + " e券");
					} else {
						price_vip_dir.setVisibility(View.GONE);
					}

					// Filled only after every earlier step succeeded. If parsing throws first,
					// pro_id stays empty, so the re-enabled buttons still refuse with a toast
					// instead of sending an incomplete entry.
					cartInfo.pro_id = info.PRODUCT_ID;
					cartInfo.pro_types = types;
					cartInfo.pro_name = info.NAME;
					cartInfo.pro_price = cartPrice;
					cartInfo.total_ebi = info.TOTALEBI;
					cartInfo.ctl = info.CTL.trim();
					// A product without attributes sends an empty item_attr in the cart POST.
					if ("".equals(info.ATTR)) {
						cartInfo.attr = "";
					}
					String titleName=info.NAME;
					String shopName=info.SHOP_TITLE;
					String pid=info.PRODUCT_ID;
					// The share text is "name【shop】|link", and a non-"0" duoduoId appends an
					// invite suffix carrying that id.
					String urlPath="http://m.dd369.com/productBrief/" + pid + "/";
					String content=titleName+"【"+shopName+"】|"+urlPath;
					if(duoduoId!=null&&!"0".equals(duoduoId)){
						content=content+".tjm"+duoduoId+"|注册邀请码(介绍人多赢码)："+duoduoId;
					}
					String picUrl=cartInfo.picurl;
					// Every share channel gets the same title, text, link and picture, so the
					// share panel opened by pro_sharde offers identical content.
					ShareUtils.WXFX(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
					ShareUtils.WXFXQ(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
					ShareUtils.QQFX(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
					ShareUtils.QQQFX(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
					ShareUtils.TXWB(mController,ProductDriActivity.this, titleName, content, picUrl);
					ShareUtils.XLWB(mController,ProductDriActivity.this, titleName, content, picUrl);
					ShareUtils.SMSFX(mController, content);
					ShareUtils.EMAILFX(mController, content);
					
					// The intro is kept for the "more" button. On Wi-Fi it loads immediately and
					// the button is hidden; on other networks the button is shown. With no active
					// network, neither happens.
					prod = info.proIntro.trim();
					if (prod == null || "".equals(prod)) {

					} else {
						String s = "<style>   img{ width:100%; height: auto ; padding:5px;} </style>  ";
						String prod1 = prod.replace("'/images",
								"'http://www.dd369.com/images");
						prod1 = s + prod1;
						ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

						NetworkInfo info = connectMgr.getActiveNetworkInfo();
						if (info != null) {
							if (info.getType() == ConnectivityManager.TYPE_WIFI) {
								pro_press_more.setVisibility(View.GONE);
								prodir_web.loadDataWithBaseURL(null, prod1,
										"text/html", "utf-8", null);
							} else {
								pro_press_more.setVisibility(View.VISIBLE);
							}
						}
					}
					// The success path ends by closing the progress dialog and unlocking both
					// buttons, which stay disabled from onCreate until this point.
					pd.dismiss();
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
				} catch (Exception e) {
					pd.dismiss();
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}

			} else if (code == 400) {
				pd.dismiss();
				addtocart.setEnabled(true);
				purchase.setEnabled(true);
				Toast.makeText(getApplicationContext(), "连接网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Maps each attribute name to the chosen value, with "" meaning none yet. It is shared by
	 * every picker row and read by Utils.map2Str.
	 */
	private HashMap<String, String> attrmap = new HashMap<String, String>();
	private static final int THUMB_SIZE = 80;

	/**
	 * 请求商品详情数据
	 */
	private void getData(String url) {
		// HttpUtils runs the GET and hands the result to handle as a message, so all view updates
		// happen on the main thread.
		htp.send(HttpRequest.HttpMethod.GET, url,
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
		// Volley listener that builds a ProductInfo field by field with org.json, but only when
		// STATE is "0002". A missing key makes getString throw, which ends in the failure toast.
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						JSONArray datalist = json.getJSONArray("root");
						JSONObject obj = datalist.getJSONObject(0);
						info = new ProductInfo();
						info.PRODUCT_VIDEO = obj.getString("PRODUCT_VIDEO")
								.trim();
						info.TYPE_ID = obj.getString("TYPE_ID").trim();
						info.SHOP_TITLE = obj.getString("SHOP_TITLE").trim();
						info.CITY = obj.getString("CITY").trim();
						info.TYPES = obj.getString("TYPES").trim();
						info.ATTR_PROPERTY = obj.getString("ATTR_PROPERTY");
						info.SALE_NUM = obj.getString("SALE_NUM").trim();
						info.PROD_STATE = obj.getString("PROD_STATE").trim();
						info.PROD_TYPE = obj.getString("PROD_TYPE").trim();
						info.PRODUCT_NAME = obj.getString("PRODUCT_NAME")
								.trim();
						info.HTMLPATH = obj.getString("HTMLPATH").trim();
						info.A_PRICE = obj.getString("A_PRICE").trim();
						info.proIntro = obj.getString("proIntro").trim();
						info.SHOP_INFO = obj.getString("SHOP_INFO").trim();
						info.SHOP_STATE = obj.getString("SHOP_STATE").trim();
						info.CLICK = obj.getString("CLICK").trim();
						info.PRODUCT_MARKET_PRICE = obj.getString(
								"PRODUCT_MARKET_PRICE").trim();
						info.PRICE = obj.getString("PRICE").trim();
						info.NAME = obj.getString("NAME").trim();
						info.PRODUCT_PIC = obj.getString("PRODUCT_PIC").trim();
						info.INTRO = obj.getString("INTRO").trim();
						info.PNUM = obj.getString("PNUM").trim();
						info.PV = obj.getString("PV").trim();
						info.REALPAY = obj.getString("REALPAY").trim();
						info.PROVINCE = obj.getString("PROVINCE").trim();
						info.IS_SALE = obj.getString("IS_SALE").trim();
						info.ADDRESS = obj.getString("ADDRESS").trim();
						info.PRODUCT_ID = obj.getString("PRODUCT_ID").trim();
						info.P_PV = obj.getString("P_PV").trim();
						info.SHOP_ID = obj.getString("SHOP_ID").trim();
						info.PRODUCT_PRICE = obj.getString("PRODUCT_PRICE")
								.trim();
						info.J_PV = obj.getString("J_PV").trim();
						info.TOTALEBI = obj.getString("TOTALEBI").trim();
						info.BUY_TYPE = obj.getString("BUY_TYPE").trim();
						info.SHOPINFO = obj.getString("SHOPINFO").trim();
						info.MAIL_PRICE = obj.getString("MAIL_PRICE").trim();
						info.ATTR = obj.getString("ATTR").trim();
						info.CTL = obj.getString("CTL");
						info.INSTRUCTIONS = obj.getString("INSTRUCTIONS");
						info.IS_DYB_PRODUCT = obj.getString("IS_DYB_PRODUCT");
						info.P2 = obj.getString("P2");
						// 图片操作
						if (info.PRODUCT_PIC.contains("http://www.dd369.com")) {
							Picasso.with(getBaseContext())
									.load(info.PRODUCT_PIC)
									.placeholder(R.drawable.empty_login)
									.into(pro_pic);
							cartInfo.picurl = info.PRODUCT_PIC;
						} else {

							Picasso.with(getBaseContext())
									.load("http://www.dd369.com"
											+ info.PRODUCT_PIC)
									.placeholder(R.drawable.empty_login)
									.into(pro_pic);
							cartInfo.picurl = ("http://www.dd369.com" + info.PRODUCT_PIC);
						}
						String instr = info.INSTRUCTIONS.trim();
						if (instr == null || "".equals(instr)) {
							pro_goumai.setVisibility(View.GONE);
						} else {
							pro_goumai.setVisibility(View.VISIBLE);
							pro_contentpro.setText(instr);
						}
						// 处理动态生成的属性值
						if (!"".equals(info.ATTR.trim())) {
							LinkedHashMap<String, String[]> map = Utils
									.attrinfo(info.ATTR.trim());
							map.size();
							Set<Entry<String, String[]>> set = map.entrySet();
							Iterator<Entry<String, String[]>> it = set
									.iterator();
							while (it.hasNext()) {
								Entry<String, String[]> entry = it.next();
								String attr = entry.getKey();
								String[] v = entry.getValue();
								View view = View.inflate(getBaseContext(),
										R.layout.attr_layout, null);
								attr_title = (TextView) view
										.findViewById(R.id.attr_title);
								attr_title.setText(attr.trim() + ":");
								attrgridview = (MyGridView) view
										.findViewById(R.id.attr_gridview);
								attrgridview.setSelector(new ColorDrawable(
										Color.TRANSPARENT));
								attrgridview.setAdapter(new MyBaseAdapter(v,
										attr.trim()));
								attrmap.put(attr.trim(), "");
								attrgridview
										.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												MyBaseAdapter adapter = (MyBaseAdapter) parent
														.getAdapter();
												String f = adapter.flag.trim();
												String info = (String) adapter
														.getItem(position);
												int len = adapter.getCount();
												for (int i = 0; i < len; i++) {
													if (i != position) {
														View v = parent
																.getChildAt(i);
														v.findViewById(
																R.id.item)
																.setBackgroundColor(
																		0xffff0000);
													}
												}
												view.findViewById(R.id.item)
														.setBackgroundColor(
																0xffc4261e);
												if (f != null && !"".equals(f)) {
													attrmap.put(f, info.trim());
												}
												String attr = Utils
														.map2Str(attrmap);
												cartInfo.attr = attr;
											}
										});
								proattr.addView(view);
							}
							String attr = Utils.map2Str(attrmap);
							cartInfo.attr = attr;
						}
						String types = info.TYPES;
						String deb = info.P_PV;
						if ("1".equals(types) || "2".equals(types)
								|| "3".equals(types) || "4".equals(types)) {

						} else {
							if (deb == null || "".equals(deb)) {
								pro_digou.setVisibility(View.GONE);
							} else {
								Float f = Float.valueOf(deb);
								if (f > 0) {
									pro_digou.setVisibility(View.VISIBLE);
									pro_digouprice.setText(deb + "e券");
								}
							}
						}// 以上显示低购价格信息
						String vipprice = "";
						String cartPrice = "";// 添加购物车和购买价格
						if ("0".equals(types)) {
							vipprice = "￥" + info.PRODUCT_PRICE;
							cartPrice = "￥" + info.PRODUCT_PRICE;
						} else if ("1".equals(types)) {
							pro_price_show.setVisibility(View.VISIBLE);
							vipprice = "￥" + info.REALPAY + "+" + info.PV
									+ "e券";
							cartPrice = "￥" + info.REALPAY + "+" + info.PV
									+ "e券";
						} else if ("4".equals(types)) {
							pro_price_show.setVisibility(View.VISIBLE);
							double doublePv = Double.parseDouble(info.PV);
							cartPrice = "￥" + info.REALPAY + "+" + info.PV
									+ "e点";
							vipprice = "￥" + info.REALPAY + "+" + doublePv
									+ "e点";
						} else {
							// Unlike the Gson path, this branch hides the price row for other
							// types and shows the vip price in pro_vipprice, with PRICE as the
							// market price.
							pro_price_show.setVisibility(View.GONE);
							cartPrice = info.A_PRICE + "e券";
							vipprice = info.A_PRICE + "e券";
						}
						pro_vipprice.setText(vipprice);
						pro_makprice.setText("￥" + info.PRICE);
						String p2 = info.P2;
						String is_dyb_pro = info.IS_DYB_PRODUCT;
						if ("1".equals(is_dyb_pro)) {
							pro_price_dis.setVisibility(View.VISIBLE);
							String pprice = info.PRODUCT_PRICE;
							float f = Float.valueOf(pprice);
							int p = Integer.valueOf(p2);
							int newP = (int) (f * p / 10);
							pro_price_dis_text.setText("若没有e券，可全额使用￥，商家自动赠送 "
									+ newP + " e券");
						} else {
							pro_price_dis.setVisibility(View.GONE);
						}
						pro_name.setText(info.NAME);
						sjdir_name.setText(info.SHOP_TITLE);
						sj_addr.setText(info.PROVINCE + info.CITY);
						String pro_id = info.PRODUCT_ID;
						if ("32322".equals(pro_id) || "32321".equals(pro_id)
								|| "32320".equals(pro_id)) {
							pro_makprice.setText("￥  0");
							pro_vipprice.setText("￥ " + info.REALPAY);
							pro_price_show.setVisibility(View.VISIBLE);
							pro_price_dis.setVisibility(View.VISIBLE);
							String pprice = info.PRODUCT_PRICE;
							float f = Float.valueOf(pprice);
							int p = Integer.valueOf(p2);
							int newP = (int) (f * p / 10);
							pro_price_dis_text.setText("支付押金商家自动赠送 " + newP
									+ " e券");
						}

						cartInfo.pro_id = info.PRODUCT_ID;
						cartInfo.pro_types = types;
						cartInfo.pro_name = info.NAME;
						cartInfo.pro_price = cartPrice;
						cartInfo.total_ebi = info.TOTALEBI;
						cartInfo.ctl = info.CTL.trim();
						if ("".equals(info.ATTR)) {
							cartInfo.attr = "";
						}
						String titleName=info.NAME;
						String shopName=info.SHOP_TITLE;
						String pid=info.PRODUCT_ID;
						String urlPath="http://m.dd369.com/productBrief/" + pid + "/";
						String content=titleName+"【"+shopName+"】|"+urlPath;
						if(duoduoId!=null&&!"0".equals(duoduoId)){
							content=content+".tjm"+duoduoId+"|注册邀请码(介绍人多赢码)："+duoduoId;
						}
						String picUrl=cartInfo.picurl;
						ShareUtils.WXFX(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.WXFXQ(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.QQFX(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.QQQFX(mController,ProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.TXWB(mController,ProductDriActivity.this, titleName, content, picUrl);
						ShareUtils.XLWB(mController,ProductDriActivity.this, titleName, content, picUrl);
						ShareUtils.SMSFX(mController, content);
						ShareUtils.EMAILFX(mController, content);
						
						prod = info.proIntro.trim();
						if (prod == null || "".equals(prod)) {

						} else {
							String s = "<style>   img{ width:100%; height: auto ; padding:5px;} </style>  ";
							String prod1 = prod.replace("'/images",
									"'http://www.dd369.com/images");
							prod1 = s + prod1;
							ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

							NetworkInfo info = connectMgr.getActiveNetworkInfo();
							if (info != null) {
								if (info.getType() == ConnectivityManager.TYPE_WIFI) {
									pro_press_more.setVisibility(View.GONE);
									prodir_web.loadDataWithBaseURL(null, prod1,
											"text/html", "utf-8", null);
								} else {
									pro_press_more.setVisibility(View.VISIBLE);
								}
							}

						}
					}
					pd.dismiss();
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
				} catch (Exception e) {
					pd.dismiss();
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Failure re-enables both buttons so the user can try again after the toast.
		Response.ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				addtocart.setEnabled(true);
				purchase.setEnabled(true);
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
			}
		};
		new JsonObjectRequest(Request.Method.GET, url,
				null, listener, errorListener);

	}

	/**
	 * POSTs the product id, quantity, type and attribute string to the cart endpoint and acts on
	 * the code string in the reply. id 1 continues to checkout, and any other id adds to the local
	 * cart.
	 */
	public void getState(final int id) {
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String s = response.toString().trim();
					// The toast texts give the meaning of each code: "0179" bad quantity, "0180"
					// out of stock, "0181" attributes not chosen. Any other code except "0002"
					// only re-enables the buttons.
					if ("0179".equals(s)) {
						Toast.makeText(getBaseContext(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(s)) {
						Toast.makeText(getBaseContext(), "此商品暂时缺货", Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(s)) {
						Toast.makeText(getBaseContext(), "请选择属性", Toast.LENGTH_SHORT).show();
					} else if ("0002".equals(s)) {
						if (id == 1) {
							String ctl = info.CTL.trim();
							if (ctl == null || "".equals(ctl)) {
								Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								// CTL "2" opens Accounts1Activity with request code 61; any other
								// value opens CheakAddress1Activity with request code 62. Both
								// receive cartInfo.
								if ("2".equals(ctl)) {
									Intent intent = new Intent(
											ProductDriActivity.this,
											Accounts1Activity.class);
									intent.putExtra("cartinfo", cartInfo);
									startActivityForResult(intent, 61);
								} else {
									Intent intent = new Intent(
											ProductDriActivity.this,
											CheakAddress1Activity.class);
									intent.putExtra("cartinfo", cartInfo);
									startActivityForResult(intent, 62);
								}
							}
						} else {
							CartManger cm = new CartManger(db);
							String attr = cartInfo.attr;
							String proid = cartInfo.pro_id;
							String num = cartInfo.num;
							String type = cartInfo.pro_types;
							// queryOne returns the matching row id and its stored quantity for
							// this product, attribute string and type; a negative id means there
							// is no such row yet.
							int[] inn = cm.queryOne(proid, attr, type);
							int id = inn[0];
							int inn1 = inn[1];
							if (id < 0) {
								// 数据库插入
								long rst = cm.insert(cartInfo);
								if (rst > 0) {
									Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getBaseContext(),
											"添加失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} else {
								int i = inn1;
								// Quantities are merged: a stored quantity of 2 plus a new 3
								// updates the row to "5".
								int num1 = Integer.valueOf(num);
								num1 = i + num1;
								String allnum = "" + num1;
								cm.updata(id, allnum);
								Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
					// Runs after every handled reply, including the error codes, so the buttons
					// unlock again.
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
				} catch (Exception e) {
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				purchase.setEnabled(true);
				addtocart.setEnabled(true);
			}
		};
		String url = "http://www.dd369.com/dd369mobile/cart_insert_mobile.jsp";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// getParams runs when Volley builds the body, so it reads cartInfo as it is at
				// send time.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("product_id", cartInfo.pro_id);
				map.put("num", cartInfo.num);
				map.put("types", cartInfo.pro_types);
				map.put("item_attr", cartInfo.attr);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				// The form body is encoded as GBK, matching the charset used for response text in
				// onCreate.
				return "GBK";
			}
		};
		// Tagged with this activity so onDestroy's cancelAll drops the request if the screen
		// closes first.
		RequestManager.addRequest(request, this);
		// 连接后台获取数据 并进行判断
	}

	@Override
	public void onScrollChanged(VScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		// Integer arithmetic: with height 1920 the threshold is 2880, and the button shows only
		// once the previous scroll offset passes it.
		if (oldy > height * 3 / 2) {
			top_back.setVisibility(View.VISIBLE);
		} else {
			top_back.setVisibility(View.GONE);
		}
	}

	/**
	 * Feeds one attribute grid: list holds the attribute's values and flag holds the attribute
	 * name, which the click handlers use as the attrmap key.
	 */
	class MyBaseAdapter extends BaseAdapter {
		String[] list;
		String flag = "";

		public MyBaseAdapter(String[] list, String flag) {
			this.list = list;
			this.flag = flag;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call and ignores convertView, showing the trimmed
			// value text.
			View view = View.inflate(getBaseContext(),
					R.layout.attr_itemgrideview, null);
			TextView v = (TextView) view.findViewById(R.id.item);
			v.setText(list[position].trim());
			return view;
		}
	}
}
