/*
 * Shows one restaurant's lunch-and-dinner dishes in a grid, one category at a time, and lets the
 * user tick dishes and add them to the shopping cart. Twelve category tabs drive setCurPoint,
 * which calls getDataWWGridView with that category's product_type and the host's ddid3; the JSON
 * reply is parsed into wwsgriddata, and MyBaseAdapter renders it. The grid checkboxes add or
 * remove dishes in selectdata, which the clear button empties and addListener reads. addListener
 * posts each selected dish through getState, and only a "0002" reply writes it into the local
 * SQLite cart through CartManger. List loads carry the tag "textview" so tab clicks and onStop can
 * cancel them, while cart posts are tagged with the fragment and cancelled in onDestroy.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.WuwanshiInfo;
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

public class WuwanshiFragment extends Fragment implements OnClickListener {
	private ProgressDialog pd;
	private TextView wone, wtwo, wthree, wfour, wfive, wsix, wseven, weight,
			wnine, wten, weleven, wtwelve;
	private SharedPreferences sp;
	private ImageView tocart;
	private LinearLayout wuwan_fl1, wuwan_fl2, wuwan_fl3;
	private TextView wwsfl_show;
	private GridView wuwan_gridview;
	/**
	 * Built in onAttach rather than with the view, so the same adapter and its data outlive view
	 * recreation.
	 */
	private MyBaseAdapter wwAdapter = null;
	/**
	 * Rows of the category now on screen, rebuilt in place on each successful load; the adapter
	 * reads this list directly.
	 */
	private ArrayList<WuwanshiInfo> wwsgriddata = new ArrayList<WuwanshiInfo>();
	private Button clear_check, addtocart;
	/**
	 * Twelve category tabs in row order: children 0-3 of wuwan_fl1, then wuwan_fl2, then
	 * wuwan_fl3, so a tab's tag equals its index here.
	 */
	private TextView[] mTextViews;
	/**
	 * Index of the disabled (current) tab; 14 is above the valid range 0-12 and means no tab has
	 * been picked yet.
	 */
	private int mCurSel = 14;
	private SQLiteDatabase db;
	private CartManger cartManger;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Set in onStop when a list load was still in flight, so onStart can repeat it from gridUrl.
	 */
	private boolean loadCancelled = false;
	/**
	 * URL of the latest list request, kept so onStart can replay it.
	 */
	private String gridUrl;
	/**
	 * Dishes the user has ticked; kept free of duplicates by the checkbox listener and cleared
	 * whenever the category changes.
	 */
	private ArrayList<WuwanshiInfo> selectdata = new ArrayList<WuwanshiInfo>();
	/**
	 * Taken from the host activity in onCreateView and appended as duoduoId to every list URL.
	 */
	private String ddid3="";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		wwAdapter = new MyBaseAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The writable database comes from the application's shared DB manager; cartManger and the
		// CartManger built in getState both use this handle.
		db=(((MyApplication)getActivity().getApplication()).getDBManagerInstance()).getWritableDatabase();
		cartManger = new CartManger(db);
		View wwsLayout = inflater.inflate(R.layout.activity_home_wuwanshi,
				container, false);
		wone = (TextView) wwsLayout.findViewById(R.id.wone);
		wtwo = (TextView) wwsLayout.findViewById(R.id.wtwo);
		wthree = (TextView) wwsLayout.findViewById(R.id.wthree);
		wfour = (TextView) wwsLayout.findViewById(R.id.wfour);
		wfive = (TextView) wwsLayout.findViewById(R.id.wfive);
		wsix = (TextView) wwsLayout.findViewById(R.id.wsix);
		wseven = (TextView) wwsLayout.findViewById(R.id.wseven);
		weight = (TextView) wwsLayout.findViewById(R.id.weight);
		wnine = (TextView) wwsLayout.findViewById(R.id.wnine);
		wten = (TextView) wwsLayout.findViewById(R.id.wten);
		weleven = (TextView) wwsLayout.findViewById(R.id.weleven);
		wtwelve = (TextView) wwsLayout.findViewById(R.id.wtwelve);
		tocart = (ImageView) wwsLayout.findViewById(R.id.tocart);
		// 三行分类按钮所在的linearlayout
		wuwan_fl1 = (LinearLayout) wwsLayout.findViewById(R.id.wuwan_fl1);
		wuwan_fl2 = (LinearLayout) wwsLayout.findViewById(R.id.wuwan_fl2);
		wuwan_fl3 = (LinearLayout) wwsLayout.findViewById(R.id.wuwan_fl3);
		// 展示分类的textview
		wwsfl_show = (TextView) wwsLayout.findViewById(R.id.wwsfl_show);
		wuwan_gridview = (GridView) wwsLayout.findViewById(R.id.wuwan_gridview);
		// Requires the host to be CanYinProActivity; any other activity makes this cast throw.
		ddid3=((CanYinProActivity)getActivity()).ddid;
		clear_check = (Button) wwsLayout.findViewById(R.id.clear_check);
		addtocart = (Button) wwsLayout.findViewById(R.id.addtocartjiudian2);
		clear_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the selection and refreshing rebinds every visible row, so their
				// checkboxes show unchecked.
				selectdata.clear();
				wwAdapter.notifyDataSetChanged();
			}
		});
		addtocart.setOnClickListener(addListener);
		tocart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent itent = new Intent(getActivity(),
						CartFragActivity.class);
				startActivity(itent);
			}
		});
		
		return wwsLayout;
	}
	/**
	 * Turns every ticked dish into a CartGInfo and sends it to the server; the button stays
	 * disabled until a reply or a check re-enables it, which blocks repeated taps.
	 */
	OnClickListener addListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			addtocart.setEnabled(false);
			// The button is re-enabled before each early return, otherwise it would stay disabled
			// with no request pending.
			if (selectdata.size() == 0) {
				Toast.makeText(getActivity(), "请选择美食", Toast.LENGTH_SHORT)
						.show();
				addtocart.setEnabled(true);
				return;
			}else if(!Utils.ischeckConnection(getActivity())){
				Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
				return;
			}
			// One POST per selected dish; each reply re-enables the button, so it comes back on
			// after the first reply even if others are still pending.
			int len=selectdata.size();
			for(int i=0;i<len;i++){
				WuwanshiInfo inf=selectdata.get(i);
				CartGInfo cinfo = new CartGInfo();
				cinfo.pro_id=inf.product_id;
				cinfo. pro_name = inf.product_name;
				cinfo.pro_types = inf.types;
				cinfo. ctl = inf.ctl;
				String type=cinfo.pro_types;
				String price;
				// Priced as the grid shows it: type "0" in yuan from product_price, type "1" as
				// realpay in cash plus pv in e券, every other type as a_price in e券.
				if ("0".equals(type)) {
					 price = "￥" + inf.product_price;
				} else if ("1".equals(type)) {
					 price = "￥" + inf.realpay + "+" + inf.pv + "e券";
				} else {
					 price = inf.a_price + "e券";
				}
				cinfo.pro_price = price;
				cinfo.payway = type;
				cinfo.attr = "";
				// Each dish is added with quantity 1; flag starts at "1" and getState sets it to
				// "0" before storing on the id-2 path used here.
				cinfo.num = "1";
				cinfo.total_ebi = "";
				cinfo. flag = "1";
				// Relative picture paths get the site address prefixed, the same rule the grid
				// uses when loading images.
				if (inf.product_pic.contains("http://www.mall.example")) {
					cinfo.picurl = inf.product_pic;
				} else {
					cinfo.picurl = "http://www.mall.example"+ inf.product_pic;
				}
				// Id 2 selects the path that shows a result toast for each dish.
				getState(2, cinfo);
			}
		}
	};
	/**
	 * 把商品提交到购物车；id为1时不提示结果，其他值会提示添加结果
	 * 
	 * @param id
	 */
	
	public void getState(final int id,final CartGInfo cinfo) {
		Listener<String> l = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String strjson = response.toString().trim();
					if ("0179".equals(strjson)) {
						Toast.makeText(getActivity(), "请输入正确的数量",
								Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(strjson)) {
						Toast.makeText(getActivity(), "此商品已下架",
								Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(strjson)) {
						// 请选择属性
						Toast.makeText(getActivity(), "请选择属性",
								Toast.LENGTH_SHORT).show();
					} else if ("0002".equals(strjson)) {
						if (id == 1) {
							CartManger cm = new CartManger(db);
							// queryOne returns {rowId, count} for this product, attribute and
							// type; a positive row id means the dish is already in the cart, and
							// its count goes up by one.
							int[] b = cm.queryOne(cinfo.pro_id, cinfo.attr, cinfo.pro_types);
							if (b[0] > 0) {
								int c = b[1] + 1;
								cm.updata(b[0], c + "");
							} else {
								cm.insert(cinfo);
							}
						} else {
							CartManger cm = new CartManger(db);
							int n;
							String attr = cinfo.attr;
							String proid = cinfo.pro_id;
							String num = cinfo.num;
							cinfo. flag = "0";
							int[] inn = cm.queryOne(proid, attr, cinfo.pro_types);
							// This local id is the cart row id from queryOne, not the method's id
							// parameter.
							int id = inn[0];
							int inn1 = inn[1];
							// A negative row id means no matching cart row, so a new one is
							// inserted and its result decides the toast.
							if (id < 0) {
								if (cm.insert(cinfo) > 0) {
									Toast.makeText(getActivity(),
											"添加成功", 1).show();
								} else {
									Toast.makeText(getActivity(),
											"添加失败,请重试", 1).show();
								}
							} else {
								// Adds the new quantity to the stored one, e.g. a stored count of
								// 2 plus num "1" saves "3".
								n = Integer.valueOf(num) + inn1;
								String allnum = n + "";
								cm.updata(id, allnum);
								Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_LONG).show();
							}
						}
					}
					// Reached for every reply that parses, including unknown codes, so the button
					// always comes back after a reply.
					addtocart.setEnabled(true);
				} catch (Exception e) {
					addtocart.setEnabled(true);
					Toast.makeText(getActivity(),
							"获取数据失败,请重试", 1).show();
				}
			}
		};
		Response.ErrorListener le = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_LONG).show();
				addtocart.setEnabled(true);
			}
		};
		String url = "http://www.mall.example/mobile/cart_insert_mobile.jsp";
		StringRequest sr = new StringRequest(Method.POST,url, l, le) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("product_id", cinfo.pro_id);
				map.put("num", cinfo.num);
				map.put("types", cinfo.pro_types);
				map.put("item_attr", cinfo.attr);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			};
		};
		// Tagged with this fragment, so onDestroy's cancelAll(this) drops posts that are still
		// pending.
		RequestManager.addRequest(sr, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTextViews = new TextView[12];
		// Gives each tab its index as tag and this fragment as click handler; onClick reads the
		// tag back to choose the category.
		for (int i = 0; i < 12; i++) {
			if (i < 4) {
				mTextViews[i] = (TextView) wuwan_fl1.getChildAt(i);
				mTextViews[i].setEnabled(true);
				mTextViews[i].setOnClickListener(this);
				mTextViews[i].setTag(i);
			} else if (i >= 4 && i < 8) {
				mTextViews[i] = (TextView) wuwan_fl2.getChildAt(i - 4);
				mTextViews[i].setEnabled(true);
				mTextViews[i].setOnClickListener(this);
				mTextViews[i].setTag(i);
			} else {
				mTextViews[i] = (TextView) wuwan_fl3.getChildAt(i - 8);
				mTextViews[i].setEnabled(true);
				mTextViews[i].setOnClickListener(this);
				mTextViews[i].setTag(i);
			}
		}
		// The dialog stays up until the list reply or error listener dismisses it.
		pd = Utils.getPd(getActivity(), "正在加载中...", 3);
		pd.show();
		// The first load uses product_type 805 and the heading "午晚市"; no tab is marked, because
		// mCurSel is still 14.
		getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=805&duoduoId="+ddid3);
		wwsfl_show.setText("午晚市");
		wuwan_gridview.setOnItemClickListener(itemListener);
	}

	// wuwan_gridview的点击的事件
	private OnItemClickListener itemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Adapter ada = arg0.getAdapter();
			WuwanshiInfo info = (WuwanshiInfo) ada.getItem(arg2);
			String product_name =info.name;
			String  product_price =info.product_price;
			String  product_id =info.product_id;
			Intent intent = new Intent(getActivity(),
					ProductDetailsActivity.class);
			intent.putExtra("productId", product_id);
			startActivity(intent);
		}
	};

	/**
	 * Fetches one category's product list and refreshes the grid. A reply with STATE "0002"
	 * replaces wwsgriddata with the parsed "root" array. Any other state keeps the old rows. Every
	 * path, error included, dismisses the progress dialog.
	 */
	private void getDataWWGridView(String url) {
		gridUrl = url;
		Listener<JSONObject> l = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						// Cleared only after a success state, so a failed or rejected load leaves
						// the previous category on screen.
						wwsgriddata.clear();
						JSONArray arrayDataGrid = json.getJSONArray("root");
						for (int i = 0; i < arrayDataGrid.length(); i++) {
							WuwanshiInfo wuwanshiInfo = new WuwanshiInfo();
							JSONObject objDataGridView = arrayDataGrid
									.getJSONObject(i);
							// optString gives "" for a missing key, so no field is null; getView
							// depends on that when it calls trim.
							wuwanshiInfo.rn = objDataGridView.optString("RN");
							wuwanshiInfo.shop_title = objDataGridView
									.optString("SHOP_TITLE");
							wuwanshiInfo.types = objDataGridView
									.optString("TYPES");
							wuwanshiInfo.is_attr = objDataGridView
									.optString("IS_ATTR");
							wuwanshiInfo.product_pic = objDataGridView
									.optString("PRODUCT_PIC");
							wuwanshiInfo.pv = objDataGridView.optString("PV");
							wuwanshiInfo.product_market_price = objDataGridView
									.optString("PRODUCT_MARKET_PRICE");
							wuwanshiInfo.htmlpath = objDataGridView
									.optString("HTMLPATH");
							wuwanshiInfo.a_price = objDataGridView
									.optString("A_PRICE");
							wuwanshiInfo.product_name = objDataGridView
									.optString("PRODUCT_NAME");
							wuwanshiInfo.product_id = objDataGridView
									.optString("PRODUCT_ID");
							wuwanshiInfo.product_price = objDataGridView
									.optString("PRODUCT_PRICE");
							wuwanshiInfo.realpay = objDataGridView
									.optString("REALPAY");
							wuwanshiInfo.name = objDataGridView
									.optString("NAME");
							wuwanshiInfo.ctl = objDataGridView.optString("CTL");
							wwsgriddata.add(wuwanshiInfo);
						}
						// With an empty result the toast is shown and the adapter is refreshed
						// without being attached.
						if (wwsgriddata.size() < 1) {
							Toast.makeText(getActivity(), "暂无商品信息",
									Toast.LENGTH_LONG).show();
							wwAdapter.notifyDataSetChanged();
						} else {
							wuwan_gridview.setAdapter(wwAdapter);
							wwAdapter.notifyDataSetChanged();
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		};
		Response.ErrorListener le = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG)
						.show();
			}
		};
		JsonObjectRequest jor = new JsonObjectRequest(Method.GET, url, null, l,
				le);
		// 20-second timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
		// same timeout.
		jor.setRetryPolicy(new DefaultRetryPolicy(20000,
				1,
				1.0f));
		// The shared "textview" tag lets onClick and onStop cancel a list load that is still
		// pending.
		RequestManager.addRequest(jor, "textview");
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// The earlier list request is cancelled before the new one starts, so an older category's
		// reply cannot overwrite the grid; the dialog shown here is dismissed by the new request's
		// listeners.
		pd.show();
		RequestManager.cancelAll("textview");
		setCurPoint(index);
	}

	/**
	 * Switches the marked tab and loads its category. The chosen tab is disabled so it cannot be
	 * tapped again, and the previous one is re-enabled. Example: the first tap on tab 3 finds
	 * mCurSel 14, so only tab 3 is disabled; a later tap on tab 5 re-enables tab 3 and disables
	 * tab 5. Each branch then clears the selection, requests that category's product_type, sets
	 * the heading, and colours only the chosen tab's text white and all others black.
	 */
	private void setCurPoint(final int index) {
		if (index < 0 || index > 12 || mCurSel == index) {
			return;
		}
		// The first selection has no previous tab to re-enable; indexing with 14 would go past the
		// array.
		if (mCurSel > 12) {
			mTextViews[index].setEnabled(false);
		} else {
			mTextViews[mCurSel].setEnabled(true);
			mTextViews[index].setEnabled(false);
		}
		mCurSel = index;
		if (index == 0) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=806&duoduoId="+ddid3);
			wwsfl_show.setText("餐前小食");
			wone.setTextColor(0xffffffff);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 1) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=811&duoduoId="+ddid3);
			wwsfl_show.setText("精美小炒");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xffffffff);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 2) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=812&duoduoId="+ddid3);
			wwsfl_show.setText("蒸蒸日上");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xffffffff);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 3) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=808&duoduoId="+ddid3);
			wwsfl_show.setText("和风刺身");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xffffffff);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 4) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=807&duoduoId="+ddid3);
			wwsfl_show.setText("养生靓汤");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xffffffff);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 5) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=809&duoduoId="+ddid3);
			wwsfl_show.setText("潮式卤味");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xffffffff);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 6) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=810&duoduoId="+ddid3);
			wwsfl_show.setText("浓郁焖扣");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xffffffff);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 7) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=817&duoduoId="+ddid3);
			wwsfl_show.setText("五谷丰登");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xffffffff);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 8) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=813&duoduoId="+ddid3);
			wwsfl_show.setText("川香肉味");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xffffffff);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 9) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=814&duoduoId="+ddid3);
			wwsfl_show.setText("精品味上");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xffffffff);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xff000000);
		} else if (index == 10) {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=815&duoduoId="+ddid3);
			wwsfl_show.setText("极品珍馐");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xffffffff);
			wtwelve.setTextColor(0xff000000);
		} else {
			selectdata.clear();
			getDataWWGridView("http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=816&duoduoId="+ddid3);
			wwsfl_show.setText("点点心意");
			wone.setTextColor(0xff000000);
			wtwo.setTextColor(0xff000000);
			wthree.setTextColor(0xff000000);
			wfour.setTextColor(0xff000000);
			wfive.setTextColor(0xff000000);
			wsix.setTextColor(0xff000000);
			wseven.setTextColor(0xff000000);
			weight.setTextColor(0xff000000);
			wnine.setTextColor(0xff000000);
			wten.setTextColor(0xff000000);
			weleven.setTextColor(0xff000000);
			wtwelve.setTextColor(0xffffffff);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Replays the load that onStop interrupted, using the URL it saved in gridUrl.
		if (loadCancelled) {
			loadCancelled = false;
			getDataWWGridView(gridUrl);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Shut down only if something has set it.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		// A dialog still showing means a list load had not finished; it is recorded before the
		// cancel below drops that request.
		loadCancelled = pd != null && pd.isShowing();
		RequestManager.cancelAll("textview");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels the cart posts tagged with this fragment in getState, so their listeners do not
		// run after it is destroyed.
		RequestManager.cancelAll(this);
		super.onDestroy();
		
	}

	/**
	 * 给wuwan_gridview适配器
	 */
	class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Treats a null list as empty, though the field is set when the fragment is created.
			return wwsgriddata == null ? 0 : wwsgriddata.size();
		}

		@Override
		public Object getItem(int position) {
			return wwsgriddata.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the item listener looks rows up by position through
			// getItem.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are recycled; a new view is inflated and its children looked up only once, and
			// the ViewHolder in the tag then saves the findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						getActivity().getBaseContext(), R.layout.item_list1,
						null);
				holder.grid_image = (ImageView) convertView.findViewById(R.id.grid_image);
                holder.grid_infoname = (TextView) convertView.findViewById(R.id.grid_infoname);
                holder.grid_infoprice = (TextView) convertView.findViewById(R.id.grid_infoprice);
                holder.checkBox=(CheckBox) convertView.findViewById(R.id.bsj_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WuwanshiInfo wuwanshiInfo = wwsgriddata.get(position);
			// The fields are trimmed before the type check and URL building, so stray spaces in
			// the JSON don't change the price branch or the image path.
			String types=wuwanshiInfo.types.trim();
			String product_pic=wuwanshiInfo.product_pic.trim();
			String pv= wuwanshiInfo.pv.trim();
			String a_price=wuwanshiInfo.a_price.trim();
			String product_price=wuwanshiInfo.product_price.trim();
			String realpay=wuwanshiInfo.realpay.trim();
			
			String name=wuwanshiInfo.name.trim();
			// Relative picture paths are prefixed with the site address; paths that already
			// contain it are loaded as given.
			String urlStr="http://www.mall.example"+product_pic;
			if("0".equals(types)){
				//现金购买
				holder.grid_infoprice.setText("￥"+product_price);
			}else if("1".equals(types)){
				//现金+e券
				holder.grid_infoprice.setText("￥"+realpay+"+"+pv+"e券");
			}else{
				//e券购买
				holder.grid_infoprice.setText(a_price+"e券");
			}
			holder.grid_infoname.setText(name);
			if(product_pic.contains("http://www.mall.example")){
            	Picasso.with(getActivity()).load(product_pic).into(holder.grid_image);
            }else{
            	Picasso.with(getActivity()).load(urlStr).into(holder.grid_image);
            }
			// The old row's listener is detached first, then the checkbox shows whether this
			// dish is in the selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			// Membership in selectdata decides the tick, so a recycled cell shows the state of its
			// current dish, not its previous one.
			holder.checkBox.setChecked(selectdata.contains(wuwanshiInfo));
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// The contains checks keep selectdata free of duplicates when the same
							// dish is ticked again.
							if (isChecked) {
								if (!selectdata.contains(wuwanshiInfo)) {
									selectdata.add(wuwanshiInfo);
								}
							} else {
								if (selectdata.contains(wuwanshiInfo)) {
									selectdata.remove(wuwanshiInfo);
								}
							}
						}
					});
			return convertView;
		}
		class ViewHolder {
			ImageView grid_image;
			TextView grid_infoname,grid_infoprice;
			CheckBox checkBox;
		}

	}
}
