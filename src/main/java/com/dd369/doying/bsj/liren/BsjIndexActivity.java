/*
 * Shows one shop's home page: a banner carousel, a scrolling notice, a horizontal strip of partner
 * shops, a row of product categories and a paged product grid with pull-to-refresh and
 * multi-select add-to-cart. onCreate reads the shop from the intent, builds the HTTP clients,
 * views and adapters, then sends four GET requests. Each reply is parsed on a worker thread and
 * passed to its own main-thread Handler as a code: 200 for data, 300 for any other STATE, 400 for
 * a network failure, 500 for a parse exception. The category reply selects the first category and
 * starts the paged product POST, and scrolling to the end fetches the next page. The index flags
 * record which requests have finished so that pull-to-refresh only reissues those, and checked
 * grid items are turned into local cart rows after a server check.
 */
package com.dd369.doying.bsj.liren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.YYMainActivity;
import com.dd369.doying.activity.YYMainEActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.BsjMenuGridAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.BsjDirActivity;
import com.dd369.doying.bsj.DingFRecodsActivity;
import com.dd369.doying.bsj.JFActivity;
import com.dd369.doying.bsj.JFShowActivity;
import com.dd369.doying.bsj.jiudian.Dingfang_Activity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BSJhomeerjiListinfo;
import com.dd369.doying.domain.BSJhomeerjiinfo;
import com.dd369.doying.domain.BsjErjiInfo;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.CommListInfo;
import com.dd369.doying.domain.ShopBean;
import com.dd369.doying.domain.ShopBeanList;
import com.dd369.doying.domain.ShopDFInfo;
import com.dd369.doying.domain.ShopDFListInfo;
import com.dd369.doying.domain.ShopHeadLbBean;
import com.dd369.doying.domain.ShopHeadlbListBean;
import com.dd369.doying.domain.UnionInfo;
import com.dd369.doying.domain.UnionListInfo;
import com.dd369.doying.interfaces.Onclick;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.map.BsjMapActivity;
import com.dd369.doying.ui.AutoScrollTextView;
import com.dd369.doying.ui.Cart2ClearPopupWindow;
import com.dd369.doying.ui.GridViewWithHeaderAndFooter;
import com.dd369.doying.ui.ImageCycleView;
import com.dd369.doying.ui.ImageCycleView.ImageCycleViewListener;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.RoundImageViewN;
import com.dd369.doying.ui.ShopMorePopupWindow;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家定义都活动
 */
public class BsjIndexActivity extends FragmentActivity implements OnScrollListener {
	
	/**
	 * KIND_ID of the selected category, sent as product_type in every product page request, so
	 * later pages stay in the same category.
	 */
	private String tid;
	/**
	 * One-based number of the next product page to request; initPage resets it to 1 and handler6
	 * increments it only after a page arrives.
	 */
	private int curPage = 1;
	/**
	 * Guards the category click handler: it is false while a category switch is being set up and
	 * true again at the end of that handler.
	 */
	private boolean itemFlag = true;
	
	/**
	 * Count of products the loaded pages can hold, set to curPage * 20 after each page; e.g. after
	 * page 2 it is 40.
	 */
	private int curNum = 0;
	/**
	 * Server TOTALNUM from the last page; scroll paging continues while curNum < totalNum, e.g. 40
	 * < 45 asks for page 3, then 60 >= 45 shows the end footer.
	 */
	private int totalNum = 0;
	@ViewInject(R.id.bsj_index_grid)
	private GridViewWithHeaderAndFooter list;
	/**
	 * Shared by the banner, notice and partner strip requests; each of those recreates it lazily
	 * if it is null.
	 */
	private HttpUtils htp = null;
	/**
	 * Used only by getErJiData for the category request.
	 */
	private HttpUtils httpU = null;
	private GridAdapter adapter = null;
	/**
	 * The index flags mean "this request has finished, with any outcome": index1 banner, index2
	 * partners, index3 notice, index5 categories and index6 product page, which also gates scroll
	 * paging. Refresh clears a flag before reissuing its request.
	 */
	private boolean index1 = false;
	private boolean index2 = false;
	private boolean index3 = false;
	private boolean index5 = false;
	private boolean index6 = false;
	@ViewInject(R.id.bsj_index_loading)
	private ProgressBar load_grid_shop;
	BitmapUtils bitUtil = null;
	/**
	 * Banner beans in server order; mImageUrl holds their absolute URLs at the same indexes, so a
	 * carousel click position maps back into this list.
	 */
	private ArrayList<ShopHeadLbBean> datalist = new ArrayList<ShopHeadLbBean>();
	private ArrayList<String> mImageUrl = new ArrayList<String>();
	@ViewInject(R.id.shop_second_container)private FrameLayout shop_second_container;
	@ViewInject(R.id.shop_third_container)private FrameLayout shop_third_container;
	@ViewInject(R.id.shop_forth_container)private FrameLayout shop_forth_container;
	@ViewInject(R.id.shop_fifth_container)private FrameLayout shop_fifth_container;
	@ViewInject(R.id.shop_sixth_container)private FrameLayout shop_sixth_container;
	@ViewInject(R.id.shop_eighth_container)private FrameLayout shop_eighth_container;
	@ViewInject(R.id.shop_ninth_container)private FrameLayout shop_ninth_container;
	@ViewInject(R.id.shop_tenth_container)private FrameLayout shop_tenth_container;
	@ViewInject(R.id.shop_intelli_click_bound)private LinearLayout shop_intelli_click_bound;
	@ViewInject(R.id.shop_union_scrollview)private HorizontalScrollView shop_union_scrollview;
	@ViewInject(R.id.shop_linear_root)private LinearLayout shop_linear_root;
	@ViewInject(R.id.mypromore)private LinearLayout mypromore;
	//横滚数据
	private ArrayList<UnionInfo> unionData = new ArrayList<UnionInfo>();
	private ArrayList<CommInfo> selectdata = new ArrayList<CommInfo>();
	@ViewInject(R.id.shop_union_grid)private GridView shop_union_grid;
	@ViewInject(R.id.shop_first_container)private FrameLayout shop_first_container;
	private LayoutInflater layoutInfater;
	private SharedPreferences sp = null;
	@ViewInject(R.id.seventh_container)private FrameLayout seventh_container;
	@ViewInject(R.id.shop_notice_container)private FrameLayout shop_notice_container;
	@ViewInject(R.id.shop_list_container)private FrameLayout shop_list_container;
	@ViewInject(R.id.bsj_index_ptr)private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.shop_title_gridview)private MyGridView shop_title_gridview;
	private BsjMenuGridAdapter erjiAdapter;
	@ViewInject(R.id.foot_load_relative_pro)private RelativeLayout foot_load_relative_pro;
	@ViewInject(R.id.foot_load_relative_text)private RelativeLayout foot_load_relative_text;
	private View unionView;
	private View foot;
	private View head;	
	/**
	 * Trimmed IND_ID of the shop; the values "2", "3" and "4" decide which more-menu entries
	 * appear, and it is forwarded to the group pages.
	 */
	private String rn="";
    //cart add view
    private CartManger cartManger;
    
	/**
	 * Precondition: the intent extra "alltypes" must be a BSJShopinfo whose DUODUO_ID and IND_ID
	 * are non-null, because both are trimmed.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bsj_index);
		ViewUtils.inject(this);
		bitUtil = new BitmapUtils(getApplicationContext());
		infod = (BSJShopinfo) getIntent().getSerializableExtra("alltypes");
		String s = infod.SHOP_NAME;
		shopId=infod.SHOP_ID;
		bsj_type_name.setText(s);
		ddid = infod.DUODUO_ID.trim();
		rn = infod.IND_ID.trim();
		myjieshao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent ite = new Intent(BsjIndexActivity.this,BsjDirActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		mymap_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ite = new Intent(BsjIndexActivity.this,BsjMapActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		// The writable database is kept in db for getState's cart writes.
		db = ((MyApplication) getApplication()).getDBManagerInstance().getWritableDatabase();
        cartManger = new CartManger(db);
		// The order of these calls matters: the HTTP clients must exist before any fetch.
		// initCoreView creates layoutInfater and the grid adapter that the inflating init methods
		// and setView use. setView attaches head, foot and adapter, so it runs after they exist.
		initHttp();
		initHttpU();
		initHtpList();
		initCoreView();
		initFootView();
		initHeadView();
		initUnionView();
		erjiView();
		setView();
		initFlag();
		initPop();
		// When offline, the error page is shown and its button retries; the retry checks
		// connectivity again, clears the flags and sends the same four requests as the online
		// branch.
		if(!Utils.ischeckConnection(getApplicationContext())){
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			mycode_load.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utils.ischeckConnection(getApplicationContext())){
						cord_err_page.setVisibility(View.GONE);
						load_grid_shop.setVisibility(View.VISIBLE);
						// All flags are cleared so that a refresh started before the replies
						// arrive does not send duplicate requests.
						initFlag();
						getLbData();
						getNoticeData();
						getUnionData();
						getErJiData();
					}
				}
			});
		}else{
			cord_err_page.setVisibility(View.GONE);
			load_grid_shop.setVisibility(View.VISIBLE);
			getLbData();
			getNoticeData();
			getUnionData();
			getErJiData();
		}
		// Each tap builds a new popup, so every listener and the group entry are bound again here.
		mypromore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				menuWindow = new ShopMorePopupWindow(BsjIndexActivity.this);
				// Aligns the popup's right edge 5 px inside the button's right edge; e.g. a 300 px
				// popup and a 60 px button give xoff 245, so the popup starts 245 px left of the
				// button.
				int xoffInPixels =menuWindow.getWidth()-mypromore.getWidth()+5;
				menuWindow.showAsDropDown(mypromore,-xoffInPixels,0);
				 menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
				// Entries depend on rn: "3" shows room booking, "2" shows appointments and "4"
				// shows the three hotel entries; every other value hides all of them.
				if("3".equals(rn)){
					menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
				}else{
					menuWindow.shop_dingfang.setVisibility(View.GONE);
				}
				if("2".equals(rn)){
					//预约
					menuWindow.shop_yuyue.setVisibility(View.VISIBLE);
				}else{
					menuWindow.shop_yuyue.setVisibility(View.GONE);
				}
				if("4".equals(rn)){
					menuWindow.shop_hotel_show.setVisibility(View.VISIBLE);
					menuWindow.shop_hotel_yuding.setVisibility(View.VISIBLE);
					menuWindow.shop_hotel_record.setVisibility(View.VISIBLE);
				}else{
					menuWindow.shop_hotel_show.setVisibility(View.GONE);
					menuWindow.shop_hotel_yuding.setVisibility(View.GONE);
					menuWindow.shop_hotel_record.setVisibility(View.GONE);
				}
				menuWindow.shop_hotel_show.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getOrder();
					}
				});
				menuWindow.shop_hotel_yuding.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The entry is disabled to block repeated taps; each early return below
						// enables it again, and so do getOrderData's callbacks.
						menuWindow.shop_hotel_yuding.setEnabled(false);
						SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);  
				        String name=sp.getString("CUSTOMER_ID", "");
				        String state=sp.getString("STATE", "");
				        // Booking requires a stored login whose STATE is "0002" and whose
				        // CUSTOMER_ID is non-empty; otherwise the login screen opens for a result.
				        if(!"0002".equals(state)||(name==null)||("".equals(name))){
				        	Intent i = new Intent(BsjIndexActivity.this,LoginActivity.class);
							startActivityForResult(i, 396);		
							menuWindow.shop_hotel_yuding.setEnabled(true);
				    		return;				        	
				        }else{
				        	if(!Utils.ischeckConnection(getApplicationContext())){
				        		ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
				        		menuWindow.shop_hotel_yuding.setEnabled(true);
				        		return;
				        	}
				        	getOrderData();
				        }
					}
				});
				menuWindow.shop_hotel_record.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent jfs = new Intent(BsjIndexActivity.this,DingFRecodsActivity.class);
						jfs.putExtra("shopID", ddid);
						startActivity(jfs);
					}
				});
				menuWindow.shop_jieshao.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent ite = new Intent(BsjIndexActivity.this,BsjDirActivity.class);
						ite.putExtra("bean", infod);
						startActivity(ite);
					}
				});
				menuWindow.shop_yy_duobao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent ite = new Intent(BsjIndexActivity.this,YYMainActivity.class);
						ite.putExtra("bean", infod);
						startActivity(ite);
					}
				} );
				menuWindow.rl_shop_yy_eb_duobao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent ite = new Intent(BsjIndexActivity.this,YYMainEActivity.class);
						ite.putExtra("bean", infod);
						startActivity(ite);
					}
				} );
				menuWindow.shop_dingfang.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BsjIndexActivity.this, Dingfang_Activity.class);
	                    intent.putExtra("duoduoId", ddid);
	                    BsjIndexActivity.this.startActivity(intent);
					}
				});
				menuWindow.shop_address.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent ite = new Intent(BsjIndexActivity.this,BsjMapActivity.class);
						ite.putExtra("bean", infod);
						startActivity(ite);
					}
				});
				menuWindow.shop_yuyue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BsjIndexActivity.this, PersonProjectActivty.class);
                        intent.putExtra("bean", infod);
                        startActivity(intent);
					}
				});
				// isflag stays 10 until getIsGroup gets a "0002" reply, so the group query is sent
				// on menu taps until then. After that, the saved messint and info are replayed
				// through handle, so each new popup gets the same group entry without another
				// request.
				if (isflag == 10) {
					getIsGroup();
				} else {
					Message message1 = handle.obtainMessage(messint);
					Bundle data = new Bundle();
					data.putSerializable("info", info);
					message1.setData(data);
					handle.sendMessage(message1);
				}
			}
		});
	}
	
	/**
	 * Inflates the grid header once and binds the annotated fields found in its layout to this
	 * activity.
	 */
	private void initHeadView(){
		if(head==null){
			head=layoutInfater.inflate(R.layout.fragment_shop_listheader, null);
			ViewUtils.inject(this,head);
		}
	}
	/**
	 * Marks every request as unfinished, so onRefreshBegin skips each one until its handler sets
	 * the flag again.
	 */
	private void initFlag(){
		index1=false;
		index2=false;
		index3=false;
		index5=false;
		index6=false;
	}
	/**
	 * Adds the header and footer to the grid, attaches the product adapter and uses this activity
	 * as the scroll listener that drives paging.
	 */
	private void setView(){
		list.addHeaderView(head);
		list.addFooterView(foot);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked position indexes adapter.data directly; PRODUCT_ID is trimmed, so it
				// must be non-null.
				CommInfo info = adapter.data.get(position);
				String proid = info.PRODUCT_ID.trim();
				String type = info.TYPES;
				Intent itent = new Intent(getApplicationContext(),ProductDetailsActivity.class);
				itent.putExtra("type", type);
				itent.putExtra("productId", proid);
				startActivity(itent);
			}
		});
	}
	/**
	 * Creates the inflater and the grid adapter and configures pull-to-refresh. With these
	 * settings the pull meets 1.7 resistance and must reach 1.2 times the header height, the
	 * refresh starts on release rather than while pulling, and the header stays visible until
	 * refreshComplete is called.
	 */
	private void initCoreView(){
		layoutInfater=LayoutInflater.from(getApplicationContext());
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			
			// Reissues only the requests whose flags show they have finished, clearing each flag
			// first so that a second pull during a request does not duplicate it.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if(Utils.ischeckConnection(getApplicationContext())){
					// A fresh client has no requests in flight, so all three header flags are set
					// and the banner, partners and notice are fetched again.
					if(htp==null){
						htp=new HttpUtils();
						initHeadFlag();
					}					
					if(index1){
						index1=false;
						getLbData();
					}					
					if(index2){
						index2=false;
						getUnionData();
					}
					if(index3){
						index3=false;
						getNoticeData();
					}
					// When categories have finished, the running product request is cancelled, the
					// selection is cleared and index6 is set to false so scrolling cannot page
					// during the reload; handle5 then ends the refresh. Otherwise the refresh ends
					// at once and index5 is set so the next pull will reload.
					if(index5){
						 // Cancels only when the handle is not in a terminal state: FAILURE,
						 // SUCCESS or CANCELLED.
						 if(handlerList!=null&&handlerList.getState()!=HttpHandler.State.FAILURE&&handlerList.getState()!=HttpHandler.State.SUCCESS&&handlerList.getState()!=HttpHandler.State.CANCELLED){
							 handlerList.cancel();
				         }
						initHtpList();
						adapter.cleanSelectData();
						adapter.notifyDataSetChanged();
						index6=false;
						index5=false;
						getErJiData();
					}else{
						index5=true;
						mPtrFrame.refreshComplete();
					}
				}else{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// The library's default check permits the pull only when the content cannot scroll
				// further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// The adapter is created here so that setView and the category handler have a non-null
		// adapter to use.
		adapter = new GridAdapter(new ArrayList<CommInfo>());
	}
	/**
	 * Marks the three header requests as ready to be reissued by the next refresh.
	 */
	private void initHeadFlag() {
		index1 = true;
		index2 = true;
		index3 = true;
	}
	/**
	 * Ten-second cache expiry, a cache size of 0 and GBK decoding of the response text; initHttpU
	 * configures its client the same way.
	 */
	private void initHttp() {
		htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10 * 1000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
	}
	private void initHttpU() {
		httpU = new HttpUtils();
		httpU.configCurrentHttpCacheExpiry(10 * 1000);
		httpU.configHttpCacheSize(0);
		httpU.configResponseTextCharset("GBK");
	}
	/**
	 * Handle of the latest product page request, kept so a refresh or a category switch can cancel
	 * it.
	 */
	private HttpHandler<String> handlerList=null;
	/**
	 * A new client replaces the old one after each cancellation; it sets only GBK decoding and
	 * leaves caching at the library defaults.
	 */
	private void initHtpList(){
		htpList = new HttpUtils();
		htpList.configResponseTextCharset("GBK");
	}
	/**
	 * Inflates the footer once, binds its progress and end-text panels, and starts it hidden.
	 */
	@SuppressLint("UseSparseArrays")
	private void initFootView(){
		if(foot==null){
			foot=layoutInfater.inflate(R.layout.load_item_all, null);
		}
		ViewUtils.inject(this,foot);
		initFootViewGone();
	}
	/**
	 * 1 shows the loading progress and 2 shows the end-of-list text; any other value only makes
	 * the footer visible.
	 */
	private void initFootViewVisable(int i){
		foot.setVisibility(View.VISIBLE);		
		if(i==1){
			foot_load_relative_text.setVisibility(View.GONE);
			foot_load_relative_pro.setVisibility(View.VISIBLE);
		}else if(i==2){
			foot_load_relative_text.setVisibility(View.VISIBLE);
			foot_load_relative_pro.setVisibility(View.GONE);
		}				
	}
	/**
	 * Hides the footer and both of its panels; handler6 calls this before handling any result.
	 */
	private void initFootViewGone(){
		foot.setVisibility(View.GONE);
		foot_load_relative_text.setVisibility(View.GONE);
		foot_load_relative_pro.setVisibility(View.GONE);
	}
	/**
	 * The partner strip view is inflated once and reused each time handler2 puts it back into its
	 * container.
	 */
	private void initUnionView(){
		if(unionView==null){
			unionView=layoutInfater.inflate(R.layout.shop_union, null);
			ViewUtils.inject(this,unionView);
		}		
	}
	//二级分类
	@SuppressLint("InflateParams")
	private void erjiView(){
		// Binds the category grid to homeerji; handle5 later replaces the adapter's listData with
		// the filtered list.
		if(homeerji==null){
			homeerji=new ArrayList<BSJhomeerjiinfo>();
		}
		erjiAdapter = new BsjMenuGridAdapter(getApplicationContext(), homeerji, R.layout.item_bsj_erji);
		shop_title_gridview.setAdapter(erjiAdapter);
		shop_title_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(!Utils.ischeckConnection(getApplicationContext())){
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}else{
					// Tapping the category that is already selected does nothing; the spinner is
					// shown only for a real change.
					int p = erjiAdapter.getPosition();
					if (p != position) {
						load_grid_shop.setVisibility(View.VISIBLE);
						if(itemFlag){
							itemFlag = false;
							initFootViewGone();
							erjiAdapter.setSelectItem(position);
							erjiAdapter.notifyDataSetChanged();
							BSJhomeerjiinfo info = erjiAdapter.listData
									.get(position);
							tid = info.KIND_ID;
							// initPage makes curPage 1, so the grid is emptied now rather than
							// when the new first page arrives.
							initPage();
							if(1==curPage){
								adapter.data.clear();
								adapter.notifyDataSetChanged();
							}							
							// The previous category's request is cancelled so that its reply
							// cannot arrive after, or mix with, the new category's pages.
							if(handlerList!=null&&handlerList.getState()!=HttpHandler.State.FAILURE&&handlerList.getState()!=HttpHandler.State.SUCCESS&&handlerList.getState()!=HttpHandler.State.CANCELLED){
								 handlerList.cancel();
					         }
							initHtpList();
							// Blocks scroll paging until the first page of the new category
							// arrives, and clears the selection because grid positions will point
							// at other products.
							index6 = false;
							adapter.cleanSelectData();
							adapter.notifyDataSetChanged();
							getDataGridView(tid);
							// Reset before the request completes, so the flag guards only the body
							// of this handler.
							itemFlag=true;
						}
					}
				}
			}
		});
	}
	/**
	 * Starts paging again from page 1 with no known total, so the scroll listener will not page or
	 * show the end footer until a page arrives.
	 */
	private void initPage(){
		curPage=1;
		totalNum=0;
		curNum=0;
	}
	/**
	 * Cached views of one partner cell.
	 */
	class HolderView {
		public RoundImageViewN image;
		public TextView text;
	}
	/**
	 * Product grid cells; sparseArray maps a grid position to its checked CommInfo, and getView
	 * restores each checkbox from it as cells are recycled.
	 */
	class GridAdapter extends com.dd369.doying.base.BaseAdapter<CommInfo>{
		
		/**
		 * Keyed by position, so any reload of adapter.data must clear it with cleanSelectData.
		 */
		private SparseArray<CommInfo> sparseArray=new SparseArray<CommInfo>();
		
		public GridAdapter(List<CommInfo> data) {
			super(data);
		}

		/**
		 * Binds a cell and formats its price by TYPES. For example, TYPES "1" with REALPAY 12 and
		 * PV 3 gives "￥12+3e券", and TYPES "0" with PRODUCT_PRICE 8 gives "¥8".
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = 	View.inflate(getApplicationContext(), R.layout.item_list1,null);
				holder.grid_image =  (ImageView) convertView.findViewById(R.id.grid_image);
				holder.grid_infoname = (TextView) convertView.findViewById(R.id.grid_infoname);
				holder.grid_infoprice = (TextView) convertView.findViewById(R.id.grid_infoprice);
				holder.checkBox=(CheckBox) convertView.findViewById(R.id.bsj_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommInfo Info = data.get(position);
			// Concatenating with "" turns a null field into the text "null", so these strings are
			// not null.
			final String types = ""+Info.TYPES;
			String product_pic = ""+Info.PRODUCT_PIC;
			String pv = ""+Info.PV;
			String a_price = ""+Info.A_PRICE;
			String product_price = ""+Info.PRODUCT_PRICE;
			String realpay= ""+Info.REALPAY;
			String name = ""+Info.NAME;
			String pro_id=""+Info.PRODUCT_ID;
			String urlStr=product_pic;
			final String isAttr=Info.IS_MULTIATTR;
			//去掉价格为空或为0的数据
			if (!"32322".equals(pro_id)
					&& !"32321".equals(pro_id)
					&& !"32320".equals(pro_id)) {
				// Applies the same per-type blank-or-zero rule as isPriceEmpty, and the three
				// product ids checked above are exempt from it.
				if ("0".equals(types)) {
					if((product_price==null)||("".equals(product_price.trim()))||("0".equals(product_price.trim()))){
						data.remove(position);
						adapter.notifyDataSetChanged();
						return convertView;
					}
				} else if ("1".equals(types)) {
					if(((product_price==null)||("".equals(product_price.trim()))||("0".equals(product_price.trim())))
							&&((pv==null)||("".equals(pv.trim()))||("0".equals(pv.trim())))){
						data.remove(position);
						adapter.notifyDataSetChanged();
						return convertView;
					}
				} else {
					if((a_price==null)||("".equals(a_price.trim()))||("0".equals(a_price.trim()))){
						data.remove(position);
						adapter.notifyDataSetChanged();
						return convertView;
					}
				}
			}
			// If the shared width value is positive, the image is made square with that side;
			// otherwise it keeps its layout size.
			int w=MyApplication.with2;
			ViewGroup.LayoutParams params = holder.grid_image.getLayoutParams();
			if (w>0) {
			    params.width = w;    
			    params.height =w;
				holder.grid_image.setLayoutParams(params);
			}
			if("11".equals("sdd")){
				holder.checkBox.setVisibility(View.GONE);
				holder.grid_infoprice.setVisibility(View.GONE);
			}
			// A path starting with "/" is prefixed with the site root to make an absolute image
			// URL.
			if (null != urlStr && urlStr.startsWith("/")) {
				 urlStr = "http://www.shop.example" + urlStr;
			}
			// The three exempt ids show "¥ 0"; TYPES "4" shows the REALPAY and PV form with the
			// "e点" suffix; types other than 0, 1 and 4 show A_PRICE in e券.
			if ("32322".equals(pro_id)
					|| "32321".equals(pro_id)
					|| "32320".equals(pro_id)) {
				holder.grid_infoprice.setText("¥ 0");
			} else {
				if ("0".equals(types)) {
					holder.grid_infoprice.setText("¥"+product_price);
				} else if ("1".equals(types)) {
					holder.grid_infoprice.setText("￥"+realpay+"+"+pv+"e券");
				} else if ("4".equals(types)) {
					holder.grid_infoprice.setText("￥ " + realpay + "+" + pv
							+ "e点");
				} else {
					holder.grid_infoprice.setText(a_price+"e券");
				}
			}
			// Products with IS_MULTIATTR "1" hide the checkbox, since the bulk cart action adds
			// items with an empty attr.
			if("1".equals(isAttr)){
				holder.checkBox.setVisibility(View.GONE);
			}else{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			holder.grid_infoname.setText(name);
			bitUtil.display(holder.grid_image, urlStr);
			// The listener is replaced before setChecked below, so restoring a recycled cell's
			// state updates this row's position and not the position of the cell's previous row.
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(!"1".equals(isAttr)){
						if(isChecked){
							// The first check shows the cart popup at half the screen height, and
							// initPop runs first if the popup was never made.
							sparseArray.put(position, Info);
							if(pop==null){
								initPop();
								final int h = MyApplication.height;
								pop.showAtLocation(shop_linear_root, Gravity.NO_GRAVITY, 0, h/2);
							}else{
								if(!pop.isShowing()){
									final int h = MyApplication.height;
									pop.showAtLocation(shop_linear_root, Gravity.NO_GRAVITY, 0, h/2);
								}
							}
						}else{
							// Unchecking the last selected item hides the popup.
							sparseArray.remove(position);
							int size1 = sparseArray.size();
							if(size1<=0){
								if(pop!=null){
									pop.dismiss();
								}
							}
						}
					}
				}
			});
			// Restores the checkbox from the selection map, which keeps checks correct when cells
			// are reused during scrolling.
			CommInfo remove = sparseArray.get(position);
			if(remove==null){
				holder.checkBox.setChecked(false);
			}else{
				holder.checkBox.setChecked(true);
			}	
			return convertView;
		}
		/**
		 * Empties the selection, or creates a map if setSparseArray left it null.
		 */
		public void cleanSelectData() {
			if(sparseArray!=null){
				sparseArray.clear();
			}else{
				sparseArray=new SparseArray<CommInfo>();
			}			
		}
		/**
		 * The cart and clear actions read the selection map through this method.
		 */
		public SparseArray<CommInfo> getSparseArray() {
			return sparseArray;
		}
		public void setSparseArray(SparseArray<CommInfo> sparseArray) {
			this.sparseArray = sparseArray;
		}

	}
	class ViewHolder {
		 	ImageView  grid_image;	
		 	TextView 	grid_infoname;
		 	TextView 	grid_infoprice;	
		 	CheckBox 	checkBox;
	 }
	/**
	 * Handles the partner strip result on the main thread. On 200 the list replaces unionData, the
	 * container is rebuilt around unionView and the strip is resized; every code sets index2 so
	 * refresh can reload it.
	 */
	private Handler handler2 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				ArrayList<UnionInfo> data2 = (ArrayList<UnionInfo>) msg.obj;
				data2.size();
				if(unionData==null){
					unionData=new ArrayList<UnionInfo>();
				}
				unionData.clear();
				unionData=data2;
				if(shop_first_container!=null){
					shop_first_container.removeAllViews();
				}			
				initUnionView();
				setUnionItemView(data2);
				shop_first_container.addView(unionView);
				index2=true;
				break;
			case 300:
				index2=true;
				break;
			case 400:
				index2=true;
				break;
			case 500:
				index2=true;
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取横滚数据
	 */
	private void getUnionData() {
		// Gets the partner list for ddid. One Message is taken per callback, filled in on the
		// worker thread and sent from finally, so each successful reply sends exactly one message.
		String url = "http://www.shop.example/shopmobile/new/horizontal_alliances_mobile.jsp?action=getHAlist&shop_duoduoId="
				+ ddid;
		if(htp==null){
			htp=new HttpUtils();
		}
				htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
					//Handler
					Message msg = handler2.obtainMessage();
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						msg.what = 400;
						handler2.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						final String json = arg0.result;
						// Gson parsing runs off the main thread; handler2 was created with the
						// activity on the main thread, so the result is applied there.
						new Thread() {
							public void run() {
								try {
									Gson gson = new Gson();
									UnionListInfo fromJson = gson.fromJson(json,
											UnionListInfo.class);
									String state = fromJson.STATE;
									if ("0002".equals(state)) {
										ArrayList<UnionInfo> list = fromJson.root;
										msg.what = 200;
										msg.obj = list;
									} else {
										msg.what = 300;
									}
								} catch (Exception e) {
									msg.what = 500;
								} finally {
									handler2.sendMessage(msg);
								}
							};
						}.start();
					}
				});
	}

	/**
	 * Lays the partners out as one row: width = count × itemWidth + px5, with one unstretched
	 * column per item. For example, 4 items of 200 px with px5 of 10 give an 810 px grid with 4
	 * columns.
	 */
	private void setUnionItemView(ArrayList<UnionInfo> data2) {
		int size = data2.size();
		int itemW=MyApplication.itemWidth;
		int sumW = size * itemW + MyApplication.px5;
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(sumW, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = sumW;
		shop_union_grid.setLayoutParams(params);
		shop_union_grid.setColumnWidth(itemW);
		shop_union_grid.setStretchMode(GridView.NO_STRETCH);
		shop_union_grid.setNumColumns(size);
		shop_union_grid.setAdapter(unionAdapter);
		unionAdapter.notifyDataSetChanged();
		shop_union_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only links with an http or https scheme open in a browser; a null link or any
				// other scheme is ignored.
				UnionInfo info = unionData.get(arg2);
				String url = info.TG_DUODUO_ID_HREF;
				if (url == null) {
					return;
				}
				Uri u = Uri.parse(url);               
				String scheme = u.getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				    Intent it = new Intent(Intent.ACTION_VIEW, u);
				    it.addCategory(Intent.CATEGORY_BROWSABLE);
				    startActivity(it); 					
				}
			}
		});	
	}
	/**
	 * Reads unionData on each call, so after handler2 swaps the list a notifyDataSetChanged is
	 * enough to show it.
	 */
	private BaseAdapter unionAdapter = new BaseAdapter() {
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return unionData.get(position);
		}
		
		@Override
		public int getCount() {
			return unionData.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_union_grid, null);
				holder = new HolderView();
				holder.text = (TextView) convertView
						.findViewById(R.id.item_textview);
				holder.image = (RoundImageViewN) convertView
						.findViewById(R.id.img_custom);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			UnionInfo info = unionData.get(position);
			String name=info.TG_DUODUO_ID_NAME;
			String imgPath=""+info.TG_DUODUO_ID_LOGO;
			if(imgPath.startsWith("/")){
				imgPath="http://www.shop.example"+imgPath;
			}
			holder.text.setText(""+name);
			// This sets the default loading image on the shared BitmapUtils, so it also applies to
			// other images shown through bitUtil after it.
			bitUtil.configDefaultLoadingImage(R.drawable.empty_photo);
			bitUtil.display(holder.image, ""+imgPath);
			return convertView;
		}
	};
	/**
	 * 获取轮播图
	 */
	private void getLbData() {
		// Gets the banner list for ddid and reports to handle1 with the same codes as the other
		// fetches.
		String url = "http://www.shop.example/shopmobile/new/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId="
				+ ddid;
		if(htp==null){
			htp=new HttpUtils();
		}
		htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			//Handler
			Message msg = handle1.obtainMessage();
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				msg.what = 400;
				handle1.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				final String json = arg0.result;
				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							ShopHeadlbListBean fromJson = gson.fromJson(json,
									ShopHeadlbListBean.class);
							String state = fromJson.STATE;
							if ("0002".equals(state)) {
								msg.what = 200;
								msg.obj = fromJson.root;
							} else {
								msg.what = 300;
							}
						} catch (Exception e) {
							msg.what = 500;
						} finally {
							handle1.sendMessage(msg);
						}
					};
				}.start();
			}
		});
	}
	/**
	 * On 200 rebuilds mImageUrl in datalist order, making relative paths absolute, and restarts
	 * the carousel with the new URLs; every code sets index1.
	 */
	private Handler handle1 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				if(datalist==null){
					datalist=new ArrayList<ShopHeadLbBean>();
				}
				datalist.clear();  
				datalist = (ArrayList<ShopHeadLbBean>) msg.obj;
				mImageUrl.clear();
				int len = datalist.size();
				for(int i=0;i<len;i++){
					ShopHeadLbBean lunboInfo = datalist.get(i);
					// A missing FILEPATH becomes the text "null" here, so the null check cannot
					// reject it.
					String url=""+lunboInfo.FILEPATH;
					if((null!=url)&&url.startsWith("/")){
						 url = "http://www.shop.example"+url;
					}
					mImageUrl.add(url);
				}
				if(shop_lb_view!=null){
					shop_lb_view.pushImageCycle();
				}
				//设置图片资源:url或本地资源
				shop_lb_view.setImageResources(mImageUrl,mAdCycleViewListener);
				index1=true;
				break;
			case 300:
				index1=true;
				break;
			case 400:
				index1=true;
				break;
			case 500:
				index1=true;
				break;
			default:
				break;
			}
		};
	};
	@ViewInject(R.id.shop_lb_view) 
	private ImageCycleView shop_lb_view;
	//图片点击方法:
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {
		// The click position indexes datalist; product details open only when the banner's PID is
		// non-empty and not "0".
		@Override
		public void onImageClick(int position, View imageView) {
			ShopHeadLbBean bean = datalist.get(position);
			if(null!=bean){
				String pid = bean.PID;
				if((pid!=null)&&(!"".equals(pid))&&(!"0".equals(pid))){
					Intent it = new Intent(getApplicationContext(),ProductDetailsActivity.class);
					it.putExtra("productId", pid);
					startActivity(it);
				}				
			}
		}
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			bitUtil.display(imageView, imageURL);
		}
	};
	@ViewInject(R.id.shop_title) private TextView shop_title;
	@ViewInject(R.id.myjieshao) private ImageView myjieshao;
	@ViewInject(R.id.mymap_go) private ImageView mymap_go;
	// 二级分类lb
	private ArrayList<BSJhomeerjiinfo> homeerji = new ArrayList<BSJhomeerjiinfo>();
	// 二级分类
	private Handler handle5 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				if (homeerji == null) {
					homeerji = new ArrayList<BSJhomeerjiinfo>();
				}
				homeerji.clear();
				ArrayList<BSJhomeerjiinfo> data1 = (ArrayList<BSJhomeerjiinfo>) msg.obj;
				homeerji=filter(data1);
				erjiAdapter.setSelectItem(0);
				erjiAdapter.listData = homeerji;
				erjiAdapter.notifyDataSetChanged();
				if (!homeerji.isEmpty()) {
					String type_id = homeerji.get(0).KIND_ID;
					tid = type_id;
					initPage();
					getDataGridView(tid);
				} else {
					load_grid_shop.setVisibility(View.GONE);
				}
				index5=true;
				if(mPtrFrame!=null&&mPtrFrame.isKeepHeaderWhenRefresh()){
    				mPtrFrame.refreshComplete();
    			}
				break;
			case 300:
				load_grid_shop.setVisibility(View.GONE);
				index5=true;
				if(mPtrFrame!=null&&mPtrFrame.isKeepHeaderWhenRefresh()){
    				mPtrFrame.refreshComplete();
    			}
				break;
			case 400:
				load_grid_shop.setVisibility(View.GONE);
				index5=true;
				if(mPtrFrame!=null&&mPtrFrame.isKeepHeaderWhenRefresh()){
    				mPtrFrame.refreshComplete();
    			}
				break;
			case 500:
				load_grid_shop.setVisibility(View.GONE);
				index5=true;
				if(mPtrFrame!=null&&mPtrFrame.isKeepHeaderWhenRefresh()){
    				mPtrFrame.refreshComplete();
    			}
				break;
			default:
				break;
			}
		};

	};
	private BSJShopinfo infod;

	// 二级分类
	private void getErJiData() {
		// Gets the category list for ddid on httpU, which onCreate creates before any call.
		String url = "http://www.shop.example/shopmobile/new/dyb_mobile.jsp?action=mydyb&single=dybproType&duoduoId="
				+ ddid;
		httpU.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			// Handler
			Message msg = handle5.obtainMessage();

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				msg.what = 400;
				handle5.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				final String json = arg0.result;
				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							BSJhomeerjiListinfo fromJson = gson.fromJson(json,BSJhomeerjiListinfo.class);
							String state = fromJson.STATE;
							if ("0002".equals(state)) {
								ArrayList<BSJhomeerjiinfo> list = fromJson.root;
								msg.what = 200;
								msg.obj = list;
							} else {
								msg.what = 300;
							}
						} catch (Exception e) {
							msg.what = 500;
						} finally {
							handle5.sendMessage(msg);
						}
					};
				}.start();
			}
		});
	}

	/**
	 * 获取公告
	 */
	private void getNoticeData() {
		// Gets the shop record for ddid; handler3 reads its notice title.
		String url="http://www.shop.example/shopmobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId="
    			+ ddid;
		if(htp==null){
			htp=new HttpUtils();
		}
		htp.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					//Handler
					Message msg = handler3.obtainMessage();
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						msg.what = 400;
						handler3.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						final String json = arg0.result;
						new Thread() {
							public void run() {
								try {
									Gson gson = new Gson();
									ShopBeanList fromJson = gson.fromJson(
											json, ShopBeanList.class);
									String state = fromJson.STATE;
									if ("0002".equals(state)) {
										ArrayList<ShopBean> list = fromJson.root;
										msg.what = 200;
										msg.obj = list;
									} else {
										msg.what = 300;
									}
								} catch (Exception e) {
									msg.what = 500;
								} finally {
									handler3.sendMessage(msg);
								}
							};
						}.start();
					}
				});
	}
	@ViewInject(R.id.shop_flip_txt)
	private AutoScrollTextView shop_flip_txt;
	/**
	 * Uses only the first record's MARQUEE_TITLE: an empty list or a missing or empty title hides
	 * the notice bar, and otherwise the text is set, measured with the window manager and
	 * scrolled.
	 */
	private Handler handler3 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			String title="";
			switch (code) {
			case 200:
				ArrayList<ShopBean> data1 = (ArrayList<ShopBean>) msg.obj;
				data1.size();
				ShopBean shopBean = data1.isEmpty() ? null : data1.get(0);
				title = shopBean == null ? "" : shopBean.MARQUEE_TITLE;
				if (title == null || "".equals(title)) {
					shop_notice_container.setVisibility(View.GONE);
				} else {
					shop_notice_container.setVisibility(View.VISIBLE);
					shop_flip_txt.setText(title);
					shop_flip_txt.init(getWindowManager());
					shop_flip_txt.startScroll();
				}
				index3=true;
				break;
			case 300:
				index3=true;
				break;
			case 400:
				index3=true;
				break;
			case 500:
				index3=true;
				break;
			default:
				break;
			}
		};
	};

	private HttpUtils htpList = null;
	/**
	 * Applies a product page result. On 200 page 1 replaces the grid and later pages append,
	 * leaving out rows that isPriceEmpty rejects. curNum still grows by 20 per page, so filtered
	 * rows do not stop paging. A network toast appears only when the first page fails, because
	 * curPage advances only on success.
	 */
	private Handler handler6 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			initFootViewGone();
			switch (code) {
			case 200:	
				CommListInfo fromJson = (CommListInfo) msg.obj;
				ArrayList<CommInfo>list = fromJson.root;
				if(1==curPage){
					adapter.data.clear();
				}
				for (CommInfo c : list) {
					if (!isPriceEmpty(c)) {
						adapter.data.add(c);
					}
				}
				adapter.notifyDataSetChanged();
				totalNum = fromJson.TOTALNUM;
				curNum = curPage * 20;
				++curPage;
				load_grid_shop.setVisibility(View.GONE);
				index6=true;
				break;
			case 300:
				load_grid_shop.setVisibility(View.GONE);
				index6=true;
				break;
			case 400:
				if(1==curPage){
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				load_grid_shop.setVisibility(View.GONE);
				index6=true;
				break;
			case 500:
				load_grid_shop.setVisibility(View.GONE);
				index6=true;
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Returns true for rows that have nothing to price. The three fixed ids are kept; TYPES "0"
	 * needs PRODUCT_PRICE; TYPES "1" is dropped only if both PRODUCT_PRICE and PV are blank or
	 * "0"; other types need A_PRICE. Example: TYPES "1", PRODUCT_PRICE "0", PV "5" is kept.
	 */
	private boolean isPriceEmpty(CommInfo info) {
		String pro_id = ""+info.PRODUCT_ID;
		if ("32322".equals(pro_id) || "32321".equals(pro_id) || "32320".equals(pro_id)) {
			return false;
		}
		String types = ""+info.TYPES;
		if ("0".equals(types)) {
			return isBlankOrZero(""+info.PRODUCT_PRICE);
		} else if ("1".equals(types)) {
			return isBlankOrZero(""+info.PRODUCT_PRICE) && isBlankOrZero(""+info.PV);
		}
		return isBlankOrZero(""+info.A_PRICE);
	}
	/**
	 * The argument must be non-null; callers pass ""+value, so a null field arrives as "null" and
	 * counts as a price.
	 */
	private boolean isBlankOrZero(String s) {
		return "".equals(s.trim()) || "0".equals(s.trim());
	}
	/**
	 * POSTs page curPage of 20 products for the category and ddid on htpList, and keeps the handle
	 * in handlerList so a later switch or refresh can cancel it.
	 */
	private void getDataGridView(String type_id) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("single", "product_type");
		params.addQueryStringParameter("product_type", type_id);
		params.addQueryStringParameter("duoduoId",ddid);
		params.addQueryStringParameter("page", curPage+"");
		params.addQueryStringParameter("perPage","20");
		handlerList = htpList
				.send(HttpMethod.POST,
						"http://www.shop.example/shopmobile/new/dyb_mobile.jsp?action=mydyb", params,
						new RequestCallBack<String>() {
							//Handler
							Message msg = handler6.obtainMessage();
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								msg.what = 400;
								handler6.sendMessage(msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								final String json = arg0.result;
								new Thread() {
									public void run() {
										try {
											Gson gson = new Gson();
											CommListInfo fromJson = gson.fromJson(
													json, CommListInfo.class);
											String state = fromJson.STATE;
											if ("0002".equals(state)) {
												msg.what = 200;
												msg.obj = fromJson;
											} else {
												msg.what = 300;
											}											
										} catch (Exception e) {
											msg.what = 500;
										} finally {
											handler6.sendMessage(msg);
										}
									};
								}.start();
							}
						});
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}
	/**
	 * Runs when scrolling stops on the last item. If more remain and the previous page has
	 * finished, it shows the progress footer and fetches the next page, clearing index6 first to
	 * block duplicates; if none remain after at least one page, it shows the end text.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount()-1 && curNum < totalNum) {
				if (index6){
					index6 = false;
					initFootViewVisable(1);
					getDataGridView(tid);
				}
			}else if(view.getLastVisiblePosition() == view.getCount()-1 && curNum >= totalNum && curNum > 0) {
				initFootViewVisable(2);
			}
		}
	}
	private ShopMorePopupWindow menuWindow;
	@ViewInject(R.id.shop_isgroup)
	private TextView shop_isgroup;
	@ViewInject(R.id.shop_eb2shopping_img)private FrameLayout shop_eb2shopping_img;
	@ViewInject(R.id.mycode_load)private LinearLayout mycode_load;
	@ViewInject(R.id.cord_err_page)private FrameLayout cord_err_page;
	@ViewInject(R.id.iv_loading)private ProgressBar iv_loading;
	/**
	 * Shop key used by every request and passed to the booking and record screens.
	 */
	public String ddid = "";
	public String shopId = "";
	/**
	 * Code of the last group query outcome, replayed on later menu taps; it stays -1 until a
	 * "0002" reply arrives.
	 */
	private int messint = -1;
	@ViewInject(R.id.bsj_type_name)private TextView bsj_type_name;
	
	/**
	 * Shows the group badge and mirrors it into the popup if one exists. Code 0 links to this
	 * shop's group list; code 2 links to the parent group built from info; codes 1, 3 and 4 hide
	 * both.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data1 = msg.getData();
			switch (msg.what) {
			case 0:
				shop_isgroup.setVisibility(View.VISIBLE);
				shop_isgroup.setText("集团旗下商家");
				shop_isgroup.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BsjIndexActivity.this,
								ShopListActivity.class);
						intent.putExtra("duoduoId", ddid);
						intent.putExtra("rn", rn);
						startActivity(intent);
					}
				});
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.VISIBLE);
					menuWindow.shop_childshop_edit.setText("集团旗下商家");
					menuWindow.shop_childshop.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(BsjIndexActivity.this,
									ShopListActivity.class);
							intent.putExtra("duoduoId", ddid);
							intent.putExtra("rn", rn);
							startActivity(intent);
						}
					});
				}
				break;
			case 1:
				shop_isgroup.setVisibility(View.GONE);
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			case 2:
				BsjErjiInfo binfo = (BsjErjiInfo) data1.getSerializable("info");
				String name = binfo.GROUPNAME;
				String city = binfo.CITY;
				String address = binfo.ADDRESS;
				String duoid = binfo.FATHER_DUODUO_ID;
				String trim3;
				// Removes "旗下" from the group name and then appends "集团旗下"; e.g. "A旗下" becomes "A"
				// and the badge reads "A集团旗下".
				if ((name != null) && (!"".equals(name))) {
					trim3 = name.replace("旗下", "");
				} else {
					trim3 = name;
				}
				String tname = trim3;
				String trim2 = tname + "集团旗下";
				shop_isgroup.setVisibility(View.VISIBLE);
				shop_isgroup.setText(trim2);
				shop_isgroup.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BsjIndexActivity.this,
								JiudianProActivity.class);
						BSJShopinfo info = new BSJShopinfo();
						info.SHOP_NAME = tname;
						info.DUODUO_ID = duoid;
						info.CITY = city;
						info.ADDRESS = address;
						info.IND_ID=rn;
						intent.putExtra("alltypes", info);
						startActivity(intent);
					}
				});
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.VISIBLE);
					menuWindow.shop_childshop_edit.setText(trim2);
					menuWindow.shop_childshop.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(BsjIndexActivity.this,
									JiudianProActivity.class);
							BSJShopinfo info = new BSJShopinfo();
							info.SHOP_NAME = tname;
							info.CITY = city;
							info.ADDRESS = address;
							info.DUODUO_ID = duoid;
							info.IND_ID=rn;
							intent.putExtra("alltypes", info);
							startActivity(intent);
						}
					});
				}
				break;
			case 3:
				shop_isgroup.setVisibility(View.GONE);
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			case 4:
				shop_isgroup.setVisibility(View.GONE);
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Last parsed group reply; it carries the parent's name, city, address and id for code 2.
	 */
	private BsjErjiInfo info;
	/**
	 * 10 means no successful group reply yet; it becomes 11 after a "0002" reply.
	 */
	private int isflag = 10;

	/**
	 * Sends code 0 if ISGROUP is "1", code 1 if GROUPNAME is empty and code 2 with info otherwise,
	 * all only when STATE is "0002". A parse exception sends 3 and a failure sends 4. Any other
	 * STATE sends nothing and leaves isflag at 10, so the next menu tap asks again.
	 */
	public void getIsGroup() {
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		http.send(HttpMethod.GET,
				"http://www.shop.example/shopmobile/new/dyb_mobile.jsp?action=mydyb&single=isGroup&duoduoId="
						+ ddid, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message message1 = handle.obtainMessage(4);
						handle.sendMessage(message1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							Gson gson = new Gson();
							info = gson.fromJson(json, BsjErjiInfo.class);
							String state = info.STATE;
							String message = info.MESSAGE;
							String isgroup = info.ISGROUP;
							String groupname = info.GROUPNAME;
							Message message1;
							if ("0002".equals(state)) {
								if ("1".equals(isgroup)) {
									messint = 0;
									message1 = handle.obtainMessage(0);
									handle.sendMessage(message1);
								} else {
									if ("".equals(groupname)) {
										messint = 1;
										message1 = handle.obtainMessage(1);
										handle.sendMessage(message1);
									} else {
										messint = 2;
										message1 = handle.obtainMessage(2);
										Bundle data = new Bundle();
										data.putSerializable("info", info);
										message1.setData(data);
										handle.sendMessage(message1);
									}
								}
								isflag = 11;
							}
						} catch (Exception e) {
							Message message1 = handle.obtainMessage(3);
							handle.sendMessage(message1);
						}

					}
				});
	}


	
	//cart add
    private SQLiteDatabase db;
    /**
     * Cart button of the popup. When online it adds each checked product as one unit with an empty
     * attr, parsing the prices per type (a value that fails to parse leaves the field unset),
     * sends each through getState with id 2, then clears the selection so the checkboxes redraw
     * unchecked.
     */
    private Onclick cartO=new Onclick() {
		
		@Override
		public void event() {
			if(!Utils.ischeckConnection(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}else{
				pop.dismiss();
				SparseArray<CommInfo> sparseArray = adapter.getSparseArray();
				if(sparseArray!=null){
					int size = sparseArray.size();
					for(int j=0;j<size;j++){
						CommInfo inf = sparseArray.valueAt(j);
						CartGInfo cinfo = new CartGInfo();
						cinfo.pro_id=inf.PRODUCT_ID;				
						cinfo.pro_name=inf.PRODUCT_NAME;
						cinfo.pro_types=inf.TYPES;
						String t = cinfo.pro_types;
						// CTL is trimmed, so each selected product must have a non-null CTL.
						cinfo.ctl=inf.CTL.trim();
						cinfo.attr="";
						cinfo.num="1";
						cinfo.total_ebi="";
						cinfo.flag="1";
						cinfo.payway=t;
						cinfo.shopid=inf.SHOP_ID;
						cinfo.shopname=inf.SHOP_TITLE;
						cinfo.isChoosed=true;
						String picUrl=inf.PRODUCT_PIC;
						cinfo.picurl=picUrl;
						// The stored picture URL is made absolute when it starts with "/".
						if((picUrl!=null)&&picUrl.startsWith("/")){
							 picUrl = "http://www.shop.example"+picUrl;
							 cinfo.picurl=picUrl;
						}				
						String p = "";
						// Prices by type: "0" fills price from PRODUCT_PRICE; "1" fills price from
						// REALPAY and dyb from PV; "4" fills price from REALPAY and dybe from PV;
						// any other type fills dyb from A_PRICE.
						if ("0".equals(t)) {
							p = "￥" + inf.PRODUCT_PRICE;
							try {
								cinfo.price = Double.valueOf(inf.PRODUCT_PRICE);
							} catch (Exception e) {
							}
						} else if ("1".equals(t)) {
							p = "￥" + inf.REALPAY + "+" + inf.PV
									+ "e券";
							try {
								cinfo.price = Double.valueOf(inf.REALPAY);
							} catch (Exception e) {
							}
							try {
								cinfo.dyb = Double.valueOf(inf.PV);
							} catch (Exception e) {
							}
						} else if ("4".equals(t)) {
							p = "￥" + inf.REALPAY + "+" + inf.PV
									+ "e券";
							try {
								cinfo.price = Double.valueOf(inf.REALPAY);
							} catch (Exception e) {
							}
							try {
								cinfo.dybe = Double.valueOf(inf.PV);
							} catch (Exception e) {
							}
						} else {
							p = inf.A_PRICE + "e券";
							try {
								cinfo.dyb = Double.valueOf(inf.A_PRICE);
							} catch (Exception e) {
							}
						}
						cinfo.pro_price=p;
						getState(2, cinfo);
					}	
					// Incremented once per tap while a selection map exists, not once per product.
					MyApplication.CARTUPCOUNT++;
				}	
				if(sparseArray!=null){
					sparseArray.clear();
				}								
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Clear button of the popup: hides it and drops every checked item.
	 */
	private Onclick clearO=new Onclick() {
		
		@Override
		public void event() {
			pop.dismiss();
			SparseArray<CommInfo> sparseArray = adapter.getSparseArray();
			if(sparseArray!=null){
				sparseArray.clear();
			}				
			adapter.notifyDataSetChanged();
		}
	};
	//cart add
	 public void getState(final int id,final CartGInfo cinfo) {
        // Asks the server to accept the item and writes to the local cart only when the reply is
        // "0002". queryOne returns {rowId, count}. With id 1 an existing row gets count+1;
        // otherwise a new row is added when rowId < 0, or num is added to count, e.g. 2 + "1"
        // stores "3". Three other reply codes each show their own toast.
        HttpUtils httpD=new HttpUtils();
        httpD.configResponseTextCharset("GBK");
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("product_id", cinfo.pro_id);
        params.addQueryStringParameter("num", cinfo.num);
        params.addQueryStringParameter("types", cinfo.pro_types);
        params.addQueryStringParameter("item_attr",cinfo.attr);
        httpD.send(HttpMethod.POST, "http://www.shop.example/shopmobile/cart_insert_mobile.jsp",
                params, new RequestCallBack<String>() {			
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            String s = arg0.result.trim();
                            if("0179".equals(s)){
                                Toast.makeText(getApplicationContext(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
                            }else if("0180".equals(s)){
                                Toast.makeText(getApplicationContext(), "此商品已下架", Toast.LENGTH_SHORT).show();
                            }else if("0181".equals(s)){
                                Toast.makeText(getApplicationContext(), "请选择属性", Toast.LENGTH_SHORT).show();
                            }else if("0002".equals(s)){
                            	if(id==1){
                            		//获取数据库信息
            						CartManger cm = new CartManger(db);                            		
            						int b[]=cm.queryOne(cinfo.pro_id,cinfo.attr,cinfo.pro_types);
            						if(b[0]>0){
            							//更新购物车
            							int c=b[1]+1;
            							cm.updata(b[0], c+"");           							
            						}else{
            							cm.insert(cinfo);
            						}
                            	}else{
                            		CartManger cm = new CartManger(db);
            						String attr=cinfo.attr;
            						String proid=cinfo.pro_id;
            						String num=cinfo.num;
            						cinfo.flag="0";
            						int[] inn=cm.queryOne( proid,attr,cinfo.pro_types);
                    				int id1=inn[0];
                    				int inn1=inn[1];
                    				if(id1<0){
                    					long ins=cm.insert(cinfo);
                    					if(ins>0){
                    					     Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                    					}else{
                    						Toast.makeText(getApplicationContext(), "添加失败,请重试", Toast.LENGTH_SHORT).show();
                    					}
                    				}else{
                    					int n=Integer.valueOf(num);
                    				    int k=inn1+n;
                    					String allnum=k+"";
                    					cm.updata(id1, allnum);
	           							Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                    				}
                            	}

                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
        });
	 }
	 private Cart2ClearPopupWindow pop;
	 /**
	  * Binds the cart and clear actions; the popup is neither focusable nor outside-touchable, so
	  * the grid behind it can still be checked while it is shown.
	  */
	 private void initPop(){
		 pop = new Cart2ClearPopupWindow(BsjIndexActivity.this);
		 pop.eventCartHandle(cartO);
	     pop.eventHandle(clearO);
		 pop.setFocusable(false);  
		 pop.setOutsideTouchable(false);
	 }
	 /**
	  * Fetches the hotel's room list and opens the room display only when the list is non-empty.
	  * The entry stays disabled and a modal dialog stays up until a callback; finally enables the
	  * entry again and dismisses the dialog on every success path.
	  */
	 private void getOrder() {
 		menuWindow.shop_hotel_show.setEnabled(false);
		final LoadingDialog dialog = new LoadingDialog(BsjIndexActivity.this, R.layout.view_tips_loading2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(HttpMethod.POST, "http://www.shop.example/shopmobile/new/dyb_hotel_mobile.jsp?action=getHotelNameList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				menuWindow.shop_hotel_show.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(), "网络出错啦");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					Gson gson = new Gson();
					ShopDFListInfo list = gson.fromJson(str, ShopDFListInfo.class);
					String state = list.STATE;
					String message = list.MESSAGE;
					if ("0002".equals(state)) {
						ArrayList<ShopDFInfo> data = list.root;
						int size = data.size();
						if (size == 0) {
							ToastUtil.toastshow1(getApplicationContext(), "没有房间信息");
						} else {
							Intent jfs = new Intent(BsjIndexActivity.this,JFShowActivity.class);
							jfs.putExtra("shopID", ddid);
							startActivity(jfs);
						}
					} else {
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
				} catch (Exception e) {
					dialog.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据异常");
				} finally {
					menuWindow.shop_hotel_show.setEnabled(true);
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Same flow as getOrder for the signed-in CUSTOMER_ID: opens the booking screen only when the
	 * bookable room list is non-empty, and shows the server MESSAGE for any other STATE.
	 */
	private void getOrderData() {
 		menuWindow.shop_hotel_yuding.setEnabled(false);
 		SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);  
        String uerName=sp.getString("CUSTOMER_ID", "");
		final LoadingDialog dialog = new LoadingDialog(BsjIndexActivity.this, R.layout.view_tips_loading2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customerId", uerName);
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(HttpMethod.POST, "http://www.shop.example/shopmobile/new/dyb_hotel_mobile.jsp?action=getHotelOrderList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				menuWindow.shop_hotel_yuding.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(), "网络出错啦");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					Gson gson = new Gson();
					ShopDFListInfo list = gson.fromJson(str, ShopDFListInfo.class);
					String state = list.STATE;
					String message = list.MESSAGE;
					if ("0002".equals(state)) {
						ArrayList<ShopDFInfo> data = list.root;
						int size = data.size();
						if (size == 0) {
							ToastUtil.toastshow1(getApplicationContext(), "没有可预定房间信息");
						} else {
							Intent i = new Intent(BsjIndexActivity.this,JFActivity.class);
							i.putExtra("shopID", ddid);
							startActivity(i);
						}
					} else {
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
				} catch (Exception e) {
					dialog.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据异常");
				} finally {
					menuWindow.shop_hotel_yuding.setEnabled(true);
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * 过滤掉 KIND_ID 为 996、997、998、999 的分类
	 */
	 private ArrayList<BSJhomeerjiinfo> filter(ArrayList<BSJhomeerjiinfo> templist) {
		 // Returns a new list and leaves the input unchanged; KIND_ID is trimmed before comparing,
		 // and a null id becomes "null" and is kept.
		 ArrayList<BSJhomeerjiinfo> list = new ArrayList<BSJhomeerjiinfo>();
		 for(BSJhomeerjiinfo info:templist){
			 String kid=""+info.KIND_ID;
			 if(("999".equals(kid.trim()))||("996".equals(kid.trim()))||("998".equals(kid.trim()))||("997".equals(kid.trim()))){
				 
			 }else{
				 list.add(info);
			 }
		 }
		return list;
		
	}
}
