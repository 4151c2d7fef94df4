/*
 * Uses the same selection scheme with presets 50, 100, 150, 200 and 300, the shared
 * layout_moneypicker layout and a hint on the free-entry field. onClick resets every highlight,
 * marks the tapped preset, records its amount in moneyNum and clears flag. Gaining focus, or a tap
 * on the field, highlights the field and sets flag. isFlag therefore tells whether getMoneyNum or
 * getNum reflects the choice. When the field loses focus, the soft keyboard is hidden.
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

public class MoneyPicker2 extends FrameLayout implements
		View.OnClickListener {

	private Context context;
	/**
	 * 50 matches money0, the preset that init highlights at start.
	 */
	private int moneyNum = 50;
	private boolean flag = false;
	private TextView money0, money1, money2, money3, money4;
	private EditText input_money;

	public MoneyPicker2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(
				R.layout.layout_moneypicker, this, true);
		money0 = (TextView) v.findViewById(R.id.money0);
		money1 = (TextView) v.findViewById(R.id.money1);
		money2 = (TextView) v.findViewById(R.id.money2);
		money3 = (TextView) v.findViewById(R.id.money3);
		money4 = (TextView) v.findViewById(R.id.money4);
		input_money = (EditText) v.findViewById(R.id.input_money);
		init();
	}

	/**
	 * Nothing is inflated and init is not run, so the child views stay null and getNum cannot be
	 * used on this instance.
	 */
	public MoneyPicker2(Context context) {
		super(context);
		this.context = context;
	}

	private void init() {
		money0.setText("50");
		money1.setText("100");
		money2.setText("150");
		money3.setText("200");
		money4.setText("300");
		// The hint shows only while the field is empty, which is also the case where getNum
		// returns -1.
		input_money.setHint(R.string.bsj_otherMoney);
		money0.setBackgroundResource(R.drawable.bg_moneypicker_selected);
		flag = false;
		money0.setOnClickListener(this);
		money1.setOnClickListener(this);
		money2.setOnClickListener(this);
		money3.setOnClickListener(this);
		money4.setOnClickListener(this);
		input_money.setOnClickListener(this);
		input_money.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the field becomes the only highlighted choice, and flag marks
				// the typed amount as current.
				if (hasFocus) {
					notChecked();
					input_money
							.setBackgroundResource(R.drawable.bg_moneypicker_selected);
					flag = true;
				} else {
					// hide the soft keyboard when the input loses focus
					if (context != null) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// isActive() without an argument is true when any view is active for the
						// input method, not just this field.
						boolean isOpen = imm.isActive();
						if (isOpen) {
							if (input_money != null) {
								imm.hideSoftInputFromWindow(
										input_money.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

							}
						}
					}
				}

			}
		});
	}

	public void onClick(View v) {
		int id = v.getId();
		// All highlights are cleared first so that afterwards only the tapped view shows as
		// selected.
		notChecked();
		if (id == R.id.money0) {
			// Clearing focus runs the focus listener's else branch, which closes a keyboard opened
			// for typing.
			input_money.clearFocus();
			money0.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			moneyNum = 50;
			flag = false;
		} else if (id == R.id.money1) {
			input_money.clearFocus();
			money1.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			moneyNum = 100;
			flag = false;
		} else if (id == R.id.money2) {
			input_money.clearFocus();
			money2.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			moneyNum = 150;
			flag = false;
		} else if (id == R.id.money3) {
			input_money.clearFocus();
			money3.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			moneyNum = 200;
			flag = false;
		} else if (id == R.id.money4) {
			input_money.clearFocus();
			money4.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			moneyNum = 300;
			flag = false;
		} else if (id == R.id.input_money) {
			input_money.setBackgroundResource(R.drawable.bg_moneypicker_selected);
			flag = true;
		}
	}

	private void notChecked() {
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
	 * Changes only the stored value, and setFlag does the same; neither moves the highlight, so
	 * the view and state can disagree after such a call.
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
	 * Reads the typed amount with a floor of 50: "120" gives 120, "20" gives 50, an empty field
	 * gives -1. Non-numeric or out-of-int-range text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int getNum() {
		String m = input_money.getText().toString();
		int mint;
		if (m != null && !"".equals(m)) {
			mint = Integer.valueOf(m);
			if (mint < 50) {
				mint = 50;
			}
		} else {
			mint = -1;
		}
		return mint;
	}

}
