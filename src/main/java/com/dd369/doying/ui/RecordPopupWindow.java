/*
 * Builds a popup from pop_record that shows three values passed in attr. It is half the screen
 * width plus 50 px wide, focusable, with the pop_gwcjs animation and a transparent background.
 */
package com.dd369.doying.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.doying.R;

public class RecordPopupWindow  extends PopupWindow{
	private View mMenuView;
	 private TextView person_money_count,person_money_czhichu,person_money_jieyu;
	 
	 public RecordPopupWindow(Activity context, View.OnClickListener itemsOnClick,String[] attr
			) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_record, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// Only w is used, for setWidth below: a 1080 px wide display gives a 590 px wide popup.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		
		person_money_count = (TextView) mMenuView.findViewById(R.id.person_money_count);
		person_money_czhichu = (TextView) mMenuView.findViewById(R.id.person_money_czhichu);
		person_money_jieyu = (TextView) mMenuView.findViewById(R.id.person_money_jieyu);

	 // Any exception, such as a null attr or one shorter than three items, is swallowed. Fields
	 // set before the failure keep their new text; the rest keep the layout's text.
	 try{
		 person_money_count.setText(attr[0]);
		 person_money_czhichu.setText(attr[1]);
		 person_money_jieyu.setText(attr[2]);
	 }catch(Exception e){}
	
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w/2+50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.pop_gwcjs);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		
		this.setBackgroundDrawable(dw);
		
	}
}
