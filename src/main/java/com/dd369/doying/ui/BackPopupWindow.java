/*
 * Builds a wrap-content popup from activity_popback that takes no focus, has no background and
 * stays open when the user touches outside it. Callers reach the inflated content through the
 * public mMenuView field to find child views and attach their own listeners.
 */
package com.dd369.doying.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.example.doying.R;

/**
 * 用于做返回监听时的弹出框
 */
public class BackPopupWindow extends PopupWindow {

	/**
	 * Root of the inflated layout; it is public so child views can be looked up from outside.
	 */
	public View mMenuView;
	
	/**
	 * Covers the deprecated Display.getHeight and getWidth calls below.
	 */
	@SuppressWarnings("deprecation")
	public BackPopupWindow(Activity context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mInflater.inflate(R.layout.activity_popback, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.pop_gwcjs);
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 弹出窗体不设置背景
		this.setBackgroundDrawable(null);
		// 点击弹出框外部时不关闭
		this.setOutsideTouchable(false);
	}
}
