/*
 * Confirms the purchase of one cart item. onCreate reads the item passed in the intent and builds
 * a product message from it. It posts that message, the stored login IDs and an address id to a
 * shipping endpoint, and the reply fills in the name, price, coupon and purchase-mode fields. The
 * confirm button only goes ahead once that reply has reported state "0002". It then posts the same
 * message to an order endpoint; on success it opens the order screen, removes the item from the
 * local cart database and finishes, and on failure it puts the item back into the cart if it is
 * missing. Both requests are tagged with this activity and cancelled in onDestroy.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.StateListInfo;
import com.dd369.doying.domain.YfInfo;
import com.dd369.doying.domain.YoufeiInfo;
import com.dd369.doying.domain.YoufeiListInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class Accounts1Activity extends Activity {
	private ImageView accounts_back;
	/**
	 * Replaced in onCreate by the "cartinfo" intent extra. The message builder, the price title
	 * and the cart database calls in getstate all read it.
	 */
	private CartGInfo info = new CartGInfo();
	private TextView js_go;
	private TextView pro_gmfs;
	private TextView pro_gmsum;
	private TextView pro_gmsp;
	private TextView pro_xnum;
	private TextView pro_catrr;
	private TextView price_title;
	private TextView pro_name;
	private TextView pro_pro_vipprice;
	private TextView add_ren;
	private TextView add_telmob;
	private TextView add_area;
	private TextView add_areaxx;
	private TextView add_adyoubian;
	private TextView person_title_text;
	private ImageView pro_sharde;
	private TextView pro_pro_eb;
	private TextView ebAndecode;
	private LinearLayout editaddress;
	/**
	 * First row of the shipping reply. The adapter keys youfmap by its ID, so it must be set
	 * before the grid draws any row.
	 */
	private YoufeiInfo yinfo;
	private SQLiteDatabase db;
	private CartManger cm = null;
	/**
	 * Product message built once in onCreate and sent unchanged by both requests.
	 */
	private String mmsg = "";
	private String addid = "CTL";
	/**
	 * Becomes "0002" only after getyoufei succeeds; the confirm button checks it before
	 * submitting.
	 */
	private String gostate = "";
	private ArrayList<YfInfo> data = new ArrayList<YfInfo>();
	private ArrayList<YoufeiInfo> orderdata = new ArrayList<YoufeiInfo>();
	private MyGridView youfei_c;
	/**
	 * Index of the highlighted shipping option. getView re-highlights this row and records its
	 * choice in youfmap whenever the row is redrawn.
	 */
	private int selpos = 0;
	private BaseAdapter adapter = new BaseAdapter() {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and never reuses convertView, so each click
			// listener captures its own row's position and item.
			View v = View.inflate(getBaseContext(), R.layout.item_youfei, null);
			final TextView t = (TextView) v.findViewById(R.id.youfei_item);
			final YfInfo inf = data.get(position);
			String name = inf.NAME.trim();
			String price = inf.SEND_PRCIE.trim();
			t.setText(name + "(￥" + price + ")");
			// When the selected row is redrawn, it stores its price and name under
			// "<ID>_sendMoney" and "<ID>_sendType". It also becomes flag, so a later click can
			// turn its red background back to white.
			if (position == selpos) {
				t.setBackgroundColor(Color.RED);
				youfmap.put(yinfo.ID + "_sendMoney", inf.SEND_PRCIE.trim());
				youfmap.put(yinfo.ID + "_sendType", inf.NAME.trim());
				flag = t;
			}
			t.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// flag is null until a selected row has been drawn or clicked.
					if (flag != null) {
						flag.setBackgroundColor(Color.WHITE);
					}
					t.setBackgroundColor(Color.RED);
					youfmap.put(yinfo.ID + "_sendMoney", inf.SEND_PRCIE.trim());
					youfmap.put(yinfo.ID + "_sendType", inf.NAME.trim());
					flag = t;
					selpos = position;
				}
			});
			return v;
		}
	};
	/**
	 * View of the option currently shown in red.
	 */
	private View flag;
	/**
	 * Chosen shipping money and type for each order item, keyed as "<ID>_sendMoney" and
	 * "<ID>_sendType".
	 */
	private HashMap<String, String> youfmap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CartManger wraps this writable database for the cart lookups, deletes and inserts done
		// in getstate.
		db = ((MyApplication) getApplication()).getDBManagerInstance()
				.getWritableDatabase();
		cm = new CartManger(db);
		setContentView(R.layout.activity_accounts1);
		accounts_back = (ImageView) findViewById(R.id.person_title_return);
		editaddress = (LinearLayout) findViewById(R.id.editaddress);
		add_ren = (TextView) findViewById(R.id.add_ren);
		add_area = (TextView) findViewById(R.id.add_area);
		add_areaxx = (TextView) findViewById(R.id.add_areaxx);
		add_adyoubian = (TextView) findViewById(R.id.add_adyoubian);
		add_telmob = (TextView) findViewById(R.id.add_telmob);
		pro_name = (TextView) findViewById(R.id.pro_name);
		pro_pro_vipprice = (TextView) findViewById(R.id.pro_pro_vipprice);
		pro_gmsum = (TextView) findViewById(R.id.pro_gmsum);
		pro_gmfs = (TextView) findViewById(R.id.pro_gmfs);
		pro_gmsp = (TextView) findViewById(R.id.pro_gmsp);
		js_go = (TextView) findViewById(R.id.js_go);
		pro_xnum = (TextView) findViewById(R.id.pro_xnum);
		pro_catrr = (TextView) findViewById(R.id.pro_catrr);
		price_title = (TextView) findViewById(R.id.price_title);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_pro_eb = (TextView) findViewById(R.id.pro_pro_eb);
		ebAndecode = (TextView) findViewById(R.id.ebAndecode);
		youfei_c = (MyGridView) findViewById(R.id.youfei_c);
		person_title_text.setText("核实订单");
		pro_sharde.setVisibility(View.GONE);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// Login IDs come from the "loginInfo" preferences and default to an empty string when
		// absent.
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String cid = sp.getString("CUSTOMER_ID", "");
		String ddid = sp.getString("DUODUO_ID", "");
		Intent intent = getIntent();
		info = (CartGInfo) intent.getSerializableExtra("cartinfo");
		addid = "CTL";
		accounts_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		js_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled while the order request runs, and getstate's handlers
				// enable it again. If the data step has not succeeded, the button is disabled and
				// re-enabled at once, with only a toast shown.
				if ("0002".equals(gostate)) {
					js_go.setEnabled(false);
					getstate(addid, mmsg);
				} else {
					js_go.setEnabled(false);
					Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT)
							.show();
					js_go.setEnabled(true);
				}
			}
		});
		// The message is pro_id plus "_", then one of three forms. With no attr it is the type
		// label and the count. With type "0" it is attr and the count. Otherwise it is attr, ";",
		// the type label and the count. Example: pro_id "12", attr "red", type "0", num "3" gives
		// "12_red,3'". Types other than 1 to 4 give an empty label.
		StringBuffer sb = new StringBuffer();
		sb.append(info.pro_id + "_");
		if (info.attr == null || "".equals(info.attr)) {
			String t = info.pro_types;
			String cplx = "";
			if ("1".equals(t)) {
				cplx = "多赢宝";
			} else if ("2".equals(t)) {
				cplx = "多赢宝A1";
			} else if ("3".equals(t)) {
				cplx = "多赢宝A2";
			} else if ("4".equals(t)) {
				cplx = "多赢宝E";
			}
			sb.append(cplx + ",");
			sb.append(info.num);
		} else {
			sb.append(info.attr);
			if ("0".equals(info.pro_types)) {
				sb.append("," + info.num);
			} else {
				String t = info.pro_types;
				String cplx = "";
				if ("1".equals(t)) {
					cplx = "多赢宝";
				} else if ("2".equals(t)) {
					cplx = "多赢宝A1";
				} else if ("3".equals(t)) {
					cplx = "多赢宝A2";
				} else if ("4".equals(t)) {
					cplx = "多赢宝E";
				}
				sb.append(";" + cplx + "," + info.num);
			}
		}
		mmsg = sb.toString() + "'";
		getyoufei(addid, cid, ddid, mmsg);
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

	public void getyoufei(final String addid, final String cid,
			final String ddid, final String msg) {
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String str) {
				try {
					Gson gson = new Gson();
					YoufeiListInfo listinfo = gson.fromJson(str.trim(),
							YoufeiListInfo.class);
					// A null STATE, or a reply Gson cannot parse, throws; the catch below then
					// shows an error toast.
					String state = listinfo.STATE.trim();
					if ("0002".equals(state)) {
						orderdata = listinfo.root;
						gostate = state;
						// Only the first row is used. An empty root list throws, and the catch
						// handles it.
						yinfo = orderdata.get(0);
						String s1 = yinfo.SEND_E;
						String price = yinfo.PRICE;
						String num = yinfo.NUM;
						String kedi = yinfo.KEDI;
						String toteb = yinfo.TOTAL_EBI;
						String ty = yinfo.TYPES.trim();
						// When KEDI is present it is shown before the total. For type "4",
						// TOTAL_EBI is parsed as a double, so "5" is shown as "5.0e点".
						if (kedi == null || "".equals(kedi)) {
							ebAndecode.setText("e券:");
							if ("4".equals(ty)) {
								ebAndecode.setText("e点:");
								double ep = Double.parseDouble(toteb);
								pro_pro_eb.setText(ep + "e点");
							} else {
								pro_pro_eb.setText(toteb + "e券");
							}
						} else {
							ebAndecode.setText("e券:");
							if ("4".equals(ty)) {
								ebAndecode.setText("e点:");
								double ep = Double.parseDouble(toteb);
								pro_pro_eb.setText(kedi + " " + ep + "e点");
							} else {
								pro_pro_eb.setText(kedi + " " + toteb + "e券");
							}
						}

						// prc joins cash and coupon parts into one string, which Utils.getprice
						// and Utils.getebi split into a cash amount and a coupon amount. Type "0"
						// is cash only, type "1" is cash plus DYB, and every other type is A_PRICE
						// in coupons only.
						String prc = "";
						if ("0".equals(ty)) {
							prc = "￥" + yinfo.PRICE.trim();
						} else if ("1".equals(ty)) {
							prc = "￥" + yinfo.PRICE.trim() +"+"+yinfo.DYB+"e券";
						} else {
							prc = yinfo.A_PRICE  + "e券";
						}
						double p = Utils.getprice(prc);
						double e = Utils.getebi(prc);
						// A NUM that is not numeric throws NumberFormatException, which is caught
						// below.
						int sz = Integer.valueOf(num);
						// BigDecimal avoids binary rounding in the cash total. For 0.1 × 3 it
						// gives 0.3, where plain double multiplication would give
						// 0.30000000000000004. The coupon total on the next line uses plain
						// doubles.
						double pz = BigDecimal.valueOf(p).multiply(BigDecimal.valueOf(sz)).doubleValue();
						double ez = e * sz;
						pro_name.setText(yinfo.NAME);
						pro_xnum.setText(yinfo.ID);
						pro_catrr.setText(yinfo.ATTR);
						pro_pro_vipprice.setText("￥" + price);
						pro_gmsum.setText(yinfo.NUM);
						ebAndecode.setVisibility(View.VISIBLE);
						String types = yinfo.TYPES;
						String zffs = "普通购买";
						// Type "0" and unknown types leave pro_gmsp unset and keep the default
						// mode label.
						if ("1".equals(types)) {
							zffs = "e券购买";
							pro_gmsp.setText("￥" + pz + "+" + ez + "e券");
							ebAndecode.setVisibility(View.GONE);
						} else if ("2".equals(types)) {
							zffs = "e券礼品Ⅰ";
							pro_gmsp.setText("￥" + pz + "+" + ez + "e券");
						} else if ("3".equals(types)) {
							zffs = "e券礼品Ⅱ";
							pro_gmsp.setText("￥" + pz + "+" + ez + "e券");
						} else if ("4".equals(types)) {
							zffs = "e点商品";
							pro_gmsp.setText("￥" + pz + "+" + ez + "e点");
						}
						pro_gmfs.setText(zffs);
						// The price title is computed from the locally passed cart info, not from
						// the server reply, using the same cash and coupon split.
						String price1 = info.pro_price;
						String num1 = info.num;
						double f1 = Utils.getprice(price1);
						double s11 = BigDecimal.valueOf(f1).multiply(BigDecimal.valueOf(Integer.valueOf(num1))).doubleValue();
						double e1 = Utils.getebi(price1);
						double es1 = Integer.valueOf(num1) * e1;
						if ("4".equals(types)) {
							price_title.setText("￥" + s11 + "+" + es1 + "e点");
						} else {
							price_title.setText("￥" + s11 + "+" + es1 + "e券");
						}
					} else {
						Toast.makeText(getBaseContext(),
								listinfo.MESSAGE.trim(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "获取数据异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
			}
		};
		// The form parameters are sent as a POST body encoded in GBK.
		StringRequest request = new StringRequest(
				Method.POST,
				"http://www.shop.example/shopmobile/new/cart_mail_mobile.jsp",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("addressId", addid);
				map.put("customerId", cid);
				map.put("duoduoId", ddid);
				map.put("msg", msg);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

		};
		// Tagging the request with this activity lets onDestroy cancel it.
		RequestManager.addRequest(request, this);
	}

	public void getstate(final String addressId, final String msg) {
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String str) {
				try {
					String s = str.trim();
					Gson gson = new Gson();
					StateListInfo slistinfo = gson.fromJson(s,
							StateListInfo.class);
					String state = slistinfo.STATE.trim();
					// On success the order screen opens with extra "id" = "1" before the cart row
					// is removed and this screen finishes.
					if ("0002".equals(state)) {
						Intent itent = new Intent(Accounts1Activity.this,
								ShangchengOrderActivity.class);
						itent.putExtra("id", "1");
						startActivity(itent);
						// 查询有无此商品在数据库中
						String attr1 = info.attr;
						String proid = info.pro_id;
						String type = info.pro_types;
						// A first element greater than zero is treated as an existing row id and
						// passed to delete.
						int[] cursp = cm.queryOne(proid, attr1, type);
						if (cursp[0] > 0) {
							cm.delete(cursp[0]);
						}
						finish();
					} else {
						Toast.makeText(getBaseContext(),
								slistinfo.MESSAGE.trim(), Toast.LENGTH_SHORT)
								.show();
						// 查询有无此商品在数据库中
						String attr1 = info.attr;
						String proid = info.pro_id;
						String type = info.pro_types;
						int[] cursp = cm.queryOne(proid, attr1, type);
						// After a failed order, the item is re-inserted only when no matching row
						// exists, which keeps the item in the cart without adding a duplicate.
						if (!(cursp[0] > 0)) {
							cm.insert(info);
						}
					}
					// Re-enabled after every parsed reply, whether it succeeded or failed.
					js_go.setEnabled(true);
				} catch (Exception e) {
					js_go.setEnabled(true);
					Toast.makeText(getBaseContext(), "数据获取失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				js_go.setEnabled(true);
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
			}
		};
		StringRequest request = new StringRequest(
				Method.POST,
				"http://www.shop.example/shopmobile/new/cart_down_mobile.jsp",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Preferences are read when the request is sent. This request also sends
				// CUSTOMERTYPES, which getyoufei does not.
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "");
				String did = sp.getString("DUODUO_ID", "");
				String ctype = sp.getString("CUSTOMERTYPES", "");
				map.put("customerId", cid);
				map.put("duoduoId", did);
				map.put("customerTypes", ctype);
				map.put("addressId", addressId);
				map.put("msg", msg);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

		};
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests keeps their listeners from updating views of a destroyed
		// activity.
		RequestManager.cancelAll(this);
	}
}
