/*
 * Shows a grid of dishes for one food category loaded as JSON from the shop server, and lets the
 * user tick dishes and add them to the local SQLite cart once the server accepts each one. Ten
 * category tabs in three rows each start a new fetch into the shared griddate list, which
 * MyBaseAdapter renders, while selectdata holds the ticked dishes and is emptied whenever the
 * category changes. Adding to the cart sends one POST per ticked dish, and a success reply merges
 * that dish into the cart database by raising the quantity of a matching row or inserting a new
 * one. onStop cancels grid requests and remembers whether a load was interrupted, so that onStart
 * can repeat it with gridUrl.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.ZaochaInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the ten category tabs, which it tells apart by the
 * integer tag set in onViewCreated.
 */
public class ZaochaFragment extends Fragment implements View.OnClickListener {
	private GridView zaocha_gridview;
	/**
	 * Items of the category on screen; onClick clears it and each successful fetch appends to it,
	 * and the adapter reads it directly.
	 */
	private ArrayList<ZaochaInfo> griddate = new ArrayList<ZaochaInfo>();
	private MyBaseAdapter gridAdapter = null;
	private TextView one, two, three, four, five, six, seven, eight, nine, ten,
			homefl_show;
	private TextView[] mTextViews;
	/**
	 * Index of the selected tab. 12 is above the last index 9, which setCurPoint reads as no tab
	 * selected yet, so the first click only disables the tab that was clicked.
	 */
	private int mCurSel = 12;
	private LinearLayout home_fl1, home_fl2, home_fl3;
	private ImageView tocart;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Set in onStop when the progress dialog was still showing, meaning a grid fetch was cancelled
	 * midway; onStart then repeats the request for gridUrl.
	 */
	private boolean loadCancelled = false;
	/**
	 * Last requested grid url, kept so that interrupted load can be retried.
	 */
	private String gridUrl;
	private ProgressDialog pd;
	private SQLiteDatabase db;// SQLiteDatabase 使用数据库
	private Button clear_check, addtocart;
	private SharedPreferences sp;
	private ArrayList<ZaochaInfo> selectdata = new ArrayList<ZaochaInfo>();// 用来保存被选中的条目
	/**
	 * Read from the hosting activity in onCreateView and appended to every grid url.
	 */
	private String ddid2 = "";
	private CartManger cartManger;// 购物车数据库操作类

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created at attach, so the adapter already exists before the first view is built or any
		// tab is clicked.
		gridAdapter = new MyBaseAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database comes from the application's shared manager; getState builds its own
		// CartManger over this same db handle.
		db = ((MyApplication) getActivity().getApplication())
				.getDBManagerInstance().getWritableDatabase();
		cartManger = new CartManger(db);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View zcLayout = inflater.inflate(R.layout.activity_home_zaocha,
				container, false);
		zaocha_gridview = (GridView) zcLayout.findViewById(R.id.zaocha_gridview);
		one = (TextView) zcLayout.findViewById(R.id.one);
		two = (TextView) zcLayout.findViewById(R.id.two);
		three = (TextView) zcLayout.findViewById(R.id.three);
		four = (TextView) zcLayout.findViewById(R.id.four);
		five = (TextView) zcLayout.findViewById(R.id.five);
		six = (TextView) zcLayout.findViewById(R.id.six);
		seven = (TextView) zcLayout.findViewById(R.id.seven);
		eight = (TextView) zcLayout.findViewById(R.id.eight);
		nine = (TextView) zcLayout.findViewById(R.id.nine);
		ten = (TextView) zcLayout.findViewById(R.id.ten);
		tocart = (ImageView) zcLayout.findViewById(R.id.tocart);
		homefl_show = (TextView) zcLayout.findViewById(R.id.homefl_show);
		home_fl1 = (LinearLayout) zcLayout.findViewById(R.id.home_fl1);
		home_fl2 = (LinearLayout) zcLayout.findViewById(R.id.home_fl2);
		home_fl3 = (LinearLayout) zcLayout.findViewById(R.id.home_fl3);
		clear_check = (Button) zcLayout.findViewById(R.id.clear_check);
		addtocart = (Button) zcLayout.findViewById(R.id.addtocartjiudian1);
		// Casts the host to CanYinProActivity, so the fragment only works inside that activity,
		// and ddid2 must be read here before onViewCreated builds the first url.
		ddid2 = ((CanYinProActivity) getActivity()).ddid;
		// 点击取消时的监听
		clear_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the selection and refreshing is what unchecks every box, because
				// getView sets each checkbox from the selection.
				selectdata.clear();
				gridAdapter.notifyDataSetChanged();
			}
		});
		// 点击加入到购物车时的监听事件
		addtocart.setOnClickListener(addListener);
		// 购物车
		tocart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent itent = new Intent(ZaochaFragment.this.getActivity(),
						CartFragActivity.class);
				startActivity(itent);
			}

		});
		return zcLayout;
	}

	// 点击加入购物车的点击监听事件
	View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 如果用户在点击添加到购物车时,防止用户不停点击,则这里设置为false,请求网络结束后,再设置为true
			addtocart.setEnabled(false);
			// 判断是否已选中添加的条目
			if (selectdata.size() == 0) {
				// Each early exit turns the button back on, because no request is sent that would
				// do it later.
				Toast.makeText(getActivity(), "请选择美食", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
			} else {
				if (!Utils.ischeckConnection(getActivity())) {
					Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
					addtocart.setEnabled(true);
				} else {
					// One cart request per ticked dish; every response handler turns the button
					// back on, so it becomes usable as soon as the first reply arrives.
					int len = selectdata.size();
					for (int i = 0; i < len; i++) {
						// 得到用户选中的条目
						ZaochaInfo inf = selectdata.get(i);
						// 把用户选中的条目添加到购物车
						CartGInfo cinfo = new CartGInfo();
						cinfo.pro_id = inf.product_id;
						cinfo.pro_name = inf.product_name;
						cinfo.pro_types = inf.types;
						// The type picks both the cart price label and payway: for example type
						// "1" with realpay 10 and pv 5 gives "￥10+5e券", and any type other than
						// "0" or "1" uses a_price.
						String type = cinfo.pro_types;
						cinfo.ctl = inf.ctl;
						String price;
						// 根据支付类型得到数据
						if ("0".equals(type)) {
							price = "￥" + inf.product_price;
						} else if ("1".equals(type)) {
							price = "￥" + inf.realpay + "+" + inf.pv + "e券";
						} else {
							price = inf.a_price + "e券";
						}
						cinfo.pro_price = price;
						cinfo.attr = "";
						// Each ticked dish is added with quantity 1, which getParams sends as num
						// and which the merge in getState adds to an existing row.
						cinfo.num = "1";
						cinfo.total_ebi = "";
						cinfo.flag = "1";
						cinfo.payway = type;
						// 得到缩略图
						if (inf.product_pic.contains("http://www.shop.example")) {
							cinfo.picurl = inf.product_pic;
						} else {
							cinfo.picurl = "http://www.shop.example"
									+ inf.product_pic;
						}
						// Passing 2 takes the branch in getState that shows a toast for each dish
						// and sets flag to "0" before inserting.
						getState(2, cinfo);
					}

				}
			}
		}
	};

	/**
	 * Posts one dish to the server cart and, only when the trimmed reply is "0002", mirrors it
	 * into the local cart database. Other known codes show a toast, and unknown replies only turn
	 * the button back on. An id of 1 merges quietly and adds exactly one unit; any other id merges
	 * num units and reports the result.
	 */
	public void getState(final int id, final CartGInfo cinfo) {
		// 用来接收返回的数据
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Trimmed so that whitespace or line breaks around the reply do not break the
					// exact code comparisons below.
					String s = response.toString().trim();
					if ("0179".equals(s)) {
						Toast.makeText(getActivity(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(s)) {
						Toast.makeText(getActivity(), "此商品已下架", Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(s)) {
						Toast.makeText(getActivity(), "请选择属性", Toast.LENGTH_SHORT).show();
						// 加入购物车成功
					} else if ("0002".equals(s)) {
						// This branch raises an existing row by exactly one unit whatever
						// cinfo.num holds, and it shows no toast.
						if (id == 1) {
							CartManger cm = new CartManger(db);
							int[] b = cm.queryOne(cinfo.pro_id, cinfo.attr,
									cinfo.pro_types);
							// 大于0的时候说明数据库购物车中已经存在此条信息
							if (b[0] > 0) {
								int c = b[1] + 1;// 修改购买数量
								cm.updata(b[0], c + "");
								// 数据库中不存在此条信息时,把信息插入到数据库中
							} else {
								cm.insert(cinfo);
							}
							// 点击添加时执行的方法
						} else {
							CartManger cm = new CartManger(db);
							String attr = cinfo.attr;// 获取商品属性
							String proid = cinfo.pro_id;
							String num = cinfo.num;
							cinfo.flag = "0";
							// queryOne returns the matching row id and its stored quantity,
							// matched on product id, attribute and pay type.
							int[] inn = cm.queryOne(proid, attr,
									cinfo.pro_types);
							int id1 = inn[0];
							int inn1 = inn[1];
							// 小于0的时候说明数据库购物车中不存在此条信息
							if (id1 < 0) {
								// 数据库中不存在此条信息时,把信息插入到数据库中
								if (cm.insert(cinfo) > 0) {
									Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(getActivity(), "添加失败,请重试",
											1).show();
								}
							} else {
								// For example num "1" and a stored quantity of 3 give allnum "4",
								// which updata writes back; a num that is not a number throws, and
								// the catch below handles it.
								String allnum = (Integer.valueOf(num)
										+ inn1 + "");
								// 修改对应商品的购买数量
								cm.updata(id1, allnum);
								Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_LONG).show();
							}
						}
					}
					// Reached after any reply that parses, whatever its code, so the button always
					// comes back after a normal response.
					addtocart.setEnabled(true);
				} catch (Exception e) {
					// 接口请求出错,再这里捕捉异常
					addtocart.setEnabled(true);
					// Failures in the database calls or the number parsing also end here, not only
					// errors from the server reply.
					Toast.makeText(getActivity(), "获取数据失败,请重试", Toast.LENGTH_LONG).show();
				}
			}
		};

		// 进行网络加载时,如果加载失败请求返回的错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_LONG).show();
				addtocart.setEnabled(true);

			}
		};
		// 提交加入购物车的请求
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.shop.example/shopmobile/cart_insert_mobile.jsp",
				listener, errorListener) {
			// Volley calls this to build the form body; every value comes from cinfo, and
			// addListener always sets attr to "".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("product_id", cinfo.pro_id);// 商品id
				map.put("num", cinfo.num);// 购买数量
				map.put("types", cinfo.pro_types);// 支付类型
				map.put("item_attr", cinfo.attr);// 商品属性
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				// The form body is encoded as GBK, so the server must decode the parameters with
				// the same charset.
				return "GBK";
			}
		};
		// Tagged with the fragment itself, so cancelAll(this) in onDestroy drops pending cart
		// posts, while the cancelAll("textview") calls leave them running.
		RequestManager.addRequest(request, this);
	}

	// 网格中的跳转值商品详情界面的点击事件监听
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read through the adapter so the clicked position maps into griddate;
			// only the product id goes to the details screen.
			Adapter adapter = parent.getAdapter();
			ZaochaInfo info = (ZaochaInfo) adapter.getItem(position);
			// 把有用的数据传递给下一个界面使用

			String name = info.name;
			String product_price = info.product_price;
			String pid = info.product_id;
			Intent intent = new Intent(ZaochaFragment.this.getActivity(),
					ProductDetailsActivity.class);
			intent.putExtra("productId", pid);
			startActivity(intent);
		}

	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tab i comes from home_fl1 for 0 to 3, home_fl2 for 4 to 7 and home_fl3 for 8 and 9, at
		// child index i minus the row start; for example i = 9 is home_fl3 child 1. Each row must
		// hold TextViews at those positions, or the cast fails.
		mTextViews = new TextView[10];
		for (int i = 0; i < mTextViews.length; i++) {
			if (i < 4) {
				mTextViews[i] = (TextView) home_fl1.getChildAt(i);
				mTextViews[i].setEnabled(true);
				mTextViews[i].setOnClickListener(this);
				mTextViews[i].setTag(i);
			} else if (i >= 4 && i < 8) {
				mTextViews[i] = (TextView) home_fl2.getChildAt(i - 4);
				mTextViews[i].setEnabled(true);
				mTextViews[i].setOnClickListener(this);
				mTextViews[i].setTag(i);
			} else {
				mTextViews[i] = (TextView) home_fl3.getChildAt(i - 8);
				mTextViews[i].setEnabled(true);
				mTextViews[i].setOnClickListener(this);
				mTextViews[i].setTag(i);
			}
		}
		// The dialog is shown before the first fetch and closed by that fetch's listeners; onStop
		// also uses its visibility to tell whether a load was interrupted.
		pd = Utils.getPd(getActivity(), "正在加载中...", 3);
		pd.show();
		// The first load uses a category that no tab stands for, so mCurSel stays 12 and every tab
		// stays enabled.
		getDataGridView(

		"http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=819&duoduoId=" + ddid2);
		homefl_show.setText("早茶");
		// 网格中的跳转值商品详情界面的点击监听事件
		zaocha_gridview.setOnItemClickListener(itemListener);
	}

	// 请求网格数据
	private void getDataGridView(String url) {
		gridUrl = url;
		// 得到返回数据正确时的监听
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						JSONArray arrayDataGrid = json.getJSONArray("root");
						for (int i = 0; i < arrayDataGrid.length(); i++) {
							ZaochaInfo zaochaInfo = new ZaochaInfo();
							JSONObject objDataGridView = arrayDataGrid
									.getJSONObject(i);
							// optString returns "" for a missing key, so these fields are never
							// null, which the trim calls in getView depend on.
							zaochaInfo.rn = objDataGridView.optString("RN");
							zaochaInfo.shop_title = objDataGridView
									.optString("SHOP_TITLE");
							zaochaInfo.types = objDataGridView
									.optString("TYPES");
							zaochaInfo.is_attr = objDataGridView
									.optString("IS_ATTR");
							zaochaInfo.product_pic = objDataGridView
									.optString("PRODUCT_PIC");
							zaochaInfo.pv = objDataGridView.optString("PV");
							zaochaInfo.product_market_price = objDataGridView
									.optString("PRODUCT_MARKET_PRICE");
							zaochaInfo.htmlpath = objDataGridView
									.optString("HTMLPATH");
							zaochaInfo.a_price = objDataGridView
									.optString("A_PRICE");
							zaochaInfo.product_name = objDataGridView
									.optString("PRODUCT_NAME");
							zaochaInfo.product_id = objDataGridView
									.optString("PRODUCT_ID");
							zaochaInfo.product_price = objDataGridView
									.optString("PRODUCT_PRICE");
							zaochaInfo.realpay = objDataGridView
									.optString("REALPAY");
							zaochaInfo.ctl = objDataGridView.optString("CTL");
							zaochaInfo.name = objDataGridView.optString("NAME");
							griddate.add(zaochaInfo);
						}

						// An empty root shows only a toast; the grid keeps any adapter set by an
						// earlier load, which now shows the cleared list.
						if (griddate.size() < 1) {
							Toast.makeText(getActivity(), "暂无商品信息", Toast.LENGTH_LONG).show();
						} else {
							zaocha_gridview.setAdapter(gridAdapter);
							// 解析完成后,刷新界面
							gridAdapter.notifyDataSetChanged();
						}
					}
					// Closed for any STATE; a STATE other than "0002" leaves the grid as it is and
					// shows no message.
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		};
		// 请求服务出错时的监听
		Response.ErrorListener errrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG).show();
			}
		};
		// 把请求封装到请求队列中
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				null, listener, errrorListener);
		// 设置超时和重试策略
		request.setRetryPolicy(new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The "textview" tag groups grid requests so that tab clicks and onStop cancel only these.
		RequestManager.addRequest(request, "textview");

	}

	@Override
	public void onClick(View v) {
		// The tag is the tab index stored in onViewCreated.
		int index = (Integer) v.getTag();
		pd.show();
		// Cancelling first keeps a reply for the previous category that has not yet arrived from
		// being appended to the list that is cleared next.
		RequestManager.cancelAll("textview");
		griddate.clear();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetInvalidated();
		}
		setCurPoint(index);
	}

	/**
	 * Ignores an index out of range or equal to the current tab. Otherwise it disables the chosen
	 * tab and re-enables the previous one, starts the fetch for that category, sets the label,
	 * empties the selection and paints only the chosen tab's text white.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mTextViews.length || mCurSel == index) {
			return;
		}
		// A value above the array length is the no-tab-selected state, which starts at 12, so
		// there is no previous tab to re-enable.
		if (mCurSel > mTextViews.length) {// 还没有选中过的选项
			mTextViews[index].setEnabled(false);
		} else {
			mTextViews[mCurSel].setEnabled(true);// 上一个按钮
			mTextViews[index].setEnabled(false);
		}

		mCurSel = index;
		// The branches differ only in the product_type value in the url, the label and which tab
		// turns white; the final else serves index 9.
		if (index == 0) {// 1
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=823&duoduoId="
					+ ddid2);
			homefl_show.setText("蒸蒸日上");
			// The selection is emptied because ticked dishes belong to the list of the category
			// being left.
			selectdata.clear();
			one.setTextColor(Color.WHITE);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);
		} else if (index == 1) {// 2
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=820&duoduoId="
					+ ddid2);
			homefl_show.setText("皇价一品粥");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.WHITE);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 2) {// 3
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=824&duoduoId="
					+ ddid2);

			homefl_show.setText("明档香煎");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.WHITE);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 3) {// 4
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=825&duoduoId="
					+ ddid2);
			homefl_show.setText("养生靓汤");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.WHITE);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 4) {// 5
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=826&duoduoId="
					+ ddid2);
			homefl_show.setText("十分丰酥");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.WHITE);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 5) {// 6
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=822&duoduoId="
					+ ddid2);
			homefl_show.setText("精选美食");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.WHITE);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 6) {// 7
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=827&duoduoId="
					+ ddid2);
			homefl_show.setText("灼灼领先");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.WHITE);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 7) {// 8
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=821&duoduoId="
					+ ddid2);
			homefl_show.setText("润颜甜品");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.WHITE);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.BLACK);

		} else if (index == 8) {// 9
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=828&duoduoId="
					+ ddid2);
			homefl_show.setText("实惠茶餐");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.WHITE);
			ten.setTextColor(Color.BLACK);
		} else {// 10
			selectdata.clear();
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=829&duoduoId="
					+ ddid2);
			homefl_show.setText("自选荷叶笼仔饭");
			one.setTextColor(Color.BLACK);
			two.setTextColor(Color.BLACK);
			three.setTextColor(Color.BLACK);
			four.setTextColor(Color.BLACK);
			five.setTextColor(Color.BLACK);
			six.setTextColor(Color.BLACK);
			seven.setTextColor(Color.BLACK);
			eight.setTextColor(Color.BLACK);
			nine.setTextColor(Color.BLACK);
			ten.setTextColor(Color.WHITE);
		}

	}

	/**
	 * Pairs with onStop: the grid is fetched again only if a load was interrupted, and gridUrl is
	 * always set by then because the first fetch starts in onViewCreated.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (loadCancelled) {
			loadCancelled = false;
			getDataGridView(gridUrl);
		}
	}

	/**
	 * Renders griddate as grid cells showing the name, a price label chosen by type, a Picasso
	 * image and a checkbox that mirrors selectdata.
	 */
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as an empty grid.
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
			// 1.为了解决图片加载和效率问题，对ListView做如下优化：
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// 2.使用定义一个内部类ViewHolder，充分利用convertView
				convertView = View.inflate(getActivity().getBaseContext(),
						R.layout.item_list1, null);
				// 3.减少findViewById的调用，优化效率
				holder.grid_image = (ImageView) convertView
						.findViewById(R.id.grid_image);
				holder.grid_infoname = (TextView) convertView
						.findViewById(R.id.grid_infoname);
				holder.grid_infoprice = (TextView) convertView
						.findViewById(R.id.grid_infoprice);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.bsj_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ZaochaInfo zaochaInfo = griddate.get(position);
			// These trim calls rely on optString having filled every field with a string.
			String types = zaochaInfo.types.trim();
			String product_pic = zaochaInfo.product_pic.trim();
			String pv = zaochaInfo.pv.trim();
			String a_price = zaochaInfo.a_price.trim();
			String product_price = zaochaInfo.product_price.trim();
			String realpay = zaochaInfo.realpay.trim();
			String name = zaochaInfo.name.trim();
			String urlStr = "http://www.shop.example" + product_pic;
			// 根据不同的types设置不同货币的钱
			if ("0".equals(types)) {
				holder.grid_infoprice.setText("￥" + product_price);
			} // types为1时显示现金加e券
			else if ("1".equals(types)) {
				holder.grid_infoprice.setText("￥" + realpay + "+" + pv
						+ "e券");
			} // types为4时显示现金加e点
			else if ("4".equals(types)) {
				holder.grid_infoprice.setText("￥ " + realpay
						+ "+" + pv + "e点");
			} else { // 其它类型显示e券价格
				holder.grid_infoprice.setText(a_price + "e券");
			}
			holder.grid_infoname.setText(name);
			// Same host rule as in addListener: full urls are loaded as they are, and relative
			// paths get the shop host prefixed.
			if (product_pic.contains("http://www.shop.example")) {
				Picasso.with(getActivity()).load(product_pic)
						.into(holder.grid_image);
			} else {
				Picasso.with(getActivity()).load(urlStr)
						.into(holder.grid_image);
			}
			// 判断选项数据是否有设置为选中状态
			// The previous listener is detached first, so setting the state for this row cannot
			// change the selection of the item the reused view showed before.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectdata.contains(zaochaInfo));
			// 当监听条目选中状态时
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The listener captures this row's item, so a toggle adds or removes
							// exactly that item, and the contains checks stop duplicates in
							// selectdata.
							if (isChecked) {
								if (!selectdata.contains(zaochaInfo)) {
									selectdata.add(zaochaInfo);
								}
							} else {
								if (selectdata.contains(zaochaInfo)) {
									selectdata.remove(zaochaInfo);
								}

							}
						}
					});
			return convertView;
		}

		/**
		 * Caches a cell's child views in the convertView tag so reused cells skip findViewById.
		 */
		class ViewHolder {
			private ImageView grid_image;
			private TextView grid_infoname;
			private TextView grid_infoprice;
			private CheckBox checkBox;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		// Captured before cancelling: a dialog still showing means a grid load is pending, which
		// onStart will repeat.
		loadCancelled = pd != null && pd.isShowing();
		// Only grid requests are cancelled here; cart posts keep running until onDestroy.
		RequestManager.cancelAll("textview");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 注销取消网络请求
		RequestManager.cancelAll(this);
		super.onDestroy();
	}
}
