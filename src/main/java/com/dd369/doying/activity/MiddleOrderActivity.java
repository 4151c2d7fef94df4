/*
 * Shows a paged list of orders for the customer id stored in the loginInfo preferences, and opens
 * an order's detail screen on a row tap. onCreate sets up the list and its footer, then starts
 * getAllOrder. getAllOrder POSTs a page request with Volley, parses the JSON with Gson, appends
 * the rows to the shared data list and decides from the row counts whether the load-more footer
 * stays. Scrolling onto that footer calls getAllOrder again for the next page; the page and flag
 * fields gate this so only one page request is pending at a time. The adapter turns each order
 * into price text and a status text, and for orders whose CTL is "2" it adds a QR code built by
 * createImage that can be shared.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.MiddeOrderInfo;
import com.dd369.doying.domain.MiddeOrderListInfo;
import com.dd369.doying.domain.OrderInfo;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class MiddleOrderActivity extends Activity implements AbsListView.OnScrollListener {

	private ListView order_list;
	private TextView person_title_text,person_record_errmessage,more_edit;
	private ImageView person_title_return;
	private String ddid="0";
	/**
	 * Holds every order row loaded so far across pages; page loads append to it, deleteOrder
	 * removes from it, and the adapter and the paging checks read it.
	 */
	private ArrayList<MiddeOrderInfo> data=new ArrayList<MiddeOrderInfo>();
	private RelativeLayout person_record_error;
	private ProgressDialog pd;
	/**
	 * Next page number sent to the server; starts at 1 and is raised only after a full page
	 * arrives, so a failed later page is requested again with the same number.
	 */
	private int page=1;
	/**
	 * Page size sent to the server and used to tell a full page from a short one.
	 */
	private int perPage=12;
	private String duoid="";
	/**
	 * Footer row that shows the load-more progress and text; it is removed once no further pages
	 * are expected.
	 */
	private View loadMoreView;
	//1表示初始或正在加载，10表示可以继续加载更多
	private int flag=1;
	//最后一条可见的索引
	private int visibleLastIndex;
	/**
	 * Customer id read in onCreate, empty when none is stored; it is sent as customerId on each
	 * page request.
	 */
	private String cid="";
	private ProgressBar progress_morebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		setContentView(R.layout.activity_me_orderinfo);
		order_list=(ListView)findViewById(R.id.order_list);
		person_title_text=(TextView)findViewById(R.id.person_title_text);
		person_title_return=(ImageView)findViewById(R.id.person_title_return);
		person_record_errmessage=(TextView)findViewById(R.id.person_record_errmessage);
		person_record_error=(RelativeLayout)findViewById(R.id.person_record_error);
		// Inflated without a parent so it can be handed to addFooterView below.
		loadMoreView=getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit=(TextView)loadMoreView.findViewById(R.id.more_edit);
		progress_morebar=(ProgressBar)loadMoreView.findViewById(R.id.progress_morebar);
		// Both footer widgets start hidden; getAllOrder and onScrollStateChanged switch them on as
		// the paging state changes.
		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
		person_title_text.setText("\u5df2\u652f\u4ed8\u8ba2\u5355");
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 推送统计应用启动
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置底部加载更多
	    order_list.addFooterView(loadMoreView); 
		order_list.setAdapter(adapter);
		order_list.setOnScrollListener(this);
		SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
		cid=sp.getString("CUSTOMER_ID", "");
		ddid=sp.getString("DUODUO_ID", "0");
		// This dialog is dismissed by whichever getAllOrder callback runs.
		pd=Utils.getPd(MiddleOrderActivity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...",3);
		pd.show();
		getAllOrder(cid);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Because of the footer, the list wraps the adapter and this returns the wrapper;
				// for the footer row the item is null, which the check below turns into a no-op.
				Adapter adp=parent.getAdapter();
				MiddeOrderInfo info=(MiddeOrderInfo) adp.getItem(position);
				if(info==null){
					return;
				}
				String orderid=info.ORDER_ID.trim();
				// Only the trimmed order id is passed on, under the "orderId" extra.
				Intent ite=new Intent(MiddleOrderActivity.this,DYSmallOrderActivity.class);
				ite.putExtra("orderId", orderid);
				startActivity(ite);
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
	};
	
	/**
	 * Requests one page for the given customer id and merges it into data. On STATE "0002" the
	 * root rows are appended. Then no rows at all shows the error panel, and fewer than perPage in
	 * total removes the footer. A total not divisible by perPage, or an empty page, also removes
	 * the footer. Otherwise the footer offers more, flag becomes 10 and page is raised. Example
	 * with perPage 12: a first page of 12 gives 12 rows and page 2; a second page of 5 gives 17,
	 * and 17 % 12 = 5 ends paging.
	 */
	public void getAllOrder(final String cId){
		Response.Listener<String> listener=new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					Gson gson=new Gson();
					// A parse failure, a missing STATE or a null root list (addAll on null throws)
					// all land in the catch block below.
					MiddeOrderListInfo listInfo=gson.fromJson(json.trim(),MiddeOrderListInfo.class);
					String state=listInfo.STATE.trim();
					// Any state other than "0002" shows the server's MESSAGE in the error panel
					// and leaves data untouched.
					if(!"0002".equals(state)){
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText(listInfo.MESSAGE.trim());
					}else{
						ArrayList<MiddeOrderInfo> data1=listInfo.root;
						data.addAll(data1);
						if(data.size()==0){
							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("\u6ca1\u6709\u76f8\u5173\u4ea4\u6613\u8bb0\u5f55");
						}else if(data.size()<perPage){
							// These early returns dismiss the dialog and refresh the list
							// themselves, because they skip the shared dismiss below.
							order_list.removeFooterView(loadMoreView);
							pd.dismiss();
							Toast.makeText(getBaseContext(), "\u53ea\u6709\u4e00\u9875\u8bb0\u5f55", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							return;
						}else if(data.size()%perPage!=0||data1.size()==0){
							order_list.removeFooterView(loadMoreView);
							pd.dismiss();
							adapter.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "\u6570\u636e\u5df2\u7ecf\u52a0\u8f7d\u5b8c", Toast.LENGTH_SHORT).show();
							return;
						}
						else {
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("\u52a0\u8f7d\u66f4\u591a");
							adapter.notifyDataSetChanged();
							// flag 10 lets onScrollStateChanged fire again; page is raised only
							// here, after a full page.
							flag=10;
							page+=1;
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					// On the first page a failure fills the error panel; on later pages the footer
					// shows a failure text, and flag 10 lets the next scroll retry the same page.
					if(page==1){
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25,\u8bf7\u91cd\u8bd5");
					}
					else{
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("\u52a0\u8f7d\u5931\u8d25");
						flag=10;
					}
				}
			}
		};
		
		Response.ErrorListener errorListener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// On the first page the footer is removed as well, so no scroll retry is offered;
				// later pages keep the footer and allow a retry through flag 10.
				if(page==1){
					person_record_error.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("\u8fde\u63a5\u670d\u52a1\u5931\u8d25");
					order_list.removeFooterView(loadMoreView);
				}
				else{
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("\u8fde\u63a5\u670d\u52a1\u5931\u8d25");
					flag=10;
				}
			}
		};
		StringRequest request=new StringRequest(Request.Method.POST, "http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=middle_order", listener, errorListener){
			// Volley calls this when it builds the request body, so page and perPage are read at
			// that moment; page changes only in the success listener, and no new scroll request
			// starts while flag is 1.
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<String,String>();
				map.put("customerId", cId);
				map.put("page", ""+page);
				map.put("perPage", ""+ perPage);
				return map;
			}
			
		};
		RequestManager.addRequest(request,this);
	}
	
	/**
	 * Size in pixels of the generated QR bitmap and of the pixel buffer in createImage.
	 */
	public static final int QR_WIDTH = 200;
	public static final int QR_HEIGHT = 200;

/**
 * Renders each row in data; its count excludes the footer, which the wrapping list adapter adds.
 */
private BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A recycled row carries its holder as the tag, so findViewById runs only when a row
			// is first inflated.
			ViewHoder hoder=null;
			if (null == convertView) {
				convertView=View.inflate(getBaseContext(), R.layout.item_midorderlistview, null);
				hoder=new ViewHoder();
				hoder.morder_time=(TextView)convertView.findViewById(R.id.morder_time);
				hoder.morder_num=(TextView)convertView.findViewById(R.id.morder_num);
				hoder.morder_shopname=(TextView)convertView.findViewById(R.id.morder_shopname);
				hoder.morder_prod=(TextView)convertView.findViewById(R.id.morder_prod);
				hoder.morder_pwd=(TextView)convertView.findViewById(R.id.morder_pwd);
				hoder.morder_sendm=(TextView)convertView.findViewById(R.id.morder_sendm);
				hoder.morder_jystate=(TextView)convertView.findViewById(R.id.morder_jystate);
				hoder.morder_linear=(LinearLayout)convertView.findViewById(R.id.morder_linear);
				hoder.morder_sendlinear=(LinearLayout)convertView.findViewById(R.id.morder_sendlinear);
				hoder.passwd_linear=(LinearLayout)convertView.findViewById(R.id.passwd_linear);
				hoder.passwd_img=(ImageView)convertView.findViewById(R.id.passwd_img);
				convertView.setTag(hoder);
			}else{
				hoder=(ViewHoder) convertView.getTag();
			}
			final MiddeOrderInfo info=data.get(position);
			String otime=info.ORDER_TIME.trim();
			String num=info.ORDER_ID.trim();
			String shopname=info.SELLER_NAME.trim();
			String allprice=info.PROD_PRICE.trim();
			String pwd=info.ORDER_PWD.trim();
			final String ctl=info.CTL.trim();
			// Fields that may be absent are trimmed only when present; the others are trimmed
			// directly and must be non-null.
			final String opway=info.PAY_WAY==null?null:info.PAY_WAY.trim();
			final String ostate=info.ORDER_STATE.trim();
			String duoa=info.DYB_A==null?null:info.DYB_A.trim();
			String duob=info.DYB_B==null?null:info.DYB_B.trim();
			String duoe=info.PROD_E==null?null:info.PROD_E.trim();
			String payrmb=info.PAY_RMB==null?null:info.PAY_RMB.trim();
			String sendm=info.POST.trim();
			final String ntate=info.NEWSTATE;
			//商品信息
			StringBuffer sb=new StringBuffer();
			// a, b and e stay 0 when their field is null or empty, so the later prefix checks
			// treat a missing amount like a zero one.
			float a=0;
			float b=0;
			float e=0;
			//拼接价格，为0的币种不显示
			if(duoa!=null&&!"".equals(duoa)){
				a=Float.valueOf(duoa);
				if(a!=0){
						sb.append("+"+duoa+" A\u5e01");
				}
			}
			
			if(duob!=null&&!"".equals(duob)){
				b=Float.valueOf(duob);
				if(b!=0){
					if(a!=0){
						sb.append("+"+duob+" B\u5e01");
					}else{
						sb.append(duob+" B\u5e01");
					}
				}
			}
			if(duoe!=null&&!"".equals(duoe)){
				e=Float.valueOf(duoe);
				if(e!=0){
					if(a==0&&b==0){
						sb.append(duoe+" e\u5238");
					}else{
						sb.append("+"+duoe+" e\u5238");
					}
				}
			}
			if(payrmb!=null&&!"".equals(payrmb)){
				if(Float.valueOf(payrmb)!=0){
					if(a==0&&b==0&&e==0){
						sb.append("\uffe5"+payrmb);
					}else{
						sb.append("+\uffe5"+payrmb);
					}
				}
			}
			// The joined amounts replace PROD_PRICE as the price text, so PROD_PRICE itself is
			// never shown.
			allprice=sb.toString().trim();
			hoder.morder_time.setText(otime);
			hoder.morder_num.setText(num);
			hoder.morder_shopname.setText(shopname);
			hoder.morder_prod.setText(allprice);
			// Rows are recycled, so each branch sets the visibility of both the password row and
			// the shipping row; setting only one would leave a stale row showing.
			if("2".equals(ctl)){
				hoder.morder_pwd.setText(pwd);
				hoder.morder_sendlinear.setVisibility(View.GONE);
				hoder.passwd_linear.setVisibility(View.VISIBLE);
				// The QR content is the shop name and the password on two lines; the same text and
				// bitmap are handed to the share click below.
				final String text=""+shopname+"\n"+pwd;
				// The bitmap is rebuilt each time the row is bound, and it is null if encoding
				// fails.
				final Bitmap bitmap = createImage(text,hoder.passwd_img);
				hoder.passwd_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// mController is set in onCreate, which runs before any row can be
						// clicked.
						ShareUtils.WXFX(mController, MiddleOrderActivity.this, text, bitmap);
						ShareUtils.SMSFX(mController, text);
						mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
						mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
						mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ);
						mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE);
						mController.getConfig().removePlatform( SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN_CIRCLE);
						mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.EMAIL);
						mController.openShare(MiddleOrderActivity.this, false);
					}
				});
			}else{
				hoder.passwd_linear.setVisibility(View.GONE);
				hoder.morder_sendlinear.setVisibility(View.VISIBLE);
				hoder.morder_sendm.setText("\uffe5"+sendm);
			}
			//订单状态
			String paystate="\u4ea4\u6613\u53d6\u6d88";
			// paystate starts with a default text that stays for any combination not matched. The
			// status is chosen by CTL first, then by PAY_WAY "3" versus any other pay way, then by
			// ORDER_STATE. Refund codes "-3" and "-2" are recognised only in the branches for pay
			// ways other than "3".
			if("2".equals(ctl)){
				if("3".equals(opway)){
					if("0".equals(ostate)){
						paystate="\u8ba2\u5355\u5ba1\u6838\u4e2d";
					}else if("1".equals(ostate)){
						paystate="\u7b49\u5f85\u5356\u5bb6\u786e\u8ba4";
					}else if("2".equals(ostate)){
						paystate="\u6b63\u5728\u5904\u7406";
					}else if("3".equals(ostate)){
						paystate="\u9884\u5b9a\u6210\u529f";
					}else if("4".equals(ostate)){
						paystate="\u4ea4\u6613\u5b8c\u6210";
					}
					
				}else{
					if("0".equals(ostate)){
						paystate="\u7b49\u5f85\u4e70\u5bb6\u4ed8\u6b3e";
					}else if("1".equals(ostate)){
						paystate="\u7b49\u5f85\u5356\u5bb6\u786e\u8ba4";
					}else if("2".equals(ostate)){
						paystate="\u6b63\u5728\u5904\u7406";
					}else if("3".equals(ostate)){
						paystate="\u9884\u5b9a\u6210\u529f";
					}else if("4".equals(ostate)){
						paystate="\u4ea4\u6613\u5b8c\u6210";
					}else if("-3".equals(ostate)){
						paystate="\u9000\u6b3e\u4e2d";
					}else if("-2".equals(ostate)){
						paystate="\u9000\u6b3e\u6210\u529f";
					}
				}
				// For CTL "2", a NEWSTATE of "0" or "1" overrides whatever ORDER_STATE produced;
				// other values, including null, leave it unchanged.
				if("0".equals(ntate)){
					paystate="\u672a\u6d88\u8d39";
				}else if("1".equals(ntate)){
					paystate="\u5df2\u6d88\u8d39";
				}
			}
			else if("3".equals(opway)){
				if("0".equals(ostate)){
					paystate="\u8ba2\u5355\u5ba1\u6838\u4e2d";
				}else if("1".equals(ostate)){
					paystate="\u7b49\u5f85\u5356\u5bb6\u53d1\u8d27";
				}else if("2".equals(ostate)){
					paystate="\u7b49\u5f85\u4e70\u5bb6\u6536\u8d27";
				}else if("3".equals(ostate)){
					paystate="\u4ea4\u6613\u5b8c\u6210";
				}else if("4".equals(ostate)){
					paystate="\u793e\u533a\u5df2\u53d1\u8d27\uff0c\u7b49\u5f85\u4e70\u5bb6\u6536\u8d27";
				}
			}else{
				if("0".equals(ostate)){
					paystate=" \u7b49\u5f85\u5356\u5bb6\u53d1\u8d27";
				}else if("1".equals(ostate)){
					paystate="\u7b49\u5f85\u4e70\u5bb6\u6536\u8d27";
				}else if("2".equals(ostate)){
					paystate="\u5356\u5bb6\u5df2\u53d1\u8d27";
				}else if("3".equals(ostate)){
					paystate="\u4ea4\u6613\u5b8c\u6210";
				}else if("4".equals(ostate)){
					paystate="\u793e\u533a\u5df2\u53d1\u8d27\uff0c\u7b49\u5f85\u4e70\u5bb6\u6536\u8d27";
				} else if("-3".equals(ostate)){
					paystate="\u9000\u6b3e\u4e2d";
				}else if("-2".equals(ostate)){
					paystate="\u9000\u6b3e\u6210\u529f";
				}
				
			}
			hoder.morder_jystate.setText(paystate);
			return convertView;
		}
		
		// Ids are positions, so they shift when deleteOrder removes a row.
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
		
		
		
		// Caches a row's child views; getView stores it as the row's tag.
		class ViewHoder {
			
			public TextView morder_time,morder_num,morder_shopname;
			public TextView morder_prod,morder_pwd,morder_sendm,morder_jystate;
			public LinearLayout morder_linear,morder_sendlinear,passwd_linear;
			public ImageView passwd_img;
		}
	};
	/**
	 * Share controller created in onCreate and used by the QR image's click listener.
	 */
	private UMSocialService mController;
	
	private void menuDialog(final OrderInfo info) {
		
		getResources().getStringArray(R.array.dingdan);
		
		AlertDialog menuDialog = new AlertDialog.Builder(MiddleOrderActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("\u8bf7\u9009\u62e9\u64cd\u4f5c").setItems(R.array.dingdan, 
				new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	switch (which) {
						case 0:
							//订单记录
							Intent itent1=new Intent(MiddleOrderActivity.this,DYOrderRecodActivity.class);
							itent1.putExtra("orderId", info.ORDER_ID.trim());
							startActivity(itent1);
							
							break;
						case 1:
							//查看宝贝详情
							Intent itent2=new Intent(MiddleOrderActivity.this,ProductDetailsActivity.class);
							itent2.putExtra("productId",info.PRODUCT_ID.trim());
							startActivity(itent2);
							
							break;
						case 2:
							//取消订单
							deleteOrder(info);
							
							break;

						default:
							break;
					}
		            }
		    }).create();
		menuDialog.show();
	}
	
	/**
	 * Asks for confirmation, then POSTs orderId and customerId to the delete action. Only a
	 * trimmed response body of exactly "0002" counts as success. On success the first row in data
	 * with the same trimmed order id is removed and the list is refreshed. The cancel button only
	 * closes the dialog, and no request is sent.
	 */
	public void deleteOrder(final OrderInfo info){
		SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
		// Read again here and trimmed, separately from the cid field.
		final String cid=sp.getString("CUSTOMER_ID", "").trim();
		AlertDialog.Builder b=new AlertDialog.Builder(MiddleOrderActivity.this,AlertDialog.THEME_HOLO_LIGHT);
		b.setTitle("\u63d0\u793a");
		b.setMessage("\u786e\u8ba4\u53d6\u6d88\u8ba2\u5355\u5417?");
		b.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A separate progress dialog from pd, dismissed on every response path.
				final ProgressDialog pdi=new ProgressDialog(MiddleOrderActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				pdi.setMessage("\u6b63\u5728\u5904\u7406\u4e2d...");
				pdi.show();
				Response.Listener<String> listener=new Response.Listener<String>() {

					@Override
					public void onResponse(String str) {
						try {
							String s=str.toString().trim();
							if("0002".equals(s)){
								Toast.makeText(getBaseContext(), "\u8ba2\u5355\u5df2\u53d6\u6d88", Toast.LENGTH_LONG).show();
								// Stops at the first match, so a duplicated order id leaves later
								// copies in the list.
								for(int i=0;i<data.size();i++){
									if(info.ORDER_ID.trim().equals(data.get(i).ORDER_ID.trim())){
										data.remove(i);
										break;
									}
								}
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(getBaseContext(), "\u53d6\u6d88\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
							}
							pdi.dismiss();
						} catch (Exception e) {
							pdi.dismiss();
							Toast.makeText(getBaseContext(), "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
						}
					}
				};
				
				Response.ErrorListener errorListener=new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pdi.dismiss();
						Toast.makeText(getBaseContext(), "\u8fde\u63a5\u670d\u52a1\u5931\u8d25", Toast.LENGTH_LONG).show();
					}
				};
				
				StringRequest sr=new StringRequest(Request.Method.POST, "http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=del_order",listener,errorListener){
					
					protected Map<String,String> getParams() throws AuthFailureError {
						Map<String,String> map=new HashMap<String,String>();
						map.put("orderId", info.ORDER_ID.trim());
						map.put("customerId", cid);
						return map;
					}
					
				};
				RequestManager.addRequest(sr,this);
			}
		});
		b.setNegativeButton("\u53d6\u6d88", null);
		AlertDialog ad=b.create();
		ad.show();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Loads the next page only when the list comes to rest with the footer as the last visible
		// row. visibleLastIndex equals getCount() because the footer sits just after the data
		// rows, e.g. index 12 after 12 orders. data.size() % perPage == 0 with page != 1 means the
		// first page came back full. flag != 1 blocks a second request while one is pending.
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				   && (visibleLastIndex == adapter.getCount())
				   && (data.size() % perPage == 0  && page != 1 && flag != 1 && flag != 2)) {
			// 如果拖动到了最后一条记录，则加载，(flag == 1 || flag == 2)表示如果再拖动就不加载了
			   boolean can=Utils.ischeckConnection(MiddleOrderActivity.this);
				// With no connection only a toast is shown and flag is left unchanged, so the next
				// idle scroll tries again.
				if(!can){
					
					Toast.makeText(getBaseContext(), "\u8fde\u63a5\u670d\u52a1\u5f02\u5e38", Toast.LENGTH_SHORT).show();
				}else {
					
			    	 // flag is set to 1 before the request so further scrolls are ignored until a
			    	 // callback sets it back to 10.
			    	 flag=1;
			    	 progress_morebar.setVisibility(View.VISIBLE);
					 more_edit.setVisibility(View.VISIBLE);
					 more_edit.setText("\u6b63\u5728\u52a0\u8f7d");
			    	  getAllOrder(cid);
				}
				  
			  }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, counting the footer; e.g. first 5 with 8 visible gives
		// 12.
		visibleLastIndex=firstVisibleItem+visibleItemCount-1;
	}
	//创建二维码
	private Bitmap createImage(String text,ImageView imgev) {
		// Encodes text as a QR code, paints it into a QR_WIDTH by QR_HEIGHT bitmap, sets it on the
		// given view and returns it. On WriterException the stack trace is printed, the view keeps
		// its old image and null is returned.
		Bitmap bitmap = null;
		try {
			//生成二维码
			QRCodeWriter writer = new QRCodeWriter();
			writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// With the UTF-8 hint, non-ASCII text such as a shop name is encoded as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Row-major copy: module (x, y) goes to pixels[y * QR_WIDTH + x], e.g. x 5, y 2 lands
			// at 405. Set modules become opaque black and the rest opaque white.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			// ARGB_8888 matches the fully opaque ARGB ints written above.
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			
		imgev.setImageBitmap(bitmap);
			
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
		
	}
}
