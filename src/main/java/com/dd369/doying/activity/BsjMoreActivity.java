/*
 * Shows a grid of product categories fetched from the server and opens a category listing when one
 * is tapped. onCreate binds the views, attaches the adapter, shows the progress bar and starts
 * getData. The response listener replaces the data field with the parsed list and notifies the
 * adapter, which reads that field for count, items and labels. A failed request reveals the
 * net_conn_err panel; its retry button checks connectivity before fetching again and hiding the
 * panel. Tapping a cell reads the same data list at that position and forwards its id and name to
 * BSJListNActivity.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.bsj.BSJListNActivity;
import com.dd369.doying.domain.BsjListTypes;
import com.dd369.doying.domain.BsjTypes;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class BsjMoreActivity extends Activity implements AdapterView.OnItemClickListener {
	private GridView userGridView;
	/**
	 * Backing list for the grid. getData swaps in a new list object instead of filling this one,
	 * so the adapter has to read the field on every call, which it does.
	 */
	private ArrayList<BsjTypes> data = new ArrayList<BsjTypes>();
	private ImageView person_title_return;
	private TextView person_title_text;
	private FrameLayout net_conn_err;
	private ProgressBar ebq_progress;
	private Button loading_error_but;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		initView();
		person_title_text.setText("更多类别");
		userGridView.setAdapter(adapter);
		userGridView.setOnItemClickListener(this);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The first fetch starts with the progress bar visible. Both the success and failure paths
		// of getData hide it again.
		ebq_progress.setVisibility(View.VISIBLE);
		getData();
		loading_error_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry fetches again only when a connection is available. Otherwise the error
				// panel stays up and a connection-failure toast is shown.
				boolean ischeck = Utils.ischeckConnection(getBaseContext());
				if (ischeck) {
					ebq_progress.setVisibility(View.VISIBLE);
					getData();
					net_conn_err.setVisibility(View.GONE);
				} else {
					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 适配器
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public long getItemId(int posion) {
			return posion;
		}

		@Override
		public Object getItem(int posion) {
			return data.get(posion);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int posion, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so no recycled row
			// state needs resetting.
			View view = LayoutInflater.from(BsjMoreActivity.this).inflate(R.layout.channel_item, null);
			TextView item_text = (TextView) view.findViewById(R.id.text_item);
			BsjTypes info = data.get(posion);
			String name = info.IND_NAME.trim();
			// Names of four or more characters are split after the second character onto two
			// lines. For example, "ABCD" becomes "AB\nCD" and "ABCDE" becomes "AB\nCDE"; shorter
			// names are shown as they are.
			if (name.length() >= 4) {
				String name1 = name.substring(0, 2);
				String name2 = name.substring(2);
				String name3 = name1 + "\n" + name2;
				item_text.setText(name3);
			} else {
				item_text.setText(name);
			}
			return view;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can measure time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		userGridView = (GridView) findViewById(R.id.userGridView);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		net_conn_err = (FrameLayout) findViewById(R.id.net_conn_err);
		ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);
		loading_error_but = (Button) findViewById(R.id.loading_error_but);
	}

	/**
	 * Fetches the category list asynchronously through Volley. The listeners run later on the main
	 * thread and update the grid, the progress bar and the error panel.
	 */
	void getData() {
		// 获取类别数据
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					Gson gson = new Gson();
					// A parse failure or a missing STATE or MESSAGE field throws into the catch
					// below. The catch hides the progress bar and shows a data-error toast instead
					// of letting the exception escape.
					BsjListTypes listinfo = gson.fromJson(json.trim(), BsjListTypes.class);
					String state = listinfo.STATE.trim();
					String message = listinfo.MESSAGE.trim();
					// Only state "0002" installs the new list. Any other state shows the server's
					// MESSAGE and keeps the grid's previous contents.
					if ("0002".equals(state)) {
						data = listinfo.root;
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					ebq_progress.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "获取数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only transport or server errors reveal the retry panel; a parse failure above
				// does not.
				net_conn_err.setVisibility(View.VISIBLE);
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
			}
		};
		StringRequest request = new StringRequest(
				"http://www.mall.example/mallmobile/new/dyb_mobile.jsp?action=induty", listener, errorListener);
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same data list the adapter renders, so the tapped cell maps
		// directly to its entry. IND_ID goes out as "bsjtype" and the trimmed name as "name".
		BsjTypes info = data.get(position);
		String name = info.IND_NAME.trim();
		String type = info.IND_ID.trim();
		Intent intent = new Intent(getApplicationContext(), BSJListNActivity.class);
		intent.putExtra("bsjtype", type);
		intent.putExtra("name", name);
		startActivity(intent);
	}
}
