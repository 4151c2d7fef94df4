/*
 * Runs a home screen fragment that wires its title bar and four tiles to other activities and
 * shows a banner list, fetched over HTTP, in an endlessly swipeable ViewPager. getlunbo parses the
 * banner JSON into imageUrls and luninfo, which share one order, then rebuilds the indicator dots
 * through initpoint and installs a fresh AdvAdapter at page 3000. A background thread from
 * initViewPager bumps the shared counter what every five seconds and posts it to viewHandler,
 * which turns the pager on the UI thread. Touches pause that thread through isContinue, and
 * onPageSelected writes the shown page back into what. The static flageb1 lets pull-to-refresh
 * start a new request only after the previous one has called back.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dd369.doying.activity.AWebViewActivity;
import com.dd369.doying.activity.EBDIRWebViewActivity;
import com.dd369.doying.activity.ErWeiMaActivity;
import com.dd369.doying.activity.JinXunActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.SearchActivity;
import com.dd369.doying.activity.ZSWebViewActivity;
import com.dd369.doying.activity.ZixunListActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.ImageEbqAdapter;
import com.dd369.doying.domain.EBQShopinfo;
import com.dd369.doying.domain.LunboInfo;
import com.dd369.doying.domain.LunboListInfo;
import com.dd369.doying.ui.MyGuideGallery;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 电钱首页
 * 
 */
public class MainFragmentNew extends Fragment implements
		OnRefreshListener {

	@ViewInject(R.id.linear_title_new_fx)
	private LinearLayout linear_title_new_fx;
	@ViewInject(R.id.main_one)
	private LinearLayout main_one;
	@ViewInject(R.id.main_two)
	private LinearLayout main_two;
	@ViewInject(R.id.main_three)
	private LinearLayout main_three;
	@ViewInject(R.id.main_four)
	private LinearLayout main_four;

	@ViewInject(R.id.ss_quanju)
	private LinearLayout ss_quanju;

	@ViewInject(R.id.ebtoshop)
	private ImageView ebtoshop;// 易界圈到商店切换
	@ViewInject(R.id.shoptoeb)
	private ImageView shoptoeb;// 商店到易界圈切换
	private ArrayList<EBQShopinfo> eblist = new ArrayList<EBQShopinfo>();// 获取切换界面图标
	/**
	 * Set to -1 while a banner request is pending and to 1 once either callback has run. onRefresh
	 * starts a request only when it is non-negative, so pulls are ignored until the first load
	 * answers. Being static, one value is shared by every instance of this fragment.
	 */
	public static int flageb1 = -1;// 刷新变量
	/**
	 * Loads banner images into their ImageViews; created in onCreate and used by
	 * AdvAdapter.instantiateItem.
	 */
	BitmapUtils bit;
	private int width;

	// 轮播图片
	@ViewInject(R.id.adv_pager)
	private ViewPager advPager;
	@ViewInject(R.id.viewGroupfl)
	private LinearLayout viewGroup;
	private LinearLayout ebq_titlef;
	@ViewInject(R.id.image_wall_gallery_ebq)
	private com.dd369.doying.ui.MyGuideGallery images_ga;
	@ViewInject(R.id.gallery_point_linear)
	private LinearLayout pointLinear;

	public ImageTimerTask timeTaks = null;
	/**
	 * Volatile so the pager thread sees the null written by onDestroyView and leaves its loop.
	 */
	private volatile Thread timeThread = null;
	public boolean timeFlag = true;
	private boolean isExit = false;
	/**
	 * Index of the dot in pointLinear that changePointView last highlighted.
	 */
	private int positon = 0;
	int gallerypisition = 0;

	@ViewInject(R.id.swipe_container_eb)
	private SwipeRefreshLayout reflush;
	/**
	 * Full image addresses in banner order. AdvAdapter holds this same list object, so clearing it
	 * on refresh also empties the adapter's data until it is refilled.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	private boolean isfirst = true;
	/**
	 * Banner records at the same indexes as imageUrls; the click handlers use a page's index to
	 * read its PID, link and title from here.
	 */
	ArrayList<LunboInfo> luninfo = new ArrayList<LunboInfo>();

	AdvAdapter advAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		bit = new BitmapUtils(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainLayout = inflater.inflate(R.layout.flagment_main_new,
				container, false);
		// Fills every @ViewInject field from mainLayout. It must run before initViewPager and the
		// listener setup below, or those fields are still null.
		ViewUtils.inject(this, mainLayout);
		initViewPager();
		// 跳转到随便搜搜
		ss_quanju.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ss_quanju.setEnabled(false);
				Intent i = new Intent(getActivity(), SearchActivity.class);
				startActivity(i);
				ss_quanju.setEnabled(true);
			}
		});
		linear_title_new_fx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_title_new_fx.setEnabled(false);
				// 网络检测
				if (!Utils.ischeckConnection(getActivity())) {
					ToastUtil.toastshow1(getActivity(), "网络异常,请检查");
					linear_title_new_fx.setEnabled(true);
					return;
				}
				SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "");
				String state = sp.getString("STATE", "");
				// An empty customer id or state in loginInfo counts as logged out. Login opens
				// with request code 101, which onActivityResult checks before going on to the code
				// screen.
				if (cid == null || "".equals(cid) || state == null || "".equals(state)) {
					Intent login = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(login, 101);
					linear_title_new_fx.setEnabled(true);
					return;
				}

				Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
				startActivity(i);
				linear_title_new_fx.setEnabled(true);
			}
		});

		return mainLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取组件
		main_one.setOnClickListener(titleListener);
		main_two.setOnClickListener(titleListener);
		main_three.setOnClickListener(titleListener);
		main_four.setOnClickListener(titleListener);

		ebtoshop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ebtoshop.setEnabled(false);
				ebtoshop.setEnabled(true);
			}
		});
		shoptoeb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shoptoeb.setEnabled(false);
				shoptoeb.setEnabled(true);
			}
		});
		// The fragment itself handles pull-to-refresh. The first getlunbo call below also sets
		// flageb1 to 1 when it answers, which is what makes refreshing possible.
		reflush.setOnRefreshListener(this);
		// 获取图片连接
		getlunbo();
	}
	
	//获取图片连接
	private void getlunbo() {
		HttpUtils htp = new HttpUtils();
		// Response bytes are decoded as GBK text before Gson parses them.
		htp.configResponseTextCharset("GBK");
		htp.send(HttpMethod.GET, "http://www.shop-portal.example/mobile/new/product_index_mobile.jsp?action=index_ad",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String json) {
						if (reflush != null) {
							// Failure also sets flageb1 to 1, so the user can retry by pulling
							// down again.
							flageb1 = 1;
							reflush.setRefreshing(false);
						}
						ToastUtil.toastshow1(getActivity(), "连接服务失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> user) {
						// Any exception while parsing, such as a null STATE, MESSAGE, root or
						// PIC_URL hitting trim(), lands in the catch and shows a generic toast.
						try {
							String json = user.result;
							if (reflush != null) {
								flageb1 = 1;
								reflush.setRefreshing(false);
							}
							Gson gson = new Gson();
							LunboListInfo listInfo = gson.fromJson(json, LunboListInfo.class);
							String state = listInfo.STATE.trim();
							String message = listInfo.MESSAGE.trim();
							// Only state "0002" counts as success; any other state shows the
							// server's MESSAGE and leaves the current banners as they are.
							if ("0002".equals(state)) {
								imageUrls.clear();
								luninfo = listInfo.root;
								int len = luninfo.size();
								for (int i = 0; i < len; i++) {
									LunboInfo info = luninfo.get(i);
									String s = "" + info.PIC_URL.trim();
									// Relative paths get the host prefix. A full address is kept
									// as it is.
									if(!s.startsWith("http://") && !s.startsWith("https://")){
										s = "http://www.shop-portal.example" + s;
									}
									imageUrls.add(s);
								}

								// 轮播列表填充数据
								initpoint();
								advAdapter = new AdvAdapter(imageUrls);
								advPager.setAdapter(advAdapter);
								// Starting far from zero leaves thousands of pages to swipe back
								// through. With 4 images, page 3000 shows image 0, since 3000 % 4
								// = 0.
								advPager.setCurrentItem(3000);
								advAdapter.notifyDataSetChanged();
								
							} else {
								ToastUtil.toastshow1(getActivity(), message);
							}
						} catch (Exception e) {
							ToastUtil.toastshow1(getActivity(), "获取数据失败");
						}
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onStop both clear the spinner, so it is not left turning when the fragment
		// comes back.
		if (reflush != null) {
			reflush.setRefreshing(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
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
		// Clearing the field makes the pager thread's loop test timeThread == this false, so it
		// exits after its current pass.
		timeThread = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer's thread so it does not outlive the fragment.
		autoGallery.cancel();
	}

	private void init() {
		// 广告（轮播）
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

		images_ga.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (luninfo.size() > 0) {
					LunboInfo inf = luninfo.get(position % imageUrls.size());
					String pid = inf.PID;
					if (pid != null && !"".equals(pid)) {
						Intent itent = new Intent(getActivity(),
								ProductDetailsActivity.class);
						itent.putExtra("productId",
								inf.PID.trim());
						startActivity(itent);
					}
				}
			}
		});
	}

	/**
	 * Moves the highlight from dot positon to dot cur. If either index has no child view, nothing
	 * changes and positon keeps its old value.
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

	// 下拉刷新的重写方法
	@Override
	public void onRefresh() {
		// 网络检测
		if (!Utils.ischeckConnection(getActivity())) {
			ToastUtil.toastshow1(getActivity(), "连接服务失败");
			reflush.setRefreshing(false);
		} else {
			// A non-negative flag means the last request has called back. Setting it to -1 here
			// blocks further pulls until getlunbo's callback sets it to 1.
			if (flageb1 >= 0) {
				reflush.setRefreshing(true);
				flageb1 = -1;
				// 获取图片连接
				getlunbo();
				if (flageb1 > 0) {
					reflush.setRefreshing(false);
				}
			}
		}
	}
	/**
	 * 获取组件监听器
	 */
	private OnClickListener titleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; each tile opens its own activity.
			switch (v.getId()) {
			case R.id.main_one:
				main_one.setEnabled(false);
				Intent i0 = new Intent(getActivity(), JinXunActivity.class);
				startActivity(i0);
				main_one.setEnabled(true);
				break;
			case R.id.main_two:
				main_two.setEnabled(false);
				Intent i1 = new Intent(getActivity(), ZSWebViewActivity.class);
				startActivity(i1);
				main_two.setEnabled(true);
				break;
			case R.id.main_three:
				main_three.setEnabled(false);
				Intent i2 = new Intent(getActivity(), EBDIRWebViewActivity.class);
				startActivity(i2);
				main_three.setEnabled(true);
				break;
			case R.id.main_four:
				main_four.setEnabled(false);
				Intent i3 = new Intent(getActivity(), ZixunListActivity.class);
				startActivity(i3);
				main_four.setEnabled(true);
				break;
			}
		}
	};

	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				int galleryItemPosition = message.getData().getInt("pos");
				images_ga.setSelection(galleryItemPosition);
				break;
			case 0:
				break;
			}
		}
	};
	Timer autoGallery = new Timer();

	/**
	 * When run, waits while timeCondition is false, then posts the gallery position after the
	 * current selection to autoGalleryHandler, which selects it on the UI thread.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true; // 线程启停条件标记。默认启动

		@Override
		public void run() {
			// 控制线程开始暂停
			// 线程暂停判断，等待恢复信号。
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100); // 暂停100毫秒
						this.wait(); // 线程暂停
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			// 实现业务代码..................................
			try {
				gallerypisition = images_ga.getSelectedItemPosition() + 1;

				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ImageView imageView = null;
	private ImageView[] imageViews = null;

	private void initViewPager() {
		advPager.setOnPageChangeListener(new GuidePageChangeListener());

		// Down and move pause auto-advance; up and any other action resume it. Returning false
		// leaves the event to the pager, so swiping still works.
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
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

		// This thread runs until the view is destroyed. Page changes go through viewHandler
		// because setCurrentItem must run on the UI thread.
		timeThread = new Thread() {
			public void run() {
				while (timeThread == this) {
					if (isContinue) {
						try {
							// After each five-second sleep the counter is incremented and sent as
							// the message's what value. If the last selected page was 3000, the
							// pager moves to 3001.
							Thread.sleep(5000);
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
	 * Written by the touch listener on the UI thread and read by the pager thread.
	 */
	private boolean isContinue = true;
	// 用来控制图片的切换
	private AtomicInteger what = new AtomicInteger(4000);
	/**
	 * Created with the fragment on the main thread, so handleMessage runs on the UI thread. A
	 * message's what field carries the target page index, not a message type.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			advPager.setCurrentItem(msg.what);
		}
	};

	private final class GuidePageChangeListener extends SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keep the auto-advance counter in sync with the selected page
			what.getAndSet(position);
			// Posting the same position makes viewHandler call setCurrentItem on the page already
			// shown.
			viewHandler.sendEmptyMessage(position);
			// Dot index is the page modulo the number of dots. Page 3001 with 4 dots highlights
			// dot 1 and resets the other three.
			int index = position % imageViews.length;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index].setBackgroundResource(R.drawable.feature_point_cur);
				if (index != i) {
					imageViews[i].setBackgroundResource(R.drawable.feature_point);
				}
			}
		}
	}
	
	/**
	 * Empties the dot row and adds one dot per image URL, with the first highlighted. imageViews
	 * is replaced, so onPageSelected uses the new count.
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
				// 默认选中的第一张图片
				imageViews[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			}
			viewGroup.addView(imageViews[i]);
		}
	}
	
	/**
	 * Pages over a URL list with a virtually endless count. Each page is an inflated banner whose
	 * click opens either a web link or a product page, depending on the record at the same index
	 * in luninfo.
	 */
	private class AdvAdapter extends PagerAdapter{
		private List<String> imageUrls = new ArrayList<String>();

		public AdvAdapter(List<String> imageUrls) {
			super();
			// Keeps the caller's list object instead of the empty list from the field initializer,
			// so later changes to the fragment's imageUrls show through here.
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
			// The pager reports Integer.MAX_VALUE pages so it can be swiped without end, and
			// instantiateItem maps each page back with position % imageUrls.size(). With 5 images,
			// page 3002 shows image 2. An empty list reports no pages.
			return imageUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Maps the virtual page to an image. The click listener reuses index on luninfo, which
			// relies on both lists having the same order and length.
			final int index = position % imageUrls.size();
			String urlStr = imageUrls.get(index);
			final String url = urlStr;
			View imageLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_lunbotnew, null);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageLayout);
			imageView.setTag(url);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// 点击图片轮播
					LunboInfo lbf = luninfo.get(index);
					String pID = lbf.PID == null ? null : lbf.PID.trim();
					String htl = lbf.ADS_HTML;
					if(pID != null && !"".equals(pID)){
						// A PID of "0" marks a link banner: ADS_HTML opens in a web view titled
						// with INTRO, but only if it is non-empty and not the literal text "null".
						// Any other non-empty PID opens product details, and an empty or null PID
						// does nothing.
						if("0".equals(pID)){//跳转连接
							if (htl != null && !"".equals(htl) && !"null".equals(htl)) {
								Intent intent = new Intent(getActivity(),
										AWebViewActivity.class);
								intent.putExtra("urlData", lbf.ADS_HTML);
								intent.putExtra("name", lbf.INTRO);
								getActivity().startActivity(intent);
							}
						}else{//跳转详情页
							Intent intent = new Intent(getActivity(),
									ProductDetailsActivity.class);
							intent.putExtra("productId", pID);
							getActivity().startActivity(intent);
						}
					}
				}
			});
			
			// Loading is skipped for an empty address, so that page shows only the inflated
			// layout.
			if (url != null && !"".equals(url)) {
				bit.display(imageView, url);
			}
			
			((ViewPager) container).addView(imageLayout, 0);  
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the login request started from the title bar. Result code 2 is treated as a
		// successful login and continues to the code screen; any other result does nothing.
		if(resultCode == 2 && requestCode == 101){			
			Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
			startActivity(i);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
