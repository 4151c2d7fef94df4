package com.dd369.doying.bsj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.doying.R;

/**
 * Category picker (a dialog) of BSJListActivity: the result code is the chosen row, 0 to 9, in
 * the order that BSJListActivity.onActivityResult maps to its categories; leaving without a
 * choice returns 10.
 */
public class BSJFlDialogActivity extends Activity {
	private static final String[] NAMES = { "美容美体", "餐饮美食", "酒店旅游", "休闲生活", "保健养生",
			"快乐购物", "保险理财", "生活服务", "学习进修", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_fl_dialog);
		setResult(10);
		ListView bsj_fl_list = (ListView) findViewById(R.id.bsj_fl_list);
		bsj_fl_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		bsj_fl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(position);
				finish();
			}
		});
	}
}
