/*
 * Shows one room's ordering screen: a three-page ViewPager with tabs, a service-call check box, a
 * search button and a banner for incoming order notices. The room bean from the "orderBean" extra
 * is posted on the Otto bus at creation and is also offered through a producer, so subscribers
 * that register later still receive it. The call toggle sends a request from its listener, and
 * hdcall reports the result and rolls the box back on failure. When the stored MODE value is "11",
 * going back opens a password dialog. The login reply is handled by hd, which on success writes an
 * empty MODE and closes the activity.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.LoginInfoList;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.CustomTabs;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Bus;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.List;

public class FoodSystemDianCaiListActivity extends FragmentActivity {
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_text_c1)
	private TextView top_text_c1;
	@ViewInject(R.id.top_search_dc)
	private ImageButton top_search_dc;
	@ViewInject(R.id.tabs)
	private CustomTabs tabs;
	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;
	@ViewInject(R.id.top_query)
	private CheckBox top_query;
	private FoodRoomBean bean;
	@ViewInject(R.id.fl_notice_content)
	private FrameLayout fl_notice_content;
	@ViewInject(R.id.img_hot)
	private ImageView img_hot;

	/**
	 * Tab titles; the size of this list is the adapter's page count, so it must stay the same
	 * length and order as mTabContents.
	 */
	private List<String> mDatas = null;
	private FragmentPagerAdapter mAdapter;
	private String bsj_food_system_fl_ordercai = "";
	private String bsj_food_system_fl_yidiancai = "";
	private String bsj_food_system_fl_diancai = "";
	/**
	 * Page fragments in the same order as mDatas; the adapter hands out these instances instead of
	 * creating new ones.
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();

	private BroadReceiver broadReceiver;
	private SQLiteDatabase db;
	private AlertDialog mdilog;
	private ClearEditText etValue;
	private Button butsub;
	private Bus instance;
	private boolean isCall = false;
	private boolean curState = false;
	private boolean isReverting = false;
	private String shopid = "";
	private LoadingDialog ld;

	/**
	 * Cleared on each login reply; the submit click checks it before sending a request.
	 */
	private boolean keyb = false;
	/**
	 * Handles the login reply from keySub. It first hides the loading dialog if it is showing and
	 * ends by re-enabling the submit button, so the user can retry after any outcome.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if (null != ld) {
				if (ld.isShowing()) {
					ld.dismiss();
				}
			}
			switch (code) {
			case 200:
				LoginInfoList list = (LoginInfoList) msg.obj;
				String mess = list.MESSAGE;
				// On STATE "0002" the password dialog closes, MODE is written as empty and the
				// activity finishes; any other state shows the server's MESSAGE.
				if ("0002".equals(list.STATE)) {
					if (null != mdilog) {
						if (mdilog.isShowing()) {
							mdilog.dismiss();
						}
					}
					boolean edit = Utils.edit(
							getApplicationContext(), "MODE", "");
					// Utils.edit reports failure by returning false; the write is retried once,
					// and the second result is not checked.
					if (!edit) {
						Utils.edit(getApplicationContext(), "MODE",
								"");
					}
					FoodSystemDianCaiListActivity.this.finish();
				} else {
					ToastUtil.toastMsg(getApplicationContext(), mess);
				}
				keyb = false;
				break;
			case 400:
				keyb = false;
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				keyb = false;
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			}
			if (butsub != null) {
				butsub.setEnabled(true);
			}

		};
	};

	/**
	 * Call-reply handling: a toast chosen by curState on STATE "0002", otherwise the box is set
	 * back under isReverting; isCall is cleared on every path.
	 */
	private Handler hdcall = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				BaseList list = (BaseList) msg.obj;
				if ("0002".equals(list.STATE)) {
					if (curState) {
						ToastUtil.toastMsg(getApplicationContext(), "呼叫成功");
					} else {
						ToastUtil.toastMsg(getApplicationContext(), "呼叫取消");
					}
				} else {
					ToastUtil.toastMsg(getApplicationContext(), "呼叫失败");
					isReverting = true;
					top_query.setChecked(curState ? false : true);
					isReverting = false;
				}
				break;
			case 400:
				isReverting = true;
				top_query.setChecked(curState ? false : true);
				isReverting = false;
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				isReverting = true;
				top_query.setChecked(curState ? false : true);
				isReverting = false;
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			}
			isCall = false;
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_foodsystem_diancai_list_title3);
		ViewUtils.inject(this);
		top_text_c1.setVisibility(View.GONE);
		MyApplication m = (MyApplication) getApplication();
		db = m.getDBManagerInstance().getWritableDatabase();

		Intent itent = getIntent();
		bean = (FoodRoomBean) itent.getSerializableExtra("orderBean");
		String type = itent.getStringExtra("type");
		// The extra is required here, because bean is read before any null check.
		String room_name = bean.ROOM_NAME;
		String seq = bean.SEQ;
		// The title is the room name followed by SEQ when both exist, e.g. name "A" and SEQ "3"
		// give "A3". With no name, a fixed resource string is used and SEQ is ignored.
		if (null != room_name) {
			if (null != seq) {
				room_name = room_name + seq;
			}
		} else {
			room_name = getResources().getString(R.string.bsj_food_diancai_act_title);
		}
		// Registers once on the shared bus and then posts the room bean at once; the @Produce
		// method serves subscribers that register after this post.
		if (instance == null) {
			instance = BusProvider.getInstance();
			instance.register(this);
		}
		instance.post(beanChangedEvent());

		top_text_center.setText(room_name);
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = Utils.getValue(
						getApplicationContext(), "MODE");
				// With MODE "11" the back button asks for a password instead of closing; onKeyDown
				// applies the same rule to the hardware back key.
				if ("11".equals(value)) {
					dialog();
				} else {
					FoodSystemDianCaiListActivity.this.finish();
				}
			}
		});
		if (null != bean) {
			shopid = bean.SHOP_DUODUO_ID;
		}
		top_query.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (isReverting) {
					return;
				}
				if (isCall) {
					ToastUtil.toastMsg(getApplicationContext(), "网络忙");
					if (arg1) {
						top_query.setChecked(false);
					} else {
						top_query.setChecked(true);
					}

				} else {
					curState = arg1;
					isCall = true;
					if (arg1) {
						call(bean.ROOM_CODE, "1");
					} else {
						call(bean.ROOM_CODE, "0");
					}

				}
			}
		});

		// initTitle must run before initDatas and setTabItemTitles, because the adapter and the
		// tabs read mDatas and mTabContents.
		initTitle();
		initDatas();
		tabs.setTabItemTitles(mDatas);
		view_pager.setAdapter(mAdapter);
		// Type "1" opens the first page; any other value, including null, opens the second page.
		if ("1".equals(type)) {
			tabs.setViewPager(view_pager, 0);
		} else {
			tabs.setViewPager(view_pager, 1);
			view_pager.setCurrentItem(1);
		}
		// Keeps one page on each side of the current one, so moving between neighbouring tabs does
		// not rebuild them.
		view_pager.setOffscreenPageLimit(1);
		doRegisterReceiverNotice();
		top_search_dc.setVisibility(View.VISIBLE);
		top_search_dc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				top_search_dc.setEnabled(false);
				Intent itent = new Intent(FoodSystemDianCaiListActivity.this,
						FoodSystemProSearchActivity.class);
				itent.putExtra("orderBean", bean);
				startActivity(itent);
				top_search_dc.setEnabled(true);
			}
		});
	};

	private void initTitle() {
		mDatas = new ArrayList<String>();
		bsj_food_system_fl_ordercai = getResources().getString(
				R.string.bsj_food_system_fl_ordercai);
		bsj_food_system_fl_diancai = getResources().getString(
				R.string.bsj_food_system_fl_diancai);
		bsj_food_system_fl_yidiancai = getResources().getString(
				R.string.bsj_food_system_fl_yidiancai);
		mDatas.add(bsj_food_system_fl_ordercai);
		mDatas.add(bsj_food_system_fl_diancai);
		mDatas.add(bsj_food_system_fl_yidiancai);

		FoodOderListFragment order = FoodOderListFragment.newInstance();
		FoodDianCaiSJFragment diancai = FoodDianCaiSJFragment.newInstance();
		FoodDianCaiListFragment yidiancai = FoodDianCaiListFragment
				.newInstance();
		mTabContents.add(order);
		mTabContents.add(diancai);
		mTabContents.add(yidiancai);
	}

	private void initDatas() {
		// FragmentPagerAdapter keeps the fragments it has created in the fragment manager and
		// calls getItem only for positions it has not created yet.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return FoodSystemDianCaiListActivity.this.mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return FoodSystemDianCaiListActivity.this.mTabContents
						.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

		};
	}

	public CustomTabs getTabs() {
		return tabs;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the bus and drops the notice receiver. The receiver step swallows any
		// exception, such as the one raised when unregistering a receiver that is not registered.
		if (null != instance) {
			instance.unregister(this);
		}
		try {
			if (null != broadReceiver) {
				unregisterReceiver(broadReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Produce
	public BeanChangedEvent beanChangedEvent() {
		return new BeanChangedEvent(bean);
	}

	/**
	 * Switches the pager to the given page; 0, 1 or 2 selects the matching tab in mDatas order.
	 */
	public void setCuritem(int item) {
		view_pager.setCurrentItem(item);
	}

	/**
	 * Builds a new password dialog on each call and replaces mdilog, etValue and butsub. A submit
	 * click shows the loading dialog and disables the button until hd handles the reply.
	 */
	private void dialog() {
		LayoutInflater li = LayoutInflater.from(getApplicationContext());
		View v = li.inflate(R.layout.dialog_food_mode_value, null);
		etValue = (ClearEditText) v.findViewById(R.id.food_mode_login_key);
		butsub = (Button) v.findViewById(R.id.food_mode_login_key_sub);
		butsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is created once and reused; a touch outside it does not
				// dismiss it.
				if (null == ld) {
					ld = new LoadingDialog(FoodSystemDianCaiListActivity.this,
							R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
				}
				ld.show();
				butsub.setEnabled(false);
				String value = etValue.getText().toString();
				if (keyb) {
					ToastUtil.toastMsg(getApplicationContext(), "正在通信中");
				} else {
					keyb = false;
					keySub(value);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		mdilog = builder.create();
		mdilog.show();
	}

	/**
	 * Sends the stored DUODUO_ID and the typed password as a GBK form; the reply goes to hd.
	 */
	private void keySub(String value) {
		String ddid = Utils.getValue(getApplicationContext(), "DUODUO_ID");
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams(
				"GBK");
		params.addBodyParameter("customerId", ddid);
		params.addBodyParameter("password", value);
		NetUtils.postHttp(null,
				"http://www.food-order.example/mobile/new/login_mobile.jsp",
				params, hd, LoginInfoList.class);
	}

	/**
	 * Only the key-down of the back key is intercepted, and only in MODE "11"; returning true
	 * consumes the event, so the activity stays open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			String value = Utils.getValue(getApplicationContext(),
					"MODE");
			if ("11".equals(value)) {
				dialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the call request with the shop id, the Utils.getdym value, the room code and type "1"
	 * or "0"; the reply goes to hdcall.
	 */
	private void call(String roomNo, String type) {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams(
				"GBK");
		params.addBodyParameter("shop_duoduoId", shopid);
		params.addBodyParameter("duoduoId", Utils.getdym(getApplicationContext()));
		params.addBodyParameter("RoomNo", roomNo);
		params.addBodyParameter("type", type);
		NetUtils.postHttp(
				null,
				"http://www.food-order.example/mobile/new/foodorder_mobile.jsp?action=Call",
				params, hdcall, BaseList.class);

	}

	// 通知广播
	private void doRegisterReceiverNotice() {

		// A new receiver is created on each call; onDestroy unregisters the one held in
		// broadReceiver.
		broadReceiver = new BroadReceiver();
		IntentFilter filter = new IntentFilter(
				"com.example.doying.notice.food.xiadan");
		// 下单通知是本应用自己发的广播, Android 13 起接收器不导出
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadReceiver, filter);
		}
	}

	/**
	 * Handles the order-notice broadcast. A non-blank "text" extra shows the notice area and the
	 * hot marker, and tapping the area hides the marker and shows the text in a dialog.
	 */
	public class BroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getExtras() is read without a null check, so the broadcast must carry extras; text
			// that is blank or only whitespace is ignored.
			String msg = intent.getExtras().getString("text");
			if (null != msg) {
				if (!"".equals(msg.trim())) {
					fl_notice_content.setVisibility(View.VISIBLE);
					img_hot.setVisibility(View.VISIBLE);
					// Each notice replaces the click listener, so the dialog shows the most recent
					// text received.
					fl_notice_content.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							img_hot.setVisibility(View.GONE);
							AlertCommDialog dialog = new AlertCommDialog(
									FoodSystemDianCaiListActivity.this);
							dialog.setCanVisibale();
							dialog.setTitle("下单部分成功提示");
							dialog.setContent(msg);
							dialog.show();
						}
					});
				}
			}
		}
	}
}
