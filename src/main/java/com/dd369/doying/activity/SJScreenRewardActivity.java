/*
 * Presents the same keyword, date-range and level filter form as SJScreenActivity, on the same
 * layout and with the same "keywords", "lev", "from" and "to" keys, for a reward list. The
 * incoming "value" map pre-fills the fields before any listener is attached, the date pickers and
 * the radio group then keep the fields and the level string current, and the confirm view packs
 * everything into a fresh map returned with result code 200. Cancel finishes with no result.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dd369.o2o.slidedatetimepicker.SlideDateTimeListener;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimePicker;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SJScreenRewardActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	
	@ViewInject(R.id.sj_me_screen_keyword)
	private EditText sj_me_screen_keyword;//关键字
	
	@ViewInject(R.id.sj_me_screen_dateStart)
	private TextView sj_me_screen_dateStart;//开始日期
	
	@ViewInject(R.id.sj_me_screen_dateEnd)
	private TextView sj_me_screen_dateEnd;//结束日期
	
	@ViewInject(R.id.sj_me_screen_level_radioGroup)
	private RadioGroup sj_me_screen_level_radioGroup;
	
	@ViewInject(R.id.sj_me_screen_level_one)
	private RadioButton sj_me_screen_level_one;
	
	@ViewInject(R.id.sj_me_screen_level_two)
	private RadioButton sj_me_screen_level_two;
	
	@ViewInject(R.id.sj_me_screen_level_three)
	private RadioButton sj_me_screen_level_three;
	
	@ViewInject(R.id.sj_me_screen_cancle)
	private TextView sj_me_screen_cancle;//取消按钮
	
	@ViewInject(R.id.sj_me_screen_yes)
	private TextView sj_me_screen_yes;//确认按钮
	
	@ViewInject(R.id.sj_me_screen_clear)
	private Button sj_me_screen_clear;//清除按钮

	/**
	 * Used by both picker listeners, so start and end dates always share the zero-padded
	 * year-month-day shape that the restore code copies back in.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	
	private String tag = "";
	HashMap<String, String> map=new HashMap<String, String>();
	/**
	 * Holds "1", "2", "3" or empty and is what onClick sends under "lev".
	 */
	private String level = "";//会员级别：1、2、3
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sj_screen);
		ViewUtils.inject(this);
		
		// Null when the caller gave no "value" extra; the checks below then leave all fields empty
		// and level at "".
		map=(HashMap<String, String>) getIntent().getSerializableExtra("value");
		if(map!=null&&map.size()>0){
			String keyword=map.get("keywords");//关键字
			String dateS=map.get("from");//时间段开始
			String dateE=map.get("to");//时间段结束
			String level=map.get("lev");//会员级别
			if(keyword!=null&&!"".equals(keyword)){
				sj_me_screen_keyword.setText(keyword);
			}
			if(dateS!=null&&!"".equals(dateS)){
				sj_me_screen_dateStart.setText(dateS);
			}
			if(dateE!=null&&!"".equals(dateE)){
				sj_me_screen_dateEnd.setText(dateE);
			}
			// Values outside "1" to "3" check no button and keep level empty.
			if(level!=null&&!"".equals(level)){
				// 监听器尚未注册，需同时记录已恢复的级别
				if("1".equals(level)){
					sj_me_screen_level_one.setChecked(true);
					this.level = "1";
				}else if("2".equals(level)){
					sj_me_screen_level_two.setChecked(true);
					this.level = "2";
				}else if("3".equals(level)){
					sj_me_screen_level_three.setChecked(true);
					this.level = "3";
				}
			}
		}
		
		// Attached only now, so the restore's setChecked calls never reach onCheckedChanged and
		// tag is not set for a restored level.
		sj_me_screen_level_radioGroup.setOnCheckedChangeListener(this);
		sj_me_screen_yes.setOnClickListener(this);
		sj_me_screen_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sj_me_screen_keyword.setText("");
				sj_me_screen_dateStart.setText("");
				sj_me_screen_dateEnd.setText("");
				// clearCheck unchecks every button and fires onCheckedChanged with -1, which
				// already empties level and tag; the two assignments below repeat those values.
				sj_me_screen_level_radioGroup.clearCheck();
				tag = "";
				level = "";
			}
		});
		sj_me_screen_dateStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts on the current date each time, whatever the field already shows.
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(listener).setInitialDate(new Date())
				.build().show();
			}
		});
		
		sj_me_screen_dateEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(listener1)
				.setInitialDate(new Date()).build().show();
			}
		});
		
		sj_me_screen_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Assigned at construction, before onCreate wires the click handlers; a cancelled picker
	 * leaves the start field as it was.
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			String datestr=mFormatter.format(date);
			sj_me_screen_dateStart.setText(datestr);
		}
		@Override
		public void onDateTimeCancel() {
			
		}
	};
	
	private SlideDateTimeListener listener1 = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			String datestr=mFormatter.format(date);
			sj_me_screen_dateEnd.setText(datestr);
		}
		@Override
		public void onDateTimeCancel() {
		}
	};
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the three buttons, such as -1 after clearCheck, resets level and tag
		// to empty. Example: checking the third button sets level to "3".
		if (checkedId == sj_me_screen_level_one.getId()) {
			tag = (String) sj_me_screen_level_one.getTag();
			level = "1";
		} else if (checkedId == sj_me_screen_level_two.getId()) {
			tag = (String) sj_me_screen_level_two.getTag();
			level = "2";
		} else if (checkedId == sj_me_screen_level_three.getId()) {
			tag = (String) sj_me_screen_level_three.getTag();
			level = "3";
		} else {
			level = "";
			tag = "";
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sj_me_screen_yes://完成
			String keyword=sj_me_screen_keyword.getText().toString();//关键字
			String dateS=sj_me_screen_dateStart.getText().toString();//开始日期
			String dateE=sj_me_screen_dateEnd.getText().toString();//结束日期
			String leve=level;//会员级别
			
			// Fields left blank are sent as empty strings, which the restore in onCreate ignores
			// when the map is passed back.
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("keywords", keyword);
			map.put("lev", leve);
			map.put("from", dateS);
			map.put("to", dateE);
			
			Intent it=new Intent();
			it.putExtra("value", map);
			// Result code 200, not RESULT_OK, is what the caller must look for; cancel leaves
			// RESULT_CANCELED with no data.
			setResult(200,it);
			
			finish();
			break;

		default:
			break;
		}
	}
}
