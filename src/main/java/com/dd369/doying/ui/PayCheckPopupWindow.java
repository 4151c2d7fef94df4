/*
 * Builds a popup listing two payment options from pay_check_pop. It is shown full width and
 * focusable, with the pop_gwcjs animation and a transparent background.
 */
package com.dd369.doying.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.doying.R;

public class PayCheckPopupWindow  extends PopupWindow{
	 private View mMenuView;
	 public RelativeLayout pay_unionpay;//银联支付按钮
	 public RelativeLayout pay_weixin;//微信支付按钮
	 

	/**
	 * Sets no click handlers, so the caller must attach them to the two public option rows and
	 * show the popup itself.
	 */
	public PayCheckPopupWindow(Activity context
			) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pay_check_pop, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		
		pay_unionpay = (RelativeLayout) mMenuView.findViewById(R.id.pay_unionpay);
		pay_weixin = (RelativeLayout) mMenuView.findViewById(R.id.pay_weixin);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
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
