/*
 * Lists the lottery codes a user holds for one order. onCreate reads a CodeBean from the Intent
 * and the stored user id, then getCode sends a GET request and parses its GBK-decoded body with
 * Gson into a YiYuanCodeList. Both HTTP callbacks report through handler with a status in
 * Message.what: 200 for parsed data, 400 for a failed request and 500 for a parse exception.
 * handler ends the loading state and then either fills the grid adapter or shows a retry area
 * whose click restarts loading. The adapter wraps data, so handler's changes to adapter.data are
 * what the GridView renders.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.YiYuanCodeBean;
import com.dd369.doying.domain.YiYuanCodeList;
import com.dd369.doying.ui.LoadingDialog;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 我的号码列表
 */
public class MyCordEActivity extends Activity {

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;

	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;// 标题

	@ViewInject(R.id.tv_mycode_goodsname)
	private TextView tv_mycode_goodsname;

	@ViewInject(R.id.tv_mycode_goodsjoins)
	private TextView tv_mycode_goodsjoins;

	@ViewInject(R.id.gd_mycodeList)
	private GridView gd_mycodeList;

	@ViewInject(R.id.title_pay_refush)
	private LinearLayout title_pay_refush;

	@ViewInject(R.id.mycode_list_activity)
	private TextView mycode_list_activity;

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;

	/** 加载页面 **/
	private LoadingDialog ld;
	/**
	 * Points at the "loginInfo" preferences; the user id is read in onCreate and read again in
	 * getCode while it still equals "0".
	 */
	private SharedPreferences sp;

	/**
	 * Taken from the "codebean" extra; handler and getCode use its fields without a null check, so
	 * the launching Intent has to supply it.
	 */
	private CodeBean bean;// 数据
	/**
	 * The same list is given to the adapter, filled by handler and indexed by getView.
	 */
	private ArrayList<YiYuanCodeBean> data = new ArrayList<YiYuanCodeBean>();

	private String duoduoId = "";
	/**
	 * Neither paging value changes in this class, so each request is page 1 with up to 5000 codes,
	 * and the whole list must fit in one response.
	 */
	private int curPage = 1;
	private int pageNum = 5000;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each outcome first dismisses the current dialog and re-enables refresh, undoing what
			// getCode set up.
			int code = msg.what;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			title_pay_refush.setEnabled(true);
			switch (code) {
			case 200:
				cord_err_page.setVisibility(View.GONE);
				// Header text is built from the passed-in bean: its unit price and order name go
				// into the goods TextView and its order id into the period TextView.
				int price = bean.unit_price;
				String name = bean.order_name;
				String order_id = bean.order_id;
				int count = bean.count;
				tv_mycode_goodsname.setText("(\u00ff\ufffd\ufffd" + price + "e\ufffd\ufffd)" + name);
				mycode_list_activity.setText("\ufffd\u06ba\ufffd:" + order_id);
				// When count is above 0, the count is shown in red between grey text; otherwise
				// only a grey label is shown.
				if (count > 0) {
					Spanned countNum = Html
							.fromHtml("<font color='#ff999999'>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd </font>"
									+ "<font color='red'>" + count
									+ "</font><font color='#ff999999'>\ufffd\u02f4\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0435\u0136\u1c66\ufffd\ufffd\ufffd\ufffd:</font>");
					tv_mycode_goodsjoins.setText(countNum);
				} else {
					Spanned countNum = Html
							.fromHtml("<font color='#ff999999'>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0435\u0136\u1c66\ufffd\ufffd\ufffd\ufffd:</font>");
					tv_mycode_goodsjoins.setText(countNum);
				}

				// The grid is emptied before the null check, so a null parse result leaves no
				// stale codes on screen.
				adapter.data.clear();
				adapter.notifyDataSetChanged();
				YiYuanCodeList list = (YiYuanCodeList) msg.obj;
				if (list != null) {
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
				}
				break;
			case 400:
				// Request failure shows the retry area and hides the spinner; a new click listener
				// replaces the old one each time.
				cord_err_page.setVisibility(View.VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				mycode_load.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry first resets to the spinner layout through initPage, then fetches
						// again.
						initPage();
						getCode();
					}
				});
				break;
			case 500:
				// Parse failure uses the same retry layout and also shows a short toast.
				cord_err_page.setVisibility(View.VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3(data exception)",
						Toast.LENGTH_SHORT).show();
				mycode_load.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						initPage();
						getCode();
					}
				});
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycode);
		// The @ViewInject fields are null until this runs, so it comes before every view access
		// below.
		ViewUtils.inject(this);

		person_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		person_title_text.setText(getResources().getString(R.string.yy_record_code));
		Intent intent = getIntent();
		bean = (CodeBean) intent.getSerializableExtra("codebean");
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// The fallback "0" stands for no stored id; getCode checks for it and rereads the
		// preference.
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		gd_mycodeList.setAdapter(adapter);
		initPage();
		getCode();

		// The title refresh calls getCode without initPage; getCode disables it until handler
		// re-enables it, so taps during a request do nothing.
		title_pay_refush.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
	}

	/**
	 * The error frame stays visible because it contains the spinner, and only the retry area is
	 * hidden.
	 */
	private void initPage() {
		cord_err_page.setVisibility(View.VISIBLE);
		mycode_load.setVisibility(View.GONE);
		iv_loading.setVisibility(View.VISIBLE);
	}

	/***
	 * 用户获取码数据
	 * */
	private void getCode() {
		title_pay_refush.setEnabled(false);
		// A non-cancelable dialog blocks the screen until handler dismisses it; ld is replaced on
		// each call.
		ld = new LoadingDialog(this, R.layout.view_tips_loading2);
		ld.setCancelable(false);
		ld.setCanceledOnTouchOutside(false);
		ld.show();
		// Picks up an id saved after onCreate, for example by a login that happened while this
		// screen was open.
		if ("0".equals(duoduoId)) {
			duoduoId = sp.getString("DUODUO_ID", "0").trim();
		}
		String url = "http://www.lottery-shop.example/shopmobile/new/yiyuan_mobile.jsp?action=getMyLotteryCodeList"
				+ "&duoduoId=" + duoduoId + "&orderId=" + bean.order_id
				+ "&page=" + curPage + "&perPage=" + pageNum;

		HttpUtils htp = new HttpUtils();
		// Cached responses expire after 10000 ms, and the cache size is configured as 0.
		htp.configCurrentHttpCacheExpiry(10000L);
		htp.configHttpCacheSize(0);
		// The response text is decoded as GBK.
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 400;
				// The handler method is invoked directly rather than through the message queue, so
				// the view updates happen in this callback.
				handler.handleMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String r = arg0.result;
				Message msg = handler.obtainMessage();
				// Malformed JSON throws inside fromJson and becomes status 500; the finally block
				// runs handler whether or not parsing succeeded.
				try {
					Gson gson = new Gson();
					YiYuanCodeList list = gson
							.fromJson(r, YiYuanCodeList.class);
					msg.obj = list;
					msg.what = 200;
				} catch (Exception e) {
					msg.what = 500;
				} finally {
					handler.handleMessage(msg);
				}
			}
		});
	}

	/*** 适配器 */
	private BaseAdapter<YiYuanCodeBean> adapter = new BaseAdapter<YiYuanCodeBean>(
			data) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when there is no recycled view, and its TextView is kept
			// in a tagged holder for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_mycode, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.itemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Indexes data, the list handler fills through adapter.data, and shows each entry's
			// LOTTERY_CODE.
			YiYuanCodeBean bean = data.get(position);
			holder.text.setText(bean.LOTTERY_CODE);
			return convertView;
		}

		class ViewHolder {
			public TextView text;
		}
	};
}
