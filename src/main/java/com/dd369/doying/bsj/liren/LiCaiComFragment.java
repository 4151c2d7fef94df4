/*
 * Shows a grid of product categories and a product grid for one duoduoId and product_type, both
 * fetched by Volley POST requests, and adds checked products to the local cart. onCreateView
 * defers getBSJsjData. Its success fills bsjsjData and sends message 0 to handle, which calls
 * getDataGridView for product_type. Tapping a category reloads the product grid with that kind id.
 * Grid checkboxes add or remove CommInfo items in selectdata; addListener turns each into a
 * CartGInfo for getState, whose success reply writes the row to SQLite through CartManger.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BSJhomeercjiinfo;
import com.dd369.doying.domain.BSJhomesjListinfo;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.CommListInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.Utils;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.doying.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import me.storm.volley.data.RequestManager;

public class LiCaiComFragment extends Fragment {
	private MyGridView bsj_mainc;
	private TextView yy_show;
	/**
	 * Last category TextView tapped; when another category is tapped it is enabled again and its
	 * text turned back to black.
	 */
	private View flag;
	private GridView ying_gridview;
	private MyBaseAdapter gridAdapter; // 商品的
	/**
	 * Replaced by the list from each successful grid response, so the adapter and item listener
	 * read the field each time instead of keeping a reference.
	 */
	private ArrayList<CommInfo> griddate = new ArrayList<CommInfo>(); // 商品数据源
	private Button addtocart, clear_check;
	private int mCurSel = 6;

	/**
	 * Products whose checkbox is checked. The grid checkbox listeners fill it; clear_check empties
	 * it, and addListener empties it once the last cart request is queued.
	 */
	private ArrayList<CommInfo> selectdata = new ArrayList<CommInfo>();

	private TextView bsj_showpro, bsj_thrindtishi;
	/**
	 * Category entries for the top grid; getBSJsjData replaces the whole list on success.
	 */
	private ArrayList<BSJhomeercjiinfo> bsjsjData = new ArrayList<BSJhomeercjiinfo>();
	private String duoduoId = "";
	private String product_type = "";
	private ImageFetcher fetcher = null;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Kind id of the last tapped category; stays empty until a tap.
	 */
	private String temp = "";
	private CartManger cartManger;
	private TextView one, two;
	private LinearLayout yingyang_fl1;
	/**
	 * Writable database from the application's DB manager; every CartManger in this fragment is
	 * built on it.
	 */
	private SQLiteDatabase db;/* 数据库操作类 */
	private TextView[] mTextViews;
	private ImageView tocart;

	public LiCaiComFragment() {
	}

	/**
	 * The framework recreates fragments through the no-argument constructor, so duoduoId and
	 * product_type are kept as arguments too and read back in onCreate.
	 */
	public LiCaiComFragment(String duoduoId, String product_type) {
		this.duoduoId = duoduoId;
		this.product_type = product_type;
		Bundle bundle = new Bundle();
		bundle.putString("duoduoId", duoduoId);
		bundle.putString("product_type", product_type);
		setArguments(bundle);
	}

	/**
	 * Creating the grid adapter here makes it exist before onCreateView binds it and before
	 * onResume refreshes it.
	 */
	public void onAttach(Activity attachs) {
		super.onAttach(attachs);
		gridAdapter = new MyBaseAdapter();
	}

	public void onCreate(Bundle savedInstanceState) {
		// The database is opened before super.onCreate and the arguments are read after it; the
		// arguments overwrite the constructor's values, which matters when the fragment is rebuilt
		// through the empty constructor.
		db = ((MyApplication) getActivity().getApplication()).getDBManagerInstance().getWritableDatabase();// 数据库操作类

		cartManger = new CartManger(db);
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			duoduoId = arguments.getString("duoduoId");
			product_type = arguments.getString("product_type");
		}

		// Images are requested at 160 by 180 and kept in the named image cache.
		fetcher = new ImageFetcher(getActivity(), 160, 180);
		ImageCache cache = new ImageCache(getActivity(), "bsjtupian");
		fetcher.setImageCache(cache);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View zcLayout = inflater.inflate(R.layout.activity_home_spa, container,
				false);
		ying_gridview = (GridView) zcLayout.findViewById(R.id.ying_gridview);
		bsj_mainc = (MyGridView) zcLayout.findViewById(R.id.bsj_mainc);
		yy_show = (TextView) zcLayout.findViewById(R.id.yy_show);
		// These three views are looked up in the host activity, not in zcLayout, so the host
		// layout must contain them; otherwise the setOnClickListener calls below throw.
		clear_check = (Button) getActivity().findViewById(R.id.clear_check);
		addtocart = (Button) getActivity().findViewById(R.id.addtocartcomm);

		tocart = (ImageView) getActivity().findViewById(R.id.tocart);

		bsj_thrindtishi = (TextView) zcLayout
				.findViewById(R.id.bsj_thrindtishi);
		bsj_showpro = (TextView) zcLayout.findViewById(R.id.bsj_showpro);
		// Clears only the selection list; checkbox states follow on the next bind, because getView
		// unchecks boxes while selectdata is empty.
		clear_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectdata.clear();
				gridAdapter.notifyDataSetChanged();
			}
		});
		ying_gridview.setAdapter(gridAdapter);
		bsj_mainc.setAdapter(adapterhomesj);

		// The tip starts visible and disabled so it can't be tapped during the first load; the
		// listeners in getBSJsjData enable it only on failure.
		bsj_thrindtishi.setVisibility(View.VISIBLE);
		bsj_thrindtishi.setEnabled(false);
		// A zero delay still queues the load on the main looper, so it starts after onCreateView
		// has returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getBSJsjData();
			}
		}, 0);

		// Retry tap: shows the loading text, disables the tip again and repeats the category load.
		bsj_thrindtishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bsj_thrindtishi.setVisibility(View.VISIBLE);
				bsj_thrindtishi.setText("正在加载...");
				bsj_thrindtishi.setEnabled(false);
				getBSJsjData();
			}
		});
		bsj_showpro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// temp holds the last tapped category id. Until a category is tapped it is
						// empty, so a retry before then repeats the load for product_type.
						getDataGridView("".equals(temp) ? product_type : temp);
					}
				}, 0);

			}
		});
		tocart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent itent = new Intent(getActivity(),
						CartFragActivity.class);
				startActivity(itent);

			}
		});

		addtocart.setOnClickListener(addListener);
		return zcLayout;

	}

	/**
	 * For each selected product it builds a CartGInfo as addListener does, but without ctl, after
	 * passing "1" to updataflag20. It then sends the item through getState1 and leaves selectdata
	 * as it is.
	 */
	View.OnClickListener buyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectdata.size() == 0) {
				Toast.makeText(getActivity(), "请选择", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
			} else {
				boolean netConnect = Utils
						.ischeckConnection(getActivity());
				if (!netConnect) {
					Toast.makeText(getActivity(), "连接网络异常,请检查",
							Toast.LENGTH_SHORT).show();
					addtocart.setEnabled(true);
				} else {
					cartManger.updataflag20("1");

					int len = selectdata.size();

					for (int i = 0; i < len; i++) {
						CommInfo inf = selectdata.get(i);
						CartGInfo cinfo = new CartGInfo();
						cinfo.pro_id = inf.PRODUCT_ID;
						cinfo.pro_name = inf.PRODUCT_NAME;
						cinfo.pro_types = inf.TYPES;
						String type = cinfo.pro_types;
						String nub = "";
						if ("0".equals(type)) {
							nub = "￥" + inf.PRODUCT_PRICE;
						} else if ("1".equals(type)) {
							nub = "￥" + inf.REALPAY + "+" + inf.PV + "e券";
						} else {
							nub = inf.A_PRICE + "e券";
						}

						cinfo.pro_price = nub;
						cinfo.attr = "";
						cinfo.num = "1";
						cinfo.total_ebi = "";
						cinfo.flag = "1";
						cinfo.payway = type;

						if (inf.PRODUCT_PIC
								.contains("http://www.shop.example")) {
							cinfo.picurl = inf.PRODUCT_PIC;
						} else {
							cinfo.picurl = "http://www.shop.example"
									+ inf.PRODUCT_PIC;
						}
						getState1(cinfo);
					}

				}

			}
		}
	};

	/**
	 * Disables the add button at once so repeated taps are ignored; every branch below, each cart
	 * reply, catch and network error enables it again.
	 */
	View.OnClickListener addListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addtocart.setEnabled(false);
			if (selectdata.size() == 0) {
				Toast.makeText(getActivity(), "请选择", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
			} else {
				boolean netConnect = Utils
						.ischeckConnection(getActivity());
				if (!netConnect) {
					Toast.makeText(getActivity(), "连接网络异常,请检查",
							Toast.LENGTH_SHORT).show();
					addtocart.setEnabled(true);
				} else {

					int len = selectdata.size();

					for (int i = 0; i < len; i++) {
						CommInfo inf = selectdata.get(i);
						CartGInfo cinfo = new CartGInfo();
						cinfo.pro_id = inf.PRODUCT_ID;
						cinfo.pro_name = inf.PRODUCT_NAME;
						cinfo.pro_types = inf.TYPES;
						String type = cinfo.pro_types;
						// Price text depends on TYPES. "0" gives the yuan price, "1" gives cash
						// plus PV in e券, and anything else gives A_PRICE in e券; REALPAY 10 and PV
						// 5 give ￥10+5e券.
						String nub = "";
						if ("0".equals(type)) {
							nub = "￥" + inf.PRODUCT_PRICE;
						} else if ("1".equals(type)) {
							nub = "￥" + inf.REALPAY + "+" + inf.PV + "e券";
						} else {
							nub = inf.A_PRICE + "e券";
						}

						cinfo.pro_price = nub;
						cinfo.ctl = inf.CTL.trim();
						cinfo.attr = "";
						cinfo.num = "1";
						cinfo.total_ebi = "";
						cinfo.flag = "1";
						cinfo.payway = type;

						// A picture path that already holds the shop host is kept as it is;
						// otherwise the host is put in front, so /img/a.jpg becomes the host
						// followed by /img/a.jpg.
						if (inf.PRODUCT_PIC
								.contains("http://www.shop.example")) {
							cinfo.picurl = inf.PRODUCT_PIC;
						} else {
							cinfo.picurl = "http://www.shop.example"
									+ inf.PRODUCT_PIC;
						}
						// Mode 2 makes getState add num to any stored quantity and show a result
						// toast.
						getState(2, cinfo);
						// The selection is cleared once the last request is queued, not when
						// replies arrive; each request keeps its own CartGInfo, so clearing
						// doesn't change what is sent.
						if (i == (len - 1)) {
							selectdata.clear();
							gridAdapter.notifyDataSetChanged();
						}
					}

				}

			}
		}
	};
	/**
	 * Adapter for the category grid. Each getView inflates a fresh item, and the click handler
	 * keeps the tapped view in flag so that choice can be undone on the next tap.
	 */
	private BaseAdapter adapterhomesj = new BaseAdapter() {
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			return bsjsjData.get(arg0);
		}

		@Override
		public int getCount() {
			return bsjsjData.size();
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View v = View.inflate(getActivity(), R.layout.item_bsj_sanji, null);
			final TextView t = (TextView) v.findViewById(R.id.bsj_sanjtext);
			BSJhomeercjiinfo info = bsjsjData.get(position);
			String name = info.KIND_NAME.trim();
			final String kid = info.KIND_ID.trim();
			t.setText(name);
			t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The inner t is the previous view, re-enabled in black; the calls after it
					// use the outer t of this item. The grid is emptied at once so old products
					// don't stay shown while the new list loads.
					temp = kid;
					if (flag != null) {
						TextView t = (TextView) flag;
						t.setEnabled(true);
						t.setTextColor(Color.BLACK);
					}
					t.setEnabled(false);
					t.setTextColor(Color.WHITE);
					griddate.clear();
					gridAdapter.notifyDataSetChanged();

					getDataGridView(kid);
					flag = arg0;
				}
			});
			return v;
		}
	};

	/**
	 * Opens the product detail screen for the tapped grid item, passing its trimmed PRODUCT_ID as
	 * productId; onViewCreated attaches it.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
								long arg3) {
			CommInfo i = griddate.get(position);
			String proid = i.PRODUCT_ID.trim();
			Intent itent = new Intent(getActivity(),
					LiCaiProductDriActivity.class);
			itent.putExtra("productId", proid);
			startActivity(itent);
		}
	};

	/**
	 * Message 0, sent after the categories load, starts the grid load for product_type; other
	 * codes are ignored.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					getDataGridView(product_type);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Posts one product to the cart endpoint with GBK-encoded form fields. On a trimmed reply of
	 * "0002" it looks up the local row by product id, attribute and type, then passes "1" to
	 * updata for a found row or inserts a new one. Other codes show a toast, and the button is
	 * enabled again on every path.
	 */
	public void getState1(final CartGInfo cinfo) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String end = response.toString().trim();
					if ("0179".equals(end)) {
						Toast.makeText(getActivity(), "请输入正确的数量",
								Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(end)) {
						Toast.makeText(getActivity(), "此商品已下架",
								Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(end)) {
						Toast.makeText(getActivity(), "请选择属性",
								Toast.LENGTH_SHORT).show();
					} else if ("0002".equals(end)) {
						CartManger cm = new CartManger(db);
						int[] back = cm.queryOne(cinfo.pro_id, cinfo.attr,
								cinfo.pro_types);
						// The first element of queryOne's result is used as the row id; a positive
						// value means the row exists.
						if (back[0] > 0) {
							cm.updata(back[0], "1");
						} else {
							cm.insert(cinfo);
						}
					}
					addtocart.setEnabled(true);

				} catch (Exception e) {
					addtocart.setEnabled(true);
					Toast.makeText(getActivity(), "获取数据失败,请重试",
							Toast.LENGTH_LONG).show();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "连接服务失败",
						Toast.LENGTH_LONG).show();
				addtocart.setEnabled(true);

			}
		};
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.shop.example/shopmobile/cart_insert_mobile.jsp", listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", cinfo.pro_id);
				map.put("num", cinfo.num);
				map.put("types", cinfo.pro_types);
				map.put("item_attr", cinfo.attr);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

		};
		RequestManager.addRequest(request, this);

	}

	/**
	 * Sends the same request as getState1; id decides what a "0002" reply does. Mode 1 adds one to
	 * the stored quantity or inserts. Any other id sets flag to "0", then adds num to the stored
	 * quantity or inserts, with a toast.
	 */
	public void getState(final int id, final CartGInfo cinfo) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String end = response.toString().trim();
					if ("0179".equals(end)) {
						Toast.makeText(getActivity(), "请输入正确的数量",
								Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(end)) {
						Toast.makeText(getActivity(), "此商品已下架",
								Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(end)) {
						Toast.makeText(getActivity(), "请选择属性",
								Toast.LENGTH_SHORT).show();
					} else if ("0002".equals(end)) {
						if (id == 1) {
							CartManger cm = new CartManger(db);
							String attr = cinfo.attr;
							String proid = cinfo.pro_id;

							int[] back = cm.queryOne(proid, attr,
									cinfo.pro_types);
							// Mode 1 reads the row id and stored quantity from queryOne, so a row
							// holding 3 is updated to 4.
							int bakproid = back[0];
							int lastnum = back[1];
							if (bakproid > 0) {
								lastnum += 1;
								cm.updata(bakproid, lastnum + "");

							} else {

								cm.insert(cinfo);
							}

						} else {

							CartManger cm = new CartManger(db);
							String attr = cinfo.attr;
							String proid = cinfo.pro_id;
							String num = cinfo.num;
							// flag is set on cinfo before insert is called on it.
							cinfo.flag = "0";

							int[] back = cm.queryOne(proid, attr,
									cinfo.pro_types);

							int bakproid = back[0];
							int lastnum = back[1];
							// Only a negative first element inserts; zero or more updates, so num
							// "1" with lastnum 3 stores "4". Integer.valueOf throws on a num that
							// isn't a number, and the catch turns that into a failure toast.
							if (bakproid < 0) {
								long result = cm.insert(cinfo);
								if (result > 0) {
									Toast.makeText(getActivity(), "添加成功",
											Toast.LENGTH_LONG).show();

								} else {
									Toast.makeText(getActivity(), "添加失败,请重试",
											Toast.LENGTH_LONG).show();
								}

							} else {
								int totalnum = Integer.valueOf(num) + lastnum;
								String allnum = totalnum + "";
								cm.updata(bakproid, allnum);

								Toast.makeText(getActivity(), "添加成功",
										Toast.LENGTH_LONG).show();

							}
						}
					}
					// Reached after each handled or unknown reply code, so one reply is enough to
					// enable the button again.
					addtocart.setEnabled(true);

				} catch (Exception e) {
					addtocart.setEnabled(true);
					Toast.makeText(getActivity(), "获取数据失败,请重试",
							Toast.LENGTH_LONG).show();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "连接服务失败",
						Toast.LENGTH_LONG).show();
				addtocart.setEnabled(true);

			}
		};
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.shop.example/shopmobile/cart_insert_mobile.jsp", listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", cinfo.pro_id);
				map.put("num", cinfo.num);
				map.put("types", cinfo.pro_types);
				map.put("item_attr", cinfo.attr);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

		};
		RequestManager.addRequest(request, this);

	}

	/**
	 * Loads the category list with single=dybproType plus duoduoId and productType. On "0002" it
	 * replaces bsjsjData and then, through handle, starts the product load; any other state shows
	 * the server's MESSAGE. Parse errors and network errors both turn bsj_thrindtishi into an
	 * enabled retry tip.
	 */
	public void getBSJsjData() {
		Response.Listener<String> listener = new Response.Listener<String>() {
			// 请求成功 执行该方法 response->json格式
			@Override
			public void onResponse(String response) {

				try {
					// 获取字符串
					String jsonstr = response.trim();
					// 对象转json库
					Gson gson = new Gson();
					// 把获取的json数据转成Entity 解析的是按格式解析
					BSJhomesjListinfo listinfo = gson.fromJson(jsonstr,
							BSJhomesjListinfo.class);
					String state = listinfo.STATE.trim();
					if ("0002".equals(state)) {
						// The category grid is refreshed first; the product load goes out as
						// message 0, so it runs after this response handler returns.
						bsjsjData = listinfo.root;
						adapterhomesj.notifyDataSetChanged();
						// 发给handler处理
						Message message = handle.obtainMessage(0);
						handle.sendMessage(message);
					} else {
						Toast.makeText(getActivity(), listinfo.MESSAGE.trim(),
								Toast.LENGTH_SHORT).show();
					}
					// Hidden for both a success state and any other returned state; only
					// exceptions and network errors keep it.
					bsj_thrindtishi.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT)
							.show();
					bsj_thrindtishi.setVisibility(View.VISIBLE);
					bsj_thrindtishi.setText("获取异常,点击重试");
					bsj_thrindtishi.setEnabled(true);
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
				bsj_thrindtishi.setVisibility(View.VISIBLE);
				bsj_thrindtishi.setText("获取服务失败,点击重试");
				bsj_thrindtishi.setEnabled(true);
			}
		};

		// Tagged with this fragment, so setUserVisibleHint(false), onStop and onDestroy all cancel
		// it; form fields use Volley's default encoding.
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb", listener,
				errorListener) {
			// 请求发送的参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("single", "dybproType");
				map.put("duoduoId", duoduoId);
				map.put("productType", product_type);
				return map;
			}
		};
		// 进行放入队列
		RequestManager.addRequest(request, this);
	}

	/**
	 * Item clicks are bound here, once ying_gridview has been found in onCreateView.
	 */
	public void onViewCreated(View v, Bundle arg1) {
		super.onViewCreated(v, arg1);
		ying_gridview.setOnItemClickListener(itemListener);
	}

	/**
	 * Shows a disabled loading tip, then posts single=product_type with tid and duoduoId. On
	 * "0002" it replaces griddate; a parse failure or network error leaves the tip enabled as a
	 * retry, which the bsj_showpro listener handles.
	 */
	private void getDataGridView(final String tid) {
		// 设置提示
		bsj_showpro.setVisibility(View.VISIBLE);
		bsj_showpro.setText("正在加载...");
		bsj_showpro.setEnabled(false);

		Response.Listener<String> listener = new Response.Listener<String>() {
			// 请求成功 执行该方法 response->json格式
			@Override
			public void onResponse(String response) {
				// 获取字符串
				try {
					String jsonstr = response.trim();
					// 对象转json库
					Gson gson = new Gson();
					// 把获取的json数据转成Entity 解析的是按格式解析
					CommListInfo listInfo = gson.fromJson(jsonstr,
							CommListInfo.class);
					String state = listInfo.STATE.trim();

					if ("0002".equals(state)) {
						// Gson leaves root null when the reply has none, and
						// MyBaseAdapter.getCount treats a null griddate as empty.
						griddate = listInfo.root;
						gridAdapter.notifyDataSetChanged();

					} else {
						Toast.makeText(getActivity(), listInfo.MESSAGE.trim(),
								Toast.LENGTH_SHORT).show();
					}
					// Hidden on both the success state and a server message; the tip stays
					// disabled until a failure enables it.
					bsj_showpro.setVisibility(View.GONE);
					bsj_showpro.setEnabled(false);
				} catch (Exception e) {
					bsj_showpro.setVisibility(View.VISIBLE);
					bsj_showpro.setText("获取异常,点击重试");
					bsj_showpro.setEnabled(true);
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG)
						.show();
				bsj_showpro.setVisibility(View.VISIBLE);
				bsj_showpro.setText("连接失败,点击重试");
				bsj_showpro.setEnabled(true);

			}

		};

		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb", listener,
				errorListener) {
			// 请求发送的参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("single", "product_type");
				map.put("product_type", tid);
				map.put("duoduoId", duoduoId);
				return map;
			}
		};
		// A 20 000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
		// 20 s, for at most two attempts.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		// 进行放入队列
		RequestManager.addRequest(request, "textview");
	}

	/**
	 * Product grid adapter that reads griddate on every call and reuses item views through
	 * ViewHolder.
	 */
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return griddate == null ? 0 : griddate.size();
		}

		@Override
		public Object getItem(int position) {
			return griddate.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity().getBaseContext(),
						R.layout.item_list1, null);
				holder.grid_image = (ImageView) convertView
						.findViewById(R.id.grid_image);
				holder.grid_infoname = (TextView) convertView
						.findViewById(R.id.grid_infoname);
				holder.grid_infoprice = (TextView) convertView
						.findViewById(R.id.grid_infoprice);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.bsj_checkBox);
				// Checkbox and price text are hidden when an item view is first built; later binds
				// still fill them.
				holder.checkBox.setVisibility(View.GONE);
				holder.grid_infoprice.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommInfo info = griddate.get(position);
			String types = info.TYPES.trim();
			String product_pic = info.PRODUCT_PIC.trim();
			String pv = info.PV.trim();
			String a_price = info.A_PRICE.trim();
			String product_price = info.PRODUCT_PRICE.trim();
			String realpay = info.REALPAY.trim();
			String name = info.NAME.trim();
			// The prefixed URL is built every time but loaded only when the picture path lacks the
			// host.
			String urlStr = "http://www.shop.example" + product_pic;

			if ("0".equals(types)) {
				holder.grid_infoprice.setText("￥" + product_price);
			} else if ("1".equals(types)) {
				holder.grid_infoprice.setText("￥" + realpay + "+" + pv
						+ "e券");
			} else {
				holder.grid_infoprice.setText(a_price + "e券");
			}
			holder.grid_infoname.setText(name);
			if (product_pic.contains("http://www.shop.example")) {
				if (product_pic != null && !"".equals(product_pic)) {
					fetcher.loadImage(product_pic, holder.grid_image);
				}
			} else {
				if (urlStr != null && !"".equals(urlStr)) {
					fetcher.loadImage(urlStr, holder.grid_image);
				}
			}
			// Boxes are unchecked only while nothing is selected. The previous bind's listener is
			// still attached at this point, but with selectdata empty there is nothing for it to
			// remove.
			if (selectdata.size() == 0) {
				holder.checkBox.setChecked(false);
			}
			// Each bind replaces the listener, so the box toggles the product now at this
			// position; the contains checks keep duplicates out of selectdata.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
							if (isChecked) {
								if (!selectdata.contains(info))
									selectdata.add(info);
							} else {
								if (selectdata.contains(info))
									selectdata.remove(info);
							}
						}
					});

			return convertView;
		}

		class ViewHolder {
			ImageView grid_image;
			TextView grid_infoname;
			TextView grid_infoprice;
			CheckBox checkBox;
		}
	}

	/**
	 * When the fragment becomes visible, image loading resumes and the grid rebinds. When it is
	 * hidden, image work pauses and requests tagged with this fragment are cancelled, but the grid
	 * request under its own tag keeps running.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			fetcher.setExitTasksEarly(false);
			gridAdapter.notifyDataSetChanged();
		} else {
			fetcher.setExitTasksEarly(true);

			RequestManager.cancelAll(this);
		}
	}

	public void onStart() {
		super.onStart();

	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancels requests under both tags and pauses image loading before super.onStop; the executor
	 * is shut down only if one was set.
	 */
	public void onStop() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		RequestManager.cancelAll("textview");
		RequestManager.cancelAll(this);
		fetcher.setExitTasksEarly(true);
		super.onStop();
	}

	/**
	 * Resumes image loading and rebinds the grid so visible cells request their images again.
	 */
	public void onResume() {
		fetcher.setExitTasksEarly(false);
		gridAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Cancels the requests tagged with this fragment; grid requests under their own tag are
	 * cancelled only in onStop.
	 */
	public void onDestroy() {
		RequestManager.cancelAll(this);

		super.onDestroy();
	}

}
