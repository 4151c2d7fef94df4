/*
 * Shows the registration-success page; both of its buttons simply close it.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.doying.R;

/**
 * 注册成功. Leaving it returns 4, so RegistActivity or VIPRegistActivity closes too.
 */
public class RegistSucess extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_sucess);
		// Set up front, so back, close and login all hand result 4 to the caller.
		setResult(4);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.regist_sucess_back).setOnClickListener(close);
		findViewById(R.id.regist_sucess_login).setOnClickListener(close);
	}
}
