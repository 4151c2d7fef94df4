/*
 * A quantity control places minus and plus buttons around a TextView that holds the count. Button
 * clicks do not change the count: minus() and plus() only report code 1 or 2 to the DBInterfaces
 * set by eventHandle, and the number shown moves only when excuseMinusBefore or excusePlusBefore
 * is called. The displayed text is where the value lives; getCheckValue parses it and falls back
 * to minValue when it is empty.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.interfaces.DBInterfaces;
import com.example.doying.R;

/**
 * 带加减按钮的数量选择控件
 */
public class FoodNumberPicker extends LinearLayout {
    
    private TextView input;

    private ImageButton minus;

    private ImageButton plus;

    /**
     * A cache of the last parsed value, which getCheckValue overwrites from the text on every
     * call.
     */
    private int checkValue;

    private int defaut = 1;

    private int maxValue = 20000;

    /**
     * The lower bound. It is used for the starting text, the empty-text fallback and the floor of
     * excuseMinusBefore.
     */
    private int minValue = 0;
	/**
	 * Receiver of click codes; while it is null, both buttons do nothing.
	 */
	private DBInterfaces dbdaces;
    
    public FoodNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_food_numberpicker_new, this, true);

        minus = (ImageButton) view.findViewById(R.id.minus);
        plus = (ImageButton) view.findViewById(R.id.plus);
        input = (TextView) view.findViewById(R.id.input_text);
        
        // Shows minValue, 0 unless setMinValue changes it afterwards.
        input.setText(""+minValue);
        minus.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                minus();
            }
        });
        
        plus.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                plus();
            }
        });
    }
    
    public ImageButton getMinus() {
        return minus;
    }
    
    public void setMinus(ImageButton minus) {
        this.minus = minus;
    }
    
    public ImageButton getPlus() {
        return plus;
    }
    
    public void setPlus(ImageButton plus) {
        this.plus = plus;
    }
    
    public void minus() {
    	// 1 表示减少
    	if(dbdaces!=null)
	  		 dbdaces.updata(1);
    }
    
    public void plus() {
    	// 2 表示增加
    	if(dbdaces!=null)
    		dbdaces.updata(2);
    }
    
    public void setCurValue() {
    }
    /**
     * Adds one to the shown number and re-enables minus; for example "3" becomes "4". Empty text
     * instead resets to minValue with minus disabled.
     */
    public void excusePlusBefore(){
    	minus.setEnabled(true);
    	String value=input.getText().toString();
    	if(value==null ||"".equals(value)){
    		input.setText(minValue+"");
    		minus.setEnabled(false);
    	}else{
    		// Integer.valueOf throws NumberFormatException if the text is not a whole number.
    		int num=Integer.valueOf(value);
    		input.setText(""+(num+1));
    	}
    }
    /**
     * Subtracts one but stops at minValue. With minValue 0, "2" becomes "1", while "0" stays "0"
     * and minus is disabled. Values already below minValue are left as they are. Plus is
     * re-enabled first.
     */
    public void excuseMinusBefore(){
    	plus.setEnabled(true);
    	String value=input.getText().toString();
    	if(value==null ||"".equals(value)){
    		input.setText(minValue+"");
    		minus.setEnabled(false);
    	}else{
    		int num=Integer.valueOf(value);
    		if(num<minValue){
    		}else{
	    		if(num==minValue){
	    			minus.setEnabled(false);
	    		}else{
	        		input.setText((num-1)+"");
	    		}
    		}
    	}
    }
    public int getMaxValue() {
        return maxValue;
    }
    
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
    
    public int getMinValue() {
        return minValue;
    }
    
    /**
     * Also overwrites the shown count with the new minimum, discarding the current value.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        this.input.setText(minValue+"");
    }
    
    /**
     * Reads the value from the text each time. For example, "5" gives 5 and empty text gives
     * minValue.
     */
    public int getCheckValue() {
        String value=input.getText().toString();
    	if(value==null ||"".equals(value)){
    		checkValue=minValue;
    	}else{
    		checkValue=Integer.valueOf(value);
    	}
        return checkValue;
    }
    
    /**
     * Writes the text directly, without clamping to minValue or maxValue.
     */
    public void setCheckValue(int checkValue) {
        this.checkValue = checkValue;
        input.setText(checkValue + "");
    }

	/**
	 * The callback receives 1 for minus clicks and 2 for plus clicks.
	 */
	public void eventHandle(DBInterfaces dbdaces) {
		this.dbdaces=dbdaces;
	}

}
