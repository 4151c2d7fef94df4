/*
 * Shows an order-confirmation screen for the cart rows that CartManger returns for "1". It sums
 * their cash, e券 and e点 totals and builds a msg string describing every item, then posts the msg
 * with the address id to a shipping endpoint; on state "0002" the server's item list fills the
 * list view and the totals appear in price_title. Submitting works only after that response has
 * set gostate to "0002": it posts the same msg to an order endpoint, and on success opens the
 * order list, deletes the loaded cart rows and finishes. Both requests are tagged with this
 * activity and cancelled in onDestroy.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.StateListInfo;
import com.dd369.doying.domain.YfInfo;
import com.dd369.doying.domain.YoufeiInfo;
import com.dd369.doying.domain.YoufeiListInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.ui.MyListView;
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

public class AccountsList1Activity extends Activity {
	private ImageView accounts_back,pro_sharde;
	private TextView person_title_text;
	private MyListView  listView;
	private TextView add_ren,add_area,add_areaxx,add_adyoubian,add_telmob,js_go,shouh_info,price_title;
	private SQLiteDatabase db;
	private CartManger cm = null;
	private ArrayList<CartGInfo> spdata;
	/**
	 * Starts empty, so the list shows no rows until the shipping response replaces this reference.
	 */
	private ArrayList<YoufeiInfo> orderdata = new ArrayList<YoufeiInfo>();
	
	/**
	 * Sent unchanged as addressId by both requests; nothing in this class reassigns it.
	 */
	private String addrid = "CTL";
	private LinearLayout editaddress;
	/**
	 * Stays empty until the shipping response reports "0002"; the submit click checks it before
	 * posting an order.
	 */
	private String gostate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) getApplication();
        // The writable database backs CartManger, which both loads the cart rows here and deletes
        // them after a successful order.
        db = app.getDBManagerInstance().getWritableDatabase();
        cm = new CartManger(db);
		setContentView(R.layout.activity_accountsmore);
		accounts_back = (ImageView) findViewById(R.id.person_title_return);
		editaddress = (LinearLayout) findViewById(R.id.editaddress);
		add_ren = (TextView) findViewById(R.id.add_ren);
		add_area = (TextView) findViewById(R.id.add_area);
		add_areaxx = (TextView) findViewById(R.id.add_areaxx);
		add_adyoubian = (TextView) findViewById(R.id.add_adyoubian);
		add_telmob = (TextView) findViewById(R.id.add_telmob);
		js_go = (TextView) findViewById(R.id.js_go);
		shouh_info = (TextView) findViewById(R.id.shouh_info);
		price_title = (TextView) findViewById(R.id.price_title);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		listView = (MyListView) findViewById(R.id.ordermore_item);
		pro_sharde.setVisibility(View.GONE);
		person_title_text.setText("核实订单");
		shouh_info.setVisibility(View.GONE);
		editaddress.setVisibility(View.GONE);
		
		// Loaded once; the same list feeds the totals, the msg string and the deletion loop in
		// getstate.
		spdata = cm.query("1");
		// The adapter reads orderdata, the server's rows, not spdata.
		listView.setAdapter(adapter);
		PushAgent.getInstance(this).onAppStart();
		
		int size = spdata.size();
		double money = 0;
		double ebmon = 0;
		double ecode = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			CartGInfo inf = spdata.get(i);
			String price = inf.pro_price;
			String num = inf.num;
			String type = inf.pro_types;
			// The cash amount m is added to money, and e goes to one of the two e totals depending
			// on the item type.
			double m = Utils.getprice(price);
			double e = Utils.getebi(price);
			
			// A non-numeric num throws NumberFormatException here, and nothing in onCreate catches
			// it.
			int n = Integer.valueOf(num);
			// BigDecimal keeps repeated cash additions exact, e.g. 0.1 + 0.2 gives 0.3 instead of
			// the double result 0.30000000000000004; the e totals below use plain double
			// arithmetic.
			money = BigDecimal.valueOf(money).add(BigDecimal.valueOf(m).multiply(BigDecimal.valueOf(n))).doubleValue();
			// type 4 is paid in e点, the others in e券
			if ("4".equals(type)) {
				ecode += e * n;
			} else {
				ebmon += e * n;
			}

			// Each item adds pro_id + "_" and then a label and a count ending in an apostrophe,
			// e.g. pro_id 12, no attr, type 1, num 2 gives "12_多赢宝,2'".
			sb.append(inf.pro_id+"_");
			if (inf.attr != null && !"".equals(inf.attr)) {
				sb.append(inf.attr);
				// With an attr, type 0 items append ",num'" straight after the attr; other types
				// insert ";label" first.
				if ("0".equals(inf.pro_types)) {
					sb.append("," + inf.num + "'");
				} else {
					String t = inf.pro_types;
					// Types outside 1–4 leave the label empty, so the segment becomes ";,num'".
					String cplx = "";
					if("1".equals(t)){
						cplx = "多赢宝";
					}else if("2".equals(t)){
						cplx = "多赢宝A1";
					}else if("3".equals(t)){
						cplx = "多赢宝A2";
					}else if("4".equals(t)){
						cplx = "多赢宝E";
					}
					sb.append(";" + cplx + "," + inf.num + "'");
				}
			} else {
				// Without an attr, a type 0 item also gets an empty label, e.g. "12_,2'".
				String t = inf.pro_types;
				String cplx = "";
				if("1".equals(t)){
					cplx = "多赢宝";
				}else if("2".equals(t)){
					cplx = "多赢宝A1";
				}else if("3".equals(t)){
					cplx = "多赢宝A2";
				}else if("4".equals(t)){
					cplx = "多赢宝E";
				}
				sb.append(cplx+",");
				sb.append(inf.num + "'");
			}
		}
	    
		// Final so the click listener can capture it; the shipping and order requests send the
		// identical string.
		final String mmsg = sb.toString();
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// Both ids default to empty strings when no login has been saved.
		final String cid = sp.getString("CUSTOMER_ID", "");
		final String ddid = sp.getString("DUODUO_ID", "");
	
		
		accounts_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountsList1Activity.this.finish();
			}
		});
		
		
		js_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if("0002".equals(gostate)){
					js_go.setEnabled(false);
					// The button stays disabled until getstate's listeners re-enable it, so it
					// cannot fire again while the order request is pending.
					getstate(addrid, mmsg);
				}else{
					js_go.setEnabled(false);
					Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					js_go.setEnabled(true);
				}
				
			}
		});

		

		// Runs after the listeners are attached; the totals computed above are only displayed once
		// this request succeeds.
		getyoufei(addrid, mmsg, cid, ddid, money, ebmon, ecode);
		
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

	/**
	 * Reset to empty at the start of every getView call.
	 */
	String yname1 = "",yprice1 = "",yname2 = "",yprice2 = "",yname3 = "",yprice3 = "";
	ArrayList<YfInfo> list = new ArrayList<YfInfo>();
	private HashMap<String, String> youfmap = new HashMap<String, String>();
	/*
	 * 获取运费
	 */
	 public void getyoufei(final String addrid,final String msg,final String customerId,final String duoduoId,final double money,final double ebmon,final double ecode) {
			// Parses the shipping reply; any exception, including a null STATE, falls through to
			// the "获取数据异常" toast.
			Response.Listener<String> listener = new Response.Listener<String>() {

				@Override
				public void onResponse(String str) {
					try {
						Gson gson = new Gson();
						YoufeiListInfo yflistinfo = gson.fromJson(str.trim(), YoufeiListInfo.class);
						String state = yflistinfo.STATE.trim();
						// "0002" is the success state for both endpoints in this class.
						if ("0002".equals(state)) {
							gostate = state;
							
							// Replaces the list the adapter reads; notifyDataSetChanged below
							// redraws it.
							orderdata = yflistinfo.root;
							String m ="";
							// Each part is included only when positive, and the parts are joined
							// with "+", e.g. money 30.5, ebmon 0, ecode 10 gives "￥30.5+10.0e点".
							if(money>0){
								m="￥"+money;
							}
							String ebm="";
							if(ebmon>0){
								ebm= ebmon+"e券";
							}
							String s1="";
							if(ecode>0){
								s1= ecode+"e点";
							}
							
							StringBuffer sb = new StringBuffer();
							if(!"".equals(m)){
								sb.append(m);
							}
							if(!"".equals(ebm)){
								String t = sb.toString();
								if(!"".equals(t)){
									sb.append("+");
								}
								sb.append(ebm);
							}
							if(!"".equals(s1)){
								String r = sb.toString();
								if(!"".equals(r)){
									sb.append("+");
								}
								sb.append(s1);
							}
							String ecp = sb.toString();
							
							price_title.setText(ecp);
							adapter.notifyDataSetChanged();
							
						} else {
							Toast.makeText(AccountsList1Activity.this.getBaseContext(),
									yflistinfo.MESSAGE, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Toast.makeText(AccountsList1Activity.this.getBaseContext(), "获取数据异常",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			};
			// On a network failure gostate stays empty, so a later submit only shows the failure
			// toast.
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError e) {
					Toast.makeText(AccountsList1Activity.this.getBaseContext(), "连接服务失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();

				}
			};
			// A form-encoded POST whose body comes from getParams.
			StringRequest request = new StringRequest(Request.Method.POST,
					"http://shop.example/mobile/new/cart_mail_mobile.jsp", listener, errorListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("addressId", addrid);
					map.put("customerId", customerId);
					map.put("duoduoId", duoduoId);
					map.put("msg", msg);
					return map;
				}

				@Override
				protected String getParamsEncoding() {
					// Volley encodes the form body with this charset, so the Chinese labels inside
					// msg are sent as GBK bytes.
					return "GBK";
				}
			};
			// Tagging with this activity lets cancelAll in onDestroy drop the request.
			RequestManager.addRequest(request, this);
		}
	 
	 /*
	    * 提交订单
	    */
		public void getstate(final String addressId,final String msg) {
			Response.Listener<String> listener = new Response.Listener<String>() {

				@Override
				public void onResponse(String str) {
					try {
						Gson gson = new Gson();
						StateListInfo slistinfo = gson.fromJson(str.trim(),StateListInfo.class);
						String state = slistinfo.STATE.trim();
						if ("0002".equals(state)) {
							MyApplication.CARTUPCOUNT++;
							// The order list is started before the cart rows are deleted by _id
							// and this screen finishes.
							Intent itent = new Intent(AccountsList1Activity.this, ShangchengOrderActivity.class);
							itent.putExtra("id", "1");
							startActivity(itent);
							int len = spdata.size();
							for(int y =0;y<len;y++){
								CartGInfo cf = spdata.get(y);
								int id = cf._id;
								cm.delete(id);
							}
							AccountsList1Activity.this.finish();
						} else {
							Toast.makeText(AccountsList1Activity.this.getBaseContext(),
									slistinfo.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
						}
						
						// Reached for both the success and the failure state, so the button is
						// usable again unless the activity has finished.
						js_go.setEnabled(true);
					} catch (Exception e) {
                        js_go.setEnabled(true);
						Toast.makeText(AccountsList1Activity.this.getBaseContext(), "数据获取失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					js_go.setEnabled(true);
					Toast.makeText(AccountsList1Activity.this.getBaseContext(), "连接服务失败",
							Toast.LENGTH_SHORT).show();
				}
			};
			StringRequest request = new StringRequest(Request.Method.POST,"http://shop.example/mobile/new/cart_down_mobile.jsp", listener, errorListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Login data is read when the request body is built, and customerTypes is
					// added, which the shipping request does not send.
					SharedPreferences sp = AccountsList1Activity.this.getSharedPreferences("loginInfo", MODE_PRIVATE);
					String cid = sp.getString("CUSTOMER_ID", "");
					String did = sp.getString("DUODUO_ID", "");
					String ctype = sp.getString("CUSTOMERTYPES","");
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

		/**
		 * Binds the server's YoufeiInfo rows; the single holder field is overwritten on each
		 * getView call.
		 */
		private BaseAdapter adapter = new BaseAdapter() {
			ViewHolder holder = null;
			private View flag = null;

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public Object getItem(int position) {

				return orderdata.get(position);
			}

			@Override
			public int getCount() {
				return orderdata.size();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A recycled view already carries its ViewHolder in its tag, so the findViewById
				// lookups run only for newly inflated rows.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(
							AccountsList1Activity.this.getBaseContext(),
							R.layout.item_ordermorelistview, null);
					holder.pro_namemore = (TextView) convertView
							.findViewById(R.id.pro_namemore);
					holder.pro_xnummore = (TextView) convertView
							.findViewById(R.id.pro_xnummore);
					holder.pro_catrrmore = (TextView) convertView
							.findViewById(R.id.pro_catrrmore);
					holder.pro_vippricemore = (TextView) convertView
							.findViewById(R.id.pro_vippricemore);
					holder.pro_gmsummore = (TextView) convertView
							.findViewById(R.id.pro_gmsummore);
					holder.pro_gmfsmore = (TextView) convertView
							.findViewById(R.id.pro_gmfsmore);
					holder.pro_gmspmore = (TextView) convertView
							.findViewById(R.id.pro_gmspmore);
					holder.youfei_info = (LinearLayout) convertView
							.findViewById(R.id.youfei_info);
					
					holder.pro_pro_eb = (TextView) convertView
							.findViewById(R.id.pro_pro_eb);
					holder.ebAndecode = (TextView) convertView
							.findViewById(R.id.ebAndecode);
					
					convertView.setTag(holder);
				} else {

					holder = (ViewHolder) convertView.getTag();
				}
				// The shipping-info block inside each row is always hidden.
				holder.youfei_info.setVisibility(View.GONE);
				YoufeiInfo info = orderdata.get(position);
				String id = info.ID.trim();
				
				yname1 = "";
				yprice1 = "";
				yname2 = "";
				yprice2 = "";
				yname3 = "";
				yprice3 = "";
				
				String prc = "";
				String ty = info.TYPES.trim();
				// prc is built per type: 0 is cash only; 1 and 4 are cash plus DYB labelled e券;
				// any other type is A_PRICE in e券. It is then split into p and e below.
				if("0".equals(ty)){
					 prc = "￥"+info.PRICE;
				}else if("1".equals(ty)){
					prc = "￥"+info.PRICE+"+"+info.DYB+"e券";
				}else if("4".equals(ty)){
					prc = "￥"+info.PRICE+"+"+info.DYB+"e券";
				}else{
					prc = info.A_PRICE+"e券";
				}
				
				String proce = info.PRICE.trim();
				holder.pro_namemore.setText(info.NAME);
				holder.pro_xnummore.setText(info.ID);
				holder.pro_vippricemore.setText("￥"+proce);
				holder.pro_gmsummore.setText(info.NUM);
	
				String types = info.TYPES;
				String zffs ="普通购买";
				
				
				// Visibility and label are reset on every bind because a recycled view keeps
				// whatever the previous row set.
				holder.ebAndecode.setVisibility(View.VISIBLE);
				holder.ebAndecode.setText("e券:");
				if("1".equals(types)){
					 zffs ="e券购买";
					 holder.ebAndecode.setVisibility(View.GONE);
				}else if("2".equals(types)){
					zffs ="e券礼品Ⅰ";
				}else if("3".equals(types)){
					zffs ="e券礼品Ⅱ";
				}else if("4".equals(types)){
					zffs ="e点抵购";
					 holder.ebAndecode.setText("e点:");
				}
				
				holder.pro_gmfsmore.setText(zffs);
				if("1".equals(types)||"2".equals(types)||"3".equals(types)){
					
				}else if("4".equals(types)){
					
				}
				
				holder.pro_catrrmore.setText(info.ATTR);
				
				String num = info.NUM.trim();
				double p = Utils.getprice(prc);
				double e = Utils.getebi(prc);
				// Like the cart loop, a non-numeric NUM throws out of getView.
				int sz = Integer.valueOf(num);
				// BigDecimal keeps the subtotal exact, e.g. 0.1 × 3 gives 0.3 rather than the
				// double result 0.30000000000000004.
				double pz = BigDecimal.valueOf(p).multiply(BigDecimal.valueOf(sz)).doubleValue();
				double ez = e*sz;
				String kedi =info.KEDI;
				String toteb = info.TOTAL_EBI;
				// A non-empty KEDI is prefixed to the amount; for type 4 TOTAL_EBI is parsed as a
				// double, so "5" shows as "5.0e点", while other types show the raw string.
				if(kedi != null&&!"".equals(kedi)){
					holder.ebAndecode.setText("e券:");
					if("4".equals(types)){
						holder.ebAndecode.setText("e点:");
						double eprice = Double.parseDouble(toteb);
						holder.pro_pro_eb.setText(kedi+" "+eprice+"e点");
					}else{
						holder.pro_pro_eb.setText(kedi+" "+toteb+"e券");
					}
				}else{
					holder.ebAndecode.setText("e券:");
					if("4".equals(types)){
						holder.ebAndecode.setText("e点:");
						double eprice = Double.parseDouble(toteb);
						holder.pro_pro_eb.setText(eprice+"e点");
					}else{
						holder.pro_pro_eb.setText(toteb+"e券");
					}
				}
				// The row subtotal uses the cash subtotal pz and the e subtotal ez, with the e
				// unit chosen by type.
				if("0".equals(types)){
					holder.pro_gmspmore.setText("￥"+pz);
				}else if("4".equals(types)){
					holder.pro_gmspmore.setText("￥"+pz+"+"+ez+"e点");
				}else{
					holder.pro_gmspmore.setText("￥"+pz+"+"+ez+"e券");
				}
				
				
				
				return convertView;
			}
			
			
			
			// Caches each row's view lookups; it is stored in the row view's tag.
			class ViewHolder {
                public TextView pro_xnummore;

                public TextView pro_namemore,pro_catrrmore,pro_vippricemore,pro_gmsummore,pro_gmfsmore,pro_gmspmore;
				public TextView pro_pro_eb,ebAndecode;
				public LinearLayout youfei_info;
			}

			
		};
		

		/**
		 * Lists YfInfo entries as "name(price)" and gives the first row a red background; it
		 * inflates a new view on every call without reusing convertView.
		 */
		class MyBaseAdapter extends BaseAdapter{
			ArrayList<YfInfo> clist = new ArrayList<YfInfo>();
			
			public MyBaseAdapter(ArrayList clist){
				// The raw-typed list passed in replaces the empty default.
				this.clist = clist;
				
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return clist.get(position);
			}

			@Override
			public int getCount() {
				return clist.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = View.inflate(AccountsList1Activity.this.getBaseContext(), R.layout.item_youfei, null);
				TextView t = (TextView) v.findViewById(R.id.youfei_item);
				YfInfo yfi = clist.get(position);
				String name = yfi.NAME.trim();
				String price = yfi.SEND_PRCIE.trim();
				t.setText(name+"("+price+")");
				if(position == 0){
					t.setBackgroundColor(Color.RED);
				}
				
				return v;
			}
			
		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Volley does not deliver responses for cancelled requests, so no listener runs
			// against this destroyed activity.
			RequestManager.cancelAll(this);
		}
		
}
