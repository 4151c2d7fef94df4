/*
 * Works the same way as CustomBanks but inflates layout_banks_new: a checked radio button's String
 * tag is copied into a field, which the overridden getTag returns. The setters check or show and
 * hide the two buttons. Each of them depends on the two-argument constructor having inflated the
 * layout and looked up the buttons.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.doying.R;

public class CustomBanks1 extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private RadioButton weixinBank1;
	private RadioButton defaultBank;
	/**
	 * Empty until one of the buttons is checked.
	 */
	private  String tag="";
	
	/**
	 * This constructor skips inflation, so radioGroup and both buttons remain null.
	 */
	public CustomBanks1(Context context) {
		super(context);
	}
	
	public CustomBanks1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_banks_new, this,true);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		weixinBank1 = (RadioButton) view.findViewById(R.id.weixinBank1);
		defaultBank = (RadioButton) view.findViewById(R.id.defaultBank);
		
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	/**
	 * A programmatic check also goes through onCheckedChanged and so updates tag.
	 */
	public void setCheck(){
		this.weixinBank1.setChecked(true);
	}
	
	public void setCheckU(){
		this.defaultBank.setChecked(true);
	}
	
	public void setWXShow(){
		this.weixinBank1.setVisibility(View.VISIBLE);
	}
	
	public void setWXHide(){
		// GONE also removes the button's space from the layout; any earlier check and tag are
		// kept.
		this.weixinBank1.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==weixinBank1.getId()){
			// The tag must be a String or the cast fails; an unknown checkedId leaves the previous
			// tag.
			tag =  (String) weixinBank1.getTag();
		}else if(checkedId==defaultBank.getId()){
			tag = (String)defaultBank.getTag();
		}
		
	}
	
	@Override
	public String getTag(){
		return tag;
	}
}
