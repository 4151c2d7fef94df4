/*
 * Shows the dish list and totals for one table's order and submits that order to the server. The
 * current FoodRoomBean arrives through an Otto BeanChangedEvent and supplies the order id and shop
 * id used by every query. Rows are read from the local database through BsjOrderManger on a worker
 * thread and handed to the main-thread handler, which fills the adapter. Quantity edits in each
 * row and the final delete go through the ContentResolver on the bsjorder uri, which
 * BsjContentdObserver watches to redraw totals and toggle the submit button. Submitting runs a
 * confirm dialog, then getMsgT, getMsg, hdl and subData in that order.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.interfaces.DBInterfaces;
import com.dd369.doying.manger.BsjOrderManger;
import com.dd369.doying.ui.FoodNumberPicker;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Bus;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * 购物车点菜单
 */
public class FoodDianCaiListFragment1 extends Fragment implements View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so these views are null before that call.
	 */
	@ViewInject(R.id.food_cart_listview)
	private ListView list;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;

	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;

	@ViewInject(R.id.food_list_cart_roomnum)
	private TextView food_list_cart_roomnum;

	@ViewInject(R.id.food_list_cart_price)
	private TextView food_list_cart_price;

	@ViewInject(R.id.food_list_cart_code)
	private TextView food_list_cart_code;

	@ViewInject(R.id.food_cart_notice)
	private TextView food_cart_notice;

	@ViewInject(R.id.food_cart_submit)
	private Button food_cart_submit;
	@ViewInject(R.id.food_no_order_check)
	private CheckBox food_no_order_check;

	/**
	 * Set only by onBeanChanged. While it is null, every query path treats the order id as empty
	 * and skips the database.
	 */
	private FoodRoomBean bean;

	private MyBaseAdapter adapter;

	private Context context;

	private LoadingDialog ld;
	
	private BsjOrderManger cm=null;
	private ContentResolver resolver;
	private Uri uri;
	/**
	 * Replaced in onCreateView by "" or by the bean's shop id. It is always passed together with
	 * the order id to queries, updates and deletes.
	 */
	private String shopId="268268";
	private SQLiteDatabase db;
	private Bus instance=null;
	/**
	 * 1 while the checkbox is ticked, 0 otherwise. subData sends it as isWait.
	 */
	private int checked=0;
	private BsjContentdObserver observer;
	
	/**
	 * Makes onResume fill the header and load rows only once. Later reloads come from
	 * setUserVisibleHint.
	 */
	private boolean isFirst=true;//是否第一次加载
	
	/**
	 * 创建一个Fragment
	 * 
	 */
	public  static FoodDianCaiListFragment1 newInstance() {
		FoodDianCaiListFragment1 fragment = new FoodDianCaiListFragment1();
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflate.inflate(R.layout.food_bsj_cart_fl_list_fragment, container,false);
		ViewUtils.inject(this, view);
		// The bean is usually still null here, because it arrives later through the bus.
		shopId="";
		if(bean!=null){
			shopId=bean.SHOP_DUODUO_ID+"";
		}
		adapter = new MyBaseAdapter(new ArrayList<Hashtable>());
		list.setAdapter(adapter);
		
		MyApplication m=(MyApplication) getActivity().getApplication();
		// cm reads the database directly, while edits go through the resolver on uri, which is the
		// uri the observer is registered on.
		db=m.getDBManagerInstance().getWritableDatabase();
		cm=new BsjOrderManger(db);
		uri=Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
		resolver=getActivity().getContentResolver();
        // The Handler is built on the main thread, so onChange runs there and can update views.
        // Passing true also reports changes on descendant uris.
        observer=new BsjContentdObserver( new Handler());
        resolver.registerContentObserver(uri, true,observer);
		
		
		food_cart_submit.setOnClickListener(this);
		
		food_no_order_check.setChecked(false);
		food_no_order_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checked=1;
				}else{
					checked=0;
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Otto delivers events from already registered producers during register, so bean may be
		// set by onBeanChanged before the block below reads it.
		BusProvider.getInstance().register(this);
		
		if(isFirst){
				if(bean!=null){
					shopId=bean.SHOP_DUODUO_ID+"";
				}
				isFirst=false;
				String order_id="";
				if(bean!=null){
					order_id=bean.ORDER_ID+"";
					food_list_cart_roomnum.setText(""+bean.ROOM_NAME);
				}
				// With no bean the bill number part is empty.
				Spanned htlText = Html.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>"+order_id+"</font>");
				food_list_cart_code.setText(htlText);
				if(!order_id.isEmpty()){
					int count=cm.queryCount(order_id, shopId);
					float price=cm.querySumPrice(order_id, shopId);
					// Example: a price of 36.5 and a count of 3 display as 总价：￥ 36.5(共 3 份).
					Spanned htlText1 = Html.fromHtml("<font color='#ff999999'>总价：</font><font color='red'>￥ "+price+"</font><font color='#ff999999'>(共 </font><font color='red'>"+count+" </font><font color='#ff999999'>份)</font>");
					food_list_cart_price.setText(htlText1);
				}else{
					ToastUtil.toastMsg(context, "请先开台");
				}
				// Called even when the order id is empty. In that case getData posts 300, which
				// shows a second prompt to open a table.
				getData();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// 借助OTTO解耦
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the observer is dropped, so no further onChange calls reach views that are gone.
		if(resolver!=null&&observer!=null){
			resolver.unregisterContentObserver(observer);
			observer=null;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// cm is non-null only after onCreateView, so this reloads only when a created, already
		// loaded page becomes visible.
		if(isVisibleToUser&&!isFirst&&cm!=null){
			getData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	};
	/**
	 * Built during field initialisation on the main thread, so the handling below may touch views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			int what=msg.what;
			// 200 means the rows loaded, 300 means there is no order id, and 500 means the query
			// threw. An empty result clears the rows shown and disables submit.
			if(200==what){
				// The adapter receives the rows through addAll. Later removals from adapter.data
				// therefore leave data1 unchanged.
				data1=(ArrayList<Hashtable>) msg.obj;
				int size=data1.size();
				// A non-empty result does not re-enable submit. Only the observer or a finished
				// request does that.
				if(size>0){
					adapter.data.clear();
					adapter.data.addAll(data1);
					adapter.notifyDataSetChanged();
				}else{
					adapter.data.clear();
					adapter.notifyDataSetChanged();
					food_cart_submit.setEnabled(false);
					ToastUtil.toastMsg(context, "还没有添加菜");
				}
			}else if(300==what){
				ToastUtil.toastMsg(context, "请先开台");
			}else if(500==what){
				ToastUtil.toastMsg(context, "请重试");
			}
		};
	};
	private ArrayList<Hashtable> data1=new ArrayList<>();
	/**
	 * Copies each cursor row into a Hashtable keyed by column name. A NULL column makes
	 * Hashtable.put throw, which ends in the catch and posts 500.
	 */
	private void getData(){
		new Thread(){
			public void run() {
				Message msg=handler.obtainMessage();
				try {
					ArrayList<Hashtable> listData=new ArrayList<>();
					String order_id="";
					if(bean!=null){
						order_id=bean.ORDER_ID+"";
					}
					if(!order_id.isEmpty()){
						// The finally block closes the cursor even when a row conversion throws.
						Cursor cursor=cm.queryAll(order_id,shopId);
						try{
						while(cursor.moveToNext()){
							Hashtable table=new Hashtable<>();
							for(int n=0;n<cursor.getColumnCount();n++){
								String cname=cursor.getColumnName(n);
								String value=cursor.getString(n);
								table.put(cname, value);
							}
							listData.add(table);
							
						}
						}finally{
							cursor.close();
						}
						msg.what=200;
						msg.obj=listData;
						handler.sendMessage(msg);
					}else{
						msg.what=300;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=500;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	@Subscribe
	public void onBeanChanged(BeanChangedEvent event) {
		// No reload happens here. New rows appear on the next visible hint or resume path. A null
		// event keeps the previous shopId.
		this.bean = event.bean;
		if(bean!=null){
			shopId=bean.SHOP_DUODUO_ID+"";
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.food_cart_submit == id) {
			// Disabled to stop repeated taps. popDialog turns it back on as soon as the dialog is
			// shown.
			food_cart_submit.setEnabled(false);
			popDialog();
			
		}
	}

	/**
	 * 提交订单请求
	 */
	private void subData(String shopId,String orderId,String msg,String message) {
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		String value = Utils.getValue(getActivity(), "MODE");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId",shopId);
		params.addBodyParameter("orderId",orderId);
		params.addBodyParameter("msg",msg);
		params.addBodyParameter("mark",message);
		params.addBodyParameter("isWait", ""+checked);
		// oper_type is 1 when the stored MODE is "11" or "10", otherwise 0.
		if("11".equals(value)||"10".equals(value)){
			params.addBodyParameter("oper_type", "1");
		}else{
			params.addBodyParameter("oper_type", "0");
		}
		
		htp.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=AddOrder", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						food_cart_submit.setEnabled(true);
						if(ld!=null&&ld.isShowing()){
							ld.dismiss();
						}
						ToastUtil.toastMsg(context, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String r=arg0.result;
						if(ld!=null&&ld.isShowing()){
							ld.dismiss();
						}
						try {
							JSONObject object=new JSONObject(r);
							String state=object.getString("STATE");
							if("0002".equals(state)){
								// Held true only while the event is built and posted, so
								// subscribers see true. Resetting it afterwards makes the producer
								// hand later registrants false.
								isUpdata=true;
								BusProvider.getInstance().post(dataChangedEvent());
								ToastUtil.toastMsg(context, "下单成功");
								//删除存的订单信息
								 String where=" ORDERID=? and SHOPID=?";
									// Removes every local row of this order. If the provider
									// notifies on uri, the observer then recomputes a zero total
									// and disables submit.
									resolver.delete(uri, where, new String[]{bean.ORDER_ID,shopId});
								//跳到点菜
									((FoodSystemDianCaiListActivity)getActivity()).setCuritem(0);
									isUpdata=false;
							}else{
								ToastUtil.toastMsg(context, "提交失败");
							}
						} catch (Exception e) {
							ToastUtil.toastMsg(context, "数据异常");
						}finally{
							// Runs for success, failed state and parse errors alike.
							food_cart_submit.setEnabled(true);
						}
					
					}
				});
	}
	@Produce
	public DataChangedEvent dataChangedEvent() {
		return new DataChangedEvent(isUpdata);
	}
	private boolean isUpdata=false;
	class ViewHodler {
		TextView name;
		TextView price;
		FoodNumberPicker picker;
	}

	class MyBaseAdapter extends BaseAdapter<Hashtable> {
		private int selectPos;
		
		public void setSelectPos(int pos) {
			this.selectPos = pos;
		}

		public MyBaseAdapter(List<Hashtable> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler = null;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_food_fl_cart, null, false);
				hodler.name = (TextView) convertView
						.findViewById(R.id.food_item_cart_shop_name);
				hodler.price = (TextView) convertView
						.findViewById(R.id.food_item_cart_shop_price);
				hodler.picker = (FoodNumberPicker) convertView
						.findViewById(R.id.food_item_cart_shop_num);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			// Each row maps column names to strings. COUNT and PRODUCT_PRICE must parse as
			// numbers, or getView throws.
			final Hashtable table=data.get(position);
			final String countStr=(String) table.get("COUNT");
			final String priceStr=(String) table.get("PRODUCT_PRICE");
			String name=(String) table.get("PRODUCT_NAME");
			final String pro_id=(String) table.get("PRODUCT_ID");
			int count = Integer.valueOf(countStr);
		    float price = Float.valueOf(priceStr);
			hodler.name.setText(name);
			// Line total is count times unit price in BigDecimal, built from the float's string
			// form. Example: 3 × 12.5 gives ￥37.5.
			hodler.price.setText("￥" + BigDecimal.valueOf(count).multiply(new BigDecimal("" + price)).doubleValue());
			hodler.picker.setCheckValue(count);
			final ViewHodler hodler1=hodler;
			// Re-attached on every bind, so a recycled view acts on the current row's table and
			// pro_id rather than the row it first showed.
			hodler.picker.eventHandle(new DBInterfaces() {
				
				@Override
				public void updata(int flag) {
					    int num=hodler1.picker.getCheckValue();
					    // A quantity of 0 deletes the row in the provider and in the list. Any
					    // other value updates COUNT and mirrors it into the row only when the
					    // provider reports changed rows.
					    if(num==0){
					    	 String where=" PRODUCT_ID= ? and ORDERID=? and SHOPID=?";
							resolver.delete(uri, where, new String[]{pro_id, bean.ORDER_ID,shopId});
							data.remove(table);
							adapter.notifyDataSetChanged();
					    }else{
					    	 String where=" PRODUCT_ID= ? and ORDERID=? and SHOPID=? ";
							 ContentValues values=new ContentValues();
							 values.put("COUNT", num+"");
							 int rows=	resolver.update(uri, values, where, new String[]{pro_id, bean.ORDER_ID,shopId});
							 if(rows>0){
								 table.put("COUNT", num+"");
								 adapter.notifyDataSetChanged();
							 }
					    }
					
				}
				
				@Override
				public void query() {
				}
				
				@Override
				public void insert() {
				}
				
				@Override
				public void delect() {
				}
			});
			return convertView;
		}
	}

	/**
	 * 订单发送过来的信息
	 */
	private void getMsgT(){
		// Moves the cursor read in getMsg off the main thread. The result comes back through hdl.
		new Thread(){
			public void run() {
				getMsg(hdl);
			};
		}.start();
	}
	
	private Handler hdl=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int code=msg.what;
			if(code==200){
				// The notice text view's content is sent as the order note, alongside the product
				// string.
				String msgDir=(String) msg.obj;
				String instr=food_cart_notice.getText().toString();
				subData(shopId, bean.ORDER_ID, msgDir, instr);
			}else if(code==500){
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				food_cart_submit.setEnabled(true);
				ToastUtil.toastMsg(context, "数据异常,重新提交");
			}
		};
	};
	
	/**
	 * Joins rows from queryAll2 as productId_count pairs separated by commas. For example, rows
	 * (A1, 2) and (B7, 1) give A1_2,B7_1. No rows give an empty string. A null bean throws and
	 * posts 500. The message is always sent from finally.
	 */
	private void getMsg(Handler handle){
		Message msg=handle.obtainMessage();
		try {
			String order=bean.ORDER_ID;
			StringBuffer sb = new StringBuffer();
			Cursor cursor=cm.queryAll2(order, shopId);
			while(cursor.moveToNext()){
				String pId=cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
				String count=cursor.getString(cursor.getColumnIndex("COUNT"));
				sb.append(pId+"_"+count+",");
			}
			cursor.close();
			String msgDir=sb.toString();
			if(msgDir.endsWith(",")){
				msgDir=msgDir.substring(0,msgDir.length()-1);
			}
			msg.what=200;
			msg.obj=msgDir;
		} catch (Exception e) {
			msg.what=500;
		}finally{
			handle.sendMessage(msg);
		}
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog still shown when the fragment is destroyed.
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}

	/**
	 * Confirms the no-refund warning. On OK it shows a single reused loading dialog and starts
	 * building the order string.
	 */
	private void popDialog() {
		AlertCommDialog dialog = new AlertCommDialog(getActivity());
		dialog.setContent("菜品一经下单确认，恕不退换，请确保无误");
		dialog.setEventOk(new AlertCommDialog.OnclickOk() {

			@Override
			public void event() {
				if (ld == null) {
					ld = new LoadingDialog(getActivity(),R.layout.view_tips_loading2);
				}
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				getMsgT();
			}
		});
		dialog.show();
		food_cart_submit.setEnabled(true);
	}
	
	
	/**
	 * Redraws count and total after any change on uri and enables submit only when the summed
	 * price is above zero. It does not reload the list rows themselves.
	 */
	private class BsjContentdObserver extends ContentObserver{

		public BsjContentdObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			String order_id="";
			if(bean!=null){
				order_id=bean.ORDER_ID+"";
			}
			if(!order_id.isEmpty()){
				int count=cm.queryCount(order_id, shopId);
				float price=cm.querySumPrice(order_id, shopId);
				Spanned htlText1 = Html.fromHtml("<font color='#ff999999'>总价：</font><font color='red'>￥ "+price+"</font><font color='#ff999999'>(共 </font><font color='red'>"+count+" </font><font color='#ff999999'>份)</font>");
				food_list_cart_price.setText(htlText1);
				if(price>0){
					food_cart_submit.setEnabled(true);
				}else{
					food_cart_submit.setEnabled(false);
				}
			}
			super.onChange(selfChange);
		}
	}
}
