/*
 * Shows one category of a shop's dishes as a paged, pull-to-refresh list and lets the user put
 * them into a locally stored order through a content provider. getData requests a page for tid and
 * shopId. handler appends the parsed CommListInfo rows to GridAdapter, advances curPage and
 * curNum, and re-arms loadBoolean so the scroll listener can fetch the next page. Each row writes
 * through the bsjorder content URI when its check box or number picker changes, and a
 * ContentObserver on that URI redraws the list after any change. The bean delivered over the Otto
 * bus supplies the room type and the ORDER_ID that picker writes are keyed on; for tid "9999" a
 * row can be edited in a dialog whose submission goes through editCai and hd5.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.CommListInfo;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.interfaces.DBInterfaces;
import com.dd369.doying.manger.BsjOrderManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.FoodNumberPicker;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class FoodDianCaiShopFragment1 extends Fragment implements
        OnScrollListener {
	/**
	 * Argument key under which newInstance stores the category id that onCreateView reads back
	 * into tid.
	 */
	public final static String BUNDLE_FLAG = "tid";

	/**
	 * Set only by onBeanChanged. onCreateView reads SHOP_DUODUO_ID from it and rows read ROOM_TYPE
	 * and ORDER_ID, so those values stay empty until an event has arrived.
	 */
	private FoodRoomBean bean;
	private LayoutInflater inflater;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame ;
	private GridAdapter adapter;
	private HttpUtils http;
	private HttpHandler<String> htpH;
	private View foot;
	/**
	 * Pending values of a dish edit, filled by the dialog's submit button and sent by editCai; hd5
	 * copies them into tempInfo only after the server reports success.
	 */
	private String pro_name, price, mark, unit,pId;
	/**
	 * Paging state: curPage is the next page to request, curNum counts rows requested so far
	 * (pageNum times pages loaded) and totalNum is the server total. pageInit resets all of them
	 * except pageNum.
	 */
	private int totalNum = 0, curPage = 1, pageNum = 50, curNum = 0;
	/**
	 * Gate against overlapping page loads: the scroll listener fetches only while it is true and
	 * clears it, and handler sets it again once a response or error arrives.
	 */
	private boolean loadBoolean = false;
	private String duoduoId = "", url = "";
	private SharedPreferences sp;
	private String shopId = "268268";
	public String tid = "";
	private CommInfo tempInfo;
	private BsjOrderManger cm = null;
	private SQLiteDatabase db;
	BitmapUtils bitUtil = null;
	private LoadingDialog ld ;
	private AlertDialog dialog;
	private ContentObserver observer;
	/**
	 * Receives the list request result on the main thread. what 200 carries a parsed CommListInfo,
	 * while 400 and 500 only show a toast. Each of the three handled cases ends the
	 * pull-to-refresh and re-arms loadBoolean.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int me = msg.what;
			core_loading.setVisibility(View.GONE);
			switch (me) {
			case 200:
				CommListInfo list = (CommListInfo) msg.obj;
				String state = list.STATE ;
				String s = list.MESSAGE ;
				if ("0002".equals(state)) {
					// Page 1 replaces the list, so a refresh drops the old rows; later pages
					// append.
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Example: with pageNum 50, after page 2 curNum is 100 and curPage is 3. If
					// TOTALNUM is 120, one more page can load; after it curNum is 150, not below
					// totalNum, so the footer shows its end text.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "没有数据");
				}
				mPtrFrame.refreshComplete();
				loadBoolean = true;
				break;
			case 400:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "网络异常");
				break;
			case 500:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "数据异常");
				break;
			default:
				break;
			}
		}
	};
	public String room_type = "";
	@ViewInject(R.id.mycode_load)
    private LinearLayout page_err_linear;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;

	/**
	 * Puts the category id into the fragment's arguments so the framework restores it when it
	 * recreates the fragment.
	 */
	public static FoodDianCaiShopFragment1 newInstance(String param1) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_FLAG, param1);
		FoodDianCaiShopFragment1 fragment = new FoodDianCaiShopFragment1();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so bean events can arrive before the view
		// exists.
		BusProvider.getInstance().register(this);
	}
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflate,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflate.inflate(R.layout.food_bsj_fl_list_fragment, container, false);
		ViewUtils.inject(this, view);
		Bundle arguments = getArguments();
		if (arguments != null) {
			tid = arguments.getString(BUNDLE_FLAG);
		}
		// shopId is cleared and taken from bean only if an event already set it; otherwise the
		// first request goes out with an empty duoduoId parameter.
		shopId = "";
		if(null!=bean){
			shopId = bean.SHOP_DUODUO_ID+"";
		}
		MyApplication m = (MyApplication) getActivity().getApplication();
		db = m.getDBManagerInstance().getWritableDatabase();
		cm = new BsjOrderManger(db);
		bitUtil = new BitmapUtils(getActivity());
		inflater = LayoutInflater.from(getActivity());
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		duoduoId = sp.getString("DUODUO_ID", "0");
		initCoreView();
		initFootView();
		adapter = new GridAdapter(new ArrayList<CommInfo>());
		// The footer is added before setAdapter and is not selectable. It counts in getCount,
		// which onScrollStateChanged relies on to detect the list end.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		// Without a connection the error page is shown, and clicking it retries the same
		// first-page load once a connection is available.
		if (Utils.ischeckConnection(getActivity())) {
			page_fram.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			getData();
		}else{
			page_fram.setVisibility(View.VISIBLE);
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
            // Each click checks the connection again, so clicking while still offline does
            // nothing.
            page_err_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.ischeckConnection(getActivity())) {
                        foot.setVisibility(View.GONE);
                        page_fram.setVisibility(View.GONE);
                        core_loading.setVisibility(View.VISIBLE);
                        getData();
                    }
                }
            });
		}
		Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
		//注册内容观察者
		observer = new ContentObserver(new Handler()){

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if(adapter !=null){
					adapter.notifyDataSetChanged();
				}
			}
		};
		getActivity().getContentResolver().registerContentObserver(uri,true, observer);
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (observer != null) {
			getActivity().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Configures the pull-to-refresh frame. Refresh starts on release rather than while pulling,
	 * and the header stays visible during the refresh. A pull is allowed only when the list is
	 * scrolled to its top, and it calls setRefreshFun.
	 */
	private void initCoreView() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}
		});

	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer and resets it to its spinner state, so a refreshed list does not keep the
	 * end-of-list text.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}

	/**
	 * Acts only when scrolling stops with the last item (the footer) visible. While fewer rows
	 * were requested than the server total, it shows the footer and loads the next page if no load
	 * is running. Once all rows are loaded, and at least one page was, it swaps the spinner for
	 * the end text.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (loadBoolean) {
					loadBoolean = false;
					getData();
				}
			}else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum>0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Builds the HttpUtils once, with GBK response text and a zero-size response cache. The
	 * request asks for page curPage of size pageNum for category tid in shop shopId. The returned
	 * handle is kept in htpH so setRefreshFun can cancel it.
	 */
	private void getData() {
		if (http == null) {
			http = new HttpUtils();
			http.configResponseTextCharset("GBK");
			http.configHttpCacheSize(0);
		}
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("single", "product_type");//product_type
		params.addQueryStringParameter("product_type", tid);//单类别
		params.addQueryStringParameter("duoduoId", shopId);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		htpH = NetUtils.postHttp(http, "http://www.shop.example/shopmobile/new/dyb_mobile.jsp?action=mydyb", params, handler, CommListInfo.class);
	}
	/**
	 * 监听BSJ传来的bean
	 * @param event
	 */
	@Subscribe
	public void onBeanChanged(BeanChangedEvent event){
		// A null bean in the event keeps the previous one, and room_type follows whichever bean is
		// kept. The list is not redrawn here.
		if(event.bean !=null)
			bean = event.bean;
		if(bean !=null)
			room_type = bean.ROOM_TYPE;
	}
	/**
	 * A request that is still running is cancelled so only the new page-1 request is pending.
	 * Paging is then reset and loadBoolean re-armed before the load. When offline, it only closes
	 * the refresh header.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getActivity())) {
			if (htpH != null && (htpH.getState() != State.FAILURE
					&& htpH.getState() != State.SUCCESS && htpH.getState() != State.CANCELLED)) {
				htpH.cancel();
			}
			core_loading.setVisibility(View.VISIBLE);
			loadBoolean = true;
			pageInit();
			stateOne();
			getData();
		} else {
			ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(),
					"网络异常");
			closePtrClassicFrameLayout();
			core_loading.setVisibility(View.GONE);
		}
	}
	/**
	 * 关闭下拉刷新视图
	 */
	public void closePtrClassicFrameLayout(){
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}
	/**
	 * Adapter over CommInfo rows; its data list comes from BaseAdapter and is filled by handler.
	 * Each row writes its selection to the bsjorder provider and reads back the stored count
	 * through BsjOrderManger. sparseArray records checked rows by list position, not by product.
	 */
	class GridAdapter extends BaseAdapter<CommInfo> {
		Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
		ContentResolver resolver = getActivity().getContentResolver();
		private SparseArray<CommInfo> sparseArray = new SparseArray<>();
		public GridAdapter(List<CommInfo> data) {
			super(data);
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.food_bsj_fenllei_item, null);
				holder.one = (TextView) convertView.findViewById(R.id.goods_name);
				holder.two = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.three = (TextView) convertView.findViewById(R.id.goods_total_name);
				holder.four = (FoodNumberPicker) convertView.findViewById(R.id.goodDetailNumberPicker);
				holder.six = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.goodPrice = (ImageView) convertView.findViewById(R.id.goods_flag_ic);
				holder.ll_jidong = (LinearLayout) convertView.findViewById(R.id.ll_jidong);
				holder.goods_pro_edit = (TextView) convertView.findViewById(R.id.goods_pro_edit);
				holder.goods_pro_price = (TextView) convertView.findViewById(R.id.goods_pro_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommInfo Info = data.get(position);
			String s = Info.TYPES + "";
			String product_pic = Info.PRODUCT_PIC + "";
			String s1 = Info.PV + "";
			String s2 = Info.A_PRICE + "";
			String product_price = Info.PRODUCT_PRICE + "";
			String s3 = Info.REALPAY + "";
			String name = Info.PRODUCT_NAME + "";
			final String pro_id = Info.PRODUCT_ID + "";
			String urlStr = product_pic;
			String priceGood = Info.IS_SPECIAL;//是否特价：0否，1是
			final String edit_flag = Info.editFlag;
			// Category "9999" rows show the edit controls instead of the price text, and they show
			// the picker only after the row has been edited.
			if ("9999".equals(tid)) {
				holder.ll_jidong.setVisibility(View.VISIBLE);
				holder.three.setVisibility(View.GONE);
				if("yes".equals(edit_flag)){
					holder.four.setVisibility(View.VISIBLE);
				}else{
					holder.four.setVisibility(View.GONE);
				}
			}else{
				holder.three.setVisibility(View.VISIBLE);
				holder.ll_jidong.setVisibility(View.GONE);
				holder.four.setVisibility(View.VISIBLE);
			}
			// Image paths that start with "/" are relative and get the shop host prefixed.
			if (urlStr != null && urlStr.startsWith("/")) {
				urlStr = "http://www.shop.example" + urlStr;
			}
			if("9999".equals(tid)){
				if ("yes".equals(edit_flag)) {
					holder.goods_pro_price.setText("￥"+product_price);
					holder.goods_pro_edit.setText("已修改");
					holder.goods_pro_edit.setTextColor(Color.RED);
					holder.goods_pro_edit.setBackgroundResource(R.drawable.red_state_bg);
				}else{
					holder.goods_pro_edit.setText("待修改");
					holder.goods_pro_edit.setTextColor(Color.BLACK);
					holder.goods_pro_edit.setBackgroundResource(R.drawable.gray_state_bg);
					holder.goods_pro_price.setText("");
				}
				final ViewHolder holder1 = holder;
				holder.goods_pro_edit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder1.goods_pro_edit.setEnabled(false);
						showEditDialog(Info);
						holder1.goods_pro_edit.setEnabled(true);
					}
				});
			}
			// Special-price rows show the flag icon; when the bean's room_type is "1", their
			// picker is hidden.
			if(!"9999".equals(tid)) {
				if ("1".equals(priceGood)) {
					holder.goodPrice.setVisibility(View.VISIBLE);
					if ("1".equals(room_type)) {
						holder.four.setVisibility(View.GONE);

					}else{
						holder.four.setVisibility(View.VISIBLE);
					}
				}else {
					holder.goodPrice.setVisibility(View.GONE);
					holder.four.setVisibility(View.VISIBLE);
				}
			}
			if(!"9999".equals(tid)){
				holder.three.setText("￥"+product_price);
			}
			holder.one.setText(name);
			bitUtil.configDefaultLoadingImage(R.drawable.empty_photo);
			bitUtil.display(holder.two, urlStr + "");
			// The old listener is removed before setChecked. A recycled view still carries the
			// listener of its previous row, which would otherwise insert or delete that row's
			// product.
			holder.six.setOnCheckedChangeListener(null);
			CommInfo commInfo = sparseArray.get(position);//返回指定key的值，如果key不存在则返回null
			if (commInfo==null) {
				holder.six.setChecked(false);
			}else {
				holder.six.setChecked(true);
			}
			holder.six.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					// Checking adds one unit: an existing row for the product has its COUNT
					// incremented, otherwise a new row with count 1 is inserted through
					// Utils.getContentValues. Unchecking deletes every row for the product,
					// whatever order it belongs to.
					if (isChecked) {
						int count=0;
						String where =" PRODUCT_ID= ?";
						Cursor cursor = resolver.query(uri,new String[]{"COUNT"},where,new String[]{pro_id},null);
						if (cursor.moveToFirst()){count= cursor.getInt(cursor.getColumnIndex("COUNT"));}
						cursor.close();
						if(count>0){
							ContentValues values = new ContentValues();
							values.put("COUNT", count+1);
							int numOre = resolver.update(uri,values,where,new String[]{pro_id});
						}else{
							ContentValues values = Utils.getContentValues(Info, "123456", 1, shopId);
							resolver.insert(uri, values);
						}
						sparseArray.put(position, Info);
					} else {
						String where =" PRODUCT_ID= ?";
						int count = resolver.delete(uri,where,new String[]{pro_id});
						sparseArray.remove(position);
						sparseArray.size();
					}
				}
			});
			holder.four.setMinValue(0);
			final ViewHolder holder1 = holder;
			// Picker changes write the picked quantity for the current ORDER_ID, product and shop.
			holder.four.eventHandle(new DBInterfaces() {
				@Override
				public void query() {

				}

				@Override
				public void updata(int flag) {
					// Unedited "9999" rows cannot be ordered: the picker is reset to 0 and nothing
					// is written.
					if("9999".equals(tid)) {
						if(!"yes".equals(edit_flag)){
							holder1.four.setCheckValue(0);
							ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "请先修改机动菜");
							return;
						}
					}
					int num = holder1.four.getCheckValue();
					String flag_over = "";
					if(null!=bean)
						flag_over = bean.ORDER_ID;
					// Zero deletes the row. A positive number updates COUNT and inserts a new row
					// when no existing row matched. Both paths need a non-empty ORDER_ID from
					// bean; otherwise only a toast is shown.
					if (num==0) {
						if (!flag_over.isEmpty()) {
							String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
							int count = resolver.delete(uri,where,new String[]{flag_over,pro_id,shopId});
						}else{
							ToastUtil.toastMsg(getActivity(),"请先开台");
						}
					}else{
						if (!flag_over.isEmpty()) { //不为空就插入
							String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
							ContentValues values = new ContentValues();
							values.put("COUNT",num+"");
							int numOre = resolver.update(uri,values,where,new String[]{flag_over,pro_id,shopId});
							if(numOre<=0) {
								//没有数据则
								ContentValues values1 = Utils.getContentValues(Info, flag_over, num, shopId);
								resolver.insert(uri, values1);
							}
						}else{
							ToastUtil.toastMsg(getActivity(),"请先开台");
						}
					}
				}

				@Override
				public void insert() {

				}
				@Override
				public void delect() {

				}
			});
			// Restores the picker from the stored count on each bind. For an unedited "9999" row,
			// a stored count is deleted instead of shown.
			String flag_over = "";
			if(null!=bean)
				flag_over = bean.ORDER_ID+"";
			int count = 0;
			if (flag_over !=null && !"".equals(flag_over))
				count = cm.queryNum(flag_over, shopId, pro_id);
			if (count > 0) {
				if("9999".equals(tid)) {
					if(!"yes".equals(edit_flag)){
						String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
						resolver.delete(uri,where,new String[]{flag_over,pro_id,shopId});
					}else{
						holder.four.setCheckValue(count);
					}
				}else{
					holder.four.setCheckValue(count);
				}
			}
			return convertView;
		}
		/**
		 * 清空选中的
		 */
		public void cleanSelectData(){
			// Empties the record of checked rows, or creates a new one if setSparseArray set it to
			// null. Check boxes read this record on their next bind.
			if (sparseArray!=null)
				sparseArray.clear();
			else
				sparseArray = new SparseArray<>();
		}
		public SparseArray<CommInfo> getSparseArray() {
			return sparseArray;
		}

		public void setSparseArray(SparseArray<CommInfo> sparseArray) {
			this.sparseArray = sparseArray;
		}
	}

	/**
	 * Views of one row, cached in the row's tag so getView looks them up only when it inflates a
	 * new row.
	 */
	public class ViewHolder {
		public TextView one;
		public ImageView two;
		public TextView three;
		public FoodNumberPicker four;
		public LinearLayout ll_jidong;
		public TextView goods_pro_edit;
		public CheckBox six;
		public ImageView goodPrice;
		public TextView goods_pro_price;
	}
	private ClearEditText et_name;
	private ClearEditText et_price;
	private ClearEditText et_flag;
	private ClearEditText et_mark;
	private Button bt_sub;
	/**
	 * Opens the edit dialog for a dish. It is prefilled with all stored values if the dish was
	 * edited before, otherwise with the name only. The submit button checks each field in turn and
	 * stops at the first failure with a toast.
	 */
	private void showEditDialog(final CommInfo info){
		View view = LayoutInflater.from(FoodDianCaiShopFragment1.this.getActivity()).inflate(R.layout.dialog_food_jd_edit, null);
		et_name = (ClearEditText) view.findViewById(R.id.et_jd_name);
		et_price = (ClearEditText) view.findViewById(R.id.et_jd_price);
		et_flag = (ClearEditText) view.findViewById(R.id.et_jd_flag);
		et_mark = (ClearEditText) view.findViewById(R.id.et_jd_mark);
		bt_sub = (Button) view.findViewById(R.id.bt_jd_sub);
		String ef = info.editFlag;
		if("yes".equals(ef)){
			et_name.setText(info.PRODUCT_NAME);
			et_price.setText(info.PRODUCT_PRICE);
			et_flag.setText(info.unit);
			et_mark.setText(info.mark);
		}else{
			et_name.setText(info.PRODUCT_NAME);
		}
		bt_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString();
				if (null==name || "".equals(name)) {
					ToastUtil.toastMsg(getActivity(),"标题不能为空");
					return;
				}
				String priceStr = et_price.getText().toString();
				if (null==priceStr || "".equals(priceStr)) {
					ToastUtil.toastMsg(getActivity(),"价格必填");
					return;
				}else{
					try {
						Float.valueOf(priceStr);
					}catch (Exception e){
						ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "价格有误");
						return;
					}
					// Allows at most one decimal digit. "12.5" splits into "12" and "5" and
					// passes, while "12.55" has a two-digit fraction and is rejected. "12" yields
					// a single part and passes.
					String[] strArray = priceStr.split("\\.");
					int length = strArray.length;
					if (length>1){
						String  str = strArray[1];
						int len = str.length();
						if (len>1){
							ToastUtil.toastMsg(getActivity(),"小数点只能是1位");
							return;
						}
					}
				}
				String flag = et_flag.getText().toString();
				if (null==flag || "".equals(flag)) {
					ToastUtil.toastMsg(getActivity(),"单位不能为空");
					return;
				}
				String markStr = et_mark.getText().toString();
				if (null==markStr || "".equals(markStr)) {
					ToastUtil.toastMsg(getActivity(),"做法不能为空");
					return;
				}
				// isWork blocks a second submit until hd5 handles the reply.
				if (isWork) {
					ToastUtil.toastMsg(getActivity(), "网络忙,稍后重试");
					return;
				}
				if(ld==null){
					ld = new LoadingDialog(getActivity(),R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
				}
				ld.show();
				isWork = true;
				// Values are staged in fields because hd5 applies them to this same CommInfo only
				// after the server accepts them.
				tempInfo = info;
				pId =info.PRODUCT_ID;
				pro_name = name;
				price = priceStr;
				unit = flag;
				mark = markStr;
				editCai();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	/**
	 * duoduoId is re-read from preferences, defaulting to "0". The shop id sent is shopId, the
	 * shop whose dishes this fragment lists.
	 */
	private void editCai() {
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		duoduoId = sp.getString("DUODUO_ID", "0");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("duoduoId", duoduoId);
		params.addBodyParameter("pId", pId);
		params.addBodyParameter("pro_name", pro_name);
		params.addBodyParameter("price", price);
		params.addBodyParameter("unit", unit);
		params.addBodyParameter("mark", mark);
		NetUtils.postHttp(null, "http://www.shop.example/shopmobile/new/foodorder_mobile.jsp?action=updateCustomPro", params, hd5, BaseList.class);
	}
	/**
	 * 异步请求
	 */
	private boolean isWork = false;
	/**
	 * Handles the edit reply. On state "0002" it closes the dialog, copies the staged values into
	 * tempInfo and marks it edited, which shows the row's price and picker on redraw. On any other
	 * state the dialog stays open for another try. isWork is cleared for every message.
	 */
	private Handler hd5 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
				case 200:
					BaseList list = (BaseList) msg.obj;
					String state = list.STATE;
					if(ld !=null && ld.isShowing()){
						ld.dismiss();
					}
					if ("0002".equals(state)) {
						if(dialog !=null && dialog.isShowing()){
							dialog.dismiss();
						}
						tempInfo.PRODUCT_PRICE = price;
						tempInfo.PRODUCT_NAME = pro_name;
						tempInfo.mark = mark;
						tempInfo.unit = unit;
						tempInfo.editFlag = "yes";
						adapter.notifyDataSetChanged();
						ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "提交成功");
					}else{
						ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "提交失败");
					}
					break;
				case 400:
					if(ld !=null && ld.isShowing()){
						ld.dismiss();
					}
					ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "网络异常");
					break;
				case 500:
					if(ld !=null && ld.isShowing()){
						ld.dismiss();
					}
					ToastUtil.toastMsg(FoodDianCaiShopFragment1.this.getActivity(), "数据异常");
					break;
				default:
					break;
			}
			isWork = false;
		}
	};
}
