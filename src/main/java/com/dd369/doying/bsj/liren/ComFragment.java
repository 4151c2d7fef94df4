/*
 * Shows one shop's products for a given product type in a checkable grid, with a second grid of
 * subcategories that narrows it, and adds checked products to the cart. getDataGridView fetches
 * products into griddate for MyBaseAdapter. getBSJsjData fills bsjsjData for adapterhomesj, and
 * its handler message then reloads products for the top-level type. Checkboxes keep selectdata in
 * step, and the host activity's clear and add buttons act on it. Adding first posts each item to
 * the server through getState, and only a "0002" reply writes it to the local SQLite cart through
 * CartManger.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BSJhomeercjiinfo;
import com.dd369.doying.domain.BSJhomesjListinfo;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.CommListInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

public class ComFragment extends Fragment {
	/** 网格图片列表 */
	private GridView ying_gridview;
	private MyGridView bsj_mainc;
	private TextView yy_show;
	/**
	 * Products the main grid's adapter reads; each successful load replaces the whole list, and a
	 * subcategory click empties it while the next load runs.
	 */
	private ArrayList<CommInfo> griddate = new ArrayList<CommInfo>();
	private MyBaseAdapter gridAdapter = null;
	private BitmapUtils bit1;
	private LinearLayout yingyang_fl1;
	private ScheduledExecutorService scheduledExecutorService;
	private int mCurSel = 6;
	/**
	 * Selection is tracked by ArrayList.contains and remove, which use CommInfo's equals, so a
	 * reload that builds new objects can leave entries that no longer match a visible cell.
	 */
	private ArrayList<CommInfo> selectdata = new ArrayList<CommInfo>(); // 选中的条目
	
	/**
	 * Opened in onCreate and passed to every CartManger built here, including the ones created
	 * inside network callbacks.
	 */
	private SQLiteDatabase db;
	private CartManger cartManger;
	private Button clear_check;// 清除选中状态
	
	private Button addtocart;
	private TextView bsj_thrindtishi;// 提示
	private TextView bsj_showpro;// 加载不了时显示
	/**
	 * Subcategories shown by adapterhomesj; only a "0002" reply from getBSJsjData replaces the
	 * list.
	 */
	private ArrayList<BSJhomeercjiinfo> bsjsjData = new ArrayList<BSJhomeercjiinfo>();
	
	/**
	 * Empty until set by the constructor or restored from the arguments in onCreate, and sent
	 * unchanged as the shop id on every request.
	 */
	private String duoduoId ="";
	private String product_type = ""; //商品类别
	
	/**
	 * Used when the system recreates the fragment; the fields are then filled from the arguments
	 * in onCreate.
	 */
	public ComFragment(){
		
	}
	
	public ComFragment(String duoduoId,String product_type,String rn){
		super();
		this.duoduoId = duoduoId;
		this.product_type = product_type;
		this.rn = rn;
		// Kept as arguments too, so a fragment that the system recreates loads the same shop and type
		Bundle bundle = new Bundle();
		bundle.putString("duoduoId", duoduoId);
		bundle.putString("product_type", product_type);
		bundle.putString("rn", rn);
		setArguments(bundle);
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built here so it already exists when onCreateView binds it and when setUserVisibleHint
		// or onResume notify it.
		gridAdapter = new MyBaseAdapter();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database and cart manager must exist before any add-to-cart reply comes back, since
		// the callbacks write through db.
		db = ((MyApplication) getActivity().getApplication())
				.getDBManagerInstance().getWritableDatabase();
		cartManger = new CartManger(db);
		super.onCreate(savedInstanceState);
		// Arguments win over the constructor's values; with no arguments, rn stays null, which
		// every "11".equals(rn) check treats as not "11".
		Bundle arguments = getArguments();
		if (arguments != null) {
			duoduoId = arguments.getString("duoduoId");
			product_type = arguments.getString("product_type");
			rn = arguments.getString("rn");
		}
		bit1 = new BitmapUtils(getActivity());

	}
	private ImageView tocart;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View zcLayout = inflater.inflate(R.layout.activity_home_spa, container, false);
		ying_gridview = (GridView) zcLayout.findViewById(R.id.ying_gridview);
		bsj_mainc = (MyGridView) zcLayout.findViewById(R.id.bsj_mainc);
		yy_show = (TextView) zcLayout.findViewById(R.id.yy_show);
		// These three views are looked up in the host activity, not in this fragment's layout, so
		// the activity must already hold those ids or the setOnClickListener calls below throw.
		clear_check = (Button) getActivity().findViewById(R.id.clear_check);
		addtocart = (Button) getActivity().findViewById(R.id.addtocartcomm);
		tocart = (ImageView) getActivity().findViewById(R.id.tocart);

		bsj_thrindtishi = (TextView) zcLayout.findViewById(R.id.bsj_thrindtishi);
		bsj_showpro = (TextView) zcLayout.findViewById(R.id.bsj_showpro);
		clear_check.setOnClickListener(clearListener);
		ying_gridview.setAdapter(gridAdapter);
		bsj_mainc.setAdapter(adapterhomesj);
		// First load uses the fragment's own type; subcategory clicks later load by their kind id
		// instead.
		getDataGridView(product_type);
		
		bsj_thrindtishi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tip is disabled while loading so repeated taps cannot stack requests;
				// getBSJsjData enables it again only on failure.
				bsj_thrindtishi.setVisibility(View.VISIBLE);
				bsj_thrindtishi.setText("正在加载...");
				bsj_thrindtishi.setEnabled(false);
				getBSJsjData();
			}
		});
		bsj_showpro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retry reloads the last picked subcategory, or the top-level type when none has
				// been picked (temp still empty).
				getDataGridView("".equals(temp) ? product_type : temp);
			}
		});
		tocart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent itent = new Intent(getActivity(),CartFragActivity.class);
				startActivity(itent);
			}
		});
		addtocart.setOnClickListener(addListener);
		
		return zcLayout;
	}
	/**
	 * Emptying selectdata and notifying makes each visible cell rebind its checkbox from
	 * selectdata, so all show unchecked.
	 */
	OnClickListener clearListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectdata.clear();
			gridAdapter.notifyDataSetChanged();
			
		}
	};
	/**
	 * Kind id of the last clicked subcategory, read by the retry on bsj_showpro.
	 */
	private String temp = "";
	/**
	 * Subcategory grid: each cell is a text label whose click loads that kind's products into the
	 * main grid.
	 */
	private BaseAdapter adapterhomesj = new BaseAdapter() {
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return bsjsjData.get(arg0);
		}
		
		@Override
		public int getCount() {
			return bsjsjData.size();
		}
		
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new view is inflated for every position, so the click listener always matches the
			// current item.
			View v = View.inflate(getActivity(), R.layout.item_bsj_sanji, null);
			final TextView t = (TextView) v.findViewById(R.id.bsj_sanjtext);
			BSJhomeercjiinfo info = bsjsjData.get(arg0);
			String name = info.KIND_NAME.trim();
			
			final String kid = info.KIND_ID.trim(); 
			t.setText(name);
			t.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Recorded before loading so a failed load retries this subcategory.
					temp = kid;
					// flag holds the previously picked label; enabling it and turning it black
					// undoes its picked look.
					if (flag!=null) {
						TextView t = (TextView) flag;
						t.setEnabled(true);
						t.setTextColor(0xFF000000);
					}
					// The disabled, white label marks the current pick and cannot be clicked again
					// until another label is picked.
					t.setEnabled(false);
					t.setTextColor(0xffffffff);
					
					// Old products vanish at once instead of staying visible until the new list
					// arrives.
					griddate.clear();
					gridAdapter.notifyDataSetChanged();
					getDataGridView(kid);
					flag = v ;
				}
			});
			return v;
		}
	};
	/**
	 * Last clicked subcategory label, null until the first pick.
	 */
	private View flag;
	
	/**
	 * Loads the subcategories for this shop and type. The request is asynchronous and the
	 * callbacks update the tip text on success, failure or a parse error.
	 */
	public void getBSJsjData() {
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("single", "dybproType");
		params.addQueryStringParameter("duoduoId", duoduoId);
		params.addQueryStringParameter("productType", product_type);
		http.send(HttpMethod.POST, "http://www.shop.example/mobile/dyb_mobile.jsp?action=mydyb", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.toastshow1(getActivity(), "连接服务失败");
						bsj_thrindtishi.setVisibility(View.VISIBLE);
						bsj_thrindtishi.setText("获取服务失败,点击重试");
						bsj_thrindtishi.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String jsonstr = arg0.result;
							
							Gson gson = new Gson();
							BSJhomesjListinfo listinfo = gson.fromJson(jsonstr, BSJhomesjListinfo.class);
							String state = listinfo.STATE.trim();
							
							// Only a STATE of "0002" replaces the list; any other state shows the
							// server's MESSAGE and leaves the list as it was.
							if ("0002".equals(state)) {
								
								bsjsjData = listinfo.root;
								adapterhomesj.notifyDataSetChanged();
								// Message 0 goes to handle, which reloads the main grid for the
								// top-level type, so a successful subcategory load also resets the
								// product list.
								Message message = handle.obtainMessage(0);
								handle.sendMessage(message);
							}else{
								ToastUtil.toastshow1(getActivity(),listinfo.MESSAGE.trim());
							}
							// Reached for both "0002" and other states; an exception such as a
							// null STATE skips this line and shows the retry text instead.
							bsj_thrindtishi.setVisibility(View.GONE);

						} catch (Exception e) {
							ToastUtil.toastshow1(getActivity(), "连接服务失败");
							bsj_thrindtishi.setVisibility(View.VISIBLE);
							bsj_thrindtishi.setText("获取异常,点击重试");
							bsj_thrindtishi.setEnabled(true);
						}
					}

				});
	}
	
	OnClickListener buyListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (selectdata.size() == 0) {
				ToastUtil.toastshow1(getActivity(), "请选择");
				addtocart.setEnabled(true);
			} else {
				boolean flag = Utils.ischeckConnection(getActivity());
				if (flag) {
				cartManger.updataflag20("1");
				int len = selectdata.size();
				for (int i = 0; i < len; i++) {
					CommInfo inf = selectdata.get(i);
					CartGInfo cinfo = new CartGInfo();
					cinfo.pro_id = inf.PRODUCT_ID;
					cinfo.pro_name = inf.PRODUCT_NAME;
					
					cinfo.pro_types = inf.TYPES;
					String type = cinfo.pro_types;
					String price = "";
					if ("0".equals(type)) {
						price = "￥"+inf.PRODUCT_PRICE;
					}else if ("1".equals(type)) {
						price = "￥"+inf.REALPAY+"+"+inf.PV+"e券";
					}else{
						price = inf.A_PRICE+"e券";
					}
					cinfo.pro_price = price;
					cinfo.attr = "";
					cinfo.num = "1";
					cinfo.total_ebi = "";
					cinfo.flag = "1";
					cinfo.payway = type;
					if (inf.PRODUCT_PIC.contains("http://www.shop.example")) {
						cinfo.picurl = inf.PRODUCT_PIC;
					} else {
						cinfo.picurl = "http://www.shop.example" + inf.PRODUCT_PIC;
					}
					
					getState1(cinfo);
				}
				}else{
					ToastUtil.toastshow1(getActivity(), "连接网络异常,请检查");
					addtocart.setEnabled(true);
				}
			}

			
		}
	};
	public void getState1(CartGInfo cinfo) {
		
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("product_id", cinfo.pro_id);
		params.addQueryStringParameter("num", cinfo.num);
		params.addQueryStringParameter("types", cinfo.pro_types);
		params.addQueryStringParameter("item_attr", cinfo.attr);
		
		http.send(HttpMethod.POST,
				"http://www.shop.example/mobile/cart_insert_mobile.jsp",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.toastshow1(getActivity(), "连接服务失败");
						addtocart.setEnabled(true);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String s = arg0.result;
							if ("0179".equals(s)) {
								ToastUtil.toastshow1(getActivity(), "请输入正确的数量");
							}else if ("0180".equals(s)) {
								ToastUtil.toastshow1(getActivity(), "此商品已下架");
							}else if ("0181".equals(s)) {
								ToastUtil.toastshow1(getActivity(), "请选择属性");
							}else if ("0002".equals(s)) {
								CartManger cm = new CartManger(db);
								int[] b = cm.queryOne(cinfo.pro_id,cinfo.attr,cinfo.pro_types);
								if (b[0] > 0) {
									
									cm.updata(b[0], 1+"");
									
								} else {
									cm.insert(cinfo);
								}
								
							}
							addtocart.setEnabled(true);
						} catch (Exception e) {
							addtocart.setEnabled(true);
							ToastUtil.toastshow1(getActivity(), "获取数据失败,请重试");
						}
					}
				});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs on the thread that created the fragment, so message 0 reloads the products there.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDataGridView(product_type);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Turns every checked product into a CartGInfo with quantity "1" and no attribute, and sends
	 * each one to getState.
	 */
	OnClickListener addListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled first so a second tap cannot send the same items again; every exit path and
			// every reply callback enables it again.
			addtocart.setEnabled(false);
			if (selectdata.size() == 0) {
				ToastUtil.toastshow1(getActivity(), "请选择");
				addtocart.setEnabled(true);
			} else {
				boolean flag = Utils.ischeckConnection(getActivity());
				if (flag) {
				int len = selectdata.size();
				for (int i = 0; i < len; i++) {
					CommInfo inf = selectdata.get(i);
					CartGInfo cinfo = new CartGInfo();
					cinfo.pro_id = inf.PRODUCT_ID;
					cinfo.pro_name = inf.PRODUCT_NAME;
					
					cinfo.pro_types = inf.TYPES;
					String type = cinfo.pro_types;
					String price = "";
					// The price label depends on TYPES: for example TYPES "1" with REALPAY 50 and
					// PV 20 gives "￥50+20e券", TYPES "0" gives "￥" plus PRODUCT_PRICE, and any
					// other value gives A_PRICE followed by "e券".
					if ("0".equals(type)) {
						price = "￥"+inf.PRODUCT_PRICE;
					}else if ("1".equals(type)) {
						price = "￥"+inf.REALPAY+"+"+inf.PV+"e券";
					}else{
						price = inf.A_PRICE+"e券";
					}
					cinfo.pro_price = price;
					cinfo.ctl = inf.CTL.trim();
					cinfo.attr = "";
					cinfo.num = "1";
					cinfo.total_ebi = "";
					cinfo.flag = "1";
					cinfo.payway = type;
					// Relative picture paths get the shop host prepended; paths that already
					// contain the host are kept as they are.
					if (inf.PRODUCT_PIC.contains("http://www.shop.example")) {
						cinfo.picurl = inf.PRODUCT_PIC;
					} else {
						cinfo.picurl = "http://www.shop.example" + inf.PRODUCT_PIC;
					}
					// getState only starts the request, so the loop finishes and the selection is
					// cleared before any reply arrives; each reply works on its own cinfo.
					getState(2, cinfo);
					// Clearing at the last index, not before the loop, keeps selectdata intact
					// while it is being read.
					if (i == len - 1) {
						selectdata.clear();
						gridAdapter.notifyDataSetChanged();
					}
				}
				} else {
					ToastUtil.toastshow1(getActivity(), "连接网络异常,请检查");
					addtocart.setEnabled(true);
				}
			}
		}
	};


	/**
	 * Posts one item to the server cart and, on a "0002" reply, saves it locally. The reply is
	 * compared as a bare string. Each of "0179", "0180" and "0181" only shows its message.
	 */
	public void getState(final int id,final CartGInfo cinfo) {
		
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("product_id", cinfo.pro_id);
		params.addQueryStringParameter("num", cinfo.num);
		params.addQueryStringParameter("types", cinfo.pro_types);
		params.addQueryStringParameter("item_attr", cinfo.attr);
		
		http.send(HttpMethod.POST,
				"http://www.shop.example/mobile/cart_insert_mobile.jsp",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.toastshow1(getActivity(), "连接服务失败");
						addtocart.setEnabled(true);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String s = arg0.result;
							if ("0179".equals(s)) {
								ToastUtil.toastshow1(getActivity(), "请输入正确的数量");
							}else if ("0180".equals(s)) {
								ToastUtil.toastshow1(getActivity(), "此商品已下架");
							}else if ("0181".equals(s)) {
								ToastUtil.toastshow1(getActivity(), "请选择属性");
							}else if ("0002".equals(s)) {
								if (id == 1) {
									CartManger cm = new CartManger(db);
									int[] b = cm.queryOne(cinfo.pro_id,cinfo.attr,cinfo.pro_types);
									if (b[0] > 0) {
										
										int c = b[1] + 1; // 添加成功后保存成功后就加1
										cm.updata(b[0], c + "");
										
									} else {
										cm.insert(cinfo);
									}
								} else {

									CartManger cm = new CartManger(db);
									String attr = cinfo.attr;
									String proid = cinfo.pro_id;
									String num = cinfo.num;
									// Set before the insert, so rows added here are stored with
									// flag "0" even though addListener built them with "1".
									cinfo.flag ="0";
									//查询
									int []inn = cm.queryOne(proid,attr,cinfo.pro_types);
									int id = inn[0];
									int inn1 = inn[1];
									if (id<0) {
										long x = cm.insert(cinfo);
										if (x>0) {
											ToastUtil.toastshow1(getActivity(), "添加成功");
										}else{
											ToastUtil.toastshow1(getActivity(), "添加失败,请重试");
										}
									}else{
										// An existing row's quantity grows by num: a stored 3 plus
										// num "1" is saved as "4".
										int num1 = Integer.valueOf(num);
										int allnum = inn1 + num1;
										cm.updata(id, allnum+"");
										ToastUtil.toastshow1(getActivity(), "添加成功");
									}

								}
							}
							// Enabled again after every reply, whatever its code, so the button
							// works even when a product was refused.
							addtocart.setEnabled(true);
						} catch (Exception e) {
							addtocart.setEnabled(true);
							ToastUtil.toastshow1(getActivity(), "获取数据失败,请重试");
						}
					}
				});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ying_gridview.setOnItemClickListener(itemListener);
	}

	/**
	 * Opens the product's detail page; when rn is "11" taps do nothing, matching the hidden
	 * checkbox and price in that mode.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View a1, int arg2,
				long arg3) {
			CommInfo i = griddate.get(arg2);
			if (!"11".equals(rn)) {
			
			String proid = i.PRODUCT_ID.trim();
			Intent itent = new Intent(getActivity(),ProductDetailsActivity.class);
			itent.putExtra("productId", proid);
			startActivity(itent);
			}
		}
	};
	
	/**fill data*/
	private void getDataGridView(String tid) {
		// Shows a disabled loading label first; the callbacks either hide it or turn it into a
		// tappable retry.
		bsj_showpro.setVisibility(View.VISIBLE);
		bsj_showpro.setText("正在加载...");
		bsj_showpro.setEnabled(false);
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("single", "product_type");
		params.addQueryStringParameter("product_type", tid);
		params.addQueryStringParameter("duoduoId", duoduoId);
		http.send(
				HttpMethod.POST,
				"http://www.shop.example/mobile/dyb_mobile.jsp?action=mydyb",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.toastshow1(getActivity(), "连接失败...");
						bsj_showpro.setVisibility(View.VISIBLE);
						bsj_showpro.setText("连接失败,点击重试");
						bsj_showpro.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String strj = arg0.result;
							Gson gson = new Gson();
							CommListInfo listInfo = gson.fromJson(strj, CommListInfo.class);
							String state = listInfo.STATE.trim();
							// Only "0002" replaces griddate; the root list may be null, which
							// getCount treats as empty.
							if ("0002".equals(state)) {
								griddate = listInfo.root;
								gridAdapter.notifyDataSetChanged();

							} else {
								ToastUtil.toastshow1(getActivity(), listInfo.MESSAGE.trim());
							}
							// The label is hidden for any parsed state, including a non-"0002"
							// state that already showed MESSAGE.
							bsj_showpro.setVisibility(View.GONE);
							bsj_showpro.setEnabled(false);
						} catch (Exception e) {
							// A parse error or a missing STATE or MESSAGE ends up here, showing
							// retry text without a toast.
							bsj_showpro.setVisibility(View.VISIBLE);
							bsj_showpro.setText("获取异常,点击重试");
							bsj_showpro.setEnabled(true);

						}
					}
				});
	}


	private String rn;
	/**
	 * Product grid adapter: it recycles cells through ViewHolder, so each bind must reset
	 * everything a previous item could have set.
	 */
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null root from the server.
			return griddate == null ? 0 : griddate.size();
		}

		@Override
		public Object getItem(int position) {
			return griddate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity().getBaseContext(), R.layout.item_list1, null);
				holder.grid_image = (ImageView) convertView.findViewById(R.id.grid_image);
				holder.grid_infoname = (TextView) convertView.findViewById(R.id.grid_infoname);
				holder.grid_infoprice = (TextView) convertView.findViewById(R.id.grid_infoprice);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.bsj_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When the application-wide width is positive, the image is forced square at that
			// size; otherwise the layout's own size is kept.
			int w = MyApplication.with2;
			LayoutParams params = holder.grid_image.getLayoutParams();
			if (w > 0) {
				params.width = w;
				params.height = w;
				holder.grid_image.setLayoutParams(params);
			}
			// In rn "11" mode the checkbox and price are hidden; rn never changes after onCreate,
			// so recycled cells stay hidden.
			if ("11".equals(rn)) {
				holder.checkBox.setVisibility(View.GONE);
				holder.grid_infoprice.setVisibility(View.GONE);
			}
			
			final CommInfo Info = griddate.get(position);
			// Concatenation with "" turns a null field into the text "null" rather than throwing,
			// so missing values show up as that word.
			String types = "" + Info.TYPES;
			String product_pic = Info.PRODUCT_PIC + "";
			String pv = Info.PV + "";
			String a_price = "" + Info.A_PRICE;
			String product_price = "" + Info.PRODUCT_PRICE;
			String realpay = "" + Info.REALPAY; //现金价
			String name = "" + Info.NAME;
			String pro_id = ""+Info.PRODUCT_ID;
			String urlStr = product_pic;
			
			// Only paths that start with "/" get the host prepended; others go to BitmapUtils
			// unchanged.
			if (urlStr != null && urlStr.startsWith("/")) {
				urlStr = "http://www.shop.example" + urlStr;
			}
			// These three product ids always show a price of "￥ 0", whatever their TYPES.
			if ("32322".equals(pro_id) || "32321".equals(pro_id) || "32320".equals(pro_id)) {
				holder.grid_infoprice.setText("￥ "+"0");
			}else{
			if ("0".equals(types)) {
				holder.grid_infoprice.setText("￥"+product_price);
			} else if ("1".equals(types)) {
				
				holder.grid_infoprice.setText("￥"+realpay+"+"+pv+"e券");
			} else {
				holder.grid_infoprice.setText(a_price+"e券");
			}
			}
			holder.grid_infoname.setText(name);
			bit1.display(holder.grid_image, urlStr);

			// The listener is removed before setChecked; otherwise the recycled cell's old
			// listener would add or remove the previous item while the box is being reset.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectdata.contains(Info));
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The contains checks keep selectdata free of duplicates when the same
						// item is checked twice across rebinds.
						if (!selectdata.contains(Info))
							selectdata.add(Info);
					} else {
						if (selectdata.contains(Info))
							selectdata.remove(Info);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView grid_infoname, grid_infoprice;
			ImageView grid_image;
			CheckBox checkBox;
		}
	}

	/**
	 * Redraws the grid each time the fragment becomes visible, so checkboxes match selectdata
	 * after other pages changed it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {

			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The clear and add buttons are the activity's, shared by every category's fragment:
		// the one shown again takes them back from the last one created
		if (!hidden) {
			clear_check.setOnClickListener(clearListener);
			addtocart.setOnClickListener(addListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * Rebinds the visible cells when the fragment comes back to the foreground.
	 */
	@Override
	public void onResume() {
		gridAdapter.notifyDataSetChanged();
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
