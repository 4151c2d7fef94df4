package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.doying.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 确认充值: the top-up order that RechargeBbi (or RechargeEbi) placed, paid through UnionPay by
 * RechargerBbiBaseActivity, which also shows the payment result.
 */
public class WaitRechargeBbi extends RechargerBbiBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_recharge_bbi);
		((TextView) findViewById(R.id.wait_recharge_order)).setText(RechargeBbi.ORDER_ID);
		((TextView) findViewById(R.id.wait_recharge_money)).setText("￥" + RechargeBbi.TOTAL_RMB);
		((TextView) findViewById(R.id.wait_recharge_message)).setText(RechargeBbi.MESSAGE);
		findViewById(R.id.wait_recharge_pay).setOnClickListener(uppayRechargerBbi);
		findViewById(R.id.wait_recharge_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}

	// Runnable of the base class; the transaction number is fetched by its own runnable.
	@Override
	public void run() {
	}
}
