/*
 * Shows a list of shop categories fetched from the server, each row with a name and a logo, and
 * opens BSJListNActivity for the tapped category. onCreate wires the views and calls getMeun,
 * which requests the categories and swaps the received list into data before refreshing the
 * adapter. The scfl_jztshi text serves as both loading hint and retry button: it is disabled while
 * a request runs and re-enabled with a retry message on failure. An options menu item returns to
 * IndexMainActivity.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.BSJListNActivity;
import com.dd369.doying.domain.BsjListTypes;
import com.dd369.doying.domain.BsjTypes;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BsjFenLeiActivity extends Activity {
	private ImageView person_title_return, pro_sharde;
	private TextView person_title_text, scfl_jztshi;
	/**
	 * Loads and shows the category logos in getView.
	 */
	private BitmapUtils bit;
	private ListView list_category;
	/**
	 * getMeun replaces this list as a whole on success; the adapter reads the field on each call,
	 * so it sees the new list.
	 */
	private ArrayList<BsjTypes> data = new ArrayList<BsjTypes>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenlei1);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		list_category = (ListView) findViewById(R.id.list_category);
		person_title_text.setText("更多分类");
		pro_sharde.setVisibility(View.GONE);

		scfl_jztshi = (TextView) findViewById(R.id.scfl_jztshi);
		bit = new BitmapUtils(getApplicationContext());

		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyApplication.getInstance().addActivity(this);
		list_category.setAdapter(adapter);
		list_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight into data because the list has no header rows.
				BsjTypes info = data.get(position);
				String name = info.IND_NAME.trim();
				String type = info.IND_ID.trim();
				Intent intent = new Intent(getApplicationContext(),
						BSJListNActivity.class);
				// The category id and name go to BSJListNActivity under the bsjtype and name
				// extras.
				intent.putExtra("bsjtype", type);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});

		scfl_jztshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMeun();
			}
		});
		getMeun();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.addSubMenu(2, R.id.action_shouye, 1, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_shouye:
			Intent intent = new Intent(this, IndexMainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing IndexMainActivity
			// instead of stacking a new one over them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoderView hoder;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),
						R.layout.item_fl1, null);
				hoder = new HoderView();
				hoder.feilei1_text = (TextView) convertView
						.findViewById(R.id.feilei1_text);
				hoder.img = (ImageView) convertView
						.findViewById(R.id.feilei1_img);
				convertView.setTag(hoder);
			} else {
				hoder = (HoderView) convertView.getTag();
			}
			BsjTypes info = data.get(position);
			String name = info.IND_NAME;
			String imgPath = info.SMALL_LOGO;
			// relative logo paths get the host prefixed
			if (!imgPath.contains("http://www.shop.example")) {
				imgPath = "http://www.shop.example" + imgPath;
			}
			hoder.feilei1_text.setText(name);
			bit.display(hoder.img, imgPath);
			return convertView;
		}
	};

	class HoderView {
		TextView feilei1_text;
		ImageView img;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void getMeun() {
		// Disabled while loading so a tap cannot start a second request; only the failure paths
		// enable it again.
		scfl_jztshi.setEnabled(false);
		scfl_jztshi.setVisibility(View.VISIBLE);
		scfl_jztshi.setText("正在加载...");
		HttpUtils http = new HttpUtils();
		// Sets the xUtils cache size and decodes the reply as GBK text.
		http.configHttpCacheSize(7200);
		http.configResponseTextCharset("GBK");
		String url = "http://www.shop.example/dd369mobile/new/dyb_mobile.jsp?action=induty";
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				scfl_jztshi.setText("连接服务失败,点击重试");
				scfl_jztshi.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;
					Gson gson = new Gson();
					BsjListTypes listinfo = gson.fromJson(json,
							BsjListTypes.class);
					String state = listinfo.STATE.trim();
					String message = listinfo.MESSAGE.trim();
					// Only STATE "0002" replaces the list; any other state shows the server
					// message in a toast and keeps the old list.
					if ("0002".equals(state)) {
						data = listinfo.root;
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
					// Hidden after any parsed reply, whether or not the list was replaced.
					scfl_jztshi.setVisibility(View.GONE);
				} catch (Exception e) {
					scfl_jztshi.setText("获取数据异常,点击重试");
					scfl_jztshi.setEnabled(true);
				}
			}
		});
	}
}
