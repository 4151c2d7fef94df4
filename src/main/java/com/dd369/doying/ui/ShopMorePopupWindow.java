package com.dd369.doying.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.doying.R;

/**
 * The merchant page's "more" menu. The pages show, hide and wire its rows themselves; the group
 * row (shop_childshop) starts hidden.
 */
public class ShopMorePopupWindow extends PopupWindow {
	public TextView shop_jieshao, shop_address, shop_dingfang, shop_yuyue;
	public TextView shop_hotel_show, shop_hotel_yuding, shop_hotel_record;
	public TextView shop_yy_duobao, rl_shop_yy_eb_duobao;
	public LinearLayout shop_childshop;
	public TextView shop_childshop_edit;

	public ShopMorePopupWindow(Activity context) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_shop_more, null);
		shop_jieshao = (TextView) mMenuView.findViewById(R.id.shop_jieshao);
		shop_address = (TextView) mMenuView.findViewById(R.id.shop_address);
		shop_dingfang = (TextView) mMenuView.findViewById(R.id.shop_dingfang);
		shop_yuyue = (TextView) mMenuView.findViewById(R.id.shop_yuyue);
		shop_hotel_show = (TextView) mMenuView.findViewById(R.id.shop_hotel_show);
		shop_hotel_yuding = (TextView) mMenuView.findViewById(R.id.shop_hotel_yuding);
		shop_hotel_record = (TextView) mMenuView.findViewById(R.id.shop_hotel_record);
		shop_yy_duobao = (TextView) mMenuView.findViewById(R.id.shop_yy_duobao);
		rl_shop_yy_eb_duobao = (TextView) mMenuView.findViewById(R.id.rl_shop_yy_eb_duobao);
		shop_childshop = (LinearLayout) mMenuView.findViewById(R.id.shop_childshop);
		shop_childshop_edit = (TextView) mMenuView.findViewById(R.id.shop_childshop_edit);

		this.setContentView(mMenuView);
		// A fixed width: the pages read it to line the menu up with their "more" button.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setWidth(w * 2 / 5);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A non-null background lets a touch outside or Back close it.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
