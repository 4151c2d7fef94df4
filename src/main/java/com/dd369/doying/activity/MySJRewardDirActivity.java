/*
 * Shows the detail of one referral reward record passed in through the intent. onCreate reads the
 * serialized SanJiDetail stored under "reward", switches the screen to its loading state, and
 * getCode requests the consumption record for that bean's ORDER_ID. The response is parsed with
 * Gson and handed to the handler as a Message. The code is 200 with the parsed list, 400 when the
 * request fails and 500 when parsing throws. On 200 the handler fills three header lines and one
 * coloured paragraph describing up to three referral levels; on 400 or 500 it shows a retry view
 * whose click repeats initPage followed by getCode.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.domain.SJMYRewarDetail;
import com.dd369.doying.domain.SJMYRewarDetailList;
import com.dd369.doying.domain.SanJiDetail;
import com.dd369.doying.domain.YiYuanCodeBean;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MySJRewardDirActivity extends Activity {
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.sj_me_reward_dier_one)
	private TextView sj_me_reward_dier_one;
	@ViewInject(R.id.sj_me_reward_dier_two)
	private TextView sj_me_reward_dier_two;
	@ViewInject(R.id.sj_me_reward_dier_three)
	private TextView sj_me_reward_dier_three;
	@ViewInject(R.id.sj_me_reward_dier_content)
	private TextView sj_me_reward_dier_content;
	private SharedPreferences sp;
	private ArrayList<YiYuanCodeBean> data = new ArrayList<YiYuanCodeBean>();
	/**
	 * Record chosen on the previous screen; only its ORDER_ID is used, as the query parameter in
	 * getCode.
	 */
	private SanJiDetail bean;
	private String duoduoId = "";
	/**
	 * Percent formatter created in onCreate; the handler recreates it if it is null and
	 * reconfigures its digit limits before each use.
	 */
	private NumberFormat formatter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sj_reward_detail);
		ViewUtils.inject(this);
		// getSerializableExtra yields null when the extra is absent, and getCode then shows an
		// error toast and closes the screen instead of sending a request.
		bean = (SanJiDetail) this.getIntent().getSerializableExtra("reward");
		formatter = NumberFormat.getPercentInstance();
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		person_title_text.setText(this.getResources().getString(R.string.sj_me_screen_level_reward_dir_text));
		// initPage must come first so the spinner is visible while the request started by getCode
		// is in flight.
		initPage();
		getCode();
	}

	/**
	 * Loading state: the error frame acts as the container, showing the spinner and hiding the
	 * retry layout; case 200 later hides the whole frame.
	 */
	private void initPage() {
		cord_err_page.setVisibility(View.VISIBLE);
		mycode_load.setVisibility(View.GONE);
		iv_loading.setVisibility(View.VISIBLE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				cord_err_page.setVisibility(View.GONE);
				SJMYRewarDetailList list = (SJMYRewarDetailList)msg.obj;
				String state = list == null ? null : list.STATE;
				// A null list, any state other than "0002", or a null or empty root all fall
				// through to the "no data" toast; only the first root entry is ever shown.
				if ("0002".equals(state) && list.root != null && !list.root.isEmpty()) {
					SJMYRewarDetail data = list.root.get(0);
					String date = data.AWARD_DATE;
					String shopName = data.AWARD_FROM; // 商家名称
					String duoduoId = data.CUSTOMER_ID; // 消费者多赢码
					String order_id = data.ORDER_ID; // 订单号
					String mon = data.ORDER_PRICE; // 消费金额
					String one_duo = data.DUODUO_ID_1; // 一级对应多多码
					String two_duo = data.DUODUO_ID_2; // 二级多多码
					String three_duo = data.DUODUO_ID_3; // 三级多多码
					
					String type = data.AWARD_TYPE; // 奖励类型，"0" 为元，否则为e券
					String shopa = data.AWARD_E_1;
					String shopb = data.AWARD_E_2; 
					String shopc = data.AWARD_E_3;
					
					String shop_a = data.AWARD_DYB_1;
					String shop_b = data.AWARD_DYB_2; 
					String shop_c = data.AWARD_DYB_3;
					
					float percent_a = data.A1;
					float percent_b = data.A2;
					float percent_c = data.A3;
					Spanned one = Html.fromHtml("<font color='#ff999999'>消费订单号:</font><font color='red'>"+order_id+"</font>");
					Spanned tw = Html.fromHtml("<font color='#ff999999'>商家名称:</font><font color='red'>"+shopName+"</font>");
					Spanned th = Html.fromHtml("<font color='#ff999999'>消费者多赢码:</font><font color='red'>"+duoduoId+"</font>");
					sj_me_reward_dier_one.setText(one);
					sj_me_reward_dier_two.setText(tw);
					sj_me_reward_dier_three.setText(th);
					if (formatter == null) {
						formatter = NumberFormat.getPercentInstance();  
					}
					
					// A1..A3 arrive as percentage points, while the percent formatter multiplies
					// by 100, hence the division: A1 = 7.6 gives 0.076, which formats as "8%".
					float apercent = percent_a/100;
					float bpercent = percent_b/100;
					float cpercent = percent_c/100;
					// With at most three integer digits and no fraction digits, ratios are whole
					// percents and must stay below 1000% to print in full.
					formatter .setMaximumIntegerDigits(3);//小数点前保留几位
					formatter.setMaximumFractionDigits(0);//小数点后保留几位
					String baifena_a = formatter.format(apercent);
					String baifena_b = formatter.format(bpercent);
					String baifena_c = formatter.format(cpercent);
					String flag ="";
					String content1 = "";
					String content2 = "";
					String content3 = "";
					// Type "0" shows the AWARD_DYB amounts with the unit 元; any other value,
					// including null, shows the AWARD_E amounts with e券.
					if ("0".equals(type)) {
						flag = "元";
						content1 = shop_a+flag;
						content2 = shop_b+flag;;
						content3 = shop_c+flag;;
					}else {
						flag = "e券";
						content1 = shopa+flag;
						content2 = shopb+flag;
						content3 = shopc+flag;
					}
					// Full text naming the recommender code, ratio and reward for all three
					// levels.
					Spanned conOne = Html.fromHtml("<font color='#ff999999'> 多赢码为</font>"+
							"<font color='red'>"+duoduoId+"</font>"+
							"<font color='#ff999999'>的顾客于</font>"+
							"<font color='red'>"+date+"</font>"+
							"<font color='#ff999999'>在</font>"+
							"<font color='red'>"+shopName+"</font>"+
							"<font color='#ff999999'>消费</font>"+
							"<font color='red'>￥"+mon+"</font>"+
							"<font color='#ff999999'>，商家奖励如下：</font>"+"<br/>"+
							"<font color='red'>1级</font><font color='#ff999999'>推荐人</font>"+
							"<font color='red'>"+one_duo+"</font>"+"<font color='#ff999999'>奖励比例</font>"+
							"<font color='red'>"+baifena_a+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content1+"</font>"+"<br/>"+
							"<font color='red'>2级</font><font color='#ff999999'>推荐人</font>"+
							"<font color='red'>"+two_duo+"</font>"+"<font color='#ff999999'>奖励比例</font>"+
							"<font color='red'>"+baifena_b+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content2+"</font>"+"<br/>"+
							"<font color='red'>3级</font><font color='#ff999999'>推荐人</font>"+
							"<font color='red'>"+three_duo+"</font>"+"<font color='#ff999999'>奖励比例</font>"+
							"<font color='red'>"+baifena_c+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content3+"</font>"
							);
					// Text naming only the level 1 recommender; levels 2 and 3 are marked as
					// having none, but their ratio and reward are still printed.
					Spanned conTwo = Html.fromHtml("<font color='#ff999999'> 多赢码为</font>"+
							"<font color='red'>"+duoduoId+"</font>"+
							"<font color='#ff999999'>的顾客于</font>"+
							"<font color='red'>"+date+"</font>"+
							"<font color='#ff999999'>在</font>"+
							"<font color='red'>"+shopName+"</font>"+
							"<font color='#ff999999'>消费</font>"+
							"<font color='red'>￥"+mon+"</font>"+
							"<font color='#ff999999'>，商家奖励如下：</font>"+"<br/>"+
							"<font color='red'>1级</font><font color='#ff999999'>推荐人</font>"+
							"<font color='red'>"+one_duo+"</font>"+"<font color='#ff999999'>奖励比例</font>"+
							"<font color='red'>"+baifena_a+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content1+"</font>"+"<br/>"+
							"<font color='red'>2级</font><font color='#ff999999'>推荐人(暂无)奖励比例</font>"+
							"<font color='red'>"+baifena_b+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content2+"</font>"+"<br/>"+
							"<font color='red'>3级</font><font color='#ff999999'>推荐人(暂无)奖励比例</font>"+
							"<font color='red'>"+baifena_c+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content3+"</font>"
							);
					// Text naming the level 1 and level 2 recommenders, with level 3 marked as
					// having none.
					Spanned conThree = Html.fromHtml("<font color='#ff999999'> 多赢码为</font>"+
							"<font color='red'>"+duoduoId+"</font>"+
							"<font color='#ff999999'>的顾客于</font>"+
							"<font color='red'>"+date+"</font>"+
							"<font color='#ff999999'>在</font>"+
							"<font color='red'>"+shopName+"</font>"+
							"<font color='#ff999999'>消费</font>"+
							"<font color='red'>￥"+mon+"</font>"+
							"<font color='#ff999999'>，商家奖励如下：</font>"+"<br/>"+
							"<font color='red'>1级</font><font color='#ff999999'>推荐人</font>"+
							"<font color='red'>"+one_duo+"</font>"+"<font color='#ff999999'>奖励比例</font>"+
							"<font color='red'>"+baifena_a+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content1+"</font>"+"<br/>"+
							"<font color='red'>2级</font><font color='#ff999999'>推荐人</font>"+
							"<font color='red'>"+two_duo+"</font>"+"<font color='#ff999999'>奖励比例</font>"+
							"<font color='red'>"+baifena_b+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content2+"</font>"+"<br/>"+
							"<font color='red'>3级</font><font color='#ff999999'>推荐人(暂无)奖励比例</font>"+
							"<font color='red'>"+baifena_c+"</font>"+"<font color='#ff999999'>,奖励</font>"+
							"<font color='red'>"+content3+"</font>"
							);
					// All three texts are built, but only one is shown. A null or "0" level 2 code
					// selects conTwo whatever level 3 holds; otherwise a null or "0" level 3 code
					// selects conThree; otherwise conOne.
					if (two_duo == null || "0".equals(two_duo)) {
						sj_me_reward_dier_content.setText(conTwo);
					}else if (three_duo == null || "0".equals(three_duo)) {
						sj_me_reward_dier_content.setText(conThree);
					}else {
						sj_me_reward_dier_content.setText(conOne);
					}
				}else {
					Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				break;
			// Request failure: the retry layout replaces the spinner. Setting the listener again
			// on each failure replaces the previous one, so a click still triggers one reload.
			case 400:
				cord_err_page.setVisibility(View.VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				mycode_load.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initPage();
						getCode();
					}
				});
				break;
			// Parse failure: same retry view as 400, plus a toast.
			case 500:
				cord_err_page.setVisibility(View.VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "数据异常(data exception)", Toast.LENGTH_SHORT).show();
				mycode_load.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initPage();
						getCode();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests the record for bean.ORDER_ID; a null bean ends the screen without any request.
	 */
	private void getCode() {
		if (bean == null) {
			Toast.makeText(this.getApplicationContext(), "页面错误", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			String url = "http://www.mall.example/mobile/new/distribution_mobile.jsp?action=getConsumeByOrderId&OrderId="
					+bean.ORDER_ID;
			HttpUtils htp = new HttpUtils();
			// The current request's cache entry expires after 10000 ms, and the cache size is set
			// to 0.
			htp.configCurrentHttpCacheExpiry(10000);
			htp.configHttpCacheSize(0);
			// The server's response text is decoded as GBK before Gson reads it.
			htp.configResponseTextCharset("GBK");
			htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Message message = handler.obtainMessage();
					message.what = 400;
					// The message is handled immediately inside this callback rather than queued
					// with sendMessage.
					handler.handleMessage(message);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String jsonstr = responseInfo.result;
					Message msg = handler.obtainMessage();
					try {
						Gson gson = new Gson();
						SJMYRewarDetailList list = gson.fromJson(jsonstr, SJMYRewarDetailList.class);
						msg.obj = list;
						msg.what = 200;
					} catch (Exception e) {
						msg.what = 500;
					}finally {
						// finally guarantees exactly one dispatch whether parsing succeeded or
						// threw; after an exception msg.obj stays unset and what is 500.
						handler.handleMessage(msg);
					}
				}
			});
		}
		
	}
}
