/*
 * Builds a quantity stepper: a text field between minus and plus buttons, bounded by minValue and
 * maxValue (1 and 20000 by default). minus and plus read the field, step it by one inside the
 * bounds, pull out-of-range text back to the nearest bound and toggle the buttons' enabled state.
 * getCheckValue reads the same field with the same clamping.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.doying.R;

public class NumberPicker extends LinearLayout{
	
	private ImageButton minus,plus;
	private EditText input;
	private int defaut=1;//默认数量
    private int maxValue=20000;
    private int minValue=1;
    private ImageButton good_detail_close_button, good_detail_confirm_button;
    private  int checkValue=minValue;
	
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View v = LayoutInflater.from(context).inflate(R.layout.layout_numberpicker, this, true);
		minus = (ImageButton) v.findViewById(R.id.minus);
		plus = (ImageButton) v.findViewById(R.id.plus);
		input = (EditText)v.findViewById(R.id.input);
		input.setText(""+minValue);

		minus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				minus();
				
			}
		});
		
		plus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				plus();
				
			}
		});
	}
	
	
	 /**
	  * Example: "2" becomes "1" and minus stays enabled; only the next press, finding the value at
	  * minValue, disables it. Text that is not an integer makes Integer.valueOf throw
	  * NumberFormatException.
	  */
	 public void minus(){
		 
		 plus.setEnabled(true);
		 String text = input.getText().toString();
		 if(text != null && !"".equals(text)){
			int pv=Integer.valueOf(text);
			 if(pv >= minValue && pv <= maxValue){
				 if(pv == minValue){
					 minus.setEnabled(false);
				 }else{
					 input.setText(""+(pv-1));
				 }
				 
			 }else if(pv > maxValue){
				 input.setText(""+maxValue);
				 plus.setEnabled(false);	 
			 }else{
				 input.setText(""+minValue);
				 minus.setEnabled(false);
			 }
			 
		 }else{
			 input.setText(""+minValue);
			 minus.setEnabled(false);
		 }

	}
    
    /**
     * Mirrors minus: "19999" becomes "20000", and the following press, seeing maxValue, disables
     * plus. "25000" is pulled back to "20000".
     */
    public void plus(){
    	minus.setEnabled(true);
    	String text = input.getText().toString();
		 if(text != null && !"".equals(text)){
			int pv=Integer.valueOf(text);
			 if(pv >= minValue && pv <= maxValue){ 
				 if(pv == maxValue){
					plus.setEnabled(false);
				 }else{
					input.setText(""+(pv+1));
					plus.setEnabled(true);
				 }
				 
			 }else if(pv > maxValue){
				 input.setText(""+maxValue);
				 plus.setEnabled(false);	 
			 }else{
				 input.setText(""+minValue);
				 minus.setEnabled(false);
			 }
			 
		 }else{
			 input.setText(""+minValue);
			 minus.setEnabled(false);
		 }

	}
    

	public int getMaxValue() {
		return maxValue;
	}
	/**
	 * Leaves the field untouched, whereas setMinValue also rewrites the field to the new minimum.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	public int getMinValue() {
		return minValue;
	}
	public void setMinValue(int minValue) {
		this.minValue = minValue;
		input.setText(""+minValue);
	}

	/**
	 * Recomputes from the field on every call, so a value given to setCheckValue is overwritten:
	 * "0" gives 1, "25000" gives 20000, and an empty field gives minValue.
	 */
	public int getCheckValue() {
		String text = input.getText().toString();
		if(text != null && !"".equals(text)){
			checkValue=Integer.valueOf(text);
			if(checkValue<minValue || checkValue>maxValue){
				if(checkValue>maxValue){
					checkValue=maxValue;
				}else{
					checkValue=minValue;
				}
			}
		}else{
			checkValue=minValue;
		}
		return checkValue;
	}

	public void setCheckValue(int checkValue) {
		this.checkValue = checkValue;
	}
	
	

}
