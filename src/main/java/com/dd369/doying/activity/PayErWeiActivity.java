/*
 * Shows a payment QR image loaded from the "payUrl" extra. The title gets a suffix chosen by the
 * "dir" extra. When an "order" extra is present, a button opens FoodSystemDayBillListActivity for
 * that order. Fields marked @ViewInject are filled by ViewUtils.inject, so they can only be used
 * after that call.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.bsj.food.foodsystem.FoodSystemDayBillListActivity;
import com.example.doying.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PayErWeiActivity extends Activity {
	@ViewInject(R.id.pay_erwei_pic)
	private ImageView img;
	private BitmapUtils bitmap;
	@ViewInject(R.id.tv_online_show)
	private Button tv_online_show;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_erwei_pic);
		// Must run after setContentView, because injection looks the annotated ids up in the
		// inflated layout.
		ViewUtils.inject(this);
		Intent i = getIntent();
		String pic = i.getStringExtra("payUrl");
		String pw = i.getStringExtra("dir");
		final String order = i.getStringExtra("order");
		// "upay" adds (银联) and "wx" adds (微信); any other value, including a missing extra, leaves
		// the plain title.
		if ("upay".equals(pw)) {
			person_title_text.setText(getResources().getString(R.string.pay_erwei_pic)+"(银联)");
		} else {
			if ("wx".equals(pw)) {
				person_title_text.setText(getResources().getString(R.string.pay_erwei_pic)+"(微信)");
			} else {

				person_title_text.setText(getResources().getString(
						R.string.pay_erwei_pic));
			}
		}
		// Without an order id the bill button is hidden and gets no listener.
		if (order == null||"".equals(order)) {
			tv_online_show.setVisibility(View.GONE);
		} else {
			tv_online_show.setVisibility(View.VISIBLE );
			tv_online_show.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_online_show.setEnabled(false);
					// Passes the order id along, with bill set to "online".
					Intent itent = new Intent(PayErWeiActivity.this,	FoodSystemDayBillListActivity.class);
					itent.putExtra("orderId", order);
					itent.putExtra("bill", "online");
					startActivity(itent);
					tv_online_show.setEnabled(true);
				}
			});
		}
		
		// A path such as "/img/pay.png" is prefixed with the shop host; full URLs are used as
		// given.
		if(pic.startsWith("/"))
			pic ="http://www.shop.example"+pic;
		person_title_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bitmap = new BitmapUtils(getApplicationContext());
		// BitmapUtils fetches the image and places it into the ImageView.
		bitmap.display(img, pic);
	}

}
