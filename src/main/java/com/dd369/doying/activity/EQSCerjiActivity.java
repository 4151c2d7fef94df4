/*
 * Builds a row of category entries from the CateBean list in the "key" extra, inflating one item
 * view per bean into the gallery container with that bean's image and name. Views are bound
 * through xUtils @ViewInject annotations, and tapping the search bar opens ShopSearchActivity.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.domain.CateBean;
import com.dd369.doying.ui.GridViewWithHeaderAndFooter;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class EQSCerjiActivity extends Activity {

	@ViewInject(R.id.id_gallery)
	private LinearLayout gallery;
	private LayoutInflater mInflater; 

	@ViewInject(R.id.ss_quanju)
	private RelativeLayout ss;
	@ViewInject(R.id.iv_pic)
	private View tv_bott;
	@ViewInject(R.id.iv_pic)
	private TextView tv1;
	@ViewInject(R.id.gv1)
	private GridView gv;

	private ArrayList<CateBean> arrayList;
	@ViewInject(R.id.iv_pic)
	private ImageView iv_pic;
	@ViewInject(R.id.ecode_index_grid)
	private GridViewWithHeaderAndFooter ecode_index_grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equan_erji);
		// Injection looks the annotated ids up in the content view, so it has to come after
		// setContentView.
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(this);

		ss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled only while startActivity runs, then enabled again straight away.
				ss.setEnabled(false);
				Intent intent = new Intent(getApplication(),
						ShopSearchActivity.class);
				startActivity(intent);
				ss.setEnabled(true);
			}
		});

		Intent intent = getIntent();
		// The caller must supply an ArrayList of CateBean under "key"; the loop does not check for
		// null.
		arrayList = (ArrayList<CateBean>) getIntent().getSerializableExtra("key");
		for (CateBean cbean : arrayList) {	
		// Passing gallery with attachToRoot false gives the item the gallery's layout params, and
		// addView then attaches it explicitly.
		View	view = mInflater.inflate(R.layout.activity_equan_erji_item,
					gallery, false);
			ImageView img = (ImageView) view.findViewById(R.id.iv_pic);
			img.setImageResource(cbean.resId);
			TextView txt = (TextView) view.findViewById(R.id.tv1);
			txt.setText(cbean.name);
			gallery.addView(view);
		}
	}

}
