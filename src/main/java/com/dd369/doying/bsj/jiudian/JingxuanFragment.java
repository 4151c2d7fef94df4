/*
 * Shows a grid of products fetched from the shop server for the host activity's card number. It
 * lets the user tick items and sends each ticked item to the server's cart endpoint before
 * recording it in the local SQLite cart. The list griddata feeds MyBashAdapter, whose checkboxes
 * add entries to and remove them from selectdata; addListener turns each selected entry into a
 * CartGInfo and passes it to getState, whose reply decides whether CartManger inserts a row or
 * raises a stored count. The progress dialog stays up from the grid request until its reply, and
 * onStop uses that to flag an interrupted load that onStart restarts. Tapping a cell opens the
 * product details, and the cart icon opens the cart screen.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.HomegridInfo;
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
import org.json.JSONException;
import org.json.JSONObject;

public class JingxuanFragment extends Fragment implements OnClickListener {
    private GridView home_gridview;
    private ArrayList<HomegridInfo> griddata=new ArrayList<HomegridInfo>();
    private ProgressDialog pd;
    private ScheduledExecutorService executorService;
    private MyBashAdapter gridAdapter=null;
	private Button addtocart;
	private Button clear_check;
	private SQLiteDatabase db;
	private CartManger cartManger;
	private ArrayList<HomegridInfo> selectdata=new ArrayList<HomegridInfo>();
	private ImageView tocart;
	private String ddid1="";//多多卡号
	private boolean loadCancelled = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Creating the adapter here means it exists before onCreateView wires the clear button and
		// before the grid reply calls setAdapter on it.
		gridAdapter = new MyBashAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) getActivity().getApplication();
		// The one writable database handle is shared by cartManger and by the CartManger instances
		// that getState builds on each reply.
		db = app.getDBManagerInstance().getWritableDatabase();
		cartManger = new CartManger(db);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View jxLayout = inflater.inflate(R.layout.activity_home_jingxuan, container, false);
		// The host must be a CanYinProActivity, or this cast throws ClassCastException; the card
		// number read here is appended to the grid URL below and again in onStart.
		ddid1=((CanYinProActivity)getActivity()).ddid;
		home_gridview=(GridView)jxLayout.findViewById(R.id.home_gridview);
		addtocart=(Button)jxLayout.findViewById(R.id.addtocartjiudian);
		clear_check=(Button)jxLayout.findViewById(R.id.clear_check);  //清空
		tocart=(ImageView)jxLayout.findViewById(R.id.tocart);         //购物车	
		clear_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the selection is dropped, not the grid data; the refresh makes getView
				// recheck every visible box against the now empty list.
				selectdata.clear();
				gridAdapter.notifyDataSetChanged();
			}
		});
	    addtocart.setOnClickListener(addListener);
	    tocart.setOnClickListener(new OnClickListener() {
	    @Override
   		 public void onClick(View view) {
		 Intent itent = new Intent(getActivity(), CartFragActivity.class);
		 startActivity(itent);
   		  }
	   });
		pd=Utils.getPd(getActivity(), "正在加载中...", 3);
		// The dialog stays showing until the grid reply or error dismisses it, so onStop can tell
		// from isShowing whether the load is still pending.
		pd.show();
		getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=819&page=3&duoduoId="+ddid1);
		return jxLayout;
	}
	
	/**
	 * Posts one cart line to the server, and on the reply "0002" writes it to the local cart. Only
	 * that reply touches the database; the other three known codes just show a message, and any
	 * other reply only re-enables the add button. Any exception in the handler, such as a
	 * non-numeric num, also re-enables the button and shows a retry message.
	 */
	public void getState(int id, final CartGInfo cinfo) {
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String s = response.toString().trim();
					if ("0179".equals(s)) {
						Toast.makeText(getActivity(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
					} else if ("0180".equals(s)) {
						Toast.makeText(getActivity(), "此商品已下架", Toast.LENGTH_SHORT).show();
					} else if ("0181".equals(s)) {
						Toast.makeText(getActivity(), "请选择属性", Toast.LENGTH_SHORT).show();
					} else if ("0002".equals(s)) {
						// With id 1, a row found by queryOne has its stored count raised by
						// exactly one, whatever cinfo.num holds; with no row, cinfo is inserted.
						if (id == 1) {
							CartManger cm = new CartManger(db);
							int[] b = cm.queryOne(cinfo.pro_id, cinfo.attr,
									cinfo.pro_types);
							if (b[0] > 0) {
								int c = b[1] + 1;
								cm.updata(b[0], c + "");
							} else {
								cm.insert(cinfo);
							}
						} else {                    // 添加到购物车
							CartManger cm = new CartManger(db);
							String attr = cinfo.attr;
							String proid = cinfo.pro_id;
							String num = cinfo.num;
							// This overwrites the "1" that addListener put in flag, so rows stored
							// through this branch always carry "0".
							cinfo.flag = "0";
							// The lookup is keyed on product id, attribute and type; the result is
							// used as row id in slot 0 and stored count in slot 1, and a negative
							// row id means no matching line yet.
							int[] inn = cm.queryOne(proid, attr,cinfo.pro_types);
							int id = inn[0];
							int inn1 = inn[1];
							if (id < 0) {
								if (cm.insert(cinfo) > 0) {
									Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(),"添加失败,请重试", Toast.LENGTH_LONG).show();
								}
							} else {
								// The requested quantity is added to the stored one: with num "1"
								// and a stored count of 2, the row is updated to "3".
								int oldnum = Integer.valueOf(num);
								String allnum = (oldnum + inn1) + "";
								cm.updata(id, allnum);
								Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_LONG).show();
							}
						}
					}
					// Every reply re-enables the button, so when several items are sent, it comes
					// back on with the first reply rather than the last.
					addtocart.setEnabled(true);
				} catch (Exception e) {
					addtocart.setEnabled(true);
					Toast.makeText(getActivity(), "获取数据失败,请重试", Toast.LENGTH_LONG).show();
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_LONG).show();
				addtocart.setEnabled(true);
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST,"http://www.shop.example/shopmobile/cart_insert_mobile.jsp", listener,errorListener) {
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
					// Volley encodes the form body with this charset, so the server receives the
					// parameters as GBK bytes.
					return "GBK";
				}
			};
			// Tagging with the fragment ties these posts to cancelAll(this) in onDestroy,
			// separately from the grid request's "textview" tag.
			RequestManager.addRequest(request, this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here because home_gridview is only assigned during onCreateView, which runs
		// before this callback.
		home_gridview.setOnItemClickListener(itemListener);
	}
	
	private void getDataGridView(String url) {
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {  
				try {
					// Only STATE "0002" adds rows; any other state leaves the grid unchanged and
					// just closes the dialog.
					final String state=json.getString("STATE").trim();
					if("0002".equals(state)){
					JSONArray arrayDataGrid=json.getJSONArray("root");
					for (int i = 0; i < arrayDataGrid.length(); i++) {
					HomegridInfo homegridInfo=new HomegridInfo();
					JSONObject objDataGridView=arrayDataGrid.getJSONObject(i);
					homegridInfo.rn=objDataGridView.optString("RN");
					homegridInfo.shop_title=objDataGridView.optString("SHOP_TITLE");
					homegridInfo.types=objDataGridView.optString("TYPES");
					homegridInfo.is_attr=objDataGridView.optString("IS_ATTR");
					homegridInfo.product_pic=objDataGridView.optString("PRODUCT_PIC");
					homegridInfo.pv=objDataGridView.optString("PV");
					homegridInfo.product_market_price=objDataGridView.optString("PRODUCT_MARKET_PRICE");
					homegridInfo.htmlpath=objDataGridView.optString("HTMLPATH");
					homegridInfo.a_price=objDataGridView.optString("A_PRICE");
					homegridInfo.product_name=objDataGridView.optString("PRODUCT_NAME");
					homegridInfo.product_id=objDataGridView.optString("PRODUCT_ID");
					homegridInfo.product_price=objDataGridView.optString("PRODUCT_PRICE");
					homegridInfo.realpay=objDataGridView.optString("REALPAY");
					homegridInfo.name=objDataGridView.optString("NAME");
					homegridInfo.ctl=objDataGridView.optString("CTL");
					// Rows are appended, not replacing what is there, so griddata keeps whatever
					// it held before this reply.
					griddata.add(homegridInfo);
				 }
					// The adapter is attached only when there is at least one row; an empty result
					// leaves the grid without an adapter and shows a notice instead.
					if(griddata.size()<1){
						Toast.makeText(getActivity(), "暂无商品信息", Toast.LENGTH_LONG).show();  
					}else{
						home_gridview.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged(); 
					}
				}
				 pd.dismiss();  
			} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "网络慢,请刷新", Toast.LENGTH_LONG).show();
					pd.dismiss();
			  }	
		  }
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG).show();	 
			}
		};
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url,null, listener, errorListener);
		// A 20 second timeout with one retry and multiplier 1.0, so the retry also waits 20
		// seconds before the error listener fires.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		// The "textview" tag lets onStop and onClick cancel this load without touching the cart
		// posts.
		RequestManager.addRequest(request, "textview");	
	}
	
	class MyBashAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (griddata == null) ? 0 : griddata.size();
		}

		@Override
		public Object getItem(int position) {
			return griddata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity().getBaseContext(), R.layout.item_list1, null);
				holder.grid_image = (ImageView) convertView.findViewById(R.id.grid_image);
				holder.grid_infoname = (TextView) convertView.findViewById(R.id.grid_infoname);
				holder.grid_infoprice = (TextView) convertView.findViewById(R.id.grid_infoprice);
				holder.checkBox =(CheckBox)convertView.findViewById(R.id.bsj_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		    // Fields came from optString, so a key missing from the reply arrives as an empty
		    // string and the trim calls below do not see null.
		    final HomegridInfo homegridInfo = griddata.get(position);
		    String types = homegridInfo.types.trim();
			String product_pic = homegridInfo.product_pic.trim();
			String pv = homegridInfo.pv.trim();
			String a_price =homegridInfo.a_price.trim();
			String product_price =homegridInfo.product_price.trim();
			String realpay =homegridInfo.realpay.trim();
			String name =homegridInfo.name.trim();
			String urlStr = "http://www.shop.example" + product_pic;
			// For example, types "1" with realpay "10" and pv "5" shows "￥10+5e券", while types "2"
			// with a_price "30" shows "30e券".
			if ("0".equals(types)) {
			    holder.grid_infoprice.setText("￥" + product_price);
			 } else if ("1".equals(types)) {
				holder.grid_infoprice.setText("￥" + realpay + "+" + pv + "e券");
			  } else {
				holder.grid_infoprice.setText(a_price + "e券");
		    }
			holder.grid_infoname.setText(name);
			// A picture path that already contains the shop host is loaded as is; a relative one
			// such as "/img/a.jpg" is prefixed with the host first.
			if(product_pic.contains("http://www.shop.example")){
				Picasso.with(getActivity()).load(product_pic).into(holder.grid_image);
			}else{
				Picasso.with(getActivity()).load(urlStr).into(holder.grid_image);
			}
			// Each rebound box shows whether its item is selected. This is how the clear
			// button unchecks the visible boxes after notifyDataSetChanged.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectdata.contains(homegridInfo));
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				     if(isChecked){
				    	// The contains checks keep at most one entry per item in selectdata, so
				    	// addListener sends each ticked product once.
				    	if (!selectdata.contains(homegridInfo)) {
			    		 selectdata.add(homegridInfo);
				       }	
			       	 }else{
					  if (selectdata.contains(homegridInfo)) {
						selectdata.remove(homegridInfo);
					  }
				   }
				}
		    });
			return convertView;
		}

		class ViewHolder {
			ImageView grid_image;
			TextView grid_infoname;
			TextView grid_infoprice;
			CheckBox checkBox;
		}
	}
		View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling first blocks repeat taps while posts are in flight; each early exit below
			// re-enables the button itself.
			addtocart.setEnabled(false);
			if(selectdata.size()==0){
				Toast.makeText(getActivity(), "请选择美食", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
			}else if(!(Utils.ischeckConnection(getActivity()))){
				Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
				addtocart.setEnabled(true);
			}else{
				// Each selected item gets its own POST with a quantity of one and an empty
				// attribute, and the loop does not wait for replies.
				int len=selectdata.size();
      		      for(int i=0;i<len;i++){
					HomegridInfo inf = selectdata.get(i);
					CartGInfo cinfo = new CartGInfo();
					cinfo.pro_id = inf.product_id;
					cinfo.pro_name = inf.product_name;
					cinfo.pro_types=inf.types;
					cinfo.ctl = inf.ctl;
					String type = cinfo.pro_types;
					String price = "";
					// Priced as the grid label: types "0" in cash, "1" as realpay in cash plus pv in
					// e券, any other as a_price in e券.
					if ("0".equals(type)) {
						price = "￥" + inf.product_price;
					} else if ("1".equals(type)) {
						price = "￥" + inf.realpay + "+" + inf.pv + "e券";
					} else {
						price = inf.a_price + "e券";
					}
					cinfo.pro_price=price;
					cinfo.attr = "";
					cinfo.num = "1";
					cinfo.total_ebi = "";
					cinfo.flag = "1";
					// The payment way is copied from the same types value that chose the price
					// format above.
					cinfo.payway = inf.types;
					if (inf.product_pic.contains("http://www.shop.example")) {
						cinfo.picurl = inf.product_pic;
					} else {
						cinfo.picurl = "http://www.shop.example" + inf.product_pic;
					}
					// Mode 2 means each successful reply adds this quantity to an existing local
					// line or inserts a new one.
					getState(2, cinfo);
					
				}
			}
		}
	};
	private OnItemClickListener itemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Adapter adapter = parent.getAdapter();
			final HomegridInfo info = (HomegridInfo) adapter.getItem(position);
			final String name = info.name;
			final String price = info.product_price;
			// Only the product id reaches the detail screen, under the extra key "productId".
			final String pid = info.product_id;
			Intent intent = new Intent(getActivity(),ProductDetailsActivity.class);
			intent.putExtra("productId", pid);
			startActivity(intent);
		}
	};
	
	@Override
	public void onClick(View v) {
		@SuppressWarnings("unused")
		int index = (Integer) v.getTag();
		pd.show();
		// The pending grid load is cancelled and the list emptied, while the dialog shown above
		// stays up.
		RequestManager.cancelAll("textview");
		griddata.clear();
	    if (gridAdapter != null)
		gridAdapter.notifyDataSetInvalidated();
	}
	@Override
	public void onStart() {
		super.onStart();
		if (loadCancelled) {
			loadCancelled = false;
			// Restarts a grid load that onStop cancelled while it was still pending, using the
			// same URL as onCreateView.
			getDataGridView("http://www.shop.example/shopmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=819&page=3&duoduoId="+ddid1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		// This must be read before the cancel below: a showing dialog means the grid reply had not
		// arrived, so onStart should request it again.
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
		// Cancels any cart posts still queued under this fragment's tag, so their handlers do not
		// run after the fragment is destroyed.
		RequestManager.cancelAll(this);  
		super.onDestroy();
	}
}
