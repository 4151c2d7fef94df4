/*
 * Shows the detail of one order passed in as a Serializable "bean" extra: order status, number,
 * shop, date, paid total and receiver, plus one row per product in a MyListView inside a
 * ScrollView. onCreate injects the annotated views, swaps the adapter's list for the order's
 * PRODUCT_LIST and fills the header. The anonymous BaseAdapter then renders each product's price
 * breakdown, status text and optional logistics row. Tapping a row opens ProductDetailsActivity,
 * and tapping the logistics row opens LogisticsActivity with that product.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.MiddeOrderInfo_new;
import com.dd369.doying.domain.MiddeOrderInfo_productlist;
import com.dd369.doying.ui.MyListView;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class SCorderdriActivity extends Activity{

	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	

     @ViewInject(R.id.sv_root)
     private ScrollView sv_root;
     
     @ViewInject(R.id.mlv_name)
     private MyListView mlv_name;
     
     @ViewInject(R.id.tv_zhuangtai)
     private TextView tv_zhuangtai;
     
     @ViewInject(R.id.tv_ordernum)
     private TextView tv_ordernum;
     
     @ViewInject(R.id.tv_shopname)
     private TextView tv_shopname;
     @ViewInject(R.id.tv_date)
     private TextView tv_date;
     @ViewInject(R.id.tv_prdprice)
     private TextView tv_prdprice;
     @ViewInject(R.id.iv_pic)
     private TextView tv1;
     @ViewInject(R.id.tv_name)
     private TextView tv_name;
     @ViewInject(R.id.tv_phone)
     private TextView tv_phone;
     @ViewInject(R.id.tv_dizhi)
     private TextView tv_dizhi;
     @ViewInject(R.id.tv_pay)
     private TextView tv_pay;
     
     private MiddeOrderInfo_new middeOrderInfo_new;
     
     /**
      * Starts empty so the adapter has something to count before onCreate. onCreate replaces it
      * with the order's PRODUCT_LIST, which may be null, hence the null check in getCount.
      */
     private ArrayList<MiddeOrderInfo_productlist> list = new ArrayList<MiddeOrderInfo_productlist>();

     
	 private BaseAdapter adapter = new BaseAdapter() {

			public int getCount() {
				return list==null?0:list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// Reuses each row's holder through the view tag. Every path through the status logic
			// sets rl_wl's visibility explicitly, which matters because a recycled row could
			// otherwise still show the previous product's logistics row. Any exception during
			// binding is swallowed, and the row is returned as far as it was filled.
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHoder hoder;
				
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(), R.layout.activity_order_xiangqing_item, null);
					hoder = new ViewHoder();
					hoder.tv_prdname = ((TextView) convertView.findViewById(R.id.tv_prdname));
					hoder.iv_prd = ((ImageView) convertView.findViewById(R.id.iv_prd));
					hoder.tv_prdname_attr = ((TextView) convertView.findViewById(R.id.tv_prdname_attr));
					hoder.tv_price = ((TextView) convertView.findViewById(R.id.tv_price));
					hoder.tv_state = ((TextView) convertView.findViewById(R.id.tv_state));
					hoder.rl_wl = (RelativeLayout) convertView.findViewById(R.id.rl_wl);
					hoder.tv_wl_name = (TextView) convertView.findViewById(R.id.tv_wl_name);
					hoder.tv_wl_id = (TextView) convertView.findViewById(R.id.tv_wl_id);
					convertView.setTag(hoder);
					
				} else {
					hoder = (ViewHoder) convertView.getTag();
				}
				try {
					final MiddeOrderInfo_productlist s = list.get(position);
					String pic = s.PIC;
					// A relative image path starting with "/" is resolved against the shop host
					// before Glide loads it; other values pass through unchanged.
					if(pic!=null&&pic.startsWith("/")){
						pic = "http://www.shop.example"+pic;
					}
					Glide.with(SCorderdriActivity.this).load(pic).into(hoder.iv_prd);
					hoder.tv_prdname.setText(s.PROD_NAME);
					//list.get(position).CTL 2为售后
					String price = s.PRICE;
					String duoa = s.DYB_A;
					String duob = s.DYB_B;
					String oprice = s.ORDER_PRICE;
					String pay_way = s.PAY_WAY;
					String order_price = s.ORDER_PRICE;
					final String types = s.TYPES;
					String pvpr = s.PV_PRICE;
					String num = s.AMOUNT;
					String ctl = s.CTL;
					String state = s.STATE;
					String wuliu_name = s.WULIU_NAME;
					String wuliu_number = s.WULIU_NUMBER;
					final String proId = s.PRODUCT_ID;
					
					String attr = s.ATTR;
					hoder.tv_prdname_attr.setText("数量:"+num+" "+attr);
					//正常，全积分商品，预存支付
					double pv = 0.0;
					try {
						pv = Double.valueOf(pvpr);
					} catch (Exception e) {

					}
					StringBuffer sb = new StringBuffer();
					sb.append("单价:￥"+price);
					// Each segment is appended with a trailing "+", and the last one is stripped
					// at the end. Example: PRICE "5", PAY_WAY "3", DYB_A "10", DYB_B "0",
					// ORDER_PRICE "5", PV_PRICE "0" gives "单价:￥5\n实付:10.0A币+￥5.0". A segment whose
					// string does not parse is skipped by its empty catch. For PAY_WAY "5", the
					// "+" after the prepaid amount is dropped the same way when pv is 0.
					if("5".equals(pay_way)){
						sb.append("\n");
						sb.append("预存支付:￥"+order_price);
						sb.append("+");
					    if(pv>0.0){
					    	// TYPES "4" labels the points as e点; any other type labels them e券.
					    	if("4".equals(types)){
					    		sb.append(pv+"e点");
					    	}else{
					    		sb.append(pv+"e券");
					    	}
					    	
					    }
					}else{
						sb.append("\n");
						sb.append("实付:");
						try {
							double a =Double.valueOf(duoa);
							if(a>0.0){
								sb.append(a+"A币");
								sb.append("+");
							}
						} catch (Exception e) {
						}
						try {
							double b =Double.valueOf(duob);
							if(b>0.0){
								sb.append(b+"B币");
								sb.append("+");
							}
						} catch (Exception e) {
						}
						
						try {
							double rmb =Double.valueOf(oprice);
							if(rmb>0.0){
								sb.append("￥"+rmb);
								sb.append("+");
							}
						} catch (Exception e) {
							
						}
						if(pv>0.0){
					    	if("4".equals(types)){
					    		sb.append(pv+"e点");
					    	}else{
					    		sb.append(pv+"e券");
					    	}
					    	sb.append("+");
					    }
					}
					String prstr = sb.toString();
					if(prstr.endsWith("+")){
						prstr = prstr.substring(0, prstr.length()-1);
					}
					hoder.tv_price.setText(prstr);
					
					String statecode = "";
					// CTL "2" rows take their text from NEWSTATE and never show logistics; other
					// rows use STATE. In both branches an unlisted code leaves the status text
					// empty.
					if("2".equals(ctl)){
						String newstate = s.NEWSTATE;
						hoder.rl_wl.setVisibility(View.GONE);
					    if("-3".equals(newstate)){
					    	statecode = "退款中";
					      }else if("-2".equals(newstate)){
						    statecode = "退款完成";
				          }else if("-1".equals(newstate)){
				        	statecode = "取消订单";
			              }else if("0".equals(newstate)){
			            	statecode = "待支付";
		                  }else if("1".equals(newstate)){
		                	statecode = "未消费";
	                      }else if("2".equals(newstate)){
	                    	statecode = "未消费";
                          }else if("3".equals(newstate)){
                        	statecode = "已消费";
                          }
					}else{
						if("-3".equals(state)){
					    	statecode = "退款中";
					      }else if("-2".equals(state)){
						    statecode = "退款完成";
				          }else if("-1".equals(state)){
				        	statecode = "取消订单";
			              }else if("0".equals(state)){
			            	statecode = "待支付";
		                  }else if("1".equals(state)){
		                	statecode = "已付款";
	                      }else if("2".equals(state)){
	                    	statecode = "已发货";
                          }else if("3".equals(state)){
                        	statecode = "已收货";
                          }else{
                        	  statecode = ""; 
                          }
						
						// For STATE -3, 0 and 1 the logistics row is hidden. Otherwise it appears
						// only when the name and the number are both non-null and at least one is
						// non-empty.
						if("-3".equals(state)||"0".equals(state)||"1".equals(state)){
							hoder.rl_wl.setVisibility(View.GONE);
						}else{
							if(wuliu_name!=null&&wuliu_number!=null&&(!"".equals(wuliu_name)||!"".equals(wuliu_number))){
								hoder.rl_wl.setVisibility(View.VISIBLE);
								hoder.tv_wl_name.setText("配送方式:"+wuliu_name);
								hoder.tv_wl_id.setText("配送单号:"+wuliu_number);
								String s1 = s.WULIU_CODE;
								hoder.rl_wl.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(SCorderdriActivity.this,LogisticsActivity.class);
										// The whole product object is passed as the extra, so
										// MiddeOrderInfo_productlist has to be Serializable or
										// Parcelable for putExtra to accept it.
										intent.putExtra("bean", s);
										startActivity(intent);
									}
								});
							}else{
								hoder.rl_wl.setVisibility(View.GONE);
							}
						}
					}
					hoder.tv_state.setText(statecode);
					// The listener is replaced on every bind, so a recycled row opens the product
					// it currently shows.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent itent2 = new Intent(SCorderdriActivity.this,ProductDetailsActivity.class);
							itent2.putExtra("type", types);
							itent2.putExtra("productId", proId);
							startActivity(itent2);
						}
					});
				} catch (Exception e) {
				}
				return convertView;
			}
			 class ViewHoder {
					public TextView tv_prdname;
					public ImageView iv_prd;
					public TextView tv_prdname_attr;
					public TextView tv_price;
					public TextView tv_state;
					
					public RelativeLayout rl_wl;
					public TextView  tv_wl_name;
					public TextView tv_wl_id;
					
				}

		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_xiangqing);
		// ViewUtils.inject fills every @ViewInject field from the layout. It must run before any
		// of those fields is used, starting with top_back.
		ViewUtils.inject(this);
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getIntent();
		middeOrderInfo_new = (MiddeOrderInfo_new) getIntent().getSerializableExtra("bean");
		sv_root.scrollTo(0, 0);
		if(middeOrderInfo_new!=null){
			list = middeOrderInfo_new.PRODUCT_LIST;
			// The adapter is set only after the list swap, so getCount sees the order's products.
			mlv_name.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			sv_root.smoothScrollTo(0, 0);
			String s1 = middeOrderInfo_new.CTL;
			String s2 = middeOrderInfo_new.STATE;
			String mid_order_state = middeOrderInfo_new.MID_ORDER_STATE;
			// Only MID_ORDER_STATE "0" counts as in progress; any other value, including null,
			// shows as completed.
			if("0".equals(mid_order_state)){
				tv_zhuangtai.setText("进行中");
			}else{
				tv_zhuangtai.setText("已完成");
			}
			//订单编号
			tv_ordernum.setText(middeOrderInfo_new.ORDER_ID);
			//店铺名称
			tv_shopname.setText(middeOrderInfo_new.SELLER_NAME);
			//订单日期
			tv_date.setText(middeOrderInfo_new.ORDER_TIME);
			//实付
			String opway = middeOrderInfo_new.PAY_WAY==null?null:middeOrderInfo_new.PAY_WAY.trim();
			// These fields may be null, so each is trimmed only when present.
			String duoa = middeOrderInfo_new.DYB_A==null?null:middeOrderInfo_new.DYB_A.trim();
			String duob = middeOrderInfo_new.DYB_B==null?null:middeOrderInfo_new.DYB_B.trim();
			String duoe = middeOrderInfo_new.PROD_E==null?null:middeOrderInfo_new.PROD_E.trim();
			String payrmb = middeOrderInfo_new.PAY_RMB==null?null:middeOrderInfo_new.PAY_RMB.trim();
			String order_price = middeOrderInfo_new.ORDER_PRICE;
			StringBuffer sb = new StringBuffer();
			// PAY_WAY "5" shows the prepaid ORDER_PRICE, plus PROD_E e券 when that is positive.
			// Otherwise the non-zero A coins, B coins, RMB and e券 amounts are listed, with a "+"
			// only in front of a piece that follows an earlier non-zero one. Example: DYB_A "0",
			// DYB_B "3", PAY_RMB "12.5", PROD_E empty gives "3 B币+￥12.5". These parses have no
			// try, so any non-empty value must be numeric or onCreate throws.
			if("5".equals(opway)){
				//预存支付
				sb.append("预存支付 ￥"+order_price);
				try {
					double ebi = Double.valueOf(duoe);
					if(ebi>0.0){
						sb.append("+"+ebi+"e券");
					}
				} catch (Exception e) {

				}
			}else{
				double a = 0.0;
				double b = 0.0;
				double r = 0.0;
				if(duoa!=null&&!"".equals(duoa)){
					a = Double.valueOf(duoa);
					if(a!=0.0){
						sb.append(duoa+" A币");
					}
				}
				if(duob!=null&&!"".equals(duob)){
					b = Double.valueOf(duob);
					if(b!=0.0){
						if(a!=0.0){
							sb.append("+"+duob+" B币");
						}else{
							sb.append(duob+" B币");
						}
					}
				}
				if(payrmb!=null&&!"".equals(payrmb)){
					r = Double.valueOf(payrmb);
					if(r!=0.0){
						if(a==0.0&&b==0.0){
							sb.append("￥"+payrmb);
						}else{
							sb.append("+￥"+payrmb);
						}
					}
				}
				if(duoe!=null&&!"".equals(duoe)){
					if(Double.valueOf(duoe)!=0.0){
						if(a==0.0&&b==0.0&&r==0){
							sb.append(duoe+" e券");
						}else{
							sb.append("+"+duoe+" e券");
						}
					}
				}
			}
			// The goods amount and the paid amount both show this same string.
			String allprice = sb.toString().trim();
			//商品金额
			tv_prdprice.setText(allprice);
			//实付款
			tv_pay.setText(allprice);
			
			// Receiver, phone and address come from the first product. An empty or null list
			// throws here, and the three fields stay as the layout left them.
			try {
				MiddeOrderInfo_productlist info = middeOrderInfo_new.PRODUCT_LIST.get(0);
				tv_name.setText(info.RECEIVER);
				tv_phone.setText(info.MOBILE);
				tv_dizhi.setText(info.PROVINCE+info.CITY+info.DISTRICT+info.ADDRESS);
			} catch (Exception e) {
			}
			
		}
		
		
	}
}
