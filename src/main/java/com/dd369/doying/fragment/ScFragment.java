/*
 * Builds a shop home screen with three parts: a swipeable banner of ad images, five fixed
 * recommended-product images, and a grid of products, each filled from its own HTTP request to the
 * mall server. Each request's callbacks set a static progress marker, and the pull-to-refresh
 * spinner is hidden only when the other two markers are already positive. A background thread
 * advances the banner every five seconds unless a finger is on it, and posts page numbers to a
 * Handler that moves the ViewPager. Tapping a banner page, a recommended image or a grid cell
 * opens ProductDetailsActivity with that item's product id.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.ScspActivity_new;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.ImageAdapter;
import com.dd369.doying.domain.BuyInfo;
import com.dd369.doying.domain.BuyListInfo;
import com.dd369.doying.domain.LunboInfo;
import com.dd369.doying.domain.LunboListInfo;
import com.dd369.doying.domain.SCShopListinfo;
import com.dd369.doying.domain.SCShopinfo;
import com.dd369.doying.ui.GuideGallery;
import com.dd369.doying.utils.Utils;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import me.storm.volley.data.RequestManager;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh below.
 */
public class ScFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	// Progress markers of the three requests; negative while a request is pending
	public static int flag = -1;
	/**
	 * Each response, parse failure or network error sets its marker to a positive value: flag
	 * becomes 1, flag1 becomes 2, flag2 becomes 3. onRefresh starts a new round only when all
	 * three are non-negative. The markers are static, so every instance of this fragment shares
	 * them.
	 */
	public static int flag1 = -2;
	public static int flag2 = -3;

	private LinearLayout gallery_point_linear;// 图片广告点
	public GuideGallery images_ga;
	private SwipeRefreshLayout reflush;
	private LinearLayout scaddviewlinear;
	private ImageView main_zimage1;
	private ImageView main_zimage2;
	private ImageView main_zimage3;
	private ImageView main_zimage4;
	private ImageView main_zimage5;

	AdvAdapter advAdapter;

	private GridView sc_allcontent;
	private ScrollView scroLayout;
	private int width;
	private HttpUtils http;
	private LinearLayout linetitle;

	private View item;
	private LinearLayout linearItem;
	private ArrayList<BuyInfo> buydata = new ArrayList<BuyInfo>();
	private ArrayList<SCShopinfo> sclist = new ArrayList<SCShopinfo>();
	private LinearLayout pointLinear;

	public ImageTimerTask timeTaks = null;;
	/**
	 * Volatile so the banner thread sees the change when onDestroyView clears it; the thread loops
	 * only while this field still refers to itself.
	 */
	private volatile Thread timeThread = null;

	public boolean timeFlag = true;
	private boolean isExit = false;
	/**
	 * Index of the dot in pointLinear that is currently highlighted; changePointView moves the
	 * highlight from here to the new index.
	 */
	private int positon = 0;
	TextView sypro_infoname, sypro_infoprice;
	private ImageView syimg;
	int gallerypisition = 0;
	private List<String> imageUrls = new ArrayList<String>();
	private ImageAdapter imageAdapter = null;
	/**
	 * True until the fragment first becomes visible; setUserVisibleHint uses it to start the three
	 * loads once and afterwards only refresh the adapters.
	 */
	private boolean isfirst = true;
	private ArrayList<LunboInfo> luninfo = new ArrayList<LunboInfo>();

	private ImageFetcher fetcher = null;
	private LinearLayout viewGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		// Grid and recommended images are loaded through this fetcher at a requested size of 200
		// by 200, with a disk cache under the given name.
		fetcher = new ImageFetcher(getActivity(), 200, 200);
		ImageCache cache = new ImageCache(getActivity(), "bsjtupian");
		fetcher.setImageCache(cache);

		http = new HttpUtils();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up here, but listeners on the five recommended images and on the
		// refresh layout are attached later in onViewCreated.
		View scLayout = inflater.inflate(R.layout.flagment_sc, container, false);

		pointLinear = (LinearLayout) scLayout
				.findViewById(R.id.gallery_point_linear);// 打点

		linetitle = (LinearLayout) scLayout.findViewById(R.id.linetitle);
		reflush = (SwipeRefreshLayout) scLayout
				.findViewById(R.id.swipe_container);
		scroLayout = (ScrollView) scLayout.findViewById(R.id.scroLayout);
		scaddviewlinear = (LinearLayout) scLayout
				.findViewById(R.id.scaddviewlinear);
		main_zimage1 = (ImageView) scLayout.findViewById(R.id.main_zimage1);
		main_zimage2 = (ImageView) scLayout.findViewById(R.id.main_zimage2);
		main_zimage3 = (ImageView) scLayout.findViewById(R.id.main_zimage3);
		main_zimage4 = (ImageView) scLayout.findViewById(R.id.main_zimage4);
		main_zimage5 = (ImageView) scLayout.findViewById(R.id.main_zimage5);

		sc_allcontent = (GridView) scLayout.findViewById(R.id.sc_allcontent);
		scroLayout = (ScrollView) scLayout.findViewById(R.id.scroLayout);
		// Screen width in pixels is read from the window's display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		scroLayout.scrollTo(0, 0);

		advPager = (ViewPager) scLayout.findViewById(R.id.adv_pager);
		viewGroup = (LinearLayout) scLayout.findViewById(R.id.viewGroupfl);

		// The position is used directly as an index into sclist, which matches because the grid
		// adapter's count is sclist's size.
		sc_allcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SCShopinfo info = sclist.get(position);
				String proid = info.PRODUCT_ID.trim();
				Intent intent = new Intent(getActivity(),
						ProductDetailsActivity.class);
				intent.putExtra("productId", proid);
				startActivity(intent);
			}
		});

		linearItem = new LinearLayout(getActivity());
		linearItem.setOrientation(LinearLayout.HORIZONTAL);

		// Relies on linetitle having at least four children; titleListener tells them apart by
		// view id.
		linetitle.getChildAt(0).setOnClickListener(titleListener);
		linetitle.getChildAt(1).setOnClickListener(titleListener);
		linetitle.getChildAt(2).setOnClickListener(titleListener);
		linetitle.getChildAt(3).setOnClickListener(titleListener);

		// The adapter is attached before any data arrives, so the grid shows nothing until
		// gettjData replaces sclist and notifies it.
		sc_allcontent.setAdapter(adapter);

		// Starts the banner's auto-advance thread even though the banner has no adapter yet; page
		// changes before getlunbo's adapter is set have nothing to move.
		initViewPager();

		return scLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A missing connection only shows a toast; listeners are still attached and loading is not
		// blocked here.
		if (!Utils.ischeckConnection(getActivity())) {
			Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT).show();
		}
		main_zimage1.setOnClickListener(listListener);
		main_zimage2.setOnClickListener(listListener);
		main_zimage3.setOnClickListener(listListener);
		main_zimage4.setOnClickListener(listListener);
		main_zimage5.setOnClickListener(listListener);

		reflush.setOnRefreshListener(this);

		adapter.notifyDataSetChanged();

	}

	/**
	 * Of the four title buttons only the spfx one navigates, to ScspActivity_new; the other three
	 * show the same toast.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			Intent i = null;
			switch (id) {
			case R.id.sczx:
				Toast.makeText(getActivity(), "正在维护中", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.spcz:
				Toast.makeText(getActivity(), "正在维护中", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.spfx:
				i = new Intent(getActivity(), ScspActivity_new.class);
				startActivity(i);
				break;
			case R.id.telephone:
				Toast.makeText(getActivity(), "正在维护中", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Shared by the five recommended images; the view id picks which entry of buydata to open.
	 */
	private View.OnClickListener listListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Taps are ignored until the recommended list has arrived. Image n opens entry n - 1,
			// and an image without its entry does nothing.
			if (buydata.size() != 0) {
				int id = v.getId();
				switch (id) {
				case R.id.main_zimage1:
					String proid = buydata.get(0).PRODUCT_ID.trim();
					Intent intent = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent.putExtra("productId", proid);
					startActivity(intent);
					break;
				case R.id.main_zimage2:
					if (buydata.size() <= 1) break;
					String proid1 = buydata.get(1).PRODUCT_ID.trim();
					Intent intent1 = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent1.putExtra("productId", proid1);
					startActivity(intent1);
					break;
				case R.id.main_zimage3:
					if (buydata.size() <= 2) break;
					String proid2 = buydata.get(2).PRODUCT_ID.trim();
					Intent intent2 = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent2.putExtra("productId", proid2);
					startActivity(intent2);

					break;
				case R.id.main_zimage4:
					if (buydata.size() <= 3) break;
					String proid3 = buydata.get(3).PRODUCT_ID.trim();
					Intent intent3 = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent3.putExtra("productId", proid3);
					startActivity(intent3);
					break;
				case R.id.main_zimage5:
					if (buydata.size() <= 4) break;
					String proid4 = buydata.get(4).PRODUCT_ID.trim();
					Intent intent4 = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent4.putExtra("productId", proid4);
					startActivity(intent4);
					break;

				}
			}
		}
	};

	/**
	 * Created on the thread that builds the fragment, so ImageTimerTask can post a "pos" value
	 * from its timer thread and the selection change happens on this Handler's thread.
	 */
	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 0x01:
				images_ga.setSelection(message.getData().getInt("pos"));
			}
		}
	};
	/**
	 * Cancelled in onDestroy.
	 */
	Timer autoGallery = new Timer();

	/**
	 * Grid adapter backed by sclist; it reads the field on every call, so assigning a new list
	 * plus notifyDataSetChanged is enough to refresh.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {

			return sclist.get(position);
		}

		public int getCount() {
			return sclist.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when there is nothing to recycle; recycled cells carry their
			// ViewHolder as the tag, avoiding repeated findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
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
			SCShopinfo info = sclist.get(position);

			// Every field is trimmed, so each of these must be non-null in the server data or
			// getView throws a NullPointerException.
			String types = info.TYPES.trim();
			String price = info.PRODUCT_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PIC_URL.trim();
			String pv = info.PV.trim();
			String replay = info.REALPAY.trim();
			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES chooses the price text. "0" shows PRODUCT_PRICE, for example "￥ 99". "1" shows
			// REALPAY plus PV, so REALPAY "50" and PV "20" give "￥ 50+20 e券". Any other value
			// shows A_PRICE in e券.
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + price);
			} else if ("1".equals(types)) {
				holder.ebq_infoprice
						.setText("￥ " + replay + "+" + pv + " e券");
			} else {

				holder.ebq_infoprice.setText(eb + " e券");
			}

			if (!urlpic.contains("http://www.mall.example")) {
				urlpic = "http://www.mall.example" + urlpic;
			}

			fetcher.loadImage(urlpic, holder.ebq_image);

			return convertView;
		}
	};

	/**
	 * Holds a grid cell's child views so recycled cells need no new lookups.
	 */
	class ViewHolder {
		TextView ebq_infoname, ebq_infoprice;
		ImageView ebq_image;
	}

	/**
	 * Loads the banner ads, fills imageUrls and luninfo, rebuilds the dots and installs a new
	 * AdvAdapter on advPager.
	 */
	private void getlunbo() {

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					// 圈圈隐藏
					if (reflush != null) {
						// Here the marker is set only when the refresh layout exists, and the
						// spinner stops only if the grid and recommended markers are already
						// positive.
						ScFragment.flag = 1;
						if (ScFragment.flag2 > 0 && ScFragment.flag1 > 0) {
							reflush.setRefreshing(false);
						}
					}

					Gson gson = new Gson();
					LunboListInfo listInfo = gson.fromJson(response.trim(),
							LunboListInfo.class);
					String state = listInfo.STATE.trim();
					String message = listInfo.MESSAGE.trim();

					// Only state "0002" counts as success; any other state shows the server's
					// MESSAGE text as a toast.
					if ("0002".equals(state)) {
						imageUrls.clear();
						// luninfo and imageUrls are filled in the same loop order, so index i in
						// both refers to the same ad; AdvAdapter's click handler depends on that.
						luninfo = listInfo.root;
						int len = luninfo.size();
						for (int i = 0; i < len; i++) {
							LunboInfo info = luninfo.get(i);
							String position = info.POSITION;
							String picUrl = "" + info.PIC_URL.trim();
							if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")) {
								picUrl = "http://www.mall.example" + picUrl;
							}
							imageUrls.add(picUrl);

						}

						// Dots must be rebuilt before the adapter is set, because onPageSelected
						// indexes imageViews and may fire when the current item changes.
						initpoint();

						AdvAdapter advAdapter = new AdvAdapter(imageUrls);
						advPager.setAdapter(advAdapter);
						// Starts far into the very large page range so the user can also swipe
						// backwards. With 4 images, 3000 % 4 = 0, so the first image shows.
						advPager.setCurrentItem(3000);

					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					if (reflush != null) {
						ScFragment.flag = 1;
						if (ScFragment.flag2 > 0 && ScFragment.flag1 > 0) {
							reflush.setRefreshing(false);
						}
					}

					Toast.makeText(ScFragment.this.getActivity(), "获取数据异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				if (reflush != null) {
					ScFragment.flag = 1;
					if (ScFragment.flag2 > 0 && ScFragment.flag1 > 0) {
						reflush.setRefreshing(false);
					}
				}

				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
			}
		};

		StringRequest request = new StringRequest(
				"http://www.mall.example/shopmobile/new/product_index_mobile.jsp?action=index_ad",
				listener, errorListener);

		// Volley policy: 30-second timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

		// The "lunbo" tag lets onRefresh and onDestroy cancel this request by name.
		RequestManager.addRequest(request, "lunbo");
	}

	/**
	 * Loads the recommended products into buydata and shows the first five images in main_zimage1
	 * to main_zimage5.
	 */
	private void getbuyData() {

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					// 圈圈隐藏
					ScFragment.flag1 = 2;
					if (reflush != null) {
						if (ScFragment.flag2 > 0 && ScFragment.flag > 0) {
							reflush.setRefreshing(false);
						}
					}

					Gson gson = new Gson();
					BuyListInfo buylistInfo = gson.fromJson(response.trim(),
							BuyListInfo.class);
					String state = buylistInfo.STATE.trim();
					String message = buylistInfo.MESSAGE.trim();

					if ("0002".equals(state)) {
						// listListener reads buydata, so taps start working only after this
						// assignment.
						buydata = buylistInfo.root;
						int len = buydata.size();
						for (int i = 0; i < len; i++) {
							BuyInfo buyinfo = buydata.get(i);
							String buypic = buyinfo.PIC_URL.trim();
							if (buypic != null
									&& !buypic.contains("http://www.mall.example")) {
								buypic = "http://www.mall.example" + buypic;
							}

							// Entry i goes to image i + 1 for i from 0 to 4. Entries past the
							// fifth are ignored, and with fewer entries the remaining images keep
							// whatever they showed before.
							if (i == 0 && buypic != null && !"".equals(buypic)) {

								fetcher.loadImage(buypic, main_zimage1);
							}
							if (i == 1 && buypic != null && !"".equals(buypic)) {

								fetcher.loadImage(buypic, main_zimage2);
							}
							if (i == 2 && buypic != null && !"".equals(buypic)) {

								fetcher.loadImage(buypic, main_zimage3);
							}
							if (i == 3 && buypic != null && !"".equals(buypic)) {

								fetcher.loadImage(buypic, main_zimage4);
							}
							if (i == 4 && buypic != null && !"".equals(buypic)) {

								fetcher.loadImage(buypic, main_zimage5);
							}
						}
					} else {
						Toast.makeText(ScFragment.this.getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();

					ScFragment.flag1 = 2;
					if (reflush != null) {
						if (ScFragment.flag2 > 0 && ScFragment.flag > 0) {
							reflush.setRefreshing(false);
						}
					}

					Toast.makeText(ScFragment.this.getActivity(), "获取数据失败,请刷新",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {

				ScFragment.flag1 = 2;
				if (reflush != null) {
					if (ScFragment.flag2 > 0 && ScFragment.flag > 0) {
						reflush.setRefreshing(false);
					}
				}

				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
			}
		};

		// The method is given explicitly here; the other two requests use the StringRequest
		// constructor without a method, which Volley treats as GET.
		StringRequest request1 = new StringRequest(
				Request.Method.GET,
				"http://www.mall.example/shopmobile/new/product_index_mobile.jsp?action=index_tj",
				listener, errorListener);
		request1.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

		// Tagged "buy" so it can be cancelled by name.
		RequestManager.addRequest(request1, "buy");

	}

	/**
	 * Loads the grid products and hands them to the grid adapter.
	 */
	private void gettjData() {

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					ScFragment.flag2 = 3;
					if (reflush != null) {
						if (ScFragment.flag1 > 0 && ScFragment.flag > 0) {
							reflush.setRefreshing(false);
						}
					}
					Gson gson = new Gson();
					SCShopListinfo sclistInfo = gson.fromJson(response.trim(),
							SCShopListinfo.class);

					String state = sclistInfo.STATE.trim();
					String message = sclistInfo.MESSAGE.trim();

					if ("0002".equals(state)) {
						// Replaces the list object rather than filling it; both the adapter and
						// the grid click listener read the field, so they see the new list.
						sclist = sclistInfo.root;
						int len = sclist.size();
						adapter.notifyDataSetChanged();

					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					ScFragment.flag2 = 3;
					if (reflush != null) {
						if (ScFragment.flag1 > 0 && ScFragment.flag > 0) {
							reflush.setRefreshing(false);
						}
					}

					Toast.makeText(ScFragment.this.getActivity(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				ScFragment.flag2 = 3;
				if (reflush != null) {
					if (ScFragment.flag1 > 0 && ScFragment.flag > 0) {
						reflush.setRefreshing(false);
					}
				}

				Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
			}
		};

		StringRequest request2 = new StringRequest(
				"http://www.mall.example/shopmobile/new/product_index_mobile.jsp?action=index_f",
				listener, errorListener);

		request2.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

		// Unlike the other two, this request is tagged with the fragment itself, which is the tag
		// cancelled in setUserVisibleHint and onDestroy.
		RequestManager.addRequest(request2, ScFragment.this);

	}

	/**
	 * Visibility drives loading. On the first visible call the markers are reset and all three
	 * requests are issued, two of them built and queued from short-lived threads. Later visible
	 * calls only ask the adapters to redraw. When hidden, the fragment-tagged request is cancelled
	 * if the grid already has items.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isfirst) {
				flag = -1;
				getlunbo();

				flag1 = -2;
				new Thread() {
					@Override
					public void run() {
						getbuyData();
					}
				}.start();

				flag2 = -3;
				new Thread() {
					@Override
					public void run() {
						gettjData();
					}

				}.start();

				isfirst = false;
			} else {

				if (advAdapter != null) {
					advAdapter.notifyDataSetChanged();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		} else {
			int buycount = buydata.size();
			int lunbocount= imageUrls.size();
			int ntccount = luninfo.size();
			int sccount = sclist.size();
			
			// Cancelling only happens once grid data exists, so a first load still in progress is
			// not cut off when the page is hidden.
			if (sccount >0) {
				RequestManager.cancelAll(this);
			}
		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any spinner left over from a refresh that was still running when the fragment
		// paused.
		if (reflush != null) {
			reflush.setRefreshing(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (reflush != null) {
			reflush.setRefreshing(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the field ends the banner thread's loop after its current sleep, because the
		// loop checks that timeThread is still itself.
		timeThread = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer and cancels all three requests by the tags they were queued with.
		autoGallery.cancel();
		RequestManager.cancelAll(ScFragment.this);
		RequestManager.cancelAll("buy");
		RequestManager.cancelAll("lunbo");
	}

	// 上部轮播
	private void init() {

		// Sets up the gallery-style banner from the same imageUrls list, with one dot per URL
		// added to pointLinear.
		imageAdapter = new ImageAdapter(imageUrls, getActivity(), this);
		images_ga.setImageActivity(ScFragment.this);
		images_ga.setAdapter(imageAdapter);

		pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
		// One dot per URL, with the first marked as current; changePointView later moves the
		// highlight.
		for (int i = 0; i < imageUrls.size(); i++) {

			ImageView pointView = new ImageView(getActivity());
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}

		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guard covers an empty ad list. The modulo maps a gallery position onto an
				// ad, and an ad without a PID does nothing.
				if(luninfo.size()>0){
				LunboInfo inf = luninfo.get(position % imageUrls.size());
				if (inf.PID == null) return;
				Intent itent = new Intent(ScFragment.this.getActivity(),
						ProductDetailsActivity.class);
				itent.putExtra("productId", inf.PID.trim());
				startActivity(itent);
				}
			}
		});
	}

	/**
	 * If either index has no child view, nothing changes and positon keeps its old value;
	 * otherwise the old dot is cleared, the new one highlighted, and positon updated.
	 */
	public void changePointView(int cur) {
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}

	/**
	 * Timer task for the gallery banner. While timeCondition is false it blocks on its own monitor
	 * until notify is called on it. Then it posts the next position to autoGalleryHandler.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						// Interruption is absorbed and the while loop checks timeCondition again,
						// so only a true condition lets the task continue.
						Thread.interrupted();
					}
				}
			}

			try {

				// The next position is the selected item plus one; it is passed in a Bundle so
				// images_ga is touched only on the handler's thread.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;

				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 0x01;
				autoGalleryHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * A pull does nothing beyond the connectivity check unless all three markers are non-negative,
	 * which means the previous round has finished. Otherwise the markers are reset, and two posted
	 * runnables cancel and reissue the banner and recommended requests, then the grid request 10
	 * ms later.
	 */
	@Override
	public void onRefresh() {
		if (!Utils.ischeckConnection(getActivity())) {
			Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT).show();
			reflush.setRefreshing(false);
		} else {
			if (flag >= 0 && flag1 >= 0 && flag2 >= 0) {
				
				
				flag = -1;
				flag1 = -2;
				flag2 = -3;
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reflush.setRefreshing(true);
						RequestManager.cancelAll("lunbo");
						RequestManager.cancelAll("buy");
						getlunbo();
						getbuyData();
					}
				}, 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reflush.setRefreshing(true);
						RequestManager.cancelAll(this);
						gettjData();
					}
				}, 10);
				if (ScFragment.flag > 0 && ScFragment.flag1 > 0
						&& ScFragment.flag2 > 0) {
					reflush.setRefreshing(false);
				}
			}
		}
	}

	/**
	 * advPager shows the banner; imageViews holds one dot per banner image and is rebuilt by
	 * initpoint.
	 */
	private ViewPager advPager = null;
	private ImageView imageView = null;
	private ImageView[] imageViews = null;
	/**
	 * False while a finger is down or moving on the banner, so the auto-advance thread skips its
	 * sleep-and-advance step.
	 */
	private boolean isContinue = true;
	/**
	 * Page counter for auto-advance. The thread increments it and posts it as the target page, and
	 * onPageSelected overwrites it with the page actually shown. So after a swipe to 3001 the next
	 * tick goes to 3002.
	 */
	private AtomicInteger what = new AtomicInteger(4000);

	/**
	 * Adapter over banner URLs that reports a nearly endless count and maps each page to an image
	 * by modulo.
	 */
	private class AdvAdapter extends PagerAdapter {
		private List<String> imageUrls = new ArrayList<String>();

		public AdvAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;

		}

		/**
		 * Removes the page view that instantiateItem returned as the key for this position.
		 */
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView((View) arg2);

		}

		public void finishUpdate(View arg0) {

		}

		/**
		 * Reports an effectively endless page count so the banner can wrap, or none when there are
		 * no images. Pages map to images by modulo in instantiateItem.
		 */
		public int getCount() {
			return imageUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		public Object instantiateItem(View container, final int position) {
			// With 4 images, page 3002 maps to image 2. getCount is 0 for an empty list, so this
			// division is not reached then.
			final int index = position % imageUrls.size();
			final String url;
			String urlStr = imageUrls.get(index);
			url = urlStr;
			View imageLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_lunbotnew, null);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageLayout);
			imageView.setTag(url);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// index is also valid in luninfo because getlunbo fills it in the same order
					// as imageUrls; an ad with a null PID ignores the tap.
					if (luninfo.get(index).PID == null) return;
					String pID = luninfo.get(index).PID.trim();

					Intent intent = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent.putExtra("productId", pID);
					getActivity().startActivity(intent);

				}
			});

			// Picasso loads only non-empty URLs; pages with an empty URL show the layout without
			// an image.
			if (url != null && !"".equals(url)) {
				Picasso.with(getActivity()).load(url).into(imageView);
			}

			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * instantiateItem returns the inflated layout itself as the page key, so identity
		 * comparison is enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Returns no state, so restoreState has nothing to apply and the pager's position is not
		 * restored from this adapter.
		 */
		public Parcelable saveState() {
			return null;

		}

		public void startUpdate(View arg0) {

		}
	}

	/**
	 * Registers the page listener that keeps the counter and dots in sync, pauses auto-advance
	 * during touches, and starts the auto-advance thread.
	 */
	private void initViewPager() {
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the touch to the ViewPager, so swiping still works while
				// auto-advance is paused.
				return false;
			}
		});
		timeThread = new Thread() {
			public void run() {
				// The loop ends once timeThread no longer refers to this thread, as set by
				// onDestroyView.
				while (timeThread == this) {
					if (isContinue) {
						try {
							// Every 5000 ms the counter goes up by one and its new value is posted
							// as the message's what, which viewHandler uses as the page index.
							sleep(5000);
							what.incrementAndGet();
							viewHandler.sendEmptyMessage(what.get());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		timeThread.start();
	}

	/**
	 * Moves the banner to the page number carried in the message's what field.
	 */
	private final Handler viewHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			advPager.setCurrentItem(msg.what);
		}
	};

	/**
	 * Clears and rebuilds one dot per banner URL in viewGroup. The array length equals the URL
	 * count, which onPageSelected relies on for its modulo.
	 */
	private void initpoint() {
		viewGroup.removeAllViews();
		imageViews = new ImageView[imageUrls.size()];
		for (int i = 0; i < imageUrls.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setBackgroundColor(Color.argb(200, 135, 135, 152));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			}

			viewGroup.addView(imageViews[i]);
		}

	}

	/**
	 * Keeps the auto-advance counter at the page the user is on and highlights the matching dot.
	 */
	private final class GuidePageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Syncing the counter here makes the next automatic step continue from the page the
			// user swiped to.
			what.getAndSet(position);
			viewHandler.sendEmptyMessage(position);
			// With 4 dots, page 3001 highlights dot 1 and resets the other three to the plain
			// drawable.
			int index = position % imageViews.length;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index].setBackgroundResource(R.drawable.feature_point_cur);
				if (index != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.feature_point);
				}
			}
		}
	}
}
