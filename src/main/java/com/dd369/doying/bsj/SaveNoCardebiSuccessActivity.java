package com.dd369.doying.bsj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.doying.R;

/**
 * 赠送成功 after e-coupons were given to a new customer. "完成" (and back) returns doneCode,
 * "继续赠送" returns againCode; SaveNoCardebiNewActivity passes either up and closes.
 */
public class SaveNoCardebiSuccessActivity extends Activity {
	protected int doneCode = 100;
	protected int againCode = 54;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nocardsaveebi_success);
		setResult(doneCode);
		View.OnClickListener done = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.nocard_success_back).setOnClickListener(done);
		findViewById(R.id.nocard_success_done).setOnClickListener(done);
		findViewById(R.id.nocard_success_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(againCode);
				finish();
			}
		});
	}
}
