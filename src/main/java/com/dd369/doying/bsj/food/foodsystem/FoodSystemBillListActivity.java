/*
 * Shows the bill-list fragment for one room and lets the top check box send a service call for
 * that room. The room bean comes from the "orderBean" extra, supplies the shop id and room code,
 * and is passed on in the fragment's arguments. Toggling the box posts a request through NetUtils.
 * hdcall then reports the result and, on any non-success outcome, sets the box back. isCall,
 * curState and isReverting are the state shared between the check listener and hdcall.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.event.BeanBillChangedEvent;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

public class FoodSystemBillListActivity extends FragmentActivity {
	@ViewInject(R.id.food_bsj_frag_content)
	private FrameLayout food_bsj_frag_content;
	private FoodRoomBean bean;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	private SQLiteDatabase db;

	@ViewInject(R.id.top_query)
	private CheckBox top_query;
	/**
	 * True from the moment a call request is sent until hdcall has handled its reply; while set,
	 * further toggles are refused.
	 */
	private boolean isCall = false;
	/**
	 * Checked state requested by the pending call; hdcall reads it to choose the toast and to work
	 * out which state to restore.
	 */
	private boolean curState = false;
	/**
	 * Set only around programmatic setChecked calls in hdcall, so the check listener ignores that
	 * change and sends no new request.
	 */
	private boolean isReverting = false;
	private String shopid = "";

	private Bus instance;
	/**
	 * Receives the NetUtils reply for call(): for what 200 the object is a BaseList, and for 400
	 * and 500 no object is read; every path ends by clearing isCall.
	 */
	private Handler hdcall = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				BaseList list = (BaseList) msg.obj;
				// Only STATE "0002" counts as success; any other value gets a failure toast and
				// the check box is rolled back.
				if ("0002".equals(list.STATE)) {
					if (curState) {
						ToastUtil.toastMsg(getApplicationContext(), "呼叫成功");
					} else {
						ToastUtil.toastMsg(getApplicationContext(), "呼叫取消");
					}
				} else {
					ToastUtil.toastMsg(getApplicationContext(), "呼叫失败");
					isReverting = true;
					// Restores the state before the toggle, e.g. curState true (a call was
					// requested) puts the box back to unchecked.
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
		setContentView(R.layout.activity_bsj_foodsystem_two);
		ViewUtils.inject(this);

		// May be null, in which case shopid keeps its empty default.
		bean = (FoodRoomBean) getIntent().getSerializableExtra("orderBean");

		MyApplication m = (MyApplication) getApplication();
		db = m.getDBManagerInstance().getWritableDatabase();
		if (null != bean) {
			shopid = bean.SHOP_DUODUO_ID;
		}
		top_query.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Changes made by hdcall while rolling back arrive here and must not start another
				// request.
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
					// curState and isCall are set before call() so that hdcall, which runs later,
					// sees which state was requested.
					curState = arg1;
					isCall = true;
					if (arg1) {
						// Type "1" is sent when the box becomes checked and "0" when it is
						// cleared.
						call(bean.ROOM_CODE, "1");
					} else {
						call(bean.ROOM_CODE, "0");
					}
				}
			}
		});

		top_text_center.setText(getResources().getString(
				R.string.bsj_food_bill_title));
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FoodBillListFragment fragment = FoodBillListFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderBean", bean);
		fragment.setArguments(bundle);
		// The fragment is added only on first creation; after a restore the fragment manager
		// already holds one, and adding again would stack a second copy.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
				.add(R.id.food_bsj_frag_content, fragment).commit();

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Otto calls this producer when a subscriber for BeanBillChangedEvent registers on a bus this
	 * object is registered with, handing it the current room bean.
	 */
	@Produce
	public BeanBillChangedEvent beanBillChangedEvent() {
		return new BeanBillChangedEvent(bean);
	}

	/**
	 * Posts the call as a GBK-encoded form with the shop id, the value from Utils.getdym, the room
	 * number and the type flag; the reply goes to hdcall.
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

}
