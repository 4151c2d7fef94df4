/*
 * Shows the signed-in user's finished lottery-code orders in a pull-to-refresh list, fetched as
 * GBK-encoded JSON from a shop URL built from the stored DUODUO_ID. onCreateView injects the
 * views, attaches the footer and adapter, then either calls getData or shows a retry panel when
 * offline. getData sends a GET and parses the body with Gson on a worker thread. It then posts a
 * 200, 400 or 500 message to handler, which updates the adapter and closes the refresh header. The
 * loadBoolean flag ties these paths together: it is false while a request is pending, and each
 * handler case sets it back to true.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.YiYuanProDirctivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.YiYuanAnnBean;
import com.dd369.doying.domain.YiYuanAnnList;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

import java.util.ArrayList;

/**
 * 夺宝公告
 */
public class YYAnnouncedFragment extends Fragment implements
		AbsListView.OnScrollListener {

	/**
	 * Filled by ViewUtils.inject(this, view) in onCreateView, which must run before initCoreView
	 * or setAdapter touch these fields.
	 */
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;
	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;
	private View foot;
	/**
	 * Injected from the footer layout by the second inject call in initFootView, not from the
	 * fragment layout.
	 */
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	private LayoutInflater inflater;
	private HttpUtils http;
	private SharedPreferences sp;
	/**
	 * The refresh handler starts a request only when this is true.
	 */
	private boolean loadBoolean = false;
	private int totalNum = 0;
	/**
	 * A value of 1 marks a fresh load: the handler clears existing rows only then and advances it
	 * after each successful page, so a refresh must reset it through pageInit.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	private int curNum = 0;
	private String duoduoId = "";
	private String url = "";

	public static YYAnnouncedFragment newInstance() {
		YYAnnouncedFragment fragment = new YYAnnouncedFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflate,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflate.inflate(R.layout.fragment_yy_laster_record,
				container, false);
		ViewUtils.inject(this, view);
		inflater = LayoutInflater.from(getActivity());
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Falls back to "0" when no login id is stored; the trimmed value goes straight into the
		// query string.
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		url = "http://shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyFinishYiYuan&duoduoId="
				+ duoduoId;
		initCoreView();
		initFootView();
		// The footer is added before setAdapter, as older ListView versions require, and is
		// non-selectable with no data object.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		// The loading spinner shown here stays visible until handler hides it, whatever the
		// outcome.
		if (Utils.ischeckConnection(getActivity())) {
			page_fram.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			getData(url);

		} else {
			page_fram.setVisibility(View.VISIBLE);
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			// Set to true so a later pull-to-refresh may start a request. A tap on the error panel
			// retries only if a connection is now available, and otherwise does nothing.
			loadBoolean = true;
			page_err_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.ischeckConnection(getActivity())) {
						loadBoolean = false;
						foot.setVisibility(View.GONE);
						page_fram.setVisibility(View.GONE);
						core_loading.setVisibility(View.VISIBLE);
						getData(url);
					}
				}
			});
		}
		return view;
	}

	/** 初始化 */
	private void initCoreView() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// The header must be pulled past 1.2 times its height, against a resistance of 1.7, before
		// a refresh can trigger.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh begins when the finger is released, not while
		// pulling.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows the gesture only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (Utils.ischeckConnection(getActivity())) {
					// loadBoolean is false only while a request is in flight, so a pull then
					// starts no second request.
					if (loadBoolean) {
						loadBoolean = false;
						// Resets paging so the response is treated as page 1 and replaces the
						// rows. If a request was already pending, the header stays open until that
						// request's handler case calls refreshComplete.
						pageInit();
						stateOne();
						getData(url);
					}
				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					// No request is sent here, so the header must be closed directly.
					mPtrFrame.refreshComplete();
				}
			}
		});
	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	private void stateOne() {
		// The null check covers calls made before initFootView has inflated the footer.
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private void getData(String url) {
		// One HttpUtils is created lazily and reused for later requests, with responses decoded as
		// GBK.
		if (http == null) {
			http = new HttpUtils();
			http.configResponseTextCharset("GBK");
		}
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
										  String errorMsg) {
						// Only the 400 code is posted; the exception and message are dropped.
						Message message = handler.obtainMessage();
						message.what = 400;
						handler.sendMessage(message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String json = responseInfo.result;
						// Parsing runs off the main thread, and the finally block always sends one
						// message. A syntax error yields 500; otherwise 200 carries the parsed
						// object, which Gson returns as null for an empty body.
						new Thread() {
							@Override
							public void run() {
								Message message = handler.obtainMessage();
								try {
									Gson gson = new Gson();
									YiYuanAnnList list = gson.fromJson(json,
											YiYuanAnnList.class);
									message.what = 200;
									message.obj = list;
								} catch (JsonSyntaxException e) {
									message.what = 500;
									e.printStackTrace();
								} finally {
									handler.sendMessage(message);
								}
							}
						}.start();
					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// The spinner is hidden first because every case ends the initial load.
			core_loading.setVisibility(View.GONE);
			switch (what) {
			case 200:
				YiYuanAnnList list = (YiYuanAnnList) msg.obj;
				String state = list == null ? null : list.STATE;
				String message = list == null ? null : list.MESSAGE;
				// Only the state "0002" counts as data; a null list or any other state shows the
				// no-data toast but still re-enables loading below.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// After the first page, curNum becomes 20 * 1 = 20 and curPage becomes 2, so a
					// later response appends instead of clearing.
					curNum = pageNum * curPage;
					curPage++;
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有数据",
							Toast.LENGTH_SHORT).show();
				}
				loadBoolean = true;
				// Closes the header whether or not this load was started by a pull.
				mPtrFrame.refreshComplete();
				break;
			case 400:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				break;
			case 500:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * The adapter's data list starts empty and is filled only by handler.
	 */
	private BaseAdapter<YiYuanAnnBean> adapter = new BaseAdapter<YiYuanAnnBean>(
			new ArrayList<YiYuanAnnBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Rows are recycled through the tag-stored HolderView, so every field set below must
			// be reset for each position.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_announce, null);
				holder.one = (TextView) convertView
						.findViewById(R.id.yy_ann_text_one);
				holder.two = (ImageView) convertView
						.findViewById(R.id.yy_ann_text_two);
				holder.three = (TextView) convertView
						.findViewById(R.id.yy_ann_text_three);
				holder.four = (TextView) convertView
						.findViewById(R.id.yy_ann_text_four);
				holder.five = (TextView) convertView
						.findViewById(R.id.yy_ann_text_five);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			YiYuanAnnBean bean = data.get(position);
			String code = bean.LOTTERY_CODE;// 抽奖码
			String is_use = bean.IS_USE;// 使用状态
			String orderState = bean.ORDER_STATE;// 订单交易状态
			final String order_id = bean.ORDER_ID;// 订单id
			String orderRpState = bean.ORDER_RP_STATE;// 销毁状态
			String rp_e = bean.RP_E;// 抢单价格
			String ejf = bean.EJF;// 兑换夺币
			
			holder.one.setText(code);
			// The IS_USE codes drive the row: "2" shows the image, "3" shows EJF, "1" shows RP_E
			// and "0" shows a red link to the detail screen.
			if ("2".equals(is_use)) {
				holder.two.setVisibility(View.VISIBLE);
			} else {
				holder.two.setVisibility(View.GONE);
			}
			if ("3".equals(is_use)) {
				holder.four.setText(ejf);
			} else {
				holder.four.setText("");
			}
			// Text and click listener are cleared first so a recycled row never keeps a previous
			// item's link.
			holder.three.setText("");
			holder.three.setOnClickListener(null);
			if ("1".equals(is_use)) {
				holder.three.setText(rp_e);
			} else if ("0".equals(is_use)) {
				if ("0".equals(is_use)) {
					Spanned nameTitle = Html.fromHtml("<font color='red' size='20'>抢</font>");
					holder.three.setText(nameTitle);
					holder.three.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent in = new Intent(getActivity(),
									YiYuanProDirctivity.class);
							in.putExtra("orderId", order_id);
							startActivity(in);
						}
					});
				}
			}
			// Every row gets a detail link that opens YiYuanProDirctivity with this row's order
			// id.
			holder.five.setText("详情");
			holder.five.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(),
							YiYuanProDirctivity.class);
					in.putExtra("orderId", order_id);
					startActivity(in);
				}
			});
			return convertView;
		}
	};

	/**
	 * Caches the five child views of an item_announce row so getView skips findViewById on
	 * recycled rows.
	 */
	public class HolderView {
		public TextView one;
		public ImageView two;
		public TextView three;
		public TextView four;
		public TextView five;
	}
}
