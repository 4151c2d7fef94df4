/*
 * Shows a management menu: onCreate binds every row by id, sets the title, hides the no-card row,
 * then attaches click listeners. Two rows start another activity with an integer "title" extra,
 * one starts the QR order payment screen, and one only shows a toast. onResume and onPause forward
 * this screen's lifecycle to MobclickAgent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

public class Dybadmincenter_Info extends Activity{
	private ImageView person_title_return;
	private TextView person_title_text;
	private RelativeLayout e_change;
	private RelativeLayout dingfang_change;
	private RelativeLayout dingdan_change;
	private RelativeLayout share_change;
	private RelativeLayout system_change;
	private RelativeLayout save_ebi_bsj;
	private RelativeLayout nocard_send_eb;
	private RelativeLayout bsj_erwei_pay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dybadmincenter_info);
		
		// Each lookup runs after setContentView; the generic findViewById infers each field's
		// type.
		person_title_return = findViewById(R.id.person_title_return);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		
		e_change = findViewById(R.id.e_change);
		dingfang_change = findViewById(R.id.dingfang_change);
		dingdan_change = findViewById(R.id.dingdan_change);
		share_change = findViewById(R.id.share_change);
		system_change = findViewById(R.id.system_change);
		nocard_send_eb = findViewById(R.id.nocard_send_eb);
		save_ebi_bsj = findViewById(R.id.save_ebi_bsj);
		bsj_erwei_pay = findViewById(R.id.bsj_erwei_pay);//bsj的二维码扫描支付
		person_title_text = findViewById(R.id.person_title_text);
		
		person_title_text.setText("宝商家管理中心");
		// Hidden every time the screen is created, and no click listener is set on it here.
		nocard_send_eb.setVisibility(View.GONE);
		
		e_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), SaveEbi.class);
				// The integer "title" extra is 0 here and 1 for the recharge screen below; the
				// started activity decides what each value means.
				intent.putExtra("title",0);
				startActivity(intent);
			}
		});
		dingdan_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row starts nothing; it only shows a short toast.
				Toast.makeText(getApplicationContext(), "正在完善中", Toast.LENGTH_SHORT).show();
			}
		});
		dingfang_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		save_ebi_bsj.setOnClickListener(new View.OnClickListener() {//充值W币
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),RechargeEbi.class);
				i.putExtra("title", 1);
				startActivity(i);
			}
		});
		//广告分享赚取代E
		share_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		system_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		bsj_erwei_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//宝商家的二维码订单支付
				// The row is disabled while the payment screen is started and enabled again before
				// this handler returns.
				bsj_erwei_pay.setEnabled(false);
				Intent intent = new Intent(getApplication(), OrderErWeiMaActivity.class);
				startActivity(intent);
				bsj_erwei_pay.setEnabled(true);
			}
		});
	}
	/**
	 * 友盟统计
	 */
	protected void onResume() {
	    // Called after the superclass so the activity is fully resumed before MobclickAgent is
	    // notified; the pause call below is its matching half.
	    super.onResume();  
	    MobclickAgent.onResume(this);
	}
    protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
    }
}
