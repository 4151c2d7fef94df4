/*
 * Shows a shop's name, taken from the "shopName" extra, in the title bar and hosts a FindFragment
 * in the yy_win_fragment container. The back icon closes the screen.
 */
package com.dd369.doying.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.fragment.FindFragment;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShopCateActivity extends FragmentActivity {

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	
	@ViewInject(R.id.yy_win_fragment)
	private FrameLayout yy_win_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yy_win);
		ViewUtils.inject(this);
		String name = getIntent().getStringExtra("shopName");
		// A missing extra gives null, and a TextView shows null text as empty.
		person_title_text.setText(name);
		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the earlier one, so adding again would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.yy_win_fragment, new FindFragment()).commit();

	}

}
