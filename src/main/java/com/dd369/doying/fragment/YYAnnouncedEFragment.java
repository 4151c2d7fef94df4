/*
 * Shows the logged-in user's finished entries in a pull-to-refresh list, fetched by GET with the
 * user id read from the "loginInfo" preferences. getData sends the request, parses the body with
 * Gson on a worker thread and posts a message code to the main-thread handler. The handler fills
 * the adapter, advances the paging counters and sets loadBoolean back to true, which lets the next
 * pull-to-refresh start a request. Without a connection at start an error page is shown, and
 * tapping it retries.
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

import com.dd369.doying.activity.YiYuanProDirEActivity;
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

public class YYAnnouncedEFragment extends Fragment implements AbsListView.OnScrollListener{

	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;
	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	private View foot;
	private LayoutInflater inflater;
	/**
	 * Lets a refresh start only when true: it is false while a request is pending and set true by
	 * each handled 200, 400 or 500 message, or when the fragment starts offline.
	 */
	private boolean loadBoolean = false;
	
	/**
	 * Paging counters: curPage 1 means the next successful result replaces the list instead of
	 * appending to it.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	private int curNum = 0;
	
	private SharedPreferences sp;
	private String duoduoId = "";
	private String url = "";
	private HttpUtils http;
	
	public static YYAnnouncedEFragment newInstance() {
		YYAnnouncedEFragment fragment = new YYAnnouncedEFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflate.inflate(R.layout.fragment_yy_laster_record, container, false);
		ViewUtils.inject(this, view);
		
		// Must be set before initFootView, which inflates the footer with it.
		inflater = LayoutInflater.from(getActivity());
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Defaults to "0" when no login id is stored; it is trimmed before being appended to the
		// request URL.
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		url = "http://www.mall.example/mallmobile/new/yiyuan_e_mobile.jsp?action=getMyFinishYiYuanE&duoduoId=" + duoduoId;
		
		initCoreView();
		// The footer must be inflated before it is added, and it is added before setAdapter
		// because older ListView versions reject footers added after an adapter; false makes it
		// unselectable.
		initFootView();
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		
		// Online start hides the error page and footer and shows the central spinner until the
		// handler hides it.
		if(Utils.ischeckConnection(getActivity())){
			page_fram.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			getData(url);
		}else{
			page_fram.setVisibility(View.VISIBLE);
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			// Opens the refresh gate so a later pull can load once the network is back.
			loadBoolean = true;
			
			// A tap while still offline does nothing, so the error page stays.
			page_err_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Utils.ischeckConnection(getActivity())){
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

	private void initCoreView() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts when the header is released past the
		// threshold, not while it is still being pulled.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if(Utils.ischeckConnection(getActivity())){
					// If a request is already pending, nothing starts here and the header stays
					// open until that request's handler message calls refreshComplete.
					if(loadBoolean){
						loadBoolean = false;
						pageInit();
						stateOne();
						getData(url);
					}
				}else{
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
	}
	
	/**
	 * Resets paging so the next successful response clears the adapter before adding rows.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}
	
	/**
	 * Puts the footer in its loading form while keeping it hidden; the null check covers calls
	 * made before the footer exists.
	 */
	private void stateOne(){
		if(foot != null){
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		// Binds proView and proText, which are found in the footer layout, not in the fragment
		// layout.
		ViewUtils.inject(this, foot);
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class HolderView {
		public TextView one;
		public ImageView two;
		public TextView three;
		public TextView four;
		public TextView five;
	}

	private BaseAdapter<YiYuanAnnBean> adapter = new BaseAdapter<YiYuanAnnBean>(new ArrayList<YiYuanAnnBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if(convertView == null){
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_announce, null);
				holder.one = (TextView)convertView.findViewById(R.id.yy_ann_text_one);
				holder.two = (ImageView)convertView.findViewById(R.id.yy_ann_text_two);
				holder.three = (TextView)convertView.findViewById(R.id.yy_ann_text_three);
				holder.four = (TextView)convertView.findViewById(R.id.yy_ann_text_four);
				holder.five = (TextView)convertView.findViewById(R.id.yy_ann_text_five);
				convertView.setTag(holder);
			}else{
				holder = (HolderView)convertView.getTag();
			}
			YiYuanAnnBean bean = data.get(position);
			String code = bean.LOTTERY_CODE;
			String is_use = bean.IS_USE;
			String state = bean.ORDER_STATE;
			final String order_id = bean.ORDER_ID;
			String s1 = bean.ORDER_RP_STATE;
			String rp_e = bean.RP_E;
			String ejf = bean.EJF;
			
			holder.one.setText(code);
			// IS_USE picks the row form: "2" shows the image, "3" shows EJF in the fourth view,
			// "1" shows RP_E in the third, and "0" makes the third a tappable marker.
			if("2".equals(is_use)){
				holder.two.setVisibility(View.VISIBLE);
			}else{
				holder.two.setVisibility(View.GONE);
			}
			if("3".equals(is_use)){
				holder.four.setText(ejf);
			}else{
				holder.four.setText("");
			}
			// Text and listener are cleared first because a recycled row may still hold a marker
			// and click handler from an earlier item.
			holder.three.setText("");
			holder.three.setOnClickListener(null);
			if("1".equals(is_use)){
				holder.three.setText(rp_e);
			}else if("0".equals(is_use)){
				if("0".equals(is_use)){
					Spanned nameTitle = Html.fromHtml("<font color='red' size='20'>抢</font>");
					holder.three.setText(nameTitle);
					// The listener captures order_id, so each row opens the screen for its own
					// order.
					holder.three.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent in = new Intent(getActivity(), YiYuanProDirEActivity.class);
							in.putExtra("orderId", order_id);
							startActivity(in);
						}
					});
				}
			}
			holder.five.setText("详情");
			// Set on every row, whatever IS_USE holds.
			holder.five.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), YiYuanProDirctivity.class);
					in.putExtra("orderId", order_id);
					startActivity(in);
				}
			});
			return convertView;
		}
		
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	private void getData(final String url){
		// One HttpUtils is created lazily and reused; response text is decoded as GBK.
		if(http == null){
			http = new HttpUtils();
			http.configResponseTextCharset("GBK");
		}
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Message message = handler.obtainMessage();
				message.what = 400;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				final String text = responseInfo.result;
				// Gson parsing runs off the main thread; results go back through the handler so
				// views are touched only on the main thread.
				new Thread(){
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						try {
							Gson gson = new Gson();
							YiYuanAnnList list = gson.fromJson(text, YiYuanAnnList.class);
							message.what = 200;
							message.obj = list;
						} catch (JsonSyntaxException e) {
							message.what = 500;
							e.printStackTrace();
						}finally{
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}
	
	// 200: parsed response, 400: request failed, 500: response could not be parsed
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			int me = msg.what;
			// The central spinner is hidden for every message code.
			core_loading.setVisibility(View.GONE);
			switch (me) {
			case 200:
				YiYuanAnnList list = (YiYuanAnnList)msg.obj;
				// A null parse result leaves state null, which falls into the no-data branch.
				String state = list == null ? null : list.STATE;
				String s = list == null ? null : list.MESSAGE;
				// Only state "0002" counts as data; any other state shows a toast and keeps the
				// current rows.
				if("0002".equals(state)){
					if(1 == curPage){
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Example: after page 1, curNum becomes 20 * 1 = 20 and curPage becomes 2, so
					// the next result is appended.
					curNum = pageNum * curPage;
					curPage++;
				}else{
					if(getActivity() != null) Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				// Each outcome reopens the refresh gate and closes the pull header, so the next
				// pull can start a request.
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				if(getActivity() != null) Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				if(getActivity() != null) Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
