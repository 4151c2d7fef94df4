/*
 * Builds a shopping home screen with three parts: an auto-scrolling banner pager, a brand grid and
 * a paged grid of recommended products, all inside a pull-to-refresh scroll view. Each part has
 * its own loader (lb, pinpai, like) that fetches JSON with xUtils and hands the text to a
 * main-thread Handler, which parses it with Gson and updates an adapter. The flags lunbo, pinpai
 * and live mark each loader as busy. Every handler path clears its own flag and stops the refresh
 * spinner only once all three are false. onRefresh starts a new round only when none is busy.
 * Scrolling to the bottom loads more recommended pages until page passes 3.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.ProductDriActivity;
import com.dd369.doying.activity.ProductListActivity;
import com.dd369.doying.activity.ScspActivity_new;
import com.dd369.doying.activity.WebViewActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.EBQListShopinfo;
import com.dd369.doying.domain.EBQShopinfo;
import com.dd369.doying.domain.LunboInfo;
import com.dd369.doying.domain.LunboListInfo;
import com.dd369.doying.domain.PinPaiInfo;
import com.dd369.doying.domain.PinPaiList;
import com.dd369.doying.domain.SCShopinfo;
import com.dd369.doying.ui.BackPopupWindow;
import com.dd369.doying.ui.BorderScrollView;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.OnBorderListener;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The first load happens once, through lazyLoad (isPrepared and isJiaZai gate it). Later reloads
 * come only from pull-to-refresh or from reaching the bottom of the scroll view.
 */
public class BuyFragmentN extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener
{
	private LinearLayout buy_linearlayout;
	private SwipeRefreshLayout reflush;
	private BackPopupWindow menuWindow;//弹出窗
	/**
	 * Banner records from the last successful banner response. Entry i matches imageUrls entry i
	 * because both are filled in the same loop, so the banner click handler can look up the
	 * product by page index.
	 */
	private ArrayList<LunboInfo> luninfo = new ArrayList<LunboInfo>();
	private ArrayList<PinPaiInfo> pinPai = new ArrayList<PinPaiInfo>();
	private ArrayList<SCShopinfo> sclist = new ArrayList<SCShopinfo>();
	private ArrayList<EBQShopinfo> eblist = new ArrayList<EBQShopinfo>();
	
	private ViewPager advPager = null;
	/**
	 * Cleared while a finger is down or moving on the banner, so the auto-scroll thread pauses
	 * during a manual swipe.
	 */
	private boolean isContinue = true;
	/**
	 * The auto-scroll thread keeps running only while this field still refers to it. Setting it to
	 * null in onDestroyView is what makes the loop end.
	 */
	private volatile Thread autoScroll = null;
	/**
	 * Shared page counter for the banner. The auto-scroll thread increments it, and onPageSelected
	 * overwrites it with the page the pager actually shows. It starts high so there is room to
	 * move in both directions within the adapter's huge item count.
	 */
	private AtomicInteger what = new AtomicInteger(4000);
	private BitmapUtils bit;
	private LayoutInflater layinl;
	private ImageView[] imageViews = null;
	private LinearLayout viewGroup;
	private AdvAdapter advAdapter = null;
	/**
	 * Absolute banner image URLs. handl3 rebuilds this list and passes it to each new AdvAdapter,
	 * and initpoint creates one indicator dot per entry.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private ImageView imageView = null;
	
	WindowManager windowManager;
	int sw;
	int sh;
	private RelativeLayout relout;
	
	HttpUtils httplb;
	HttpUtils httppin;
	HttpUtils httpplike;
	private MyGridView buy_like_gridview;
	private MyGridView buy_pinpai_gridview;
	private BorderScrollView buy_scrollview;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets a slide transition on the host activity as the fragment is created.
		getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		bit = new BitmapUtils(getActivity());
		
		// Each section gets its own HttpUtils with the same cache expiry and GBK response
		// decoding, so the three requests stay independent.
		httplb = new HttpUtils();
		httplb.configCurrentHttpCacheExpiry(10000);
		httplb.configResponseTextCharset("GBK");
		
		httpplike = new HttpUtils();
		httpplike.configCurrentHttpCacheExpiry(10000);
		httpplike.configResponseTextCharset("GBK");
		
		httppin = new HttpUtils();
		httppin.configCurrentHttpCacheExpiry(10000);
		httppin.configResponseTextCharset("GBK");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View buyLayout = inflater.inflate(R.layout.flagment_buy, container, false);
		buy_scrollview = ((BorderScrollView) buyLayout.findViewById(R.id.buy_scrollview));
		
		buy_linearlayout = (LinearLayout) buyLayout.findViewById(R.id.buy_linearlayout);
		reflush = (SwipeRefreshLayout) buyLayout.findViewById(R.id.buy_swipe_container);
		
		layinl = getActivity().getLayoutInflater();
		
		// The fragment itself is the refresh listener; onRefresh decides whether a new load round
		// may start.
		reflush.setOnRefreshListener(BuyFragmentN.this);
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		
		relout = ((RelativeLayout) buyLayout.findViewById(R.id.buy_lunbo_rel));
		ViewGroup.LayoutParams params = relout.getLayoutParams();
		params.width = sw;
		// The banner area keeps a 5:2 width-to-height ratio. For example, a 1080-pixel-wide screen
		// gives a height of (int)(1080 * 0.4) = 432.
		params.height = ((int) (sw * 0.4));
		relout.setLayoutParams(params);
		
		advPager = (ViewPager) buyLayout.findViewById(R.id.adv_pager1);
		viewGroup = ((LinearLayout) buyLayout.findViewById(R.id.viewGroupfl1));
		
		initView();
		buy_scrollview.smoothScrollTo(0, 0);
		// With no connection, all three busy flags are cleared so that a later pull-to-refresh
		// passes onRefresh's all-idle check. isPrepared stays false, so lazyLoad does nothing
		// here.
		if(!Utils.ischeckConnection(getActivity())){
			lunbo = false;
			pinpai = false;
			live = false;
			ToastUtil.toastshow1(getActivity(), "网络连接不到,下拉重试");
		}else{
			// isPrepared must be set before lazyLoad is called, or its guard returns early.
			isPrepared = true;
			lazyLoad();
		}
		
		// Reaching the bottom of the scroll view loads the next recommended page. Nothing happens
		// while a pull-to-refresh is spinning.
		buy_scrollview.setOnBorderListener(new OnBorderListener()
		{
			@Override
			public void onBottom()
			{
				if(!reflush.isRefreshing())
				{
					// page is incremented after each successful page, so after pages 1, 2 and 3 it
					// becomes 4 and loading stops. At 20 items per page that is up to 60 items.
					// isfist limits the "done" toast to one showing until onRefresh resets it.
					if(page > 3)
					{
						if(isfist)
						{
							ToastUtil.toastshow1(getActivity(), "推荐完啦");
							isfist = false;
						}
					} else
					{
						// live is true while a recommended-page request is in flight, which keeps
						// a second request for the same page from starting.
						if(!live)
						{
							ToastUtil.toastshow1(getActivity(), "正在加载");
							like();
						}
					}
				}
			}
		});
		return buyLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView()
	{
		// Clearing the reference makes the auto-scroll loop's identity check fail, so the thread
		// ends after its current pass.
		autoScroll = null;
		super.onDestroyView();
	}
	
	/**
	 * Starts the banner pager and its auto-scroll thread, then appends the category row, the brand
	 * section and the recommended section to the scroll view's column. The brand and recommended
	 * sections stay hidden until their first successful response.
	 */
	private void initView()
	{
		initViewPager();
		
		// The category row is assumed to be a LinearLayout whose first four children are the
		// category buttons. All four share titleListener, which tells them apart by view id.
		View fl = layinl.inflate(R.layout.ebq_titlefl, null);
		buy_linearlayout.addView(fl);
		LinearLayout flt = (LinearLayout) fl;
		flt.getChildAt(0).setOnClickListener(titleListener);
		flt.getChildAt(1).setOnClickListener(titleListener);
		flt.getChildAt(2).setOnClickListener(titleListener);
		flt.getChildAt(3).setOnClickListener(titleListener);
		
		// pinpaiqu and like are kept as fields so the response handlers can make them visible
		// later.
		pinpaiqu = layinl.inflate(R.layout.activity_buy_pinpai, null);
		pinpaiqu.setVisibility(View.GONE);
		buy_linearlayout.addView(pinpaiqu);
		buy_pinpai_gridview = ((MyGridView) pinpaiqu.findViewById(R.id.buy_pinpai_gridview));
		buy_pinpai_gridview.setAdapter(pinpaiAdapter);
		buy_pinpai_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PinPaiInfo info = pinPai.get(position);
				String htmlUrl = info.ADS_HTML;
				// The shop id is the text after the last '=' in the brand's link. For example, a
				// link ending in "?id=42" yields "42". A link with no '=' is passed whole, because
				// lastIndexOf returns -1 and the substring starts at 0.
				String shopId = htmlUrl.substring(htmlUrl.lastIndexOf("=")+1);
				
				Intent inw = new Intent(getActivity(), WebViewActivity.class);
				inw.putExtra("shopID", shopId);
				startActivity(inw);
			}
		});
		
		like = layinl.inflate(R.layout.activity_buy_like, null);
		like.setVisibility(View.GONE);
		buy_like_gridview = (MyGridView) like.findViewById(R.id.buy_like_gridview);
		buy_linearlayout.addView(like);
		buy_like_gridview.setAdapter(likeAdapter);
		buy_like_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions map straight into eblist because likeAdapter reads the same list.
				EBQShopinfo  ei = eblist.get(position);
				String proId = ei.ID;
				Intent in = new Intent(getActivity(), ProductDriActivity.class);
				in.putExtra("productId", proId);
				startActivity(in);
			}
		});
	}
	
	/**
	 * Three buttons open the product list with a fixed category id and title. The fourth opens a
	 * separate activity, and any other id does nothing.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.ebq_jydq:
					Intent jydq = new Intent(getActivity(), ProductListActivity.class);
					jydq.putExtra("catgrayId", "855");
					jydq.putExtra("titleName", "电子电器");
					startActivity(jydq);
					break;
				case R.id.ebq_jiafang:
					Intent jiafang = new Intent(getActivity(), ProductListActivity.class);
					jiafang.putExtra("catgrayId", "857");
					jiafang.putExtra("titleName", "家居家纺");
					startActivity(jiafang);
					break;
				case R.id.ebq_sp:
					Intent sp = new Intent(getActivity(), ProductListActivity.class);
					sp.putExtra("catgrayId", "861");
					sp.putExtra("titleName", "食品饮料");
					startActivity(sp);
					break;
				case R.id.ebq_more:
					Intent more = new Intent(getActivity(), ScspActivity_new.class);
					startActivity(more);
					break;
			}
		}
	};
	
	/**
	 * Handles the banner response on the main thread. msg.what is SC_OK with the body in msg.obj,
	 * or 400 on failure.
	 */
	private Handler handl3 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			if(what == HttpStatus.SC_OK)
			{
				try
				{
					String lbData = (String) msg.obj;
					
					Gson gson = new Gson();
					LunboListInfo fromJson = gson.fromJson(lbData, LunboListInfo.class);
					
					// A null STATE or MESSAGE throws here, and the catch below treats that like a
					// failed load.
					String state = fromJson.STATE.trim();
					String message = fromJson.MESSAGE.trim();
					if("0002".equals(state))
					{
						// The URL list is cleared only when the state matches. Otherwise the
						// previous URLs stay, and the code below rebuilds the dots and the adapter
						// from them.
						imageUrls.clear();
						
						luninfo = fromJson.root;
						int len = luninfo.size();
						for(int i = 0; i < len; i++)
						{
							LunboInfo info = luninfo.get(i);
							String pos = info.POSITION;
							String picUrl = info.PIC_URL.trim();
							picUrl = "" + picUrl;
							// Relative image paths get the site's base address prepended. Absolute
							// http or https URLs are kept as they are.
							if(!picUrl.startsWith("http://") && !picUrl.startsWith("https://"))
							{
								picUrl = "http://www.mall.example" + picUrl;
							}
							imageUrls.add(picUrl);
						}
					}
					// The dots and a fresh adapter are rebuilt after every SC_OK message, even
					// when the state did not match.
					initpoint();
					advAdapter = new AdvAdapter(imageUrls);
					advPager.setAdapter(advAdapter);
					// Starting at page 3000 lets the user swipe backwards right away. With 4
					// images, 3000 % 4 = 0, so the first image is shown.
					advPager.setCurrentItem(3000);
					advAdapter.notifyDataSetChanged();
					lunbo = false;
					// This repeats the flag handling at the end of the method. Whichever path is
					// taken, lunbo ends up false and the spinner stops only if the other two
					// loaders are also idle.
					if(!lunbo && !pinpai && !live)
					{
						reflush.setRefreshing(false);
					}
				} catch(Exception e)
				{
					lunbo = false;
					if(!lunbo && !pinpai && !live)
					{
						reflush.setRefreshing(false);
					}
				}
			} else if(what == 400)
			{
				lunbo = false;
				if(!lunbo && !pinpai && !live)
				{
					reflush.setRefreshing(false);
				}
			}
			lunbo = false;
			if(!lunbo && !pinpai && !live)
			{
				reflush.setRefreshing(false);
			}
		}
	};
	
	/**
	 * Created on the main thread, so the auto-scroll thread's messages move the pager on the UI
	 * thread. msg.what carries the target page index.
	 */
	private final Handler viewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			advPager.setCurrentItem(msg.what);
		}
	};
	
	/**
	 * Replaces the indicator dots with one per banner URL and marks the first as current. This
	 * matches the page that setCurrentItem(3000) selects whenever 3000 is a multiple of the URL
	 * count.
	 */
	private void initpoint()
	{
		viewGroup.removeAllViews();
		
		// An empty URL list gives an empty array, which makes onPageSelected skip the dot update.
		imageViews = new ImageView[imageUrls.size()];
		for(int i = 0; i < imageUrls.size(); i++)
		{
			
			imageView = new ImageView(getActivity());
			imageView.setBackgroundColor(Color.argb(200, 135, 135, 152));
			
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if(i == 0)
			{// 默认选中第一个
				imageViews[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else
			{
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			}
			viewGroup.addView(imageViews[i]);
		}
	}
	
	private void initViewPager()
	{
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false from the touch listener leaves the touch to the pager, so swiping still
		// works. The listener only toggles the pause flag.
		advPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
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
		
		// Auto-scroll thread: while isContinue is true it waits 5 seconds, then asks viewHandler
		// to move to the next page on the UI thread. It ends once the view is destroyed.
		autoScroll = new Thread()
		{
			public void run()
			{
				// Each pass sleeps 5 seconds, bumps the shared counter and asks viewHandler to
				// show that page. For example, after page 3000 is selected the next message asks
				// for 3001.
				while(autoScroll == this)
				{
					if(isContinue)
					{
						try
						{
							sleep(5000);
							// The counter is read again after incrementing, so a concurrent
							// onPageSelected can change the value that gets sent.
							what.incrementAndGet();
							viewHandler.sendEmptyMessage(what.get());
							
						} catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			};
		};
		autoScroll.start();
	}
	
	/**
	 * Keeps the counter and the dots in step with the page actually shown, whether it was reached
	 * by a swipe or by auto-scroll.
	 */
	private final class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			// Resyncing the counter means the next auto step continues from the page the user
			// swiped to. The message sent asks for the page that is already selected.
			what.getAndSet(position);
			viewHandler.sendEmptyMessage(position);
			// no indicator points when the banner list is empty
			if(imageViews == null || imageViews.length == 0)
			{
				return;
			}
			int length = imageViews.length;
			// The dot index wraps like the adapter's item index. For example, page 3001 with 4
			// dots gives 1.
			int index = position % imageViews.length;
			
			for(int i = 0; i < imageViews.length; i++)
			{
				imageViews[index].setBackgroundResource(R.drawable.feature_point_cur);
				if(index != i)
				{
					imageViews[i].setBackgroundResource(R.drawable.feature_point);
				}
			}
		}
		
	}
	
	/**
	 * Shows an effectively endless banner by mapping each pager position onto the URL list with a
	 * modulo.
	 */
	private class AdvAdapter extends PagerAdapter
	{
		private List<String> imageUrls = new ArrayList<String>();
		public AdvAdapter(List<String> imageUrls)
		{
			super();
			this.imageUrls = imageUrls;
		}
		
		@Override
		public int getCount()
		{
			// Reports Integer.MAX_VALUE items, so the pager can keep advancing through positions
			// that all wrap back onto the real images.
			int size2 = Integer.MAX_VALUE;
			return size2;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			final int index;
			// When the list is empty, a placeholder icon view is returned instead of a banner
			// page.
			final int s = imageUrls.size();
			View imageLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_lunbotnew, null);
			final ImageView view = (ImageView) imageLayout.findViewById(R.id.imageLayout);
			if(s == 0)
			{
				view.setBackgroundResource(R.drawable.appicon);
				return view;
			} else
			{
				if(s == 0)
				{
					index = 0;
				}else
				{
					// Wraps the position onto the real images. For example, position 3005 with 4
					// URLs gives index 1.
					index = position % imageUrls.size();
				}
				
				final String urlStr = imageUrls.get(index);
				view.setTag(urlStr);
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
						// Opens the product for the clicked banner. Clicks on entries with no PID
						// are ignored.
						LunboInfo ifo = luninfo.get(index);
						if(ifo.PID == null) return;
						String pID = ifo.PID.trim();
						Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);;
						intent.putExtra("productId", pID);
						getActivity().startActivity(intent);
						
					}
				});
				// An image is loaded only for a non-empty URL, and bit loads it into the view
				// asynchronously.
				if(urlStr != null && !"".equals(urlStr))
				{
					bit.display(view , urlStr);
				}
				((ViewPager) container).addView(imageLayout, 0);
			}
			return imageLayout;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}
		
		/**
		 * Returning no saved state makes the pager rebuild from scratch instead of restoring
		 * pages.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}
		
		@Override
		public void startUpdate(View container)
		{
		}
		
		@Override
		public void finishUpdate(View container)
		{
		}
	}
	
	/**
	 * Busy flags for the banner, brand and recommended loaders. They start true so a
	 * pull-to-refresh is refused until the first round finishes.
	 */
	private boolean lunbo = true;
	private boolean pinpai = true;
	
	private boolean live = true;
	/**
	 * Requests the banner JSON and forwards the result to handl3: the body with SC_OK on success,
	 * or 400 on failure.
	 */
	private void lb()
	{
		httplb.send(HttpRequest.HttpMethod.GET, "http://www.mall.example/mallmobile/new/product_index_mobile.jsp?action=index_ad", new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String lbData = responseInfo.result;
				Message msg = handl3.obtainMessage(HttpStatus.SC_OK, lbData);
				handl3.sendMessage(msg);
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				Message msg1 = handl3.obtainMessage(400);
				handl3.sendMessage(msg1);
			}
		});
	}
	
	private int perPage = 20;
	private int page = 1;
	private View pinpaiqu = null;
	/**
	 * Requests the brand JSON and forwards it to handle1. An exception while posting the message
	 * sends 500 instead.
	 */
	private void pinpai()
	{
		
		httppin.send(HttpRequest.HttpMethod.GET, "http://www.mall.example/mallmobile/new/product_index_mobile.jsp?action=index_lg", new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					String pin = responseInfo.result;
					Message msg = handle1.obtainMessage(HttpStatus.SC_OK, pin);
					handle1.sendMessage(msg);
				} catch(Exception e)
				{
					Message msg1 = handle1.obtainMessage(500);
					handle1.sendMessage(msg1);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				Message msg2 = handle1.obtainMessage(400);
				handle1.sendMessage(msg2);
			}
		});
	}
	/**
	 * Parses the brand response. On the matching state it shows the brand section and swaps in the
	 * new list. Every path ends by clearing pinpai and stopping the spinner if all loaders are
	 * idle.
	 */
	private Handler handle1 = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			int flg = msg.what;
			if(flg == HttpStatus.SC_OK)
			{
				try
				{
					String pin = (String) msg.obj;
					Gson gson = new Gson();
					PinPaiList info = gson.fromJson(pin, PinPaiList.class);
					String state = info.STATE;
					
					// With any other state the section stays as it was, and the flag is still
					// cleared below.
					if("0002".equals(state))
					{
						pinpaiqu.setVisibility(View.VISIBLE);
						pinPai = info.root;
						pinpaiAdapter.notifyDataSetChanged();
					}
				} catch(Exception e)
				{
					pinpai = false;
					if(!lunbo && !pinpai && !live)
					{
						reflush.setRefreshing(false);
					}
				}
			} else if(flg == 500)
			{}else if(flg == 400)
			{
				pinpai = false;
				if(!lunbo && !pinpai && !live)
				{
					reflush.setRefreshing(false);
				}
			}
			pinpai = false;
			if(!lunbo && !pinpai && !live)
			{
				reflush.setRefreshing(false);
			}
		}
	};
	
	/**
	 * Feeds the brand grid from pinPai, reusing row views through HoldeView.
	 */
	BaseAdapter pinpaiAdapter = new BaseAdapter()
	{
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public Object getItem(int position)
		{
			return pinPai.get(position);
		}
		
		public int getCount()
		{
			return pinPai.size();
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HoldeView holder = null;
			if(convertView == null)
			{
				convertView = View.inflate(getActivity(), R.layout.item_buy_pinpai, null);
				holder = new HoldeView();
				holder.img = (ImageView) convertView.findViewById(R.id.buy_item_img);
				
				convertView.setTag(holder);
			} else
			{
				holder = (HoldeView) convertView.getTag();
			}
			PinPaiInfo info = pinPai.get(position);
			
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			
			// Brand tiles are about a third of the screen wide and half as tall. For example, on a
			// 1080-pixel screen, ceil(356.4) = 357 wide and 178 tall.
			params.width = (int) Math.ceil(sw * 0.33);
			params.height = (int) (params.width / 2);
			
			holder.img.setLayoutParams(params);
			String pic = info.PIC_URL;
			if(!pic.contains("http"))
			{
				pic = "http://www.mall.example" + pic;
			}
			bit.display(holder.img, pic);
			
			return convertView;
		}
	};
	
	class HoldeView
	{
		public ImageView img;
	}
	
	class ViewHolder
	{
		TextView ebq_infoname, ebq_infoprice;
		ImageView ebq_image;
	}
	
	private  View like = null;
	/**
	 * Requests one recommended page using the current page and perPage values. It marks live as
	 * busy first so the bottom listener and onRefresh do not start another request.
	 */
	private void like()
	{
		// This is set before the request is sent, because the response can arrive before this
		// method returns.
		live= true;
		httpplike.send(HttpRequest.HttpMethod.GET, "http://www.mall.example/mallmobile/new/ebi_mobile.jsp?action=index&perPage=" + perPage + "&page=" + page, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					String data = responseInfo.result;
					Message mess = handle.obtainMessage(HttpStatus.SC_OK, data);
					handle.sendMessage(mess);
				} catch(Exception e)
				{
					Message mess1 = handle.obtainMessage(501);
					handle.sendMessage(mess1);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				Message mess1 = handle.obtainMessage(400);
				handle.sendMessage(mess1);
			}
		});
	}
	private Handler handle = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			int i = msg.what;
			if(i == HttpStatus.SC_OK)
			{
				try
				{
					String mm = (String) msg.obj;
					Gson gson = new Gson();
					
					EBQListShopinfo listinfo = gson.fromJson(mm, EBQListShopinfo.class);
					
					String state = listinfo.STATE;
					
					if("0002".equals(state))
					{
						like.setVisibility(View.VISIBLE);
						// Page 1 replaces the list, which is how a refresh (page reset to 1) drops
						// old items. Later pages are appended.
						if(page == 1)
						{
							eblist = listinfo.root;
						} else
						{
							eblist.addAll(listinfo.root);
						}
						
						likeAdapter.notifyDataSetChanged();
						// page advances only on a matching state, so a failed or rejected page is
						// requested again on the next bottom scroll.
						page++;
					}
				} catch(Exception e)
				{
					live =false;
					if(!lunbo && !pinpai && !live)
					{
						reflush.setRefreshing(false);
					}
				}
			} else if(i == 400)
			{
				if(!lunbo && !pinpai && !live)
				{
					reflush.setRefreshing(false);
				}
			}
			// Every outcome clears live here, which allows the next bottom scroll or refresh.
			live = false;
			if(!lunbo && !pinpai && !live)
			{
				reflush.setRefreshing(false);
			}
		}
	};
	/**
	 * Feeds the recommended grid from eblist. Price text depends on each item's TYPES value, and
	 * images are sized square.
	 */
	BaseAdapter likeAdapter = new BaseAdapter()
	{
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public Object getItem(int position)
		{
			return eblist.get(position);
		}
		
		public int getCount()
		{
			return eblist.size();
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			EBQShopinfo info = eblist.get(position);
			String types = info.TYPES.trim();
			String price = info.VIP_PRICE.trim();
			String m_price = info.MARKET_PRICE.trim();
			String eb = info.A_PRICE.trim();
			String urlpic = info.PIC.trim();
			String cash = info.CASH.trim();
			String dyb = info.DYB.trim();
			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES "0" shows the VIP price. "1" shows cash plus DYB in e券. Any other value shows
			// A_PRICE in e券.
			if("0".equals(types))
			{
				holder.ebq_infoprice.setText("￥ " + price);
			} else if("1".equals(types))
			{
				holder.ebq_infoprice.setText("￥ " + cash + "+" + dyb + " e券");
			} else
			{
				holder.ebq_infoprice.setText(eb + " e券");
			}
			// Paths that do not contain the base address get it prepended. The check below then
			// loads only URLs under the base address, and any other URL gets the placeholder
			// image.
			if(!urlpic.contains("http://www.mall.example"))
			{
				urlpic = "http://www.mall.example" + urlpic;
			}
			ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
			int imgWidth = (int) Math.ceil(sw * 0.45);
			params.width = imgWidth;
			params.height = imgWidth;
			holder.ebq_image.setLayoutParams(params);
			
			// Tiles are 45% of the screen width and square. For example, sw = 1070 gives
			// ceil(481.5) = 482 for both sides.
			if(urlpic != null && urlpic.startsWith("http://www.mall.example/"))
			{
				bit.display(holder.ebq_image, urlpic);
			}else{
				holder.ebq_image.setImageResource(R.drawable.shangping_normal);
			}
			return convertView;
		}
	};
	
	/**
	 * Pull-to-refresh restarts all three loaders, but only when none is still running. Otherwise
	 * it shows a "loading" toast and leaves the spinner to be stopped by the running loaders.
	 */
	@Override
	public void onRefresh()
	{
		if(!Utils.ischeckConnection(getActivity())){
			Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
			reflush.setRefreshing(false);
		}else{
			// All three flags go back to true before the requests start, so the spinner stays
			// until every response has cleared its flag.
			if(!lunbo && !pinpai && !live)
			{
				lunbo = true;
				pinpai = true;
				live = true;
				lb();
				pinpai();
				// Resetting page makes the next recommended response replace the list. Resetting
				// isfist lets the end-of-list toast show again.
				page = 1;
				isfist = true;
				like();
			}else{
				Toast.makeText(getActivity(), "正在加载", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private int showFlag = 1;
	private boolean isPrepared;
	/**
	 * A one-shot gate that lazyLoad clears, so the automatic first load happens only once.
	 */
	private boolean isJiaZai = true;
	private boolean isfist = true;
	
	/**
	 * Runs the first load when the view is prepared, the fragment is visible (isVisible comes from
	 * LazyFragment), and no earlier call has already run it.
	 */
	@Override
	protected void lazyLoad()
	{
		if(!isPrepared || !isVisible || !isJiaZai)
		{
			return;
		}
		// The gate is cleared before the requests go out, so a repeated call cannot start a second
		// first load.
		isJiaZai = false;
		lb();
		pinpai();
		like();
	}
	
}
