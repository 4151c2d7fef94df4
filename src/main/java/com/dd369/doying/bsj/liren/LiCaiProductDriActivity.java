/*
 * Shows the detail page for one product and lets the user add it to the local cart or buy it.
 * onCreate binds the views, wires the click handlers, shows a progress dialog and disables both
 * buy buttons, then getData fetches the product JSON for the productId extra. getData fills info,
 * cartInfo, the attribute grids, the price line and the share content. The add-to-cart and buy
 * buttons both go through getState, which posts cartInfo to the cart-insert endpoint and, on a
 * success code, either writes the local cart database or opens a checkout screen chosen by the
 * product's CTL value. cartInfo is the shared state: the quantity stepper, the attribute clicks
 * and getData all write into it, and getState reads it, so the buttons only toast until getData
 * has set pro_id.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.Accounts1Activity;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.CheakAddress1Activity;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.ShopSelfInfoActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.ScrollViewListener;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.ui.VScrollView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiCaiProductDriActivity extends Activity implements ScrollViewListener
{
	private LinearLayout bsj_pro_licai;
	private LinearLayout bsj_pro_hide;
	private LinearLayout bsj_pro_hide2;
	private ImageView pro_pic;
	private TextView pro_vipprice;
	private TextView pro_makprice;
	private TextView pro_name;
	private TextView sjdir_name, pro_press_more;
	private ImageView proback;
	private TextView sj_addr, pro_digou, pro_digouprice;
	private LinearLayout shopinfo, pro_goumai;
	private TextView pro_contentpro;
	/**
	 * Stays null until getData parses a "0002" response; the share and shop clicks check it before
	 * using it.
	 */
	private ProductInfo info = null;
	/**
	 * Order data built from the fetched product, the stepper and the attribute choices; it is sent
	 * as form params in getState and passed as the "cartinfo" extra to the checkout screens.
	 */
	private CartGInfo cartInfo = null;
	private Button pro_item_des;
	private Button pro_item_add, addtocart, purchase;
	private TextView pro_item_edit;
	private ArrayList<ProductInfo> data = new ArrayList<ProductInfo>();
	private LinearLayout productdisplay;
	private WebView prodir_web;
	private LinearLayout prodir_linear, proattr;
	final private Handler mHandler = new Handler();
	private ImageView top_back;
	private VScrollView vscroll;
	private ImageView pro_sharde;
	/**
	 * Raw product intro HTML kept after getData so the load-more click can render it later when it
	 * was not loaded automatically on WiFi.
	 */
	private String prod = "";
	private SQLiteDatabase db;
	private ProgressDialog dialog;
	private TextView person_title_text;
	private MyGridView attrgridview;
	private TextView attr_title;
	/**
	 * Screen height in pixels, read in onCreate; onScrollChanged shows the back-to-top button once
	 * the scroll passes one and a half of these.
	 */
	private int height = 0;
	private ImageView tocart;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private ProgressDialog pd;
	/**
	 * Attribute name to chosen value; every name starts at "" so Utils.map2Str always includes
	 * unchosen attributes when it rebuilds cartInfo.attr.
	 */
	private HashMap<String, String> attrmap = new HashMap<String, String>();
	private static final int THUMB_SIZE = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Writable database handed to CartManger in getState for the local cart rows.
		db = ((MyApplication)getApplication()).getDBManagerInstance().getWritableDatabase();
		super.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		setContentView(R.layout.activity_productdis);
		PushAgent.getInstance(this).onAppStart();
		cartInfo = new CartGInfo();
		pro_pic = (ImageView)findViewById(R.id.pro_pic);
		pro_vipprice = (TextView)findViewById(R.id.pro_vipprice);
		pro_makprice = (TextView)findViewById(R.id.pro_makprice);
		pro_name = (TextView)findViewById(R.id.pro_name);
		sjdir_name = (TextView)findViewById(R.id.sjdir_name);
		sj_addr = (TextView)findViewById(R.id.sj_addr);
		proback = (ImageView)findViewById(R.id.person_title_return);
		shopinfo = (LinearLayout)findViewById(R.id.shopinfo);
		prodir_linear = (LinearLayout)findViewById(R.id.prodir_linear);
		pro_item_des = (Button)findViewById(R.id.pro_item_des);
		pro_item_add = (Button)findViewById(R.id.pro_item_add);
		addtocart = (Button)findViewById(R.id.addtocart);
		purchase = (Button)findViewById(R.id.purchase);
		pro_item_edit = (TextView)findViewById(R.id.pro_item_edit);
		proattr = (LinearLayout)findViewById(R.id.proattr);
		pro_sharde = (ImageView)findViewById(R.id.pro_sharde);
		tocart = (ImageView)findViewById(R.id.tocart);
		person_title_text = (TextView)findViewById(R.id.person_title_text);
		pro_press_more = (TextView)findViewById(R.id.pro_press_more);
		pro_digou = (TextView)findViewById(R.id.pro_digou);
		pro_digouprice = (TextView)findViewById(R.id.pro_digouprice);
		pro_goumai = (LinearLayout)findViewById(R.id.pro_goumai);
		pro_contentpro = (TextView)findViewById(R.id.pro_contentpro);
		productdisplay = (LinearLayout)findViewById(R.id.productdisplay);
		prodir_web = (WebView)findViewById(R.id.prodir_web);
		top_back = (ImageView)findViewById(R.id.top_back_imgv);
		vscroll = (VScrollView)findViewById(R.id.vscroll);
		bsj_pro_hide = (LinearLayout)findViewById(R.id.bsj_pro_hide);
		bsj_pro_hide2 = (LinearLayout)findViewById(R.id.bsj_pro_hide2);
		// The three optional sections start hidden and are not shown again anywhere in this class.
		bsj_pro_hide2.setVisibility(View.GONE);
		bsj_pro_hide.setVisibility(View.GONE);
		person_title_text.setText("商品详情");
		bsj_pro_licai = (LinearLayout)findViewById(R.id.bsj_pro_licai);
		bsj_pro_licai.setVisibility(View.GONE);
		vscroll.setScrollViewListener(this);
		// The id is appended as-is; if the extra is absent, Java string concatenation writes the
		// text null into the query.
		String product_id = getIntent().getStringExtra("productId");
		String url = "http://www.shop.example/mobile/product_mobile.jsp?product_id=" + product_id;
		WindowManager wm = getWindowManager();
		height = wm.getDefaultDisplay().getHeight();
		prodir_web.getSettings().setDefaultTextEncodingName("UTF-8");
		prodir_web.getSettings().setBlockNetworkImage(false);
		// JavaScript, DOM database storage and the app cache are enabled, with storage placed in
		// the app's private "database" and "cache" directories.
		WebSettings webSettings = prodir_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		webSettings.setAppCacheEnabled(true);
		String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCaceDir);
		// Scrolls back to the top and hides itself; onScrollChanged shows it again once the user
		// scrolls far enough.
		top_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				vscroll.scrollTo(0, 0);
				top_back.setVisibility(View.GONE);
			}
		});
		// Posted to the main looper so it runs after onCreate returns, when the content may have
		// been measured; e.g. content 3000 px tall in a 1200 px scroll view gives off 1800, so the
		// button is shown.
		final Runnable mScrollToBottom = new Runnable()
		{
			@Override
			public void run()
			{
				if (top_back != null)
				{
					final int off = productdisplay.getMeasuredHeight() - vscroll.getHeight();
					if (off > 0)
					{
						top_back.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		mHandler.post(mScrollToBottom);
		// The stepper starts at 1 with minus disabled, and cartInfo.num mirrors that start value.
		pro_item_edit.setText("1");
		pro_item_des.setEnabled(false);
		cartInfo.num = "1";
		shopinfo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A non-empty SHOP_TITLE serves as proof that getData succeeded before the shop
				// page is opened with the SHOPINFO value.
				if (info != null && info.SHOP_TITLE != null && !"".equals(info.SHOP_TITLE))
				{
					if (!Utils.ischeckConnection(getBaseContext()))
					{
						Toast.makeText(LiCaiProductDriActivity.this, "网络异常,请检查", Toast.LENGTH_SHORT).show();
					} else
					{
						Intent intent = new Intent(getBaseContext(), ShopSelfInfoActivity.class);
						intent.putExtra("shopinfo", info.SHOPINFO);
						startActivity(intent);
					}
				} else
				{
					Toast.makeText(LiCaiProductDriActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Takes the RENREN and DOUBAN platforms out of the share panel opened below.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		pro_sharde.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (info == null)
				{
					Toast.makeText(getBaseContext(), "数据获取失败,请重试", Toast.LENGTH_SHORT).show();
				} else
				{
					mController.openShare(LiCaiProductDriActivity.this, false);
				}
			}
		});
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pro_press_more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!Utils.ischeckConnection(getBaseContext()))
				{
					Toast.makeText(LiCaiProductDriActivity.this, "网络异常,请检查", Toast.LENGTH_SHORT).show();
				} else
				{
					// An empty intro does nothing on this click.
					if (prod == null || "".equals(prod))
					{
					} else
					{
						// The style makes images fill the width; the replace turns single-quoted
						// root-relative image paths into absolute ones on the shop host, because
						// the HTML is loaded with a null base URL. For example src='/images/a.jpg'
						// is rewritten, while src="/images/a.jpg" is left as it is.
						String s = "<style>   img{ width:100%; height: auto ; padding:5px;} </style>  ";
						String prod1 = prod.replace("'/images", "'http://www.shop.example/images");
						prod1 = s + prod1;
						dialog.setTitle("温馨提示");
						dialog.setCancelable(false);
						dialog.setMessage("正在加载,请稍等...");
						dialog.show();
						prodir_web.loadDataWithBaseURL(null, prod1, "text/html", "UTF-8", null);
						dialog.dismiss();
					}
				}
			}
		});
		pro_item_add.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Integer.valueOf parses the shown count; from 1 the count goes to 2 and minus is
				// re-enabled, above 1 it simply increments, with no upper limit here.
				String countStr = pro_item_edit.getText().toString();
				int curcount = Integer.valueOf(countStr);
				if (curcount == 1)
				{
					pro_item_edit.setText("2");
					pro_item_des.setEnabled(true);
				} else if (curcount > 1)
				{
					int newi = curcount + 1;
					pro_item_edit.setText(newi + "");
				}
			}
		});
		pro_item_des.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mirror of the plus handler: 2 goes to 1 and disables minus again, higher counts
				// decrement, so the shown count never drops below 1.
				String countStr = pro_item_edit.getText().toString();
				int curcount = Integer.valueOf(countStr);
				if (curcount == 2)
				{
					pro_item_edit.setText("1");
					pro_item_des.setEnabled(false);
				} else if (curcount > 2)
				{
					int newi = curcount - 1;
					pro_item_edit.setText(newi + "");
				}
			}
		});
		tocart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent itent = new Intent(LiCaiProductDriActivity.this, CartFragActivity.class);
				startActivity(itent);
			}
		});
		pro_name.getPaint().setFakeBoldText(true);// 设置商品名称加粗
		pro_makprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		addtocart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled until getState's listeners re-enable it, so repeated taps do not queue
				// duplicate requests.
				addtocart.setEnabled(false);
				CartManger cm = new CartManger(db);
				cartInfo.num = pro_item_edit.getText().toString().trim();
				// pro_id is set only by a successful getData, so an empty value means the product
				// never loaded.
				if (cartInfo.pro_id == null || "".equals(cartInfo.pro_id))
				{
					addtocart.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				} else
				{
					// Mode 2 makes getState write to the local cart instead of opening checkout.
					getState(2);
				}
			}
		});
		purchase.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled for the same reason as add-to-cart, and re-enabled on every early exit
				// below.
				purchase.setEnabled(false);
				cartInfo.num = pro_item_edit.getText().toString().trim();
				if (!Utils.ischeckConnection(getBaseContext()))
				{
					Toast.makeText(getBaseContext(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
					purchase.setEnabled(true);
				} else
				{
					SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
					String cid = sp.getString("CUSTOMER_ID", "");
					String state = sp.getString("STATE", "");
					// The user counts as logged in only when both CUSTOMER_ID and STATE are stored
					// non-empty in the loginInfo preferences.
					if (cid != null && !"".equals(cid) && state != null && !"".equals(state))
					{
						if (cartInfo.pro_id == null || "".equals(cartInfo.pro_id))
						{
							Toast.makeText(getBaseContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
							purchase.setEnabled(true);
						} else
						{
							getState(1);
						}
					} else
					{// 跳入登录页面
						// The login screen's result comes back through onActivityResult, where
						// result code 2 resumes the purchase.
						Intent i = new Intent(LiCaiProductDriActivity.this, LoginActivity.class);
						startActivityForResult(i, 60);
						purchase.setEnabled(true);
					}
				}
			}
		});
		proback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The dialog and disabled buttons stay until getData's success, parse-failure or error
		// path, each of which dismisses and re-enables them.
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage("正在加载中...");
		pd.show();
		addtocart.setEnabled(false);
		purchase.setEnabled(false);
		getData(url);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with the onPause call to record the page session for Umeng analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		/* 跳入首页 */
		menu.addSubMenu(2, R.id.action_shouye, Menu.FIRST, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_shouye: // 首页
				Intent intent = new Intent(this, IndexMainActivity.class);
				// CLEAR_TOP brings an existing home activity to the front and finishes the
				// activities above it in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so a result of 2 from any screen started here (login
		// 60, checkout 61 or 62) retries the purchase through getState(1).
		if (resultCode == 2)
		{
			if (cartInfo.pro_id == null || "".equals(cartInfo.pro_id))
			{
				Toast.makeText(getBaseContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				purchase.setEnabled(true);
			} else
			{
				getState(1);
			}
		}
	}

	private String buildTransaction(final String type)
	{
		// Builds a unique tag from the current time in milliseconds, prefixed by type when one is
		// given, e.g. "img" plus the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels every request tagged with this activity so no listener touches views after the
		// activity is destroyed.
		RequestManager.cancelAll(this);
	}

	private void getData(String url)
	{
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject json)
			{
				try
				{
					// Only state "0002" is parsed; any other state still reaches the dismiss and
					// re-enable below, leaving info null.
					String state = json.getString("STATE").trim();
					if ("0002".equals(state))
					{
						// Only the first element of root is read.
						JSONArray datalist = json.getJSONArray("root");
						JSONObject obj = datalist.getJSONObject(0);
						info = new ProductInfo();
						// Each getString throws if a key is missing, and the outer catch turns
						// that into a failure toast; ATTR_PROPERTY, CTL and INSTRUCTIONS are
						// stored untrimmed.
						info.PRODUCT_VIDEO = obj.getString("PRODUCT_VIDEO").trim();// 视频
						info.TYPE_ID = obj.getString("TYPE_ID").trim();// 商品分类
						info.SHOP_TITLE = obj.getString("SHOP_TITLE").trim();// 店铺名称
						info.CITY = obj.getString("CITY").trim();// 市
						info.TYPES = obj.getString("TYPES").trim();// 类型
						info.ATTR_PROPERTY = obj.getString("ATTR_PROPERTY");// 属性
						info.SALE_NUM = obj.getString("SALE_NUM").trim();
						info.PROD_STATE = obj.getString("PROD_STATE").trim();
						info.PROD_TYPE = obj.getString("PROD_TYPE").trim();
						info.PRODUCT_NAME = obj.getString("PRODUCT_NAME").trim();// 商品名
						info.HTMLPATH = obj.getString("HTMLPATH").trim();// 商品html
						info.A_PRICE = obj.getString("A_PRICE").trim();// 全e时的价格
						info.proIntro = obj.getString("proIntro").trim();// 商品介绍
						info.SHOP_INFO = obj.getString("SHOP_INFO").trim();// 商铺介绍
						info.SHOP_STATE = obj.getString("SHOP_STATE").trim();// 商家状态
						info.CLICK = obj.getString("CLICK").trim();// 点击量
						info.PRODUCT_MARKET_PRICE = obj.getString("PRODUCT_MARKET_PRICE").trim();// 市场价格
						info.PRICE = obj.getString("PRICE").trim();// 当前售价
						info.NAME = obj.getString("NAME").trim();// 商品名
						info.PRODUCT_PIC = obj.getString("PRODUCT_PIC").trim();// 商品图片
						info.INTRO = obj.getString("INTRO").trim();
						info.PNUM = obj.getString("PNUM").trim();// 数量
						info.PV = obj.getString("PV").trim();
						info.REALPAY = obj.getString("REALPAY").trim();// 现金部分
						info.PROVINCE = obj.getString("PROVINCE").trim();// 省地址
						info.IS_SALE = obj.getString("IS_SALE").trim();
						info.ADDRESS = obj.getString("ADDRESS").trim();
						info.PRODUCT_ID = obj.getString("PRODUCT_ID").trim();// 商品ID
						info.P_PV = obj.getString("P_PV").trim();
						info.SHOP_ID = obj.getString("SHOP_ID").trim();// 商家ID
						info.PRODUCT_PRICE = obj.getString("PRODUCT_PRICE").trim();// 当前售价
						info.J_PV = obj.getString("J_PV").trim();
						info.TOTALEBI = obj.getString("TOTALEBI").trim();
						info.BUY_TYPE = obj.getString("BUY_TYPE").trim();// 购买方式
						info.SHOPINFO = obj.getString("SHOPINFO").trim();// 商家店铺URL
						info.MAIL_PRICE = obj.getString("MAIL_PRICE").trim();// 运费
						info.ATTR = obj.getString("ATTR").trim();// 商品属性
						info.CTL = obj.getString("CTL");
						info.INSTRUCTIONS = obj.getString("INSTRUCTIONS");
						// PRODUCT_PIC may be absolute or root-relative; the relative form gets the
						// shop host prefixed, and cartInfo.picurl keeps the absolute form that the
						// share content reuses.
						if (info.PRODUCT_PIC.contains("http://www.shop.example"))
						{
							Picasso.with(getBaseContext()).load(info.PRODUCT_PIC).placeholder(R.drawable.empty_login).into(pro_pic);
							cartInfo.picurl = info.PRODUCT_PIC;
						} else
						{
							Picasso.with(getBaseContext()).load("http://www.shop.example" + info.PRODUCT_PIC).placeholder(R.drawable.empty_login).into(pro_pic);
							cartInfo.picurl = "http://www.shop.example" + info.PRODUCT_PIC;
						}
						String instr = info.INSTRUCTIONS.trim();
						if (instr == null || "".equals(instr))
						{
							pro_goumai.setVisibility(View.GONE);
						} else
						{
							pro_goumai.setVisibility(View.VISIBLE);
							pro_contentpro.setText(instr);
						}
						// Utils.attrinfo turns ATTR into an ordered map from attribute name to its
						// values; each name gets its own inflated title and grid in proattr.
						if (!"".equals(info.ATTR.trim()))
						{// 判断商品有没有属性
							LinkedHashMap<String, String[]> map = Utils.attrinfo(info.ATTR.trim());
							int size = map.size();
							Set<Map.Entry<String, String[]>> set = map.entrySet();
							Iterator<Map.Entry<String, String[]>> it = set.iterator();
							while (it.hasNext())
							{
								Map.Entry entry = it.next();
								String attr = (String)entry.getKey();
								String[] v = (String[])entry.getValue();
								View view = View.inflate(getBaseContext(), R.layout.attr_layout, null);
								attr_title = (TextView)view.findViewById(R.id.attr_title);
								attr_title.setText(attr.trim() + ":");
								attrgridview = (MyGridView)view.findViewById(R.id.attr_gridview);
								attrgridview.setSelector(new ColorDrawable(0));
								attrgridview.setAdapter(new MyBaseAdapter(v, attr.trim()));
								attrmap.put(attr.trim(), "");
								// Marks the tapped cell with the darker red, resets the other
								// cells, stores the value under the adapter's attribute name and
								// reserializes the whole map into cartInfo.attr.
								attrgridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
								{
									public void onItemClick(AdapterView<?> parent, View view, int position, long id)
									{
										MyBaseAdapter adapter = (MyBaseAdapter)parent.getAdapter();
										String f = adapter.flag.trim();
										String info = (String)adapter.getItem(position);
										int len = adapter.getCount();
										for (int i = 0; i < len; i++)
										{
											if (i != position)
											{
												parent.getChildAt(i).findViewById(R.id.item).setBackgroundColor(0xFFFF0000);
											}
										}
										view.findViewById(R.id.item).setBackgroundColor(0xFFC4261E);
										if (f != null && !"".equals(f))
										{
											attrmap.put(f, info.trim());
										}
										String attr = Utils.map2Str(attrmap);
										cartInfo.attr = attr;
									}
								});
								proattr.addView(view);
							}
							// Initial serialization, with every attribute still "".
							String attr = Utils.map2Str(attrmap);
							cartInfo.attr = attr;
						}
						String types = info.TYPES;// 商品类型
						String deb = info.P_PV;
						// Only types other than 1, 2 and 3 can show the pro_digou row, and only
						// when P_PV parses to more than zero; a non-numeric P_PV throws into the
						// catch.
						if (!"1".equals(types) && !"2".equals(types) && !"3".equals(types))
						{
							if (deb != null && !"".equals(deb))
							{
								if (Float.valueOf(deb) > 0)
								{
									pro_digou.setVisibility(View.VISIBLE);
									pro_digouprice.setText(deb + "e券");
								}
							} else
							{
								pro_digou.setVisibility(View.GONE);
							}
						}
						// Types 0 and 1 price in cash, others in e券 only; e.g. types "1" with
						// REALPAY "10" and PV "5" gives "￥10+5e券".
						String price = "";
						if ("0".equals(types))
						{
							price = "￥" + info.PRODUCT_PRICE;
						} else if ("1".equals(types))
						{
							price = "￥" + info.REALPAY + "+" + info.PV + "e券";
						} else
						{
							price = info.A_PRICE + "e券";
						}
						pro_vipprice.setText(price);
						pro_makprice.setText("￥" + info.PRODUCT_MARKET_PRICE);
						pro_name.setText(info.NAME);
						sjdir_name.setText(info.SHOP_TITLE);
						sj_addr.setText(info.PROVINCE + info.CITY);
						// pro_price receives the formatted display string rather than a bare
						// number.
						cartInfo.pro_id = info.PRODUCT_ID;
						cartInfo.pro_types = types;
						cartInfo.pro_name = info.NAME;
						cartInfo.pro_price = price;
						cartInfo.total_ebi = info.TOTALEBI;
						cartInfo.ctl = info.CTL.trim();
						// Without attributes the cart entry carries an empty attr string.
						if ("".equals(info.ATTR))
						{
							cartInfo.attr = "";// 没有属性
						}
						// 分享内容
						String titleName = info.NAME;
						String content = "示例APP注册有惊喜:http://www.shop.example/mobile/download_mobile.jsp";
						String content1 = "我在示例商城发现了一个不错的商品:" + info.NAME + "点击查看:http://www.shop.example" + info.HTMLPATH
								+ " |手机注册下载有惊喜:http://www.shop.example/mobile/download_mobile.jsp @示例";
						String urlPath = "http://www.shop.example" + info.HTMLPATH;
						String picUrl = cartInfo.picurl;
						// 微信朋友圈微信好友 都是分享图文
						ShareUtils.WXFX(mController, LiCaiProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.WXFXQ(mController, LiCaiProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.QQFX(mController, LiCaiProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.QQQFX(mController, LiCaiProductDriActivity.this, titleName, content, urlPath, picUrl);
						ShareUtils.TXWB(mController, LiCaiProductDriActivity.this, titleName, content1, picUrl);
						ShareUtils.XLWB(mController, LiCaiProductDriActivity.this, titleName, content1, picUrl);
						ShareUtils.SMSFX(mController, content1);
						ShareUtils.EMAILFX(mController, content1);
						// The intro loads automatically only on WiFi; other network types show the
						// load-more text instead, and with no active network neither branch runs.
						prod = info.proIntro.trim();
						if (prod == null || "".equals(prod))
						{
						} else
						{
							String s = "<style>   img{ width:100%; height: auto ; padding:5px;} </style>  ";
							String prod1 = prod.replace("'/images", "'http://www.shop.example/images");
							prod1 = s + prod1;
							ConnectivityManager connectMgr = ((ConnectivityManager)LiCaiProductDriActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE));
							NetworkInfo info2 = connectMgr.getActiveNetworkInfo();
							if (info2 != null)
							{
								// 仅在WiFi下自动加载商品介绍
								if (info2.getType() == ConnectivityManager.TYPE_WIFI)
								{
									pro_press_more.setVisibility(View.GONE);
									prodir_web.loadDataWithBaseURL(null, prod1, "text/html", "UTF-8", null);
								} else
								{
									pro_press_more.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					// Reached after any STATE, parsed or not, so the buttons are usable again
					// whatever the server sent.
					pd.dismiss();
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
				} catch (Exception e)
				{
					pd.dismiss();
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// On network or HTTP failure the same cleanup runs, and info stays null.
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				pd.dismiss();
				addtocart.setEnabled(true);
				purchase.setEnabled(true);
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		// 设置请求的延时时间
		request.setRetryPolicy(new DefaultRetryPolicy(Integer.valueOf("60000"), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagged with this activity so onDestroy can cancel it.
		RequestManager.addRequest(request, this);
	}

	/**
	 * id 1 continues to checkout and id 2 adds to the local cart; the server's plain-text reply
	 * decides whether either happens.
	 */
	public void getState(final int id)
	{
		Response.Listener<String> listener = new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					String s = response.toString().trim();
					// Each of these three codes only shows its own toast (bad quantity, product
					// off sale, choose an attribute), and the buttons are re-enabled below.
					if ("0179".equals(s))
					{
						Toast.makeText(getBaseContext(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(s))
					{
						Toast.makeText(getBaseContext(), "此商品已下架", Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(s))
					{
						Toast.makeText(getBaseContext(), "请选择属性", Toast.LENGTH_SHORT).show();
					} else if ("0002".equals(s))
					{// 判断商品是否有效
						if (id == 1)
						{// 直接付款
							String ctl = info.CTL.trim();
							if (ctl == null || "".equals(ctl))
							{
								Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// CTL "2" opens Accounts1Activity with request 61; any other non-empty
							// value opens CheakAddress1Activity with request 62.
							if ("2".equals(ctl))
							{
								Intent intent = new Intent(LiCaiProductDriActivity.this, Accounts1Activity.class);
								intent.putExtra("cartinfo", cartInfo);
								startActivityForResult(intent, 61);
							} else
							{
								Intent intent = new Intent(LiCaiProductDriActivity.this, CheakAddress1Activity.class);
								intent.putExtra("cartinfo", cartInfo);
								startActivityForResult(intent, 62);
							}
						} else
						{
							CartManger cm = new CartManger(db);
							String attr = cartInfo.attr;
							String proid = cartInfo.pro_id;
							String num = cartInfo.num;
							// queryOne returns the matching row id and its stored quantity for
							// this product, attr and types; this id shadows the method's id
							// parameter.
							int[] inn = cm.queryOne(proid, attr, cartInfo.pro_types);// 判断商品是否存在
							int id = inn[0];
							int inn1 = inn[1];
							// A negative id means no matching row yet, so a new row is inserted;
							// otherwise the quantities are added, e.g. stored 3 plus num "2" gives
							// "5".
							if (id < 0)
							{
								long rowid = cm.insert(cartInfo);// 插入数据
								if (rowid > 0)
								{// 判断插入是否成功
									Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT).show();
								} else
								{
									Toast.makeText(getBaseContext(), "添加失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} else
							{
								String allnum = (Integer.valueOf(num).intValue() + inn1) + "";
								cm.updata(id, allnum);// 更新num
								Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT).show();
							}
						}
					}
					// Any reply that passes the checks above re-enables both buttons, whatever the
					// code was.
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
				} catch (Exception e)
				{
					addtocart.setEnabled(true);
					purchase.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				purchase.setEnabled(true);
				addtocart.setEnabled(true);
			}
		};
		String url = "http://www.shop.example/mobile/cart_insert_mobile.jsp";
		StringRequest request = new 
		StringRequest(Request.Method.POST, url, listener, errorListener)
		{
			// Form body fields read from cartInfo when Volley builds the request, so they hold the
			// values set before getState was called.
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", cartInfo.pro_id);
				map.put("num", cartInfo.num);
				map.put("types", cartInfo.pro_types);
				map.put("item_attr", cartInfo.attr);
				return map;
			};

			protected String getParamsEncoding()
			{
				// Params are encoded as GBK, so Chinese attribute text reaches the server in that
				// encoding.
				return "GBK";
			}
		}
		;
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onScrollChanged(VScrollView scrollView, int x, int y, int oldx, int oldy)
	{
		// Uses the previous offset oldy; e.g. a 1920 px screen gives a threshold of 2880 px.
		if (oldy > (height * 3 / 2))
		{
			top_back.setVisibility(View.VISIBLE);
		} else
		{
			top_back.setVisibility(View.GONE);
		}
	}

	/**
	 * Backs one attribute's grid; flag holds the attribute name, which the grid's click handler
	 * uses as the key into attrmap.
	 */
	class MyBaseAdapter extends BaseAdapter
	{
		String[] list;
		String flag = "";

		public MyBaseAdapter(String[] list, String flag)
		{
			this.list = list;
			this.flag = flag;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return list[position];
		}

		@Override
		public int getCount()
		{
			return list.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each cell is inflated fresh, and its item TextView is the view the click handler
			// recolors.
			View view = View.inflate(getBaseContext(), R.layout.attr_itemgrideview, null);
			TextView v = (TextView)view.findViewById(R.id.item);
			v.setText(list[position].trim());
			return view;
		}
	}
}
