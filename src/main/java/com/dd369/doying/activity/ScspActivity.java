/*
 * Fetches the product category list from the server as GBK text, parses it with Gson into
 * FLListInfo and shows each FLInfo as a row with its name and an icon. The data field is shared by
 * the adapter, which reads it on every call, and by the item click handler, which forwards the
 * tapped FLInfo plus the incoming "flag" value to EJFLActivity. scfl_jztshi serves as both loading
 * indicator and retry button: getMeun disables it while a request runs, re-enables it with an
 * error text on network or parse failure, and hides it once a response is handled.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ScspActivity extends Activity {

	private ArrayList<FLInfo> data = new ArrayList<FLInfo>();
	private String type = "";
	private ImageButton top_back;
	private TextView top_text_center;
	private ImageView pro_sharde;
	private ListView list_category;
	private String url = "";
	private TextView scfl_jztshi;// 加载提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenlei1);
		top_back = (ImageButton) findViewById(R.id.top_back);
		top_text_center = (TextView) findViewById(R.id.top_text_center);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		list_category = (ListView) findViewById(R.id.list_category);
		top_text_center.setText("商品分类");
		pro_sharde.setVisibility(View.GONE);
		scfl_jztshi = (TextView) findViewById(R.id.scfl_jztshi);

		// Null when no "flag" extra was sent; it is only compared with "ecode" and forwarded as
		// "flag2".
		type = getIntent().getStringExtra("flag");

		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScspActivity.this.finish();
			}
		});
		// Registers this activity with the application object.
		MyApplication.getInstance().addActivity(this);
		// Bound before any data arrives, so the list shows zero rows until the first successful
		// load.
		list_category.setAdapter(adapter);
		list_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the same list that getCount measures, so the position matches the row
				// that was drawn.
				FLInfo inf = data.get(position);
				String s = inf.KIND_ID;
				Intent i1 = new Intent(ScspActivity.this, EJFLActivity.class);
				i1.putExtra("catory", inf);
				i1.putExtra("flag2", type);
				startActivity(i1);
			}
		});
		url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=kind_list";
		if ("ecode".equals(type)) {
			url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=kind_list";
		}
		// A disabled view receives no clicks, and getMeun enables this one only after a failure,
		// so it acts as a retry that reloads the same url.
		scfl_jztshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMeun(url);
			}
		});
		// The first load starts here; the retry handler above reuses this url.
		getMeun(url);
	}

	/**
	 * Paired with onPause so the Umeng analytics SDK can time the page session.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a submenu whose header item carries action_shouye, the id handled in
		// onOptionsItemSelected.
		menu.addSubMenu(2, R.id.action_shouye, 1, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_shouye: {
			// With FLAG_ACTIVITY_CLEAR_TOP, if IndexMainActivity is already in the task, every
			// activity above it, this one included, is closed instead of a new copy being stacked.
			Intent intent = new Intent(this, IndexMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each call makes a new HttpUtils and reads the response as GBK text. The hint is disabled and
	 * shown first so the user cannot start a second request while this one runs.
	 */
	public void getMeun(String url) {
		scfl_jztshi.setEnabled(false);
		scfl_jztshi.setVisibility(View.VISIBLE);
		scfl_jztshi.setText("正在加载...");
		HttpUtils http = new HttpUtils();
		http.configHttpCacheSize(7200);
		http.configResponseTextCharset("GBK");
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				// On a network failure the hint stays visible and becomes clickable again to
				// retry.
				scfl_jztshi.setText("连接服务失败,点击重试");
				scfl_jztshi.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;
					Gson gson = new Gson();
					FLListInfo listinfo = gson.fromJson(json, FLListInfo.class);
					String state = listinfo.STATE.trim();
					String message = listinfo.MESSAGE.trim();
					// Only a trimmed STATE equal to "0002" replaces the list; any other state
					// shows the server's MESSAGE as a toast and still hides the hint, leaving the
					// old rows and no retry prompt.
					if ("0002".equals(state)) {
						// The adapter reads the data field on every call, so assigning the new
						// list and then notifying is enough to redraw.
						data = listinfo.root;
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.toastshow1(getApplicationContext(), message);
					}

					scfl_jztshi.setVisibility(View.GONE);
				} catch (Exception e) {
					scfl_jztshi.setText("获取数据异常,点击重试");
					scfl_jztshi.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
			// Reads the current data field each time, so it follows the list reassigned in
			// getMeun.
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a new row inflates item_fl1 once and stores its views in the tag,
			// and a recycled row reuses them without another findViewById.
			HoderView hoder = null;

			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_fl1, null);
				hoder = new HoderView();
				hoder.feilei1_text = (TextView) convertView.findViewById(R.id.feilei1_text);
				hoder.img = (ImageView) convertView.findViewById(R.id.feilei1_img);

				convertView.setTag(hoder);
			} else {
				hoder = (HoderView) convertView.getTag();
			}
			FLInfo info = data.get(position);
			String kid = info.KIND_ID;
			// KIND_NAME is trimmed before display, so surrounding spaces from the server do not
			// show.
			hoder.feilei1_text.setText(info.KIND_NAME.trim());
			// The icon is picked by exact KIND_ID string among eight fixed ids; for example "858"
			// gives sc_chuju, and any id not listed, including null, falls to main_default.
			if ("858".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_chuju);
			} else if ("857".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_jiajujiafang);
			} else if ("855".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_jiadian);
			} else if ("860".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_fuzhuang);
			} else if ("856".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_fuhumeizhuang);
			} else if ("859".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_muying);
			} else if ("861".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_shipin);
			} else if ("862".equals(kid)) {
				hoder.img.setImageResource(R.drawable.sc_huwaiyongpin);
			} else {
				hoder.img.setImageResource(R.drawable.main_default);
			}
			return convertView;
		}
	};

	/**
	 * 列表项视图缓存类
	 */
	class HoderView {
		TextView feilei1_text;
		ImageView img;
	}
}
