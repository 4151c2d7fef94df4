/*
 * Shows a two-button popup from pop_cart_clear that slides in with popRightAnimtation, takes no
 * focus and stays open on outside touches. Each button forwards its click to an Onclick callback
 * registered after construction: eventCartHandle sets the add-to-cart callback and eventHandle
 * sets the clear callback. While no callback is set, the matching button's click does nothing.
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
import android.widget.PopupWindow;

import com.dd369.doying.interfaces.Onclick;
import com.example.doying.R;

public class Cart2ClearPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private Button pop_shop_addcart;
	private Button pop_shop_clear;

	/**
	 * Clear-button callback; it stays null until eventHandle is called.
	 */
	private Onclick c=null;
	/**
	 * Add-to-cart callback; it stays null until eventCartHandle is called.
	 */
	private Onclick cart=null;
	
	/**
	 * 构造方法
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public Cart2ClearPopupWindow(Activity context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mInflater.inflate(R.layout.pop_cart_clear, null);
		pop_shop_addcart = (Button) mMenuView.findViewById(R.id.pop_shop_addcart);
		pop_shop_clear = (Button) mMenuView.findViewById(R.id.pop_shop_clear);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popRightAnimtation);
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x007d7d7d);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框外部时不关闭
		this.setOutsideTouchable(false);
		// 加入购物车按钮的单击事件
		pop_shop_addcart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disables the clear button, not the add-to-cart button, while the callback runs.
				// It is re-enabled as soon as the synchronous event() call returns.
				pop_shop_clear.setEnabled(false);
				if(cart != null)
					cart.event();
				pop_shop_clear.setEnabled(true);
			}
		});
		// 清空按钮的单击事件
		pop_shop_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled only for the duration of event(), because it is
				// re-enabled right after the call returns.
				pop_shop_clear.setEnabled(false);
				if(c != null)
					c.event();
				pop_shop_clear.setEnabled(true);
			}
		});
	}
	// 设置清空按钮的回调
	public void eventHandle(Onclick c)
	{
		// A later call replaces the earlier callback; passing null turns the clear button into a
		// no-op.
		this.c=c;
	}
	// 设置加入购物车按钮的回调
	public void eventCartHandle(Onclick c)
	{
		this.cart=c;
	}
}
