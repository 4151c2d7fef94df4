/*
 * Shows a paged, pull-to-refreshable list of the records returned by the getLotteryYiYuanList
 * action for the logged-in user, using GET requests that carry the stored user ID, the page number
 * and the page size. Each JSON response is parsed by Gson on a worker thread, and the result goes
 * to handler1 as code 200, 400 or 500, which then updates the list, the loading overlay and the
 * footer. The connState flag is true while a request is pending and false once handler1 has
 * handled the result, so pull-to-refresh and scroll-to-bottom start a new request only when none
 * is running. SJAdapter1 binds each record to a recycled row and opens detail screens on click.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.MyCordActivity;
import com.dd369.doying.activity.YiYuanProDirctivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.domain.YiYuanRecordBean;
import com.dd369.doying.domain.YiYuanRecordList;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener itself so it can load the next page once the list comes to rest at
 * its end.
 */
public class YYWinFragment extends Fragment implements OnScrollListener {

	/**
	 * Argument key under which newInstance stores the title code and onCreateView reads it back.
	 */
	public static final String BUNDLE_FLAG = "title";
	@ViewInject(R.id.animation_wrapper)
	private RelativeLayout animation_wrapper;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.tv_loading)
	private TextView tv_loading;
	@ViewInject(R.id.load_error_icon)
	private ImageView load_error_icon;
	@ViewInject(R.id.lv_joinList)
	private ListView lv_joinList;
	/**
	 * Screen height in pixels, written by initResources; it is static, so all instances share the
	 * value from the most recently created one.
	 */
	private static int disHeight;
	/**
	 * Fallback texts that initResources overwrites with string resources; since they are static,
	 * the overwrite affects every instance.
	 */
	public static String errNet = "erro";
	public static String load = "loading";
	public static String dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e券";
	public BitmapUtils bitUtil;
	private LayoutInflater inflater;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;

	private View foot;

	private TextView proText;
	private AVLoadingIndicatorView proView;
	private SJAdapter1 adapter1;

	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	private SharedPreferences sp;
	/**
	 * Title code from the arguments, 0x6f when no bundle is set; onCreateView maps 0x6f, 0x70 and
	 * 0x71 to type "0", "1" and "2".
	 */
	private int mTitle = 0x6f;
	/**
	 * Backing list handed to SJAdapter1; handler1 fills it page by page through adapter1.data.
	 */
	private ArrayList<YiYuanRecordBean> data1 = new ArrayList<YiYuanRecordBean>();
	/**
	 * Paging state: totalNum is the server's TOTALNUM, curPage is the next page to request
	 * (1-based), pageNum is the page size sent as perPage, and curNum is how many records the
	 * loaded pages can hold. For example, after pages 1 and 2 with pageNum 20, curPage is 3 and
	 * curNum is 40.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	private int curNum = 0;
	private String type="0";
	private String ddid="";

	/**
	 * True while a request is pending; set false after handler1 processes any result or when
	 * firstInit finds no network. Both pull-to-refresh and scroll loading check it before sending.
	 */
	boolean connState = true;
	/**
	 * User ID from the loginInfo preferences, "0" when none is stored.
	 */
	private String duoduoId = "";
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitle = bundle.getInt(BUNDLE_FLAG);
			if((0x6f==mTitle)){
				type="0";
			}else if((0x70==mTitle)){
				type="1";
			}else if((0x71==mTitle)){
				type="2";
			}
		}
		View contentView = inflater.inflate(
				R.layout.fragment_yiyuan_record_list, container, false);
		// Injection must come before initResources, initViews and firstInit, which all use the
		// injected fields; sp must also be set before firstInit because initData1 reads it.
		ViewUtils.inject(this, contentView);
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		bitUtil = new BitmapUtils(getActivity());
		initResources();
		initViews();
		firstInit();
		return contentView;
	}

	/**
	 * 自身工厂方法外界来获取实例
	 */
	public static YYWinFragment newInstance(int title) {
		Bundle args = new Bundle();
		args.putInt(BUNDLE_FLAG, title);
		YYWinFragment homeBusinessFragment = new YYWinFragment();
		homeBusinessFragment.setArguments(args);
		return homeBusinessFragment;
	}

	private void initResources() {
		Resources res = getResources();
		// Replaces the static fallback texts with localized strings; getResources needs the
		// fragment to be attached.
		errNet = res.getString(R.string.errnet);
		load = res.getString(R.string.loading);
		dataErr = res.getString(R.string.data_err);
		noData = res.getString(R.string.data_no);
		ebi = res.getString(R.string.ebi);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int disWidth = dm.widthPixels;
		disHeight = dm.heightPixels;
		float disDen = dm.density;
		int disDPI = dm.densityDpi;
	}

	private void initViews() {
		inflater=LayoutInflater.from(getActivity());
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// With pull-to-refresh off, the refresh fires on release once the header has been dragged
		// to 1.2 times its height against a resistance of 1.7; the header stays open until
		// refreshComplete.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A refresh starts a request only when none is pending; otherwise the header
				// closes at once.
				if (!connState) {
					if (!Utils.ischeckConnection(getActivity())) {
						Toast.makeText(getActivity(), errNet,
								Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
					}else {
						// The full-screen loading overlay comes back only while curPage is still
						// 1, that is, while no page has loaded successfully.
						if (1 == curPage) {
						layout_loading.setVisibility(View.VISIBLE);
						load_error_icon.setVisibility(View.GONE);
						iv_loading.setVisibility(View.VISIBLE);
						tv_loading.setText(load);
						}
						connState = true;
						// pageInit resets curPage to 1 before the request, so handler1 treats the
						// result as page one and clears the old rows.
						pageInit();
						stateOne();
						initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getLotteryYiYuanList");
					}
				}else {
					mPtrFrame.refreshComplete();
				}
			}
		});
		// The footer serves both as the load-more spinner and, through proText, as the end-of-list
		// notice.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		lv_joinList.addFooterView(foot);
		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);
		sanji_buttom_linear.setVisibility(View.GONE);
		lv_joinList.setOnScrollListener(this);
		
		// The error icon shows only after a failed first load, and tapping it retries that load
		// through firstInit.
		load_error_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				firstInit();
			}
		});
	}

	public void firstInit() {// 网络进来初始化
		foot.setVisibility(View.GONE);
		// Without a connection the overlay shows the retry icon and connState becomes false, which
		// lets a later pull-to-refresh try again.
		if (!Utils.ischeckConnection(getActivity())) {
			load_error_icon.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(errNet);
			connState = false;
		}else {
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(load);
			connState = true;
			initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getLotteryYiYuanList");
		}
	}

	/**
	 * Puts the footer back into spinner mode and hides it, so the end-of-list text set by
	 * onScrollStateChanged does not linger after a refresh.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	public void initData1(String urlStr) {
		// The ID is re-read while it is still "0", so an ID saved to preferences after
		// onCreateView is used by later requests.
		if ("0".equals(duoduoId)) {
			duoduoId = sp.getString("DUODUO_ID", "0").trim();
		}
		// For example, with curPage 2 and pageNum 20 the query ends in &page=2&perPage=20.
		String url = urlStr + "&duoduoId=" + duoduoId + "&page="+curPage+"&perPage="+pageNum;
		HttpUtils htp = new HttpUtils();
		// Responses may be cached for up to 10 seconds, but the cache size is 0, and the body is
		// decoded as GBK.
		htp.configCurrentHttpCacheExpiry(10000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Any transport failure is reported to handler1 as code 400.
				Message message2 = handler1.obtainMessage();
				message2.what = 400;
				handler1.sendMessage(message2);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				final String responseText = response.result;
				// Gson parsing runs on a new thread, and the result returns through handler1
				// because the views must be updated on the handler's thread.
				new Thread() {
					@Override
					public void run() {
						Message message = handler1.obtainMessage();
						try {
							Gson gson = new Gson();
							YiYuanRecordList myValues = gson.fromJson(responseText,
									YiYuanRecordList.class);
							// A null parse result and a JsonSyntaxException both become code 500;
							// any other exception leaves what at 0, which falls to handler1's
							// default branch, since the finally block always sends the message.
							message.what = myValues == null ? 500 : 200;
							message.obj = myValues;
						} catch (JsonSyntaxException e) {
							message.what = 500;
							e.printStackTrace();
						} finally {
							handler1.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Built with the fragment and bound to the looper of the thread that constructs it. Every
	 * branch hides the footer, clears connState and closes the refresh header, so the next request
	 * can start.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 200:
				layout_loading.setVisibility(View.GONE);
				final YiYuanRecordList list = (YiYuanRecordList) msg.obj;
				String state = list.STATE;
				String mess = list.MESSAGE;
				// "0002" is the only state treated as success: page one replaces the rows and
				// later pages are appended. curNum becomes pageNum times the page just loaded, so
				// with totalNum 45 and pageNum 20, the third page sets curNum to 60 and stops
				// further loading.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter1.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter1.data.addAll(list.root);
					adapter1.notifyDataSetChanged();
					curNum = pageNum * curPage;
					curPage++;
				} else {
					// For a non-success state, page one shows the noData text in the overlay and
					// later pages show the server MESSAGE as a toast.
					if (1 == curPage) {
						stateTwo(noData);
					} else {
						Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT)
								.show();
					}
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				// A failed first page keeps the overlay with the retry icon; a failed later page
				// keeps the loaded rows and only shows a toast, skipped when the fragment is
				// detached.
				if (1 == curPage) {
					layout_loading.setVisibility(View.VISIBLE);
					load_error_icon.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
					tv_loading.setText(errNet);
				} else {
					layout_loading.setVisibility(View.GONE);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT)
								.show();
					}
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				// Parse errors are split the same way: overlay text on page one, a toast after
				// that.
				if (1 == curPage) {
					stateTwo(dataErr);
				} else {
					Toast.makeText(getActivity(), dataErr, Toast.LENGTH_SHORT)
							.show();
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		}
	};

	/**
	 * Shows a message in the overlay with neither the spinner nor the retry icon, which leaves
	 * recovery to pull-to-refresh.
	 */
	private void stateTwo(String notice) {
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}

	/**
	 * Adapter for the record rows; every getView call fully rebinds a possibly recycled row from
	 * the record at its position.
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanRecordBean> {
		NumberFormat formatter = NumberFormat.getPercentInstance();
		
		public SJAdapter1(List<YiYuanRecordBean> data) {
			super(data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// View-holder pattern: child views are looked up once per inflated row and cached in
			// the row's tag.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_duobao_item_record, null);
				holderView.duobao_record_pic = (ImageView) convertView
						.findViewById(R.id.duobao_record_pic);
				holderView.duobao_record_gname = (TextView) convertView
						.findViewById(R.id.duobao_record_gname);
				holderView.goods_progress_bg = (ImageView) convertView
						.findViewById(R.id.goods_progress_bg);
				holderView.goods_progress_fg = (ImageView) convertView
						.findViewById(R.id.goods_progress_fg);
				holderView.goods_total = (TextView) convertView
						.findViewById(R.id.goods_total);
				holderView.goods_remain = (TextView) convertView
						.findViewById(R.id.goods_remain);
				holderView.duobao_record_check_mycode = (TextView) convertView
						.findViewById(R.id.duobao_record_check_mycode);
				holderView.duobao_record_owner = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_owner);
				holderView.duobao_record_owner_num = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_num);
				holderView.duobao_record_owner_code = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_code);
				holderView.duobao_record_owner_time = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_time);
				holderView.goods_period2 = (TextView) convertView
						.findViewById(R.id.goods_period2);
				holderView.goods_period = (TextView) convertView
						.findViewById(R.id.goods_period);
				holderView.duobao_record_add = (Button) convertView
						.findViewById(R.id.duobao_record_add);
				holderView.duobao_record_line = (ImageView) convertView
						.findViewById(R.id.duobao_record_line);
				holderView.duobao_record_openning = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_openning);
				holderView.duobao_record_owner_ddid = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_ddid);
				holderView.duobao_record_owner_name = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_name);
				holderView.duobao_record_num = (TextView) convertView
						.findViewById(R.id.duobao_record_num);
				holderView.yy_record_linear_count=(LinearLayout) convertView.findViewById(R.id.yy_record_linear_count);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			YiYuanRecordBean itemBean = data.get(position);
			final String name = ""+itemBean.ORDER_NAME;
			final String order_id =""+ itemBean.ORDER_ID;
			final int price=itemBean.UNIT_PRICE;
			final int size=itemBean.MY_BUY_NUM;
			ArrayList<YiYuanProBean> list =itemBean.PRODUCT_LIST;
			String pic="";
			if(list.size()>0){
				pic=list.get(0).PIC;
				if(pic!=null && !pic.startsWith("http://www")){
					pic = "http://www.shop.example"+pic;
				}
			}
			int total_num=itemBean.TOTAL_NUM;
			int buy_num=itemBean.BUY_NUM;
			int remain=total_num-buy_num;
			int orderState=itemBean.ORDER_STATE;
			// The name is HTML-escaped before it goes into the markup, so characters such as <
			// show literally; the price is an int and needs no escaping.
			Spanned htlText = Html
					.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>"
							+ price
							+ "</font><font color='#ff999999'>元) </font><font color='#333333'>"
							+ TextUtils.htmlEncode(name) + " </font>");
			holderView.duobao_record_gname.setText(htlText,
					TextView.BufferType.SPANNABLE);
			holderView.goods_period2.setText("参与期号:" + order_id);
			holderView.duobao_record_num.setText(""+size);

			// Visibility is reset on every bind because rows are recycled. The progress, remaining
			// and total views are hidden, the opening block ends up hidden, the add button and
			// line stay invisible but keep their space, and the owner block is shown.
			holderView.yy_record_linear_count.setVisibility(View.GONE);
			holderView.duobao_record_openning.setVisibility(View.VISIBLE);
			holderView.goods_period.setVisibility(View.VISIBLE);
			holderView.duobao_record_owner.setVisibility(View.VISIBLE);
			holderView.duobao_record_openning.setVisibility(View.GONE);
			holderView.goods_progress_bg.setVisibility(View.GONE);
			holderView.goods_progress_fg.setVisibility(View.GONE);
			holderView.goods_remain.setVisibility(View.GONE);
			holderView.goods_total.setVisibility(View.GONE);
			holderView.duobao_record_add.setVisibility(View.INVISIBLE);
			holderView.duobao_record_line.setVisibility(View.INVISIBLE);
			holderView.goods_period.setText("总需:" + total_num);

			String lottery_name=itemBean.CUS_NAME;
			String lottery_ddid=itemBean.DUODUO_ID;
			String lottery_code=itemBean.LOTTERY_CODE;
			
			holderView.duobao_record_owner_name.setText(lottery_name);
			holderView.duobao_record_owner_ddid.setText(lottery_ddid);
			holderView.duobao_record_owner_code.setText(lottery_code);
			// The listeners capture this row's final values and are replaced on each bind, so a
			// recycled row opens its current record.
			holderView.duobao_record_check_mycode.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The CodeBean carries the count, order id, unit price and name to
					// MyCordActivity as the "codebean" extra.
					CodeBean bean=new CodeBean();
					bean.count=size;
					bean.order_id=order_id;
					bean.unit_price=price;
					bean.order_name=name;
					Intent intent=new Intent(getActivity(),MyCordActivity.class);
					intent.putExtra("codebean", bean);
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row opens YiYuanProDirctivity with the record's ORDER_ID as the
					// "orderId" extra.
					Intent i=new Intent(getActivity(),YiYuanProDirctivity.class);
					i.putExtra("orderId", order_id);
					startActivity(i);
				}
			});
			// Image loading is skipped when the first product's PIC is null.
			if(pic!=null){
				bitUtil.display(holderView.duobao_record_pic, pic);	
			}
			return convertView;
		}

		/**
		 * Holds one row's child views, stored as that row's tag.
		 */
		public class HolderView {
			public ImageView duobao_record_pic;
			public TextView duobao_record_gname;
			public ImageView goods_progress_bg;
			public ImageView goods_progress_fg;
			public TextView goods_total;
			public TextView goods_remain;
			public TextView duobao_record_check_mycode;
			public LinearLayout duobao_record_owner;
			public TextView duobao_record_owner_num;
			public TextView duobao_record_owner_code;
			public TextView duobao_record_owner_time;
			public TextView goods_period2;
			public TextView goods_period;
			public Button duobao_record_add;
			public ImageView duobao_record_line;
			public LinearLayout duobao_record_openning;

			public TextView duobao_record_owner_ddid;
			public TextView duobao_record_owner_name;
			public TextView duobao_record_num;

			public LinearLayout yy_record_linear_count;

		}
	}

	/**
	 * Left empty; loading is driven only from onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checking only when scrolling stops avoids starting a request on every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE) {
			// 判断滚动到底部
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				// getCount includes the footer, so reaching the last position means the footer is
				// on screen. When more records remain, the footer shows its spinner and the next
				// page is requested unless one is already pending.
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getLotteryYiYuanList");
				}
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum) {
				// Once curNum has reached totalNum, the footer switches to its end-of-list text
				// instead of loading.
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
}
