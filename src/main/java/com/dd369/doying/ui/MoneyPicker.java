/*
 * Offers five fixed amounts (10, 20, 50, 100, 200) and a free-entry field, and highlights
 * whichever one the user picked. A tap on a preset goes to onClick, which clears every highlight,
 * marks the tapped view, stores its amount and clears flag. Focusing or tapping the field
 * highlights it and sets flag instead. So flag tells which getter holds the current choice:
 * getMoneyNum for a preset, getNum for a typed amount. Clearing the field's focus on a preset tap
 * runs the focus listener, which hides the soft keyboard.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.doying.R;

public class MoneyPicker extends FrameLayout implements View.OnClickListener{
	
	private Context context;
	/**
	 * Starts at 10 to match money0, which init highlights by default.
	 */
	private  int  moneyNum=10;
	/**
	 * True while the free-entry field, not a preset, is the active choice.
	 */
	private boolean flag=false;
	private TextView money0,money1,money2,money3,money4;
	private EditText input_money;
	
	public MoneyPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		View v = LayoutInflater.from(context).inflate(R.layout.layout_moneypicker, this, true);
		money0 = (TextView) v.findViewById(R.id.money0);
		money1 = (TextView) v.findViewById(R.id.money1);
		money2 = (TextView) v.findViewById(R.id.money2);
		money3 = (TextView) v.findViewById(R.id.money3);
		money4 = (TextView) v.findViewById(R.id.money4);
		input_money = (EditText) v.findViewById(R.id.input_money);
		init();
	}

	
	/**
	 * Inflates no layout and skips init, so every child view stays null and getNum would throw on
	 * an instance built this way.
	 */
	public MoneyPicker(Context context) {
		super(context);
		this.context=context;
	}
	
	private void init(){
		money0.setText("10");
		money1.setText("20");
		money2.setText("50");
		money3.setText("100");
		money4.setText("200");
		money0.setBackgroundResource(R.drawable.bg_moneypicker_selected);
		flag=false;
		money0.setOnClickListener(this);
		money1.setOnClickListener(this);
		money2.setOnClickListener(this);
		money3.setOnClickListener(this);
		money4.setOnClickListener(this);
		input_money.setOnClickListener(this);
		input_money.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					notChecked();
					input_money.setBackgroundResource(R.drawable.bg_moneypicker_selected);
					flag=true;
				}else{
					// hide the soft keyboard when the input loses focus
					if(context!=null){
				    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				    // isActive() with no argument reports whether any view is active for the input
				    // method, not only this field.
				    boolean isOpen = imm.isActive();
				    if (isOpen) {
				      if (input_money != null) {
				            imm.hideSoftInputFromWindow(input_money.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				        }
				    } 
					}
				}

			}
		});
	}
	
	public void onClick(View v) {
		int id = v.getId();
		notChecked();
		 if (id == R.id.money0) {
			 // Dropping the field's focus runs the focus listener's else branch, so picking a
			 // preset also closes the keyboard.
			 input_money.clearFocus();
			money0.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			moneyNum=10;
				flag=false;
		}else if (id == R.id.money1) {
			 input_money.clearFocus();
				money1.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				moneyNum=20;
				flag=false;
		}else if (id == R.id.money2) {
			 input_money.clearFocus();
				money2.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				moneyNum=50;
				flag=false;
		}else if (id == R.id.money3) {
			 input_money.clearFocus();
				money3.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				moneyNum=100;
				flag=false;
		}else if (id == R.id.money4) {
			 input_money.clearFocus();
				money4.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				moneyNum=200;
				flag=false;
		}else if (id == R.id.input_money) {
				input_money.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				flag=true;
		}
	}

	private void notChecked(){
		money0.setBackgroundResource(R.drawable.bg_moneypicker);
		money1.setBackgroundResource(R.drawable.bg_moneypicker);
		money2.setBackgroundResource(R.drawable.bg_moneypicker);
		money3.setBackgroundResource(R.drawable.bg_moneypicker);
		money4.setBackgroundResource(R.drawable.bg_moneypicker);
		input_money.setBackgroundResource(R.drawable.bg_moneypicker);
	}
	
	public int getMoneyNum() {
		return moneyNum;
	}


	/**
	 * Stores the amount only; the highlight stays where it was, and setFlag behaves the same way.
	 */
	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}


	public boolean isFlag() {
		return flag;
	}


	public void setFlag(boolean flag) {
		this.flag = flag;
	}


	/**
	 * Parses the field and raises anything below 10 to 10, or returns -1 when the field is empty:
	 * "35" gives 35, "5" gives 10, "" gives -1. Text that is not an int makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public int getNum() {
		String m=input_money.getText().toString();
		int mint;
		if(m != null && !"".equals(m)){
			mint=Integer.valueOf(m);
			if(mint<10){
				mint=10;
			}
		}else{
			mint=-1;
		}
		return mint;
	}

	

	

}
