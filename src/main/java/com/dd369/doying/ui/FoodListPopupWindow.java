/*
 * Shows a full-width popup from gooddetail_popupwindow with a close button, a confirm button and a
 * NumberPicker for choosing a quantity. It takes focus and dismisses on outside touches over a
 * transparent background, and the close button dismisses it directly. The confirm button forwards
 * to the Onclick set by eventHandle, so the caller can read the quantity through
 * getGoodDetailNumberPicker from inside that callback.
 */
package com.dd369.doying.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.dd369.doying.interfaces.Onclick;
import com.example.doying.R;

public class FoodListPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private ImageButton good_detail_close_button;
	private Button good_detail_confirm_button;
	/**
	 * This is the same-package NumberPicker, not android.widget's, because no import names a
	 * different one.
	 */
	private NumberPicker goodDetailNumberPicker;

	/**
	 * Confirm callback; it stays null until eventHandle is called, and until then confirm does
	 * nothing.
	 */
	private Onclick c=null;
	
	/**
	 * 构造方法
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public FoodListPopupWindow(Activity context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mInflater.inflate(R.layout.gooddetail_popupwindow, null);
		good_detail_close_button = (ImageButton) mMenuView.findViewById(R.id.good_detail_close_button);
		good_detail_confirm_button = (Button) mMenuView.findViewById(R.id.good_detail_confirm_button);
		goodDetailNumberPicker = (NumberPicker) mMenuView.findViewById(R.id.goodDetailNumberPicker);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popUpAnimtation);
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框外部时关闭
		this.setOutsideTouchable(true);
		// 关闭按钮的单击事件
		good_detail_close_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 确认按钮的单击事件
		good_detail_confirm_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled only while the synchronous callback runs, then re-enabled right after
				// it returns.
				good_detail_confirm_button.setEnabled(false);
				if(c != null)
					c.event();
				good_detail_confirm_button.setEnabled(true);
			}
		});
	}
	
	public NumberPicker getGoodDetailNumberPicker() {
    	return goodDetailNumberPicker;
    }

	/**
	 * Replacing the field does not change which picker is shown, since the inflated one stays in
	 * the content view.
	 */
	public void setGoodDetailNumberPicker(NumberPicker goodDetailNumberPicker) {
    	this.goodDetailNumberPicker = goodDetailNumberPicker;
    }

	public Button getGood_detail_confirm_button() {
    	return good_detail_confirm_button;
    }

	/**
	 * The confirm listener stays on the inflated button; a button passed here gets no listener
	 * from this class.
	 */
	public void setGood_detail_confirm_button(Button good_detail_confirm_button) {
    	this.good_detail_confirm_button = good_detail_confirm_button;
    }

	// 设置确认按钮的回调
	public void eventHandle(Onclick c)
	{
		// A later call replaces the earlier callback.
		this.c=c;
	}
}
