/*
 * Hosts a full-width ListView from rx_view_filter_list in a touchable, non-focusable popup.
 * Callers fill the public list field with an adapter and attach item listeners to it themselves.
 */
package com.dd369.doying.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.doying.R;

/**
 * 类目选择框
 */
public class CategeroyPopupWindow extends PopupWindow {

	private View mMenuView;
	/**
	 * Exposed so callers can set the adapter and click handling.
	 */
	public ListView list;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public CategeroyPopupWindow(Activity context) {
		super(context);    
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mInflater.inflate(R.layout.rx_view_filter_list, null);
		list = (ListView) mMenuView.findViewById(R.id.list);
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setTouchable(true);
		// Without focus, key events such as back keep going to the activity instead of the popup.
		this.setFocusable(false);

		// The empty drawable gives the window a non-null background while drawing nothing visible.
		this.setBackgroundDrawable(new BitmapDrawable());
	}
}
