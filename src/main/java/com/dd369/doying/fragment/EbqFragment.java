/*
 * Shows a swipe-to-refresh page with an auto-advancing image carousel above a grid of products,
 * filling both from two HTTP requests sent through Volley's RequestManager and parsed with Gson.
 * The first time the page becomes visible, setUserVisibleHint starts both requests, and onRefresh
 * restarts them once both earlier ones have answered. The static flags flageb1 and flageb2 track
 * the carousel and grid requests: negative while pending, positive once answered, and the callback
 * that finishes second stops the refresh spinner. A background thread bumps a shared AtomicInteger
 * every five seconds and posts it to a Handler that moves the ViewPager, while a page-change
 * listener writes the selected page back into that counter and relights the indicator dots.
 * Tapping a grid cell or a carousel image opens a product screen with the product id as the
 * "productId" extra.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.EbiJFCJActivity;
import com.dd369.doying.activity.EbiJYDQActivity;
import com.dd369.doying.activity.EbiMoreActivity;
import com.dd369.doying.activity.EbiSPYLActivity;
import com.dd369.doying.activity.ProductDriActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.ImageEbqAdapter;
import com.dd369.doying.domain.EBQListShopinfo;
import com.dd369.doying.domain.EBQShopinfo;
import com.dd369.doying.domain.EbqlunboListinfo;
import com.dd369.doying.domain.Ebqlunboinfo;
import com.dd369.doying.ui.MyGuideGallery;
import com.dd369.doying.ui.MyProgressDialog;
import com.dd369.doying.utils.Utils;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import me.storm.volley.data.RequestManager;

/**
 * E-voucher home page
 */
public class EbqFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Carousel request state: -1 while pending, 1 once answered (success, bad reply or network
	 * error). Being static, it is shared by every instance of this fragment.
	 */
	public static int flageb1 = -1;
	/**
	 * Grid request state: -2 while pending, 2 once answered; onRefresh only reloads when both
	 * flags are non-negative.
	 */
	public static int flageb2 = -2;
	private MyProgressDialog dialog;
	private GridView eb_allcontent;
	/**
	 * Grid rows, replaced wholesale by a successful grid reply; the adapter reads this field on
	 * every call, so reassigning it and notifying is enough to redraw.
	 */
	private ArrayList<EBQShopinfo> eblist = new ArrayList<EBQShopinfo>();
	public  ImageTimerTask timeTaks = null;
	/**
	 * The carousel loop keeps running only while this field still points to its own thread, so
	 * setting it to null ends the loop; volatile lets that thread see the write.
	 */
	private volatile Thread timeThread = null;
	public boolean timeFlag = true;
	private LinearLayout pointLinear;
	private boolean isExit;
	/**
	 * Index of the dot changePointView currently shows as selected.
	 */
	private int positon = 0;
	public MyGuideGallery images_ga;
	private LinearLayout gallery_point_linear;
	private SwipeRefreshLayout reflush;
	private LinearLayout ebq_titlef;
	private ScrollView ebqscroLayout;
	int gallerypisition = 0;
	private LinearLayout ebqaddview;
	/**
	 * Full carousel image addresses, cleared and refilled on each successful carousel reply, in
	 * the same order as luninfo so one index finds both the picture and its product.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Makes only the first visible call start loading; later calls just redraw the adapters.
	 */
	private boolean isfirst = true;
	ArrayList<Ebqlunboinfo> luninfo = new ArrayList<Ebqlunboinfo>();
	AdvAdapter advAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		// Grid thumbnails are fetched at 200 by 200 through a disk-backed cache; this must exist
		// before the grid adapter's getView runs.
		fetcher = new ImageFetcher(getActivity(), 200, 200);
		ImageCache cache = new ImageCache(getActivity(), "bsjtupian");
		fetcher.setImageCache(cache);
	}
	private int width;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ebLayout = inflater.inflate(R.layout.flagment_eb, container, false);

		// gallery_point_linear and pointLinear are bound to the same layout view.
		images_ga = (MyGuideGallery) ebLayout.findViewById(R.id.image_wall_gallery_ebq);
		gallery_point_linear = (LinearLayout) ebLayout.findViewById(R.id.gallery_point_linear);
		pointLinear = (LinearLayout) ebLayout.findViewById(R.id.gallery_point_linear);
		ebq_titlef = (LinearLayout) ebLayout.findViewById(R.id.ebq_titlef);
		reflush = (SwipeRefreshLayout) ebLayout.findViewById(R.id.swipe_container_eb);
		ebqscroLayout = (ScrollView) ebLayout.findViewById(R.id.ebqscroLayout);
		ebqaddview = (LinearLayout) ebLayout.findViewById(R.id.ebqaddview);
		eb_allcontent = (GridView) ebLayout.findViewById(R.id.eb_allcontent);
		advPager = (ViewPager) ebLayout.findViewById(R.id.adv_pager); // carousel
		viewGroup = (LinearLayout)ebLayout.findViewById(R.id.viewGroupfl);
		ebqscroLayout.scrollTo(0, 0);
		eb_allcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes eblist directly, since the grid adapter maps
				// positions one to one onto that list.
				EBQShopinfo io = eblist.get(position);
				String proid = io.ID.trim();
				Intent i = new Intent(getActivity(),ProductDetailsActivity.class);
				i.putExtra("productId", proid);
				startActivity(i);
				
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Screen width in pixels, kept in the width field.
		width = dm.widthPixels;
		// set up the carousel
		initViewPager();
		// The adapter field is built when the fragment is constructed, so it exists here while
		// eblist is still empty.
		eb_allcontent.setAdapter(adapter);
		return ebLayout;
	}

	/**
	 * Opens one of four category screens by the clicked view's id; any other id does nothing.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ebq_jiafang:
				Intent intentJiafang = new Intent(getActivity(),
						EbiJFCJActivity.class);
				startActivity(intentJiafang);
				break;
			case R.id.ebq_sp:
				Intent intentSp = new Intent(getActivity(),
						EbiSPYLActivity.class);
				startActivity(intentSp);
				break;
			case R.id.ebq_jydq:
				Intent intentJydq = new Intent(getActivity(),
						EbiJYDQActivity.class);
				startActivity(intentJydq);
				break;
			case R.id.ebq_more:
				Intent intentMore = new Intent(getActivity(),
						EbiMoreActivity.class);
				startActivity(intentMore);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Wires the first four children of the title row; the row must have at least four children
		// and their ids must match the cases in titleListener.
		ebq_titlef.getChildAt(0).setOnClickListener(titleListener);
		ebq_titlef.getChildAt(1).setOnClickListener(titleListener);
		ebq_titlef.getChildAt(2).setOnClickListener(titleListener);
		ebq_titlef.getChildAt(3).setOnClickListener(titleListener);

		reflush.setOnRefreshListener(this);

		adapter.notifyDataSetChanged();
	}

	// loads the product grid; state "0002" means success

	private void getebData() {

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Volley delivers this callback on the main thread, so the adapter and spinner can
				// be touched directly.
				try {
					Gson gson = new Gson();
					EBQListShopinfo eblistInfo = gson.fromJson(response.trim(),
							EBQListShopinfo.class);

					String state = eblistInfo.STATE.trim();
					// Any parsed reply finishes the request, whatever its state, so the spinner
					// stops and a later pull-to-refresh loads again.
					if (reflush != null) {
						flageb2 = 2;
						if (flageb1 > 0) {
							reflush.setRefreshing(false);
						}
					}
					// Only state "0002" replaces the grid rows; any other state leaves the current
					// grid showing.
					if ("0002".equals(state)) {
						eblist = eblistInfo.root;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A malformed reply or a missing STATE field lands here, and still counts as
					// answered so the spinner and a later refresh are not blocked.
					if (reflush != null) {
						flageb2 = 2;
						if (flageb1 > 0) {
							reflush.setRefreshing(false);
						}
					}
					Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError err) {
				// A network failure or timeout also marks the grid request as answered.
				if (reflush != null) {
					flageb2 = 2;
					if (flageb1 > 0) {
						reflush.setRefreshing(false);
					}
				}
				Toast.makeText(getActivity(), "\u8fde\u63a5\u670d\u52a1\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
			}
		};

		// The query asks for 20 items per page.
		String url = "http://www.shop.example/mobile/new/ebi_mobile.jsp?action=index&perPage=20";

		// With a multiplier of 1.0 the single retry waits the same 30 seconds as the first try.
		StringRequest request = new StringRequest(url, listener, errorListener);
		// 30 second timeout
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));
		// The "ebqdata" tag lets setUserVisibleHint, onRefresh and onDestroy cancel this request
		// by name.
		RequestManager.addRequest(request, "ebqdata");

	}

	/**
	 * Each trimmed row field must be non-null, since getView calls trim on all of them.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return eblist.get(position);
		}

		@Override
		public int getCount() {
			return eblist.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The ViewHolder is stored in the recycled cell's tag so reused cells skip
			// findViewById.
			ViewHolder holder;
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

			EBQShopinfo info = eblist.get(position);

			String types = info.TYPES.trim();
			String price = info.VIP_PRICE.trim();
			info.MARKET_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PIC.trim();
			String cash = info.CASH.trim();
			String dyb = info.DYB.trim();
			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES picks the price format; for example TYPES "1" with CASH "10" and DYB "5" shows
			// the yuan sign, then 10+5, then the voucher suffix.
			if ("0".equals(types)) {// cash only
				holder.ebq_infoprice.setText("\uffe5 " + price);
			} else if ("1".equals(types)) {// cash plus vouchers
				holder.ebq_infoprice.setText("\uffe5 " + cash + "+" + dyb + " e\u5238");
			} else {// vouchers only
				holder.ebq_infoprice.setText(eb + " e\u5238");
			}

			// A relative picture path gets the site host prepended; any path already containing
			// the host is kept.
			if (!urlpic.contains("http://www.shop.example")) {
				urlpic = "http://www.shop.example" + urlpic;
			}

			// The fetcher loads into the recycled ImageView, so a reused cell gets the new row's
			// picture.
			fetcher.loadImage(urlpic, holder.ebq_image);

			return convertView;
		}

	};

	private ImageFetcher fetcher = null;

	class ViewHolder {
		ImageView ebq_image;// product image
		TextView ebq_infoname;// product name
		TextView ebq_infoprice;// product price
	}

	/**
	 * When run, it blocks on its own monitor while timeCondition is false, then computes the
	 * gallery position after the current one and hands it to autoGalleryHandler to apply.
	 */
	public class ImageTimerTask extends TimerTask {

		public volatile boolean timeCondition = true;

		@Override
		public void run() {

			synchronized (this) {
				// The flag is rechecked after each wake, so a spurious wakeup or an interrupt
				// cannot let the task go on while it is paused.
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			try {
				// One past the current selection, for example 4 when item 3 is selected.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;

				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;

				// Posting to the Handler moves the selection change onto the thread that owns the
				// Handler instead of the timer thread.
				autoGalleryHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isfirst) {
				isfirst = false;
				flageb1 = -1;
				getlunbo();

				flageb2 = -2;
				// The grid request is only queued from this thread; the request queue runs the
				// request itself.
				new Thread() {
					@Override
					public void run() {
						getebData();
					}
				}.start();
			} else {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (advAdapter != null) {
					advAdapter.notifyDataSetChanged();
				}
			}
		} else {
			luninfo.size();
			int ebcount = eblist.size();
			if (ebcount > 0) {
				RequestManager.cancelAll("ebqdata");
			}
		}
		// The scroll view is null until onCreateView runs, so calls made before that skip the
		// scroll to top.
		if (ebqscroLayout != null) {
			ebqscroLayout.scrollTo(0, 0);
			ebqscroLayout.smoothScrollTo(0, 0);
		}
	}

	// loads the carousel images

	private void getlunbo() {

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					// The flag is set before parsing, so even a reply that fails to parse counts
					// as answered.
					if (reflush != null) {
						flageb1 = 1;
						if (flageb2 > 0) {
							reflush.setRefreshing(false);
						}
					}

					Gson gson = new Gson();
					EbqlunboListinfo listInfo = gson.fromJson(response.trim(),
							EbqlunboListinfo.class);

					String state = listInfo.STATE.trim();
					String MESSAGE = listInfo.MESSAGE.trim();

					if ("0002".equals(state)) {

						imageUrls.clear();
						luninfo = listInfo.root;
						int len = luninfo.size();

						// Relative picture paths get the site host prepended; a full address is
						// kept as is.
						for (int i = 0; i < len; i++) {
							Ebqlunboinfo info = luninfo.get(i);
							String s = "" + info.PIC_URL.trim();
							if (!s.startsWith("http://") && !s.startsWith("https://"))
								s = "http://www.shop.example" + s;

							imageUrls.add(s);

						}
						// Dots are rebuilt before the adapter is set, so imageViews has one entry
						// per image when onPageSelected takes a modulo by its length.
						initpoint();
						advAdapter = new AdvAdapter(imageUrls);
						// Worked number: with four images, page 3000 maps to index 3000 % 4 = 0,
						// so the first image shows first.
						advPager.setAdapter(advAdapter);
						advPager.setCurrentItem(3000); // start far from position 0 so it can scroll both ways
						advAdapter.notifyDataSetChanged();

					} else {

						// Any state other than "0002" shows the server's MESSAGE and leaves the
						// carousel unchanged.
						Toast.makeText(getActivity(), MESSAGE,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25",
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError err) {
				// A network failure or timeout still marks the carousel request as answered.
				if (reflush != null) {
					flageb1 = 1;
					if (flageb2 > 0) {
						reflush.setRefreshing(false);
					}
				}
				Toast.makeText(getActivity(), "\u8fde\u63a5\u670d\u52a1\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
			}
		};
		String url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=index_ad&position=2EBI_AD";
		StringRequest request = new StringRequest(url, listener, errorListener);
		// 30 second timeout
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));
		// Tagged with this fragment, so cancelAll(this) removes it.
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Marks the fragment visible when its activity is ready, so it loads even outside a pager;
		// isfirst keeps a later visible call from loading twice.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (reflush != null) {
			reflush.setRefreshing(false);
		}
		// Tells the fetcher to end pending image work early while the page is stopped; onResume
		// turns this back off.
		fetcher.setExitTasksEarly(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (reflush != null) {
			reflush.setRefreshing(false);
		}
		fetcher.setExitTasksEarly(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the field ends the carousel loop after its current pass.
		timeThread = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer and cancels both requests by their tags so no callback runs after
		// destruction.
		autoGallery.cancel();

		RequestManager.cancelAll(this);
		RequestManager.cancelAll("ebqdata");
	}

	/**
	 * Message 1 carries the gallery position to select in its "pos" extra.
	 */
	final Handler autoGalleryHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case 1:
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}

	};
	Timer autoGallery = new Timer();

	/**
	 * Binds the gallery to imageUrls and adds one dot per image with the first one highlighted; a
	 * tap maps the gallery position onto luninfo by modulo, for example position 7 with three
	 * images gives entry 1.
	 */
	private void init() {

		ImageEbqAdapter imageAdapter = new ImageEbqAdapter(imageUrls,
				getActivity(), this);
		images_ga.setAdapter(imageAdapter);
		pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView pointView = new ImageView(getActivity());
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		imageAdapter.notifyDataSetChanged();
		images_ga
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (luninfo.size() > 0) {
							Ebqlunboinfo inf = luninfo.get(position
									% imageUrls.size());
							// Entries without a product id open nothing.
							if (inf.PID == null) return;
							Intent itent = new Intent(getActivity(),
									ProductDriActivity.class);
							itent.putExtra("productId", inf.PID.trim());
							startActivity(itent);

						}

					}
				});
	}

	/**
	 * Moves the highlight from the dot at positon to the dot at cur; if either child is missing,
	 * nothing changes, including positon.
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
	 * Handles pull-to-refresh.
	 */
	@Override
	public void onRefresh() {
		if (!Utils.ischeckConnection(getActivity())) {// no network
			Toast.makeText(getActivity(), "\u8fde\u63a5\u670d\u52a1\u5931\u8d25", Toast.LENGTH_SHORT).show();
			reflush.setRefreshing(false);
		} else {
			// reload only once both previous requests have finished
			if (flageb1 >= 0 && flageb2 >= 0) {
				reflush.setRefreshing(true);
				flageb1 = -1;
				flageb2 = -2;
				// Outstanding requests under both tags are dropped before new ones are queued.
				RequestManager.cancelAll(this);
				RequestManager.cancelAll("ebqdata");

				getlunbo();
				new Thread() {
					@Override
					public void run() {
						getebData();
					}
				}.start();
				// The flags were just reset to negative values, so the callback that arrives
				// second is what clears the spinner.
				if (flageb1 > 0 && flageb2 > 0) {
					reflush.setRefreshing(false);
				}

			}
		}

	}

	private ViewPager advPager = null;
	private ImageView imageView = null;
	/**
	 * One indicator dot per carousel image, rebuilt by initpoint.
	 */
	private ImageView[] imageViews = null;
	// holds the carousel indicator dots
	private LinearLayout viewGroup = null;

	// false while the user is touching the carousel, pausing auto-scroll
	private boolean isContinue = true;

	/**
	 * Page counter shared by the auto-scroll thread and the page listener; atomic because both
	 * threads read and write it.
	 */
	private AtomicInteger what = new AtomicInteger(4000);

	private void initViewPager() {
		advPager.setOnPageChangeListener(new GuidePageChangeListener());

		// Any touch down or move pauses auto-advance and any other action resumes it; returning
		// false still lets the pager handle the swipe.
		advPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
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
				return false;
			}
		});
		// advance the carousel every 5 seconds
		timeThread = new Thread() {
			public void run() {
				while (timeThread == this) {
					if (isContinue) {
						try {
							sleep(5000);
							// Worked number: if the listener last stored page 3000, this sends
							// 3001, moving one page forward.
							what.incrementAndGet();

							viewHandler.sendEmptyMessage(what.get());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		timeThread.start();

	}

	private final Handler viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The message's what field is the page index to show.
			advPager.setCurrentItem(msg.what);

		};
	};

	/**
	 * Clears the dot row and adds one dot per current image URL, with the first dot highlighted.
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

	private final class GuidePageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
			viewHandler.sendEmptyMessage(position);
			final int index = position % imageViews.length;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index].setBackgroundResource(R.drawable.feature_point_cur);
				if (index != i) {
					imageViews[i].setBackgroundResource(R.drawable.feature_point);
				}
			}
		}
	}

	/**
	 * Carousel adapter
	 */
	private class AdvAdapter extends PagerAdapter {
		/**
		 * Holds the list passed in by reference, so it reads the same imageUrls the fragment
		 * fills.
		 */
		private List<String> imageUrls = new ArrayList<String>();

		public AdvAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// An endless count lets the carousel scroll in both directions; an empty list reports
			// zero pages, so instantiateItem never takes a modulo by zero.
			return imageUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Maps the virtual page onto a real image, for example page 3002 with four images
			// gives index 2.
			final int index = position % imageUrls.size();
			String urlStr = imageUrls.get(index);
			String url;
			url = urlStr;

			View imageLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_lunbotnew, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageLayout);

			imageView.setTag(url);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Looks up luninfo with the same index as imageUrls, which relies on both
					// lists staying in the same order; an entry without a product id opens
					// nothing.
					if (luninfo.get(index).PID == null) return;
					String pID = luninfo.get(index).PID.trim();
					Intent intent = new Intent(getActivity(), ProductDriActivity.class);
					intent.putExtra("productId",pID);
					getActivity().startActivity(intent);

				}
			});

			// Null or empty addresses leave the page without a loaded picture.
			if (url != null && !"".equals(url)) {
				Picasso.with(getActivity()).load(url).into(imageView);
			}
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the inflated layout itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
