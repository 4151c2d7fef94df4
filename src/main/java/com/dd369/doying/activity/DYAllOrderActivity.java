/*
 * Shows the signed-in customer's orders in a paged list, loading one page at a time over Volley
 * and fetching the next page when the list is scrolled to its footer. getAllOrder posts the
 * current page and page size, appends the parsed orders to the shared data list and updates the
 * page counter, the flag field and the footer. The anonymous BaseAdapter renders data directly, so
 * every change to data is followed by notifyDataSetChanged. Tapping an order opens a menu that can
 * start detail screens or run deleteOrder, which asks for confirmation, posts a cancel request and
 * removes the order from data when the reply matches the success code.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.OrderInfo;
import com.dd369.doying.domain.OrderListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * @类名: DYAllOrderActivity.java
 * @功能: 所有订单的功能
 */
public class DYAllOrderActivity extends Activity implements
		OnScrollListener {

	/**
	 * The value "0" is what getView treats as having no ID, and in that case it skips coupon
	 * pricing; onCreate replaces it from preferences.
	 */
	private String ddid = "0";//用户的多多ID,默认为0
	private TextView person_title_text;//页面标题
	private ImageView person_title_return;//返回按钮
	private ListView order_list;//初始显示所有订单列表
	/**
	 * Shared by the adapter (read), getAllOrder (append) and deleteOrder (remove); it only grows
	 * through appends, so its size is the total number of orders loaded so far.
	 */
	private ArrayList<OrderInfo> data = new ArrayList<OrderInfo>();//所有的订单集合
	/**
	 * Updated on every scroll; when the footer is visible, it equals adapter.getCount(), because
	 * the footer sits one position past the last order.
	 */
	private int visibleLastIndex;//最后一个可见项的索引
	private TextView person_record_errmessage;//显示错误信息
	private RelativeLayout person_record_error;//错误信息的布局
	/**
	 * Sent with each request and only incremented after a full page arrives, so a value of 1 means
	 * no full page has been loaded yet.
	 */
	private int page = 1;// 显示第几页信息
	private int perPage = 12;// 显示每页的个数
	private String duoid = "";
	private View loadMoreView;//加载更多界面动画
	private TextView more_edit;//加载更多的文本
	private ProgressBar progress_morebar;//加载更多的动画
	private ProgressDialog pd;//点击加载数据时的加载动画
	/**
	 * A value of 1 marks a request in flight, and it is also the starting value, so scrolling
	 * cannot start a load before the first reply; every reply that leaves more to load sets it to
	 * 10.
	 */
	private int flag = 1;//滚动加载有发生判断是否向服务器发送请求
	private String cid = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
		setContentView(R.layout.activity_me_orderinfo);
		order_list = (ListView) this.findViewById(R.id.order_list);
		person_title_text = (TextView) this.findViewById(R.id.person_title_text);
		person_title_return = (ImageView) this.findViewById(R.id.person_title_return);
		person_record_errmessage = (TextView) this.findViewById(R.id.person_record_errmessage);
		person_record_error = (RelativeLayout) this.findViewById(R.id.person_record_error);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit = (TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar = (ProgressBar) loadMoreView.findViewById(R.id.progress_morebar);
		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
		person_title_text.setText("所有订单");
		PushAgent.getInstance(this).onAppStart();
		
		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		order_list.addFooterView(loadMoreView);
		order_list.setAdapter(adapter);
		order_list.setOnScrollListener(this);
		SharedPreferences sp = this.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		cid = sp.getString("CUSTOMER_ID", "");
		ddid = sp.getString("DUODUO_ID", "0");
		// The dialog is dismissed in each branch of getAllOrder's listeners, including the error
		// paths.
		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.show();
		
		//发送网络请求加载订单列表的数据
		getAllOrder(cid);
		// With a footer present, parent's adapter is the ListView's wrapper, which returns null
		// for the footer row, so the null check ignores taps on the footer.
		order_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				// 获取选中的这个项目
				OrderInfo orderinfo = (OrderInfo) adapter.getItem(position);
				if (orderinfo == null) {
					return;
				}
				menuDialog(orderinfo);
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 发送请求
	 * @param cId:客户ID
	 */
	public void getAllOrder(String cId) {
		// 发送请求
		Response.Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Any parse failure or null field in the reply lands in the catch block below,
				// which treats it like a failed load.
				try {
					Gson gson = new Gson();
					// 解析Json数据
					OrderListInfo oderinfo = gson.fromJson(s.trim(),
							OrderListInfo.class);
					// Only the exact state "0002" is treated as success; any other state shows the
					// server's MESSAGE in the error layout.
					String mState = oderinfo.STATE.trim();
					if (!"0002".equals(mState)) {
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText(oderinfo.MESSAGE
								.trim());
					} else {
						ArrayList<OrderInfo> data_temp = oderinfo.root;
						// New rows are appended before the checks, so the size tests below see the
						// running total, not just this page.
						data.addAll(data_temp);
						if (data.size() == 0) {
							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("没有相关交易记录");
						} else {
							// With perPage 12, a first reply of 7 rows gives a total of 7, so the
							// footer is removed and a single-page toast appears; page stays 1.
							if (data.size() < perPage) {
								order_list
										.removeFooterView(loadMoreView);
								pd.dismiss();
								Toast.makeText(getBaseContext(),
										"只有一页记录", Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
								return;
							} else if (data_temp.size() < perPage) {
								order_list
										.removeFooterView(loadMoreView);
								pd.dismiss();
								adapter.notifyDataSetChanged();
								Toast.makeText(getBaseContext(),
										"数据已经加载完", Toast.LENGTH_SHORT).show();
								return;
							} else {
								progress_morebar.setVisibility(View.GONE);
								more_edit.setVisibility(View.VISIBLE);
								more_edit.setText("加载更多");
								adapter.notifyDataSetChanged();
								// A full page re-enables scroll loading and advances page, so the
								// next getAllOrder call asks for the following page.
								flag = 10;
								page++;
							}
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					// page is still 1 only when no full page has loaded, so the failure goes to
					// the full-screen error; otherwise it goes to the footer text, and the flag is
					// reset so a retry can happen.
					if (page == 1) {
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
					} else {
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("加载失败");
						flag = 10;
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network failure on the first page also removes the footer, which leaves
				// nothing to scroll to.
				pd.dismiss();
				if (page == 1) {
					person_record_error.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					order_list.removeFooterView(loadMoreView);
				} else {
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag = 10;
				}
			}
		};
		//发送请求
		StringRequest request = new StringRequest(
				Request.Method.POST,
				"http://shop.example/mobile/new/order_index_mobile.jsp?action=all_order", listener,
				errorListener) {
			// Volley calls getParams when the request is sent, so page is read at that moment, not
			// when the request object is built.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customerId", cId);
				map.put("page", page + "");
				map.put("perPage", perPage + "");
				return map;
			}
		};
		RequestManager.addRequest(request, this);
	}
	
	private void menuDialog(final OrderInfo orderinfo) {
		// 提供几种操作方式(Item)
		String[] items = this.getResources().getStringArray(R.array.dingdan);
		// 构造对话框
		AlertDialog dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择操作")
				// 设置一个下拉的列表选择项
				.setItems(R.array.dingdan,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The which index follows the item order of the R.array.dingdan
								// resource: 0 opens order details, 1 opens the product page and 2
								// starts cancellation.
								switch (which) {
								case 0:// 查看订单详情
									Intent itent1 = new Intent(DYAllOrderActivity.this, DYOrderRecodActivity.class);
									itent1.putExtra("orderId",orderinfo.ORDER_ID.trim());
									startActivity(itent1);
									break;
								case 1:// 查看商品详情
									Intent itent2 = new Intent(DYAllOrderActivity.this,ProductDetailsActivity.class);
									itent2.putExtra("productId",orderinfo.PRODUCT_ID.trim());
									startActivity(itent2);
									break;
								case 2:// 取消订单
									deleteOrder(orderinfo);
									break;
								default:
									break;
								}
							}
						}).create();
		// 显示对话框
		dialog.show();
	}
	
	public void deleteOrder(final OrderInfo orderinfo){
		SharedPreferences sp = this.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// The customer ID is read again from preferences and trimmed, separately from the cid
		// field that onCreate fills.
		final String cid = sp.getString("CUSTOMER_ID", "").trim();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		 dialog.setTitle("提示");
		 dialog.setMessage("确认取消订单吗?");
		 dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
     			final ProgressDialog pdi = new ProgressDialog(DYAllOrderActivity.this, AlertDialog.THEME_HOLO_LIGHT);
    			pdi.setMessage("正在处理中...");
    			pdi.show();

            	// 发送请求
    			Response.Listener<String> listener = new Listener<String>() {
    				@Override
    				public void onResponse(String s) {
    					try {
    						//检查返回的状态码
    						String temp = s.toString().trim();
    						// The cancel reply is compared as a raw trimmed string with no JSON
    						// parsing; only "0002" counts as success.
    						if("0002".equals(temp)){
    							Toast.makeText(getBaseContext(), "订单已取消", Toast.LENGTH_LONG).show();
    							// The same object that was tapped is removed from data, so the row
    							// disappears without reloading the pages.
    							data.remove(orderinfo);
    							adapter.notifyDataSetChanged();
    						}else{
    							Toast.makeText(getBaseContext(), "取消失败,请重试", Toast.LENGTH_LONG).show();// 弹出响应
    						}	
    						pdi.dismiss();
    					} catch (Exception e) {
    						pdi.dismiss();
							Toast.makeText(getBaseContext(), "请求失败,请重试", Toast.LENGTH_LONG).show();// 弹出响应
    					}
    				}
    			};

    			Response.ErrorListener errorListener = new Response.ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError volleyError) {
    					pdi.dismiss();
    					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();// 弹出响应
    				}
    			};
    			
    			//发送请求
    			StringRequest request = new StringRequest(Request.Method.POST,"http://shop.example/mobile/new/order_index_mobile.jsp?action=del_order",listener,errorListener) {
    				protected Map<String, String> getParams()throws AuthFailureError {
    					Map<String, String> map = new HashMap<String, String>();
    					map.put("orderId", orderinfo.ORDER_ID.trim());
    					map.put("customerId", cid);
    					return map;
    				}
    			};
    			RequestManager.addRequest(request, this);
            	
             }
         });

		 // A null listener means the negative button simply closes the dialog.
		 dialog.setNegativeButton("取消", null);
		AlertDialog alertDialog = dialog.create();
	    alertDialog.show();
	
	}
	
	/**
	 * The adapter is created as a field initializer, so it already exists when onCreate passes it
	 * to the list; its positions map one-to-one onto data.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			// A new row is inflated only when no recycled view is given; its looked-up TextViews
			// are cached in the tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),
						R.layout.item_orderlistview, null);
				hoder = new ViewHoder();
				hoder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				hoder.order_proname = (TextView) convertView
						.findViewById(R.id.order_proname);
				hoder.order_attr = (TextView) convertView
						.findViewById(R.id.order_attr);
				hoder.order_sum = (TextView) convertView
						.findViewById(R.id.order_sum);
				hoder.order_price = (TextView) convertView
						.findViewById(R.id.order_price);
				hoder.order_coun = (TextView) convertView
						.findViewById(R.id.order_coun);
				hoder.order_pay = (TextView) convertView
						.findViewById(R.id.order_pay);
				hoder.order_state = (TextView) convertView
						.findViewById(R.id.order_state);
				hoder.order_num = (TextView) convertView
						.findViewById(R.id.order_num);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			//初始化数据
			OrderInfo orderinfo = data.get(position);
			String otime  = orderinfo.IN_DATE.trim();
			String opname = orderinfo.PROD_NAME.trim();
			String oattr  = orderinfo.ATTR.trim();
			String ocount = orderinfo.AMOUNT.trim();
			String omprice = orderinfo.MOD_PRICE.trim();
			String osprice = orderinfo.SEND_MONEY.trim();
			String opprice = orderinfo.PV_PRICE.trim();
			String oyh = orderinfo.YOUHUI.trim();
			String oorder  = orderinfo.ORDER_ID.trim();
			String opway   = orderinfo.PAY_WAY.trim();
			String ostate  = orderinfo.STATE.trim();
			hoder.order_time.setText(otime);//成交时间
			hoder.order_proname.setText(opname);//产品名称
			// An empty attribute hides the view and clears its text, so a recycled row cannot keep
			// a previous order's attribute.
			if (!"".equals(oattr)) {
				hoder.order_attr.setVisibility(View.VISIBLE);
				hoder.order_attr.setText(oattr);//产品属性
			} else {
				hoder.order_attr.setVisibility(View.GONE);
				hoder.order_attr.setText("");
			}
			hoder.order_sum.setText(ocount);//产品个数
			// Example: MOD_PRICE 100, SEND_MONEY 10 and PV_PRICE 5 give "105.0"; Float
			// concatenation always adds a decimal part.
			float f = Float.valueOf(oyh);
			String price = (Float.valueOf(omprice)
					+ Float.valueOf(osprice) - Float
					.valueOf(opprice)) + "";
			// If the user has an ID and YOUHUI is 20, the price becomes 100 - 20 = "80.0",
			// replacing the shipping and PV formula entirely.
			if(!"0".equals(ddid) && f > 0){
				price = (Float.valueOf(omprice)-f)+"";
			}
			hoder.order_price.setText("￥"+ price);//产品价格
			String gwq = "该商品不可用劵";
			if(!"0".equals(ddid) && f > 0){
				gwq = f+"元购物劵的促销产品";
			}
			hoder.order_coun.setText(gwq);//购物劵
			// 设置支付方式名称
			String zhifu = "货到付款";
			// PAY_WAY "1" and "2" get their own labels; every other value, including "3", shows
			// the cash-on-delivery label.
			if ("1".equals(opway)) {
				zhifu = "多赢宝";
			} else if ("2".equals(opway)) {
				zhifu = "支付盾";
			}
			hoder.order_pay.setText(zhifu);
			
			// 设置交易状态
			String paystate = "交易取消";
			// PAY_WAY "3" uses a separate state table in which state 0 means under review rather
			// than awaiting payment, and it has no refund states; a state that matches nothing
			// keeps the cancelled label.
			if ("3".equals(opway)) {
				if ("0".equals(ostate)) {
					paystate = "订单审核中";
				} else if ("1".equals(ostate)) {
					paystate = "等待卖家发货";
				} else if ("2".equals(ostate)) {
					paystate = "等待买家收货";
				} else if ("3".equals(ostate)) {
					paystate = "交易完成";
				} else if ("4".equals(ostate)) {
					paystate = "社区已发货，等待买家收货";
				}
			} else {
				if ("0".equals(ostate)) {
					paystate = "等待买家付款";
				} else if ("1".equals(ostate)) {
					paystate = "等待卖家发货";
				} else if ("2".equals(ostate)) {
					paystate = "等待买家收货";
				} else if ("3".equals(ostate)) {
					paystate = "交易完成";
				} else if ("4".equals(ostate)) {
					paystate = "社区已发货，等待买家收货";
				} else if ("-3".equals(ostate)) {
					paystate = "退款中";
				} else if ("-2".equals(ostate)) {
					paystate = "退款成功";
				}
			}
			hoder.order_state.setText(paystate);
			hoder.order_num.setText(oorder);//订单编号
			return convertView;
		}

		class ViewHoder {
			public TextView order_num;
			public TextView order_sum;
			public TextView order_price;
			public TextView order_time;
			public TextView order_proname;
			public TextView order_attr;
			public TextView order_coun;
			public TextView order_state;
			public TextView order_pay;
		}
	};
	
	//滚动加载加载更多数据
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All of these must hold: scrolling has stopped, the footer is the last visible row, the
		// total is a multiple of perPage (for example 24), at least one full page has loaded, and
		// no request is in flight.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount() && data.size()%perPage==0
				&& page != 1 && flag != 1 && flag != 2) {
			if(Utils.ischeckConnection(this))
			{
				// The flag is set before sending, so further idle scroll events are ignored until
				// a listener sets it to 10.
				flag = 1;
				progress_morebar.setVisibility(View.VISIBLE);
				more_edit.setVisibility(View.VISIBLE);
				more_edit.setText("正在加载");
				getAllOrder(cid);
			}else{	
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The leading unary plus has no effect; the value is the index of the last visible row,
		// footer included.
		visibleLastIndex = + firstVisibleItem + visibleItemCount - 1;
	}
}
