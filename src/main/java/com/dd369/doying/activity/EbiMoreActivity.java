/*
 * Shows a category list beside a product grid, and fills the grid page by page from a JSON
 * endpoint. onCreate wires both views and requests page 1 of the unfiltered listing. Tapping a
 * category cancels pending requests, clears the grid and requests page 1 with that category's type
 * parameter. getebData sends a Volley request whose listener parses the reply with Gson, appends
 * the items to the shared data list and advances page only when a full page arrived. The scroll
 * callbacks request the next page for the category stored in refrush once the grid rests on its
 * last item, and flag keeps loads from overlapping.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.EBQShopListinfo;
import com.dd369.doying.domain.EBQShopinfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class EbiMoreActivity extends Activity implements OnScrollListener {
	/**
	 * Category labels for the list. A label's index is also the position that both switch
	 * statements use to choose the type parameter, so reordering entries changes which products
	 * each label loads. The \n breaks a label over two lines.
	 */
	public static String[] fl = new String[] { "全部","翡翠\n玉饰","箱包\n配饰","直饮\n水机","家居\n日用",
		"护肤\n化妆","保健\n食品","酒","健康\n用品","潮流\n服饰","汽车\n用品"};
	private ImageView person_title_return;
	private ListView ebi_more_title;
	private GridView ebi_more_content;
	/**
	 * Products shown in the grid, shared by adapter1, the response listener and the scroll check.
	 * It is cleared on a category change and appended to on each page.
	 */
	private ArrayList<EBQShopinfo> data = new ArrayList<EBQShopinfo>();
	private TextView product_list_float_count_num;
	private TextView category_wap_name;
	/**
	 * visibleLastIndex is updated in onScroll and compared with the grid's last position to tell
	 * that the user has reached the end.
	 */
	private int visibleLastIndex, visibleItemCount;
	/**
	 * Position of the last tapped category, 0 at start, so that scroll loading asks for more of
	 * the same category.
	 */
	private int refrush = 0;

	/**
	 * Holds the selected category label, which adapter reads to show the selection marker. It is
	 * seeded with the first label because onCreate loads the unfiltered listing.
	 */
	private ArrayList<String> ebiselect = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebimore);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		ebi_more_title = (ListView) findViewById(R.id.ebi_more_title);
		ebi_more_content = (GridView) findViewById(R.id.ebi_more_content);
		product_list_float_count_num = (TextView) findViewById(R.id.product_list_float_count_num);
		category_wap_name = (TextView) findViewById(R.id.category_wap_name);
		category_wap_name.setText("e券区");
		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ebi_more_title.setAdapter(adapter);
		ebiselect.add(fl[0]);
		ebi_more_title.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter listAdapter = parent.getAdapter();
				String category = (String) listAdapter.getItem(position);
				// The list re-binds its rows after this handler returns, by which time ebiselect
				// holds only the new label, so the old marker is hidden. The marker on the tapped
				// row is shown at once below.
				adapter.notifyDataSetChanged();
				ebiselect.clear();
				view.findViewById(R.id.ebi_more_selected)
						.setVisibility(View.VISIBLE);
				ebiselect.add(category);
				// Drops any page still in flight for the previous category so its items are not
				// appended to the new list.
				RequestManager.cancelAll(EbiMoreActivity.this);
				// Resetting page to 1 keeps onScrollStateChanged from loading more until the new
				// category's first full page arrives and moves page to 2.
				page = 1;
				data.clear();
				adapter1.notifyDataSetChanged();
				data.removeAll(data);
				adapter1.notifyDataSetChanged();
				refrush = position;
				// Each position sends its own type value, and position 0 sends none to get the
				// unfiltered listing. The same mapping is repeated in onScrollStateChanged, so
				// both must change together.
				switch (position) {
				case 0:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&page="
							+ page + "&perPage=" + perPage);
					break;
				case 1:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=3&page="
							+ page + "&perPage=" + perPage);
					break;
				case 2:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=5&page="
							+ page + "&perPage=" + perPage);
					break;

				case 3:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=6&page="
							+ page + "&perPage=" + perPage);
					break;
				case 4:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=1&page="
							+ page + "&perPage=" + perPage);
					break;
				case 5:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=4&page="
							+ page + "&perPage=" + perPage);
					break;
				case 6:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=8&page="
							+ page + "&perPage=" + perPage);
					break;
				case 7:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=7&page="
							+ page + "&perPage=" + perPage);
					break;
				case 8:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=9&page="
							+ page + "&perPage=" + perPage);
					break;
				case 9:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=10&page="
							+ page + "&perPage=" + perPage);
					break;
				case 10:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=16&page="
							+ page + "&perPage=" + perPage);
					break;
				default:
					adapter1.notifyDataSetChanged();
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=16&page="
							+ page + "&perPage=" + perPage);
				}
				
			}
		});
		ebi_more_content.setAdapter(adapter1);
		ebi_more_content.setOnScrollListener(this);
		// First load at page 1 with no type, matching the preselected first label.
		getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&page="
				+ page + "&perPage=" + perPage);
		ebi_more_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Adapter   gridAdapter = parent.getAdapter();
				 EBQShopinfo shop=(EBQShopinfo)gridAdapter.getItem(position);
				// The trimmed ID is passed as the productId extra to the details screen.
				String eid = shop.ID.trim();
				Intent intent = new Intent(EbiMoreActivity.this,
						ProductDetailsActivity.class);
				intent.putExtra("productId", eid);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	/**
	 * Grid adapter over data. Each cell shows the product name, a price text and a picture.
	 */
	private BaseAdapter adapter1 = new BaseAdapter() {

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
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is offered, and caches its child views in
			// a ViewHolder tag so re-binding skips the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_ebqgridview, null);
				holder.ebq_infoname = (TextView) convertView
						.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView
						.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView
						.findViewById(R.id.ebq_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EBQShopinfo info = data.get(position);
			String a_price = info.A_PRICE.trim();
			String vipprice = info.VIP_PRICE.trim();
			info.MARKET_PRICE.trim();
			String ecash = info.CASH.trim();
			String edyb = info.DYB.trim();
			String name = info.NAME.trim();
			String url = info.PIC.trim();
			String types = info.TYPES.trim();
			String urlStr = "http://www.shop.example" + url;
			// TYPES picks the price format. "0" shows the VIP price after a currency sign. "1"
			// shows cash plus DYB, so CASH "20" with DYB "5" gives "￥ 20+5 e券". Any other value
			// shows A_PRICE followed by e券.
			if("0".equals(types)){
				holder.ebq_infoprice.setText("￥ "+vipprice);
			}else if("1".equals(types)){
				holder.ebq_infoprice.setText("￥ "+ecash+"+"+edyb+" e券");
			}else{
				holder.ebq_infoprice.setText(a_price+" e券");
			}
			holder.ebq_infoname.setText(name);
			if(url.contains("http://www.shop.example")){
				Picasso.with(EbiMoreActivity.this).load(url)
				.into(holder.ebq_image);
			}else{
				Picasso.with(EbiMoreActivity.this).load(urlStr)
				.into(holder.ebq_image);
			}
				
			
			
			return convertView;
		}

	};

	/**
	 * Child views of one grid cell, stored as that cell's tag.
	 */
	class ViewHolder {
		TextView ebq_infoname;
		TextView ebq_infoprice;
		ImageView ebq_image;
	}

	/**
	 * Category list adapter over fl. getItem returns the label string that the click handler
	 * stores in ebiselect.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return fl[position];
		}

		@Override
		public int getCount() {
			return fl.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),
						R.layout.item_ebimore_string, null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.ebi_more_selected);
			TextView text = (TextView) convertView
					.findViewById(R.id.ebi_more_text);

			// Rows are matched by label text, so the marker appears on every row whose label
			// equals the selected one.
			if (ebiselect.contains(fl[position])) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
			text.setText(fl[position]);
			return convertView;
		}
	};
	// 1 and 2 block loading further pages; 10 is set once a response has been handled
	private int flag = 1;
	private int perPage = 12;
	private int page = 1;
	/**
	 * Requests one page through RequestManager with this activity as the tag, so cancelAll(this)
	 * in the click handler and in onDestroy drops it. Volley runs both callbacks on the main
	 * thread, where they update data and show toasts.
	 */
	public void getebData(String url) {

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					EBQShopListinfo ebqlist = gson.fromJson(response.trim(),
							EBQShopListinfo.class);
					String state = ebqlist.STATE.trim();
					// Only state "0002" appends items. Any other state shows the server's MESSAGE
					// text and leaves data unchanged.
					if ("0002".equals(state)) {
						ArrayList<EBQShopinfo> items = ebqlist.root;
						data.addAll(items);
						adapter1.notifyDataSetChanged();
						// The checks use the total size of data, not the size of the page just
						// received. With perPage 12, a first page of 8 gives 8 < 12 and stops. A
						// second page of 5 after 12 gives 17 % 12 = 5 and shows the end toast. An
						// empty page after 24 gives 24 % 12 = 0, but items is empty, so it also
						// ends. Only a full page moves page on, for example from 1 to 2.
						if (data.size() < perPage) {

							Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT)
									.show();
							// Both early returns skip the flag assignment below, so flag keeps its
							// earlier value.
							return;
						} else if (data.size() % perPage != 0 || items.isEmpty()) {
							adapter1.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已加载完", Toast.LENGTH_SHORT)
									.show();
							return;
						} else {

							page += 1;
						}
					} else {
						Toast.makeText(getBaseContext(),
								ebqlist.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
					}
					// Reached after a full page or a non-"0002" state, and lets the next scroll
					// event load.
					flag = 10;
				} catch (Exception e) {
					// Any exception from parsing or from reading the fields lands here, shows a
					// toast and re-enables loading.
					Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					flag = 10;
				}
			}
		};

		com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				// A network failure also re-enables loading. Since page was not advanced, a later
				// scroll retries the same page.
				flag = 10;
			}
		};
		StringRequest request = new StringRequest(url, listener, errorListener);
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity so no callback runs after it is destroyed.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four checks must hold: the grid is at rest, its last item is on screen, data holds
		// whole pages, and page is past 1, which happens only after a full page arrived. For
		// example, with 12 items and page 2, resting with visibleLastIndex 11 triggers a load.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter1.getCount() - 1
				&& data.size() % perPage == 0 && page != 1) {
			// A flag of 1 or 2 means a load may still be pending, so the event is ignored.
			if (flag == 1 || flag == 2) {
			} else {

				// With no connection, nothing is sent and flag is left unchanged, so the next
				// scroll tries again.
				if (!Utils.ischeckConnection(this)) {
					Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
					return;

				} else {
					// Set before sending so that further scroll events are ignored until a
					// callback sets flag to 10.
					flag = 1;
					Toast.makeText(getBaseContext(), "正在加载", Toast.LENGTH_SHORT).show();
				}

				// Same position-to-type mapping as the category click handler, driven by the
				// stored refrush.
				switch (refrush) {
				case 0:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&page="
							+ page + "&perPage=" + perPage);
					break;
				case 1:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=3&page="
							+ page + "&perPage=" + perPage);
					break;
				case 2:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=5&page="
							+ page + "&perPage=" + perPage);
					break;
				case 3:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=6&page="
							+ page + "&perPage=" + perPage);
					break;
				case 4:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=1&page="
							+ page + "&perPage=" + perPage);
					break;
				case 5:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=4&page="
							+ page + "&perPage=" + perPage);
					break;
				case 6:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=8&page="
							+ page + "&perPage=" + perPage);
					break;
				case 7:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=7&page="
							+ page + "&perPage=" + perPage);
					break;
				case 8:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=9&page="
							+ page + "&perPage=" + perPage);
					break;
				case 9:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=10&page="
							+ page + "&perPage=" + perPage);
					break;
				case 10:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=16&page="
							+ page + "&perPage=" + perPage);
					break;
				default:
					getebData("http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&type=16&page="
							+ page + "&perPage=" + perPage);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 6 with 6 visible items gives 11, the last index of a
		// 12-item grid.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		this.visibleItemCount = visibleItemCount;
	}

}
