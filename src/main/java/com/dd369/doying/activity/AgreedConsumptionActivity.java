/*
 * Shows the customer's orders as a paged, pull-to-refresh list, fetched with the fixed filters
 * o_ctl=2 and new_state=0. getData posts the request and passes the handler, which takes messages
 * whose what is 200, 500 or 400. On success the handler fills the adapter and moves curPage and
 * curNum forward. Scrolling to the bottom calls getData again while curNum < totalNum.
 * setRefreshFun restarts from page 1; it runs on pull-to-refresh and from onResume when
 * MyApplication.orderChange is set. connState acts as a busy flag shared by these paths: it is
 * true while a request is pending and blocks scroll-triggered loads. For rows whose CTL is "2",
 * the adapter draws a QR code of the shop name and order password, and the code can be shared by
 * WeChat or SMS.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.BsjFoodYdRoomActivity;
import com.dd369.doying.domain.MiddeOrderInfo;
import com.dd369.doying.domain.MiddeOrderListInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 约定消费码
 */
public class AgreedConsumptionActivity extends FragmentActivity implements AbsListView.OnScrollListener {
	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private ListView popu;
	private ListView popu2;

	private ArrayList<String> list;
	private ArrayList<String> list2;
	private ArrayList<String> list3;
	private ArrayList<String> list4;

	private HttpUtils httpUtils;
	private HttpHandler<String> httpHandler;

	private LayoutInflater inflater;
	private View foot;
	private TextView proText;

	/**
	 * True while a request is outstanding; onScrollStateChanged starts the next page only when
	 * this is false, and every handler branch clears it.
	 */
	private boolean connState = true;
	private int totalNum = 0;
	/**
	 * Next page to request, 1-based; a response is treated as a first page (replace rather than
	 * append) when this is still 1.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Rows covered by the pages loaded so far, pageNum * pages; it can pass totalNum (e.g.
	 * totalNum 25 after two pages gives 40), which the end-of-list check allows for.
	 */
	private int curNum = 0;
	private int o_ctl = 1;
	private int o_state = 1;
	private int new_state = 1;
	
	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.mycode_load)
	private LinearLayout  mycode_load;
	
	/**
	 * Every message first hides the footer and the centre spinner, and every branch ends the pull
	 * header and clears connState so later loads and refreshes can run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				MiddeOrderListInfo list = (MiddeOrderListInfo) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				// State "0002" carries rows; on page 1 they replace the list, later pages append.
				// curNum is set before curPage advances, so loading page 1 gives curNum 20 and
				// curPage 2.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					curNum = pageNum * curPage;
					curPage++;
				} else {
					// Any other state empties the list only for page 1, so a failed later page
					// keeps the rows already shown.
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "没有已支付订单", Toast.LENGTH_SHORT).show();
				}
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(AgreedConsumptionActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_middle_order_new3);
		ViewUtils.inject(this);
		// Must be set before any row is drawn, since the QR click listeners in the adapter share
		// through this controller; the platform list limits the share panel to WeChat and SMS.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置以下平台的点击，才能弹出二阶页
		SocializeConfig config = mController.getConfig();
		config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS);
		inflater = LayoutInflater.from(this);
		top_text_center.setText(getString(R.string.agree_consumption_order_text));
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgreedConsumptionActivity.this.finish();
			}
		});
		// Cleared here so the first onResume after creation does not trigger a second load on top
		// of the initial one.
		MyApplication.orderChange = false;
		// Runs before the connection check because both branches use foot, which is created in
		// initViews.
		initViews();

		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			getData();
		} else {
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Created once and reused for every page, decoding responses as GBK with a cache size of
		// zero.
		if (null == httpUtils) {
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		String cid = Utils.getCustomer(getApplicationContext());
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", cid);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		params.addQueryStringParameter("o_ctl", "2");
		params.addQueryStringParameter("new_state", "0");
		// Kept so setRefreshFun can cancel a request that is still running before restarting from
		// page 1.
		httpHandler = NetUtils.postHttp(httpUtils,
				"https://www.shop.example/mobile/new/order_index_mobile.jsp?action=middle_order", params, handler,
				MiddeOrderListInfo.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen sets orderChange to ask for a reload; it is cleared first so the reload
		// runs once per change.
		if (MyApplication.orderChange) {
			MyApplication.orderChange = false;
			setRefreshFun();
		}
	}

	/**
	 * 设置订单下拉刷新view内容
	 */
	private void initViews() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With this false the refresh fires on release past 1.2 times the header height, not as
		// soon as that height is reached.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// 脚部
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// The footer is added before setAdapter, which older Android list views require.
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
	}

	/**
	 * The adapter starts with an empty list that the handler clears and fills.
	 */
	private BaseAdapter<MiddeOrderInfo> adapter = new BaseAdapter<MiddeOrderInfo>(new ArrayList<MiddeOrderInfo>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			if (null == convertView) {
				convertView = View.inflate(getBaseContext(), R.layout.item_agreed_consumption, null);
				hoder = new ViewHoder();
				hoder.morder_time = (TextView) convertView.findViewById(R.id.morder_time);
				hoder.morder_num = (TextView) convertView.findViewById(R.id.morder_num);
				hoder.morder_shopname = (TextView) convertView.findViewById(R.id.morder_shopname);
				hoder.morder_prod = (TextView) convertView.findViewById(R.id.morder_prod);
				hoder.morder_pwd = (TextView) convertView.findViewById(R.id.morder_pwd);
				hoder.morder_sendm = (TextView) convertView.findViewById(R.id.morder_sendm);
				hoder.morder_jystate = (TextView) convertView.findViewById(R.id.morder_jystate);
				hoder.morder_linear = (LinearLayout) convertView.findViewById(R.id.morder_linear);
				hoder.morder_sendlinear = (LinearLayout) convertView.findViewById(R.id.morder_sendlinear);
				hoder.passwd_linear = (LinearLayout) convertView.findViewById(R.id.passwd_linear);
				hoder.passwd_img = (ImageView) convertView.findViewById(R.id.passwd_img);
				hoder.morder_service_room_linear = (LinearLayout) convertView
						.findViewById(R.id.morder_service_room_linear);
				hoder.morder_service_room_info = (TextView) convertView.findViewById(R.id.morder_service_room_info);
				hoder.morder_service_offorder_liner = (LinearLayout) convertView
						.findViewById(R.id.morder_service_offorder_liner);
				hoder.morder_service_offorder_info = (TextView) convertView
						.findViewById(R.id.morder_service_offorder_info);
				hoder.agree_yd_room = (Button) convertView.findViewById(R.id.agree_yd_room);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			// 展示数据
			final MiddeOrderInfo info = data.get(position);
			// ORDER_TIME, ORDER_ID, SELLER_NAME, PROD_PRICE, ORDER_PWD, CTL and POST are trimmed
			// without a null check, so each row needs them present; the other fields are
			// null-guarded.
			String otime = info.ORDER_TIME.trim();
			final String num = info.ORDER_ID.trim();
			String shopname = info.SELLER_NAME.trim();
			String oprod = info.PROD_PRICE.trim();
			String oe = info.PROD_E == null ? null : info.PROD_E.trim();
			final String pwd = info.ORDER_PWD.trim();
			String ctl = info.CTL.trim();
			String opway = info.PAY_WAY == null ? null : info.PAY_WAY.trim();

			String ostate = info.ORDER_STATE;
			
			String duoa = info.DYB_A == null ? null : info.DYB_A.trim();
			String duob = info.DYB_B == null ? null : info.DYB_B.trim();
			String duoe = info.PROD_E == null ? null : info.PROD_E.trim();
			String payrmb = info.PAY_RMB == null ? null : info.PAY_RMB.trim();
			String sendm = info.POST.trim();

			String s2 = info.NEWSTATE;
			String state = info.STATE;
			String off_order_id = info.OFFLINE_ORDER_ID;
			String room_time = info.ROOM_TIME;
			String room_name = info.ROOMNO;
			String room_type_name = info.ROOM_NAME;
			String OFFLINE_ORDER_STATE = info.OFFLINE_ORDER_STATE;
			String OFFLINE_ORDER_ID = info.OFFLINE_ORDER_ID;
			String order_price = info.ORDER_PRICE;
			StringBuffer sb = new StringBuffer();
			// For pay way "5" the price is the stored order price, plus the e-coupon amount when
			// PROD_E parses to a positive number. Example: ORDER_PRICE "30", PROD_E "5" gives
			// "预存支付 ￥30+5.0e券". A null or unparseable PROD_E is swallowed, leaving only the
			// prepaid part.
			if("5".equals(opway)){
				sb.append("预存支付"+" ￥"+order_price);
				try {
					double ebi = Double.valueOf(duoe);
					if(ebi>0){
						sb.append("+"+ebi+"e券");
					}
				} catch (Exception e) {

				}
			}else{
				// Otherwise each non-zero part is appended, with "+" only when an earlier part was
				// non-zero. Example: A "0", B "10", E "2", RMB "8" gives "10 B币+2 e券+￥8".
				// Non-empty values here must be numeric.
				double a = 0.0;
				double b = 0.0;
				double e = 0.0;
				if (null != duoa && !"".equals(duoa)) {
					a = Double.valueOf(duoa);
					if (a != 0) {
						sb.append(duoa + " A币");
					}

				}

				if (null != duob && !"".equals(duob)) {
					b = Double.valueOf(duob);
					if (b != 0) {
						if (a != 0) {
							sb.append("+" + duob + " B币");
						} else {
							sb.append(duob + " B币");
						}
					}
				}
				if (null != duoe && !"".equals(duoe)) {
					e = Double.valueOf(duoe);
					if (e != 0) {
						if (a == 0.0 && b == 0.0) {
							sb.append(duoe + " e券");
						} else {
							sb.append("+" + duoe + " e券");
						}
					}
				}


				if (null != payrmb && !"".equals(payrmb)) {
					double drmb = Double.valueOf(payrmb);
					if (drmb != 0.0) {
						if (a == 0.0 && b == 0.0&&e==0) {
							sb.append("￥" + payrmb);
						} else {
							sb.append("+￥" + payrmb);
						}
					}
				}
			}
			// If every part is zero or empty, the price text is blank.
			String allprice = sb.toString().trim();

			hoder.morder_time.setText(otime);
			hoder.morder_num.setText(num);
			hoder.morder_shopname.setText(shopname);
			hoder.morder_prod.setText(allprice);

			// CTL "2" rows show the consumption password, QR code and click-throughs; other rows
			// show the shipping fee. Each branch sets every toggled view and listener explicitly
			// because rows are recycled.
			if ("2".equals(ctl)) {
				// Room details appear only for offline state "5" with a ROOM_TIME of at least 9
				// characters; in every other case both panels are hidden.
				if("5".equals(OFFLINE_ORDER_STATE)){
					if(null!=room_time){
						room_time = room_time.trim();
						int length = room_time.length();
						if(length>=9){
							hoder.morder_service_room_linear.setVisibility(View.VISIBLE);
							hoder.morder_service_offorder_liner.setVisibility(View.VISIBLE);
							hoder.morder_service_offorder_info.setText(OFFLINE_ORDER_ID);
							// 末尾倒数第二位为餐段类型，其前为日期
							String type = room_time.substring(length-2,length-1);
							String dateStr = room_time.substring(0,length-2);
							StringBuilder sbinfo = new StringBuilder();
							sbinfo.append(room_type_name+"  "+dateStr+" ");
							// A type other than 1–4 leaves only the room name and date.
							if("1".equals(type)){
								sbinfo.append("早餐");
							}else if("2".equals(type)){
								sbinfo.append("午餐");
							}else if("3".equals(type)){
								sbinfo.append("晚餐");
							}else if("4".equals(type)){
								sbinfo.append("夜市");
							}
							hoder.morder_service_room_info.setText(sbinfo.toString());
						}else{
							hoder.morder_service_room_linear.setVisibility(View.GONE);
							hoder.morder_service_offorder_liner.setVisibility(View.GONE);
						}
					}else{
						hoder.morder_service_room_linear.setVisibility(View.GONE);
						hoder.morder_service_offorder_liner.setVisibility(View.GONE);
					}
				}else{
					hoder.morder_service_room_linear.setVisibility(View.GONE);
					hoder.morder_service_offorder_liner.setVisibility(View.GONE);
				}
				hoder.morder_pwd.setText(pwd);
				hoder.morder_sendlinear.setVisibility(View.GONE);
				hoder.passwd_linear.setVisibility(View.VISIBLE);
				// The QR payload is shop name, newline, password; it is re-encoded on every
				// getView call.
				final String text = ""+shopname+"\n"+pwd;
				final Bitmap bitmap = createImage(text, hoder.passwd_img);

				// Sharing is enabled only while ORDER_STATE is "0"; the disabled image ignores
				// taps even though a listener from an earlier binding may remain.
				if ("0".equals(ostate)) {
					hoder.passwd_img.setEnabled(true);
					hoder.passwd_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.WXFX(mController, AgreedConsumptionActivity.this, text, bitmap);
							ShareUtils.SMSFX(mController, text);
							mController.openShare(AgreedConsumptionActivity.this, false);
						}
					});

				} else {
					hoder.passwd_img.setEnabled(false);
				}
				hoder.agree_yd_room.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AgreedConsumptionActivity.this,BsjFoodYdRoomActivity.class);
						// The whole order is passed as an extra, so MiddeOrderInfo must be
						// Serializable or Parcelable for this putExtra call.
						intent.putExtra("bean", info);
						startActivity(intent);
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the row opens the order detail screen by order ID.
						Intent i = new Intent(AgreedConsumptionActivity.this,DYSmallOrderActivity.class);
						i.putExtra("orderId", num);
						startActivity(i);
					}
				});
				
			} else {
				hoder.morder_service_room_linear.setVisibility(View.GONE);
				hoder.morder_service_offorder_liner.setVisibility(View.GONE);
				hoder.passwd_linear.setVisibility(View.GONE);
				hoder.morder_sendlinear.setVisibility(View.VISIBLE);
				hoder.agree_yd_room.setOnClickListener(null);
				convertView.setOnClickListener(null);
				hoder.morder_sendm.setText("￥"+sendm);
			}
			// 交易状态
			String paystate = "状态未知";
			if ("2".equals(ctl)) {
				if ("0".equals(ostate)) {
					paystate = "未消费";
				} else if ("1".equals(ostate)) {
					if("5".equals(OFFLINE_ORDER_STATE)){
						paystate = "约定消费";
					}else{
						paystate = "已消费";
					}
				}
			} else {
				if ("0".equals(state)) {
					paystate = "未支付";
				} else if ("1".equals(state)) {
					paystate = "待发货";
				} else if ("2".equals(state)) {
					paystate = "已发货";
				} else if ("3".equals(state)) {
					paystate = "已收货";
				} else if ("-1".equals(state)) {
					paystate = "订单取消";
				} else if ("-2".equals(state)) {
					paystate = "退款完成";
				} else if ("-3".equals(state)) {
					paystate = "申请退款";
				}
			}
			hoder.morder_jystate.setText(paystate);
			return convertView;
		}
	};

	/**
	 * Only resets the counters; the adapter keeps its old rows until the page-1 response clears
	 * them.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * listview滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the footer row is the last visible one.
		// If rows remain and no request is pending, the next page loads. If all rows are loaded
		// and at least one page arrived, the footer shows its end text instead of the spinner.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 更新数据
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			// Cancels only a request still in progress, so a late page from the old sequence does
			// not land after the counters reset.
			if (null != httpHandler && httpHandler.getState() != HttpHandler.State.FAILURE
					&& httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			// Set before getData so a scroll to the bottom during the refresh cannot start a
			// parallel page load.
			connState = true;
			pageInit();
			stateOne();
			getData();
		} else {
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			// Without a connection the pull header is closed here, because no handler message will
			// arrive to close it.
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the footer back into spinner mode after it showed the end-of-list text.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops queued messages so no pending one runs after the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHoder {
		public LinearLayout morder_service_room_linear;
		public TextView morder_service_room_info;
		public LinearLayout morder_service_offorder_liner;
		public TextView morder_service_offorder_info;
		public TextView morder_time;
		public TextView morder_num;
		public TextView morder_shopname;
		public TextView morder_prod;
		public LinearLayout morder_linear;
		public TextView morder_pwd;
		public TextView morder_sendm;
		public TextView morder_jystate;
		public LinearLayout morder_sendlinear;// 物流费line

		public LinearLayout passwd_linear;
		public ImageView passwd_img;
		public Button agree_yd_room;
	}
	// 生成二维码并显示到imgev
	private Bitmap createImage(String text,ImageView imgev) {
	    Bitmap bitmap = null;
		try {
		    QRCodeWriter writer = new QRCodeWriter();
			writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix bitMatrix = new QRCodeWriter().encode(text,
				        BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				
				// Pixels are row-major: module (x=3, y=2) goes to index 2*200+3 = 403.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
				  for (int x = 0; x < QR_WIDTH; x++) {
				    if (bitMatrix.get(x, y)) {
					      pixels[y * QR_WIDTH +x] = 0xff000000;
					    } else {
					      pixels[y * QR_WIDTH + x] = 0xffffffff;
					    }
					  }
					}
				bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					    Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				imgev.setImageBitmap(bitmap);
			} catch (WriterException e1) {
			e1.printStackTrace();
			}
			return bitmap;
		}
	/**
	 * Assigned in onCreate and used by every row's share listener.
	 */
	private UMSocialService mController;
	  /**
	   * Pixel size of the QR matrix and bitmap; the pixel array is width times height, 40,000
	   * entries.
	   */
	  public static final int QR_WIDTH = 200; 
  	  public static final int QR_HEIGHT = 200;
	  }
