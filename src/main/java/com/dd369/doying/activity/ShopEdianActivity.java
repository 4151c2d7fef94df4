/*
 * Hosts an EdianFragment under a title bar. onCreate sets the title and shows and wires the search
 * and back buttons. It then adds the fragment only on first creation.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd369.doying.fragment.EdianFragment;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShopEdianActivity extends FragmentActivity {
	
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.imgb_top_search)
	private ImageButton imgb_top_search;
	
	@ViewInject(R.id.yy_win_fragment)
	private FrameLayout yy_win_fragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_yy_win);
		// Must follow setContentView; the injected fields are used immediately below.
		ViewUtils.inject(this);
		top_text_center.setText(getResources().getString(R.string.text_category_5));
		imgb_top_search.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgb_top_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is turned off while the search screen is launched and turned back on
				// in the same handler.
				imgb_top_search.setEnabled(false);
				Intent intent = new Intent(ShopEdianActivity.this,ShopSearchActivity.class);
				startActivity(intent);
				imgb_top_search.setEnabled(true);
			}
		});

		// A saved-state bundle means the fragment manager has restored the EdianFragment, so
		// adding again would place a second copy in the container.
		if (arg0 == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.yy_win_fragment,new EdianFragment()).commit();
		}
	}

}
