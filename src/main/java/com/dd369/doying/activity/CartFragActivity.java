/*
 * Sets up the title bar, closes on back, and puts a CartFragment into cart_frag_content.
 */
package com.dd369.doying.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd369.doying.fragment.CartFragment;
import com.example.doying.R;

/**
 * 购物车: hosts CartFragment (the local cart) under a title bar.
 */
public class CartFragActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_frag);
		ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
		TextView top_text_center = (TextView) findViewById(R.id.top_text_center);
		top_text_center.setText("购物车");
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only on first creation. After a recreation the fragment manager restores the
		// CartFragment itself, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.cart_frag_content, new CartFragment()).commit();
		}
	}
}
