/*
 * Same screen as the plain win result activity, with the same layout, title and back handling, but
 * it hosts a YYWinEFragment in the container.
 */
package com.dd369.doying.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.fragment.YYWinEFragment;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyWinResultEActivity extends FragmentActivity {

	@ViewInject(R.id.yy_win_fragment)
	private FrameLayout yy_win_fragment;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yy_win);
		// Binds the annotated fields, so it has to follow setContentView and come before any use
		// of the title views below.
		ViewUtils.inject(this);
		
		person_title_text.setText(getResources().getString(R.string.yy_record_win));
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWinResultEActivity.this.finish();
			}
		});
		// A saved state means the fragment already exists and is restored by the framework, so it
		// is added only on a fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.yy_win_fragment, new YYWinEFragment()).commit();
		}
	}
}
