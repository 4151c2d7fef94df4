/*
 * Shows one of two record panels, chosen by the "duobname" extra, and turns each row into a link
 * to its own record screen. onCreate loads the layout, fills the annotated fields through
 * ViewUtils, sets the title and visible panel, then attaches the click listeners. The injected
 * views are the only state, so injection has to finish before any field is touched.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DuobaoActivity extends Activity{

	
	
	@ViewInject(R.id.top_back)
	private ImageButton top_back;// 回退
	
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;// 中心文字
	
	/**
	 * Visible only when the extra equals "yiyuan".
	 */
	@ViewInject(R.id.ll_duobao_page_one)
	private LinearLayout ll_duobao_page_one;//一元夺宝
	
	/**
	 * Visible for every other extra value, including a missing one.
	 */
	@ViewInject(R.id.ll_duobao_page_two)
	private LinearLayout ll_duobao_page_two;//W币夺宝
	
	@ViewInject(R.id.moddile_yy_record)
	private RelativeLayout moddile_yy_record;// 一元夺宝参与记录
	
	@ViewInject(R.id.moddile_yy_win)
	private RelativeLayout moddile_yy_win;//一元夺宝获奖记录
	
	@ViewInject(R.id.moddile_yy_ebi_record)
	private RelativeLayout moddile_yy_ebi_record;//W币参与记录
	
	@ViewInject(R.id.moddile_yy_ebi_win)
	private RelativeLayout moddile_yy_ebi_win;//W币获奖记录
	
	
	@ViewInject(R.id.red_pack_record_relative)
	private RelativeLayout red_pack_record_relative;//一元红包获奖纪录
	
	@ViewInject(R.id.red_pack_record_ebi_relative)
	private RelativeLayout red_pack_record_ebi_relative;//W币红包获奖纪录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_db_page);
		// Must follow setContentView, because the annotated fields are filled from the inflated
		// layout and stay null until this call.
		ViewUtils.inject(this);
		
		
		String name =getIntent().getStringExtra("duobname");
		// The literal is on the left so a missing extra (null) goes to the else branch instead of
		// throwing.
		if("yiyuan".equals(name)){
			top_text_center.setText(getResources().getString(R.string.me_bsj_text_duobao_yy));//夺宝 参与/获奖 记录
			ll_duobao_page_one.setVisibility(View.VISIBLE);
			ll_duobao_page_two.setVisibility(View.GONE);
		}else{
			top_text_center.setText(getResources().getString(R.string.me_bsj_text_duobao_ebi));//夺宝 参与/获奖 记录
			ll_duobao_page_one.setVisibility(View.GONE);
			ll_duobao_page_two.setVisibility(View.VISIBLE);
		}
		
		
		 // Only closes this screen; no result is returned to the caller.
		 top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//参与记录
		moddile_yy_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//一元夺宝参与记录
				Intent itent = new Intent(DuobaoActivity.this, YYRecordActivity.class);
				startActivity(itent);
			}
		});
		//获奖记录
		moddile_yy_win.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is disabled while its intent is built and started, and enabled again
				// before this handler returns.
				moddile_yy_win.setEnabled(false);
				//一元夺宝获奖记录
				Intent itent = new Intent(DuobaoActivity.this, MyWinResultActivity.class);
				startActivity(itent);
				moddile_yy_win.setEnabled(true);
			}
		});
		//参与记录
		moddile_yy_ebi_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//W币夺宝参与记录
				Intent itent = new Intent(DuobaoActivity.this, YYRecordEActivity.class);
				startActivity(itent);
			}
		});
		//获奖记录
		moddile_yy_ebi_win.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moddile_yy_ebi_win.setEnabled(false);
				//W币夺宝获奖记录
				Intent itent = new Intent(DuobaoActivity.this, MyWinResultEActivity.class);
				startActivity(itent);
				moddile_yy_ebi_win.setEnabled(true);
			}
		});
		
		//一元夺宝红包
		red_pack_record_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same disable, start, enable pattern as the win-record rows, here opening the red
				// packet record screen.
				red_pack_record_relative.setEnabled(false);
				//一元红包获奖记录
				Intent itent = new Intent(DuobaoActivity.this, MeRedPackActivity.class);
				startActivity(itent);
				red_pack_record_relative.setEnabled(true);
			}
		});
		//W币夺宝红包
		red_pack_record_ebi_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				red_pack_record_ebi_relative.setEnabled(false);
				//W币红包获奖记录
				Intent itent = new Intent(DuobaoActivity.this, MeRedPackEActivity.class);
				startActivity(itent);
				red_pack_record_ebi_relative.setEnabled(true);
			}
		});

	}
}
