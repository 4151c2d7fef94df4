/*
 * Shows the details of one consumption order, passed in through the launching Intent as a
 * serialized bean under "bean". onCreate fills the header views (status, order number, seller,
 * time, combined payment and contact data) from the bean and hands its PRODUCT_LIST to an
 * anonymous adapter on the MyListView. The adapter and onCreate share the list field: onCreate
 * replaces it before attaching the adapter, and each row builds its own price text and status
 * label from its product entry. Tapping a row opens ProductDetailsActivity for that product.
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

//消费订单详情

public class XforderdriActivity extends Activity {
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.sv_root)
    private ScrollView sv_root;
    @ViewInject(R.id.mlv_name)
    private MyListView mlv_name;
 
    @ViewInject(R.id.iv_pic)
    private TextView tv1;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_dizhi)
    private TextView tv_dizhi;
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
    /**
     * Starts empty so the adapter always has a list before onCreate runs; onCreate replaces it
     * with the bean's PRODUCT_LIST, which may be null.
     */
    private ArrayList<MiddeOrderInfo_productlist> list = new ArrayList<MiddeOrderInfo_productlist>();
    private MiddeOrderInfo_new middeOrderInfo;

    /**
     * Row adapter over the list field; it reads the field on every call, so replacing the list and
     * then calling notifyDataSetChanged is enough to refresh the rows.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        
        @Override
        public int getCount() {
            // A null PRODUCT_LIST from the bean yields zero rows instead of an exception.
            return list==null?0:list.size();
        }

        @Override
        public Object getItem(int position) {
        
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
           
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder = null;
            // Rows are recycled through the ViewHoder tag: child views are looked up once per
            // inflated row and reused for later positions.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.activity_order_fw_xiangqing_item, null);
                hoder = new ViewHoder();
                hoder.tv_prdname = (TextView) convertView
                        .findViewById(R.id.tv_prdname);
                hoder.iv_prd = (ImageView) convertView.findViewById(R.id.iv_prd);
                hoder.tv_prdname_attr = (TextView) convertView
                        .findViewById(R.id.tv_prdname_attr);
                hoder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                hoder.tv_state = (TextView) convertView
                        .findViewById(R.id.tv_state);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            // Any exception while binding is swallowed, so the row is still returned even if only
            // some of its views were updated.
            try {
                final MiddeOrderInfo_productlist s = list.get(position);
                String pic = s.PIC;//商品图片地址
                // Image paths starting with "/" are taken as relative to the shop host and
                // prefixed with it; other values, null included, go to Glide unchanged.
                if(pic!=null&&pic.startsWith("/")) {
                	pic="http://www.shop.example"+pic;
                }
                Glide.with(XforderdriActivity.this).load(pic).into(hoder.iv_prd);//图片
                
                hoder.tv_prdname.setText(s.PROD_NAME);
                String price = s.PRICE;//单价
                String duoa = s.DYB_A;//	A币	
                String duob = s.DYB_B;//	B币	
                String oprice = s.ORDER_PRICE;//现金支付	
                String pay_way = s.PAY_WAY;//支付方式	
                String order_price=s.ORDER_PRICE;
                String types=s.TYPES;//类型
                String pvpr=s.PV_PRICE;//e币或者e权值	
                String num	=s.AMOUNT;//每次消费商品数量
                String ctl=s.CTL;
                String state=s.STATE;
                final String proId=s.PRODUCT_ID;                
                String attr=	s.ATTR;
                hoder.tv_prdname_attr.setText("数量:"+num+" "+attr);//数量和属性
                // A PV_PRICE that is missing or not numeric counts as 0, so no e点 or e券 part is
                // shown.
                double pv=0.0;
                try {
					pv=Double.valueOf(pvpr);
				} catch (Exception e) {
				}
                StringBuffer sb=new StringBuffer();
                sb.append("单价:￥"+price);
                // Pay way "5" shows the stored-value amount ORDER_PRICE plus the PV part, labelled
                // e点 when TYPES is "4" and e券 otherwise. The "+" is appended before knowing
                // whether PV follows and is stripped later if PV is 0.
                if("5".equals(pay_way)) {
                	sb.append("\n");
                	sb.append("预存支付:￥"+order_price);
                	sb.append("+");
                	if(pv>0) {
                		if("4".equals(types)) {
                			sb.append(pv+"e点");
                		}else {
                			sb.append(pv+"e券");
                		}
                	}                	
                }else {
                	// Other pay ways list each positive part in the order A币, B币, cash, PV, each
                	// followed by "+"; values that fail to parse or are not above 0 are left out.
                	// Parsed doubles are printed, so "10" shows as "10.0". Example: DYB_A "10",
                	// DYB_B "0", ORDER_PRICE "5.5", PV_PRICE "2", TYPES "4" gives
                	// 实付:10.0A币+￥5.5+2.0e点 once the last "+" is stripped.
                	sb.append("\n");
                	sb.append("实付:");
                	double a=0.0;
					try {
						a = Double.valueOf(duoa);
						if(a>0) {
							 sb.append(a+"A币");
							 sb.append("+");
						}						
					} catch (Exception e) {
					}
                	 double b=0.0;
 					try {
 						b = Double.valueOf(duob);
 						if(b>0) {
 							 sb.append(b+"B币");
 							 sb.append("+");
 						}						
 					} catch (Exception e) {
 					}
 					 double rmb=0.0;
  					try {
  						rmb = Double.valueOf(oprice);
  						if(rmb>0) {
  							 sb.append("￥"+rmb);
  							 sb.append("+");
  						}						
  					} catch (Exception e) {
  					}
  					if(pv>0) {
  						if("4".equals(types)) {
                			sb.append(pv+"e点");
                		}else {
                			sb.append(pv+"e券");
                		}
                		sb.append("+");
                	}      				 					
                }
                String prstr=sb.toString();
                // Removes the single trailing separator left by the last appended part; if nothing
                // followed 实付:, the text simply ends there.
                if (prstr.endsWith("+")) {
                	prstr=prstr.substring(0, prstr.length() -1) ;                    
                }
               hoder.tv_price.setText(prstr);
            	String statecode="";
            	// CTL "2" marks a return order, whose label comes from NEWSTATE, where 1 and 2
            	// both read as not yet consumed and 3 as consumed. Other orders map STATE, where 1
            	// to 3 mean paid, shipped and received. Codes outside -3..3, or null, leave the
            	// label empty.
            	if("2".equals(ctl)) {
            		    //退货订单
    					String newstate = s.NEWSTATE;//退货状态信息
    					if ("-3".equals(newstate)) {
    						statecode="退款中";
    					} else if ("-2".equals(newstate)) {
    						statecode="退款完成";
    					} else if ("-1".equals(newstate)) {
    						statecode="取消订单";
    					} else if ("0".equals(newstate)) {
    						statecode="待支付";
    					} else if ("1".equals(newstate)) {
    						statecode="未消费";
    					} else if ("2".equals(newstate)) {    						
    						statecode="未消费";
    					} else if ("3".equals(newstate)) {     						
    						statecode="已消费";
    					}        	
            	}else {
            		// 订单状态 STATE
					if ("-3".equals(state)) {
						statecode="退款中";
					} else if ("-2".equals(state)) {
						statecode="退款完成";
					} else if ("-1".equals(state)) {
						statecode="取消订单";
					} else if ("0".equals(state)) {
						statecode="待支付";
					} else if ("1".equals(state)) {
						statecode="已付款";
					} else if ("2".equals(state)) {    						
						statecode="已发货";
					} else if ("3".equals(state)) {     						
						statecode="已收货";                                      	
					}           		
            	}
				hoder.tv_state.setText(statecode);
				// A new listener is set on every bind, replacing the one from a recycled row, so a
				// tap always opens the product currently shown; TYPES goes as "type" and
				// PRODUCT_ID as "productId".
				convertView.setOnClickListener(new View.OnClickListener(){
        			@Override
        			public void onClick(View v) {        				
        			   Intent itent2 = new Intent(XforderdriActivity.this,ProductDetailsActivity.class);
                   	   itent2.putExtra("type", types);
                   	   itent2.putExtra("productId", proId);
                   	   startActivity(itent2);            				                    		             				
        			}});
                
            } catch (Exception e1) {
        
            }
            return convertView;
        }

        // Caches a row's child views so getView avoids repeating findViewById on recycled rows.
        class ViewHoder {
            public TextView tv_prdname;
            public ImageView iv_prd;
            public TextView tv_prdname_attr;
            public TextView tv_price;
            public TextView tv_state;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_xf_xiangqing);
        // Fills the @ViewInject fields; it must run after setContentView and before any field such
        // as top_back is used.
        ViewUtils.inject(this);
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        getIntent();
        // Without a bean every view keeps its layout content and the list stays empty.
        middeOrderInfo = (MiddeOrderInfo_new) getIntent().getSerializableExtra("bean");
        if (middeOrderInfo != null) {
        	list = middeOrderInfo.PRODUCT_LIST;
        	// The adapter is attached only after list points at the bean's products, since
        	// getCount reads the field directly.
        	mlv_name.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
			// Scrolls the outer ScrollView back to the top after the product list has been set.
			sv_root.smoothScrollTo(0, 0);           
        	String s1=middeOrderInfo.CTL;
        	String s2=middeOrderInfo.STATE;
        	String mid_order_state=middeOrderInfo.MID_ORDER_STATE;
        	// MID_ORDER_STATE "0" means in progress; any other value, null included, shows as
        	// finished.
        	if("0".equals(mid_order_state)) {
        		tv_zhuangtai.setText("进行中");
        	}else {
        		tv_zhuangtai.setText("已完成");
        	}
			tv_ordernum.setText(middeOrderInfo.ORDER_ID);//订单编号
			
			
			tv_shopname.setText(middeOrderInfo.SELLER_NAME);////商家名称
			tv_date.setText(middeOrderInfo.ORDER_TIME); //下单时间
			// PAY_WAY, DYB_A, DYB_B, PROD_E and PAY_RMB are trimmed only when non-null; a null
			// value stays null.
			String opway=middeOrderInfo.PAY_WAY==null?null:middeOrderInfo.PAY_WAY.trim();
			String duoa=middeOrderInfo.DYB_A==null?null:middeOrderInfo.DYB_A.trim();
			String duob=middeOrderInfo.DYB_B==null?null:middeOrderInfo.DYB_B.trim();
			String duoe=middeOrderInfo.PROD_E==null?null:middeOrderInfo.PROD_E.trim();
			String payrmb=middeOrderInfo.PAY_RMB==null?null:middeOrderInfo.PAY_RMB.trim();
			String order_price=middeOrderInfo.ORDER_PRICE;
			StringBuffer sb = new StringBuffer();
			// Header total: pay way "5" shows ORDER_PRICE plus PROD_E as e券 when PROD_E parses
			// above 0; a failed parse just omits that part.
			if("5".equals(opway)) {
				sb.append("预存支付 ￥"+order_price);
				try {
					double ebi=Double.valueOf(duoe);
					if(ebi>0) {
						sb.append("+"+ebi+"e券");
					}
				} catch (Exception e) {
				}
				
			}else {
				// Other pay ways join the nonzero parts A币, B币, cash (PAY_RMB) and PROD_E in that
				// order, printing the trimmed strings as given. A part gets a leading "+" only
				// when an earlier part was nonzero. Example: DYB_A "10", DYB_B "0", PAY_RMB "5",
				// PROD_E empty gives "10 A币+￥5".
				double a=0d;
				double b=0d;
				double r=0d;
				if(duoa!=null&&!"".equals(duoa)) {
					a=Double.valueOf(duoa);
					if(a!=0.0) {
						sb.append(duoa+" A币");
					}
				}
				if(duob!=null&&!"".equals(duob)) {
					b=Double.valueOf(duob);
					if(b!=0.0) {
						if(a!=0.0) {
							sb.append("+"+duob+" B币");
						}else {
							sb.append(duob+" B币");
						}
					}
				}
				if(payrmb!=null&&!"".equals(payrmb)) {
					r=Double.valueOf(payrmb);
					if(r!=0.0) {
						if ((a==0)&&(b==0)) {
							sb.append("￥"+payrmb);
						}else {
							sb.append("+"+"￥"+payrmb);
						}
					}
				}
				if(duoe!=null&&!"".equals(duoe)) {
					if(Double.valueOf(duoe)!=0.0) {
					    if ((a==0)&&(b==0)&&(r==0)) {
						   sb.append(duoe+" e券");
					}else {
						   sb.append("+"+duoe+" e券");
					}
					}
				}				
			}
			// An empty builder gives an empty price text; trim drops any surrounding whitespace.
			String allprice=sb.toString().trim();
			tv_prdprice.setText(allprice);         
            tv_name.setText(middeOrderInfo.SELLER_NAME);//商家名称
            tv_phone.setText(middeOrderInfo.SHOP_MOBILE);////商家电话
            tv_dizhi.setText(middeOrderInfo.ADDRESS);////商家地址
        }
    }
}
