/*
 * Shows the signed-in customer's orders awaiting payment in a list, and lets the user open an
 * order's record, open its product, or cancel the order. onCreate reads CUSTOMER_ID and DUODUO_ID
 * from the "loginInfo" preferences, shows a progress dialog and calls getAllOrder. That GET
 * response fills the shared data list, which the anonymous adapter renders. Tapping a row opens
 * menuDialog, whose third choice leads to deleteOrder; a confirmed cancel posts to the server and
 * removes the order from the same list. Each request's callbacks dismiss the progress dialog shown
 * before that request.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.OrderInfo;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYDZFOrderActivity extends Activity {

	 private ListView order_list;

	 private ImageView allorder_back;

	 private TextView person_title_text;
	    
	 private ImageView pro_sharde;
	    
	 private ProgressDialog pd;

	 /**
	  * Holds the DUODUO_ID read in onCreate; while it stays "0", getView never applies the YOUHUI
	  * discount to the payable price.
	  */
	 private String ddid = "0";

	/**
	 * Backing list for the adapter. Only getAllOrder's response adds to it and only a successful
	 * deleteOrder removes from it, and each of them calls notifyDataSetChanged after the change.
	 */
	private ArrayList<OrderInfo> data = new ArrayList<OrderInfo>();

	/**
	 * Renders one row per OrderInfo in data, reusing recycled rows through a ViewHoder kept in the
	 * row's tag.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHoder hoder = null;
			// A fresh row is inflated and its text views are looked up once; a recycled row takes
			// the stored holder instead, so findViewById is not repeated.
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),R.layout.item_orderdzflistview, null);
				hoder = new ViewHoder();
				hoder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				hoder.order_proname = (TextView) convertView.findViewById(R.id.order_proname);
				hoder.order_sum = (TextView) convertView.findViewById(R.id.order_sum);
				hoder.order_num = (TextView) convertView.findViewById(R.id.order_num);
				hoder.order_pvpr = (TextView) convertView.findViewById(R.id.order_pvpr);
				hoder.order_pricedp = (TextView) convertView.findViewById(R.id.order_pricedp);
				hoder.order_pvpr1 = (TextView) convertView.findViewById(R.id.order_pvpr1);
				hoder.order_pricedp1 = (TextView) convertView.findViewById(R.id.order_pricedp1);
				hoder.order_youfei1 = (TextView) convertView.findViewById(R.id.order_youfei1);//运费
				hoder.order_leix1 = (TextView) convertView.findViewById(R.id.order_leix1);//支付方式
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			// Every string field read here is trimmed, and the price fields below are parsed with
			// Float.valueOf, so each of them has to hold a number for the row to render.
			OrderInfo info = data.get(position);
			String otime=info.IN_DATE.trim();
			String opname=info.PROD_NAME.trim();
			String oguige=info.ATTR.trim();
			String ocount=info.AMOUNT.trim();
			String omprice=info.MOD_PRICE.trim();
			String opprice=info.PV_PRICE.trim();
			String oyh=info.YOUHUI.trim();
			String oorder=info.ORDER_ID.trim();
			String oleixing=info.PAY_WAY.trim();
		 	String oacount=info.STATE.trim();
		 	String osendm=info.SEND_MONEY.trim();
		 	
		 	hoder.order_time.setText(otime);
		 	hoder.order_proname.setText(opname);
			hoder.order_sum.setText(ocount);
			hoder.order_num.setText(oorder);
			hoder.order_youfei1.setText("￥"+osendm);
		
			float f=Float.valueOf(oyh);
			// The total before any coupon is MOD_PRICE plus SEND_MONEY minus PV_PRICE. For
			// example, 100, 10 and 5 give the text "105.0", because concatenating a float always
			// keeps a decimal part.
			String sumPrice=""+(Float.valueOf(omprice)+Float.valueOf(osendm)-Float.valueOf(opprice));//总价没有优惠券
			hoder.order_pvpr1.setText("￥"+sumPrice);
			// The payable price is MOD_PRICE minus YOUHUI only when ddid is not "0" and YOUHUI is
			// positive; for example, MOD_PRICE 100 and YOUHUI 20 give "80.0", with no shipping fee
			// added on this path. Otherwise it repeats the total from the line above.
			hoder.order_pricedp1.setText("￥"+(!"0".equals(ddid) && f>0 ? ""+(Float.valueOf(omprice)-f) : sumPrice));
			// PAY_WAY "1" and "2" map to two named payment methods; any other value, including an
			// empty one, is shown as cash on delivery.
			hoder.order_leix1.setText("1".equals(oleixing) ? "多赢宝" : "2".equals(oleixing) ? "支付盾" : "货到付款");
			return convertView;
		}
		// Caches a row's text views so getView can refill a recycled row without lookups.
		class ViewHoder {
			public TextView order_time;//时间
			
			public TextView order_proname;//商品名称
			
			public TextView order_pvpr;//模板价
			public TextView order_pricedp;//多多价
			public TextView order_pvpr1;//模板价
			public TextView order_pricedp1;//多多价
			
			public TextView order_leix1;//支付方式
			
			public TextView order_sum;//数量
			
			public TextView order_num;//订单号
			
			public TextView order_youfei1;//运费
			
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		setContentView(R.layout.activity_me_orderinfodzf);
		order_list = (ListView) findViewById(R.id.order_list);
		allorder_back = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		pro_sharde.setVisibility(View.GONE);
		person_title_text.setText("待支付订单");
		PushAgent.getInstance(this).onAppStart();
		allorder_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is attached before the request starts, so rows appear as soon as the
		// response adds them to data.
		order_list.setAdapter(adapter);
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载中...");
		pd.show();

		// ddid is read here, before getAllOrder sends its request, so getView already sees the
		// stored value when the first rows are drawn. A missing CUSTOMER_ID is sent as an empty
		// customerId.
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		String cid = sp.getString("CUSTOMER_ID", "");
		ddid=sp.getString("DUODUO_ID", "0");
		getAllOrder(cid);

		registerForContextMenu(order_list);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped order comes from the list's own adapter, which is the data-backed
				// adapter set above.
				Adapter adapter = parent.getAdapter();
				OrderInfo info = (OrderInfo) adapter.getItem(position);
				menuDialog(info);
			}
		});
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
	 * Fetches the pending orders for cId with a GET. The listener reads the STATE code and,
	 * depending on it, fills the list, shows a toast, or places a "no orders" text view as the
	 * list's empty view.
	 */
	public void getAllOrder(String cId){
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					String state=json.getString("STATE").trim();//0002成功 0001获取失败
					// On success, each element of root becomes an OrderInfo. getString throws
					// JSONException when a key is missing, which jumps to the catch below while
					// keeping the rows already added to data.
					if("0002".equals(state)){
						JSONArray arr=json.getJSONArray("root");
						for(int i=0,len=arr.length();i<len;i++){
							JSONObject obj=arr.getJSONObject(i);
							OrderInfo info = new OrderInfo();
							info.SHOP_TITLE=obj.getString("SHOP_TITLE");//商家
							info.PAY_WAY=obj.getString("PAY_WAY");//支付状态
							info.ORDER_ID=obj.getString("ORDER_ID");//订单号
							info.HTMLPATH=obj.getString("HTMLPATH");//模板地址
							info.RN=obj.getString("RN");
							info.PV_PRICE=obj.getString("PV_PRICE");//模板价
							info.AMOUNT=obj.getString("AMOUNT");//数量
							info.PV=obj.getString("PV");
							info.YOUHUI=obj.getString("YOUHUI");//优惠
							info.MOD_PRICE=obj.getString("MOD_PRICE");//市场价
							info.COMPANYNAME=obj.getString("COMPANYNAME");
							info.IN_DATE=obj.getString("IN_DATE");//时间
							info.PIC=obj.getString("PIC");//图片
							info.SEND_MONEY=obj.getString("SEND_MONEY");
							info.STATE=obj.getString("STATE");//状态
							info.PRODUCT_ID=obj.getString("PRODUCT_ID");
							info.RECEIPT_TITLE=obj.getString("RECEIPT_TITLE");
							info.SHOP_ID=obj.getString("SHOP_ID");
							info.PROD_NAME=obj.getString("PROD_NAME");
							info.ISLPQ=obj.getString("ISLPQ");
							info.RECEIPT=obj.getString("RECEIPT");
							info.ATTR=obj.getString("ATTR");
							data.add(info);
							adapter.notifyDataSetChanged();
						}
						// When root is an empty array, a red message view is added to the list's
						// parent and registered as the list's empty view, so it shows in place of
						// the list.
						if(data.size()==0){//添加到listview中
							TextView txv=new TextView(DYDZFOrderActivity.this);
							LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300,300);
							params.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
							params.topMargin=120;
							txv.setLayoutParams(params);
							txv.setText("没有交易记录");
							txv.setTextColor(Color.RED);
							((ViewGroup)order_list.getParent()).addView(txv);
							order_list.setEmptyView(txv);
						}
					}else if("0001".equals(state)){
						Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "查询失败,请重试", Toast.LENGTH_LONG).show();
					}else if("0004".equals(state)){
						Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "请重新登录", Toast.LENGTH_LONG).show();
					}else if("0005".equals(state)){
						Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "验证未通过", Toast.LENGTH_LONG).show();
					}else if("0003".equals(state)){//没有数据
						TextView txv=new TextView(DYDZFOrderActivity.this);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300,300);
						params.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
						params.topMargin=120;
						txv.setLayoutParams(params);
						txv.setText("没有订单信息");
						txv.setTextColor(Color.RED);
						((ViewGroup)order_list.getParent()).addView(txv);
						order_list.setEmptyView(txv);
					}else if("0214".equals(state)){//没有数据
						TextView txv=new TextView(DYDZFOrderActivity.this);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300,300);
						params.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
						params.topMargin=120;
						txv.setLayoutParams(params);
						txv.setText("没有订单信息");
						txv.setTextColor(Color.RED);
						((ViewGroup)order_list.getParent()).addView(txv);
						order_list.setEmptyView(txv);
					}
					// Reached for every STATE code, including unrecognised ones that show nothing,
					// so a parsed response closes the progress dialog on this path.
					pd.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		// Failures reported by Volley close the dialog and show a connection error toast.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();
			}
		};
		
		// The customer id is appended to the query string exactly as read from preferences.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "http://www.shop.example/mobile/new/order_index_mobile.jsp?action=tobe_order&customerId="+cId, null , listener, errorListener);
		// Queues the request with this activity as its tag.
		RequestManager.addRequest(request, this);
	}
	
	/**
	 * 创建对话框
	 */
	private void menuDialog(final OrderInfo info){
		getResources().getStringArray(R.array.dingdan);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		// Item positions follow the order of the dingdan string array. Position 0 opens
		// DYOrderRecodActivity with the trimmed ORDER_ID, 1 opens ProductDetailsActivity with the
		// trimmed PRODUCT_ID, and 2 starts the cancel flow; any other position does nothing.
		dialog.setTitle("请选择操作").setItems(R.array.dingdan, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
				switch (which) {
				case 0:
					Intent itent1=new Intent(DYDZFOrderActivity.this,DYOrderRecodActivity.class);
					itent1.putExtra("orderId", info.ORDER_ID.trim());
					startActivity(itent1);
					break;
				case 1:
					Intent itent=new Intent(DYDZFOrderActivity.this,ProductDetailsActivity.class);
					itent.putExtra("productId", info.PRODUCT_ID.trim());
					startActivity(itent);
					break;
				case 2:
					deleteOrder(info);
					break;

				default:
					break;
				}
			}
		});
		dialog.create().show();
	}

	
	/**
	 * Asks for confirmation and posts the cancel request only from the positive button; the
	 * negative button has no listener and just closes the dialog.
	 */
	public void deleteOrder(final OrderInfo info){
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// cid is read and trimmed when the dialog is built, and getParams captures it later when
		// the request is sent.
		final String cid = sp.getString("CUSTOMER_ID", "").trim();
		final AlertDialog.Builder builder = new AlertDialog.Builder(DYDZFOrderActivity.this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("确认取消订单吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog pdi = new ProgressDialog(DYDZFOrderActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				pdi.setMessage("正在处理中...");
				pdi.show();
				Response.Listener<String> listener = new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The cancel endpoint answers with plain text. Only a trimmed "0002"
							// counts as success; any other body shows a retry toast.
							String state=response.toString().trim();
							if("0002".equals(state)){//成功
								Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "订单已取消", Toast.LENGTH_LONG).show();
								// Removes this OrderInfo from data and redraws the list. If the
								// list becomes empty and an empty view was set during loading,
								// that view shows again.
								data.remove(info);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "取消失败,请重试", Toast.LENGTH_LONG).show();
							}
							pdi.dismiss();
						} catch (Exception e) {
							pdi.dismiss();
							Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "请求失败,请重试", Toast.LENGTH_LONG).show();
						}
					}
				};
				
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pdi.dismiss();
						Toast.makeText(DYDZFOrderActivity.this.getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();
					}
				};

				// Sends orderId and customerId as POST form parameters from getParams, while the
				// action name stays in the URL query.
				StringRequest request = new StringRequest(Request.Method.POST, "http://www.shop.example/mobile/new/order_index_mobile.jsp?action=del_order", listener, errorListener){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String,String> map = new HashMap<String,String>();
						map.put("orderId", info.ORDER_ID.trim());
						map.put("customerId", cid);
						return map;
					}
				};
				// Here this refers to the dialog's click listener, so the listener, not the
				// activity, becomes the request tag.
				RequestManager.addRequest(request, this);
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
