/*
 * Builds a shop home screen from three independent network requests keyed by the same ddid: a
 * picture carousel with the shop title, a four-entry menu grid, and three headline rows with
 * summaries. Each response callback fills its own list field and refreshes the matching views. The
 * click listeners read those same lists to start HomeNewMessage or HomeNewMessageList with an
 * entry's CONTID or ID. The carousel moves itself: a scheduled executor, started once carousel
 * data arrives, steps currentItem every five seconds and posts to a main-thread Handler that turns
 * the ViewPager. Without a connection, or when the carousel or menu request fails, an error frame
 * is shown whose retry button re-requests only the lists that are still empty.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.BSJhomenewerjiListinfo;
import com.dd369.doying.domain.BSJhomenewerjiinfo;
import com.dd369.doying.domain.BSJhomenewlistRootinfo;
import com.dd369.doying.domain.BSJhomenewlistinfo;
import com.dd369.doying.domain.LunboInfo2;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.Utils;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class FSZBActivity extends Activity {
	/**
	 * Loads carousel images at 480x350 through a disk/memory cache named "lunbo". onStop and
	 * onResume pause and resume its work through setExitTasksEarly.
	 */
	private ImageFetcher mImageFetcher;
	private ViewPager viewpager;// 轮播图
	private TextView shop_title;
	private MyGridView gridView;
	private ProgressBar ebq_progress;//加载进度
	private FrameLayout net_conn_err;//网络连接错误界面
	private Button loading_error_but;//再次加载按钮
	private LinearLayout bsjaddviewlinear;//动态添加View的布局 LinearLayout

	private TextView text_title1,text_title_message1;
	private TextView text_title2,text_title_message2;
	private TextView text_title3,text_title_message3;

	/**
	 * Carousel entries parsed from the "root" array of getData's response. They are appended,
	 * never cleared. The retry button calls getData again only while this list is empty, so a
	 * retry does not duplicate entries.
	 */
	private ArrayList<LunboInfo2> datalist = new ArrayList<LunboInfo2>();
	public String ddid = "";// 多多id
	/**
	 * The four menu entries the grid shows, chosen from the server's menu list. Grid position n
	 * opens the CONTID of entry n.
	 */
	private ArrayList<BSJhomenewerjiinfo> bsJhomenewerjiinfos = new ArrayList<BSJhomenewerjiinfo>();
	/**
	 * The full menu list as returned by the server, kept only so that four of its entries can be
	 * copied into bsJhomenewerjiinfos.
	 */
	private ArrayList<BSJhomenewerjiinfo> bsJhomenewerjiinfo;
	/**
	 * Headline rows for the three title/summary pairs. getListData replaces this reference with
	 * the server's list rather than adding to it. The click listeners check its size before
	 * reading index 0, 1 or 2.
	 */
	private ArrayList<BSJhomenewlistRootinfo> bsJhomenewlistRootinfos = new ArrayList<BSJhomenewlistRootinfo>();

	private SharedPreferences sp=null;
	private SharedPreferences.Editor edit=null;
	private FragmentManager mFragmentManager;
	private View flag;
	private int mCurSel;
	private int mViewCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		setContentView(R.layout.activity_home1);

		mImageFetcher = new ImageFetcher(this.getApplicationContext(),
				480, 350);
		ImageCache imageCache = new ImageCache(getApplicationContext(),
				"lunbo");
		mImageFetcher.setImageCache(imageCache);

		sp = getSharedPreferences("shopnameInfo", Context.MODE_PRIVATE);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		shop_title = (TextView) findViewById(R.id.shop_title);
		gridView = (MyGridView) findViewById(R.id.ebq_title_gridview);

		// Every request in this screen (carousel, menu and content list) is built with this ddid,
		// including those made from the retry button.
		ddid="264425";

		// The adapter reads bsJhomenewerjiinfos, so the grid stays empty until getejhome fills it.
		// Any position that can be clicked therefore already has an entry.
		gridView.setAdapter(adapterhomeer);
		// gridview的点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position n maps to entry n of the four chosen menu entries. The menu response
				// copies server entries 1, 3, 5 and 6, so position 0 opens server entry 1, and so
				// on.
				switch (position) {
				case 0:
					Intent intent_qcsh = new Intent(
							getApplicationContext(),
							HomeNewMessage.class);
					intent_qcsh.putExtra("message", bsJhomenewerjiinfos.get(0).CONTID);
					startActivity(intent_qcsh);
					break;
				case 1:
					Intent intent_bgsw = new Intent(
							getApplicationContext(),
							HomeNewMessage.class);
					intent_bgsw.putExtra("message", bsJhomenewerjiinfos.get(1).CONTID);
					startActivity(intent_bgsw);
					break;
				case 2:
					Intent intent_sqdb = new Intent(
							getApplicationContext(),
							HomeNewMessage.class);
					intent_sqdb.putExtra("message", bsJhomenewerjiinfos.get(2).CONTID);
					startActivity(intent_sqdb);
					break;
				case 3:
					Intent intent_zcjb = new Intent(
							getApplicationContext(),
							HomeNewMessage.class);
					intent_zcjb.putExtra("message", bsJhomenewerjiinfos.get(3).CONTID);
					startActivity(intent_zcjb);
					break;
				}
			}
		});
		
		bsjaddviewlinear=(LinearLayout) findViewById(R.id.bsjaddviewlinear);
		ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);
		net_conn_err = (FrameLayout) findViewById(R.id.net_conn_err);//网络链接错误
		loading_error_but=(Button) findViewById(R.id.loading_error_but);
		loading_error_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The error frame is hidden first and shown again straight away if the connection
				// check still fails. Otherwise the progress bar replaces it while the requests
				// run.
				net_conn_err.setVisibility(View.GONE);
				boolean ischeck = Utils
						.ischeckConnection(getApplicationContext());
				if (ischeck == false) {
					net_conn_err.setVisibility(View.VISIBLE);
				} else {
					ebq_progress.setVisibility(View.VISIBLE);
					// Each data set is refetched only if it is still empty, so parts that already
					// loaded are not requested or appended twice.
					if(datalist.size()<=0){
						getData(ddid);//轮播图
					}
					if(bsJhomenewerjiinfos.size()<=0){
						getejhome(ddid);//导航菜单
					}
					if(bsJhomenewlistRootinfos.size()<=0){
						getListData(ddid);//最新内容列表
					}
				}
			}
		});
		// 请求网络数据
		boolean ischeck = Utils.ischeckConnection(getApplicationContext());
		// Volley delivers responses on the main thread, so none of these callbacks can run before
		// onCreate returns. That is why the text_title views looked up further down are already
		// set when getListData's response uses them.
		if (ischeck == false) {
			net_conn_err.setVisibility(View.VISIBLE);
		} else {
			ebq_progress.setVisibility(View.VISIBLE);
			getData(ddid);//轮播图
			getejhome(ddid);//导航菜单
			getListData(ddid);//最新内容
		}
		
		text_title1=(TextView) findViewById(R.id.text_title1);//标题1
		text_title_message1=(TextView) findViewById(R.id.text_title_message1);//标题内容1
		text_title2=(TextView) findViewById(R.id.text_title2);//标题2
		text_title_message2=(TextView) findViewById(R.id.text_title_message2);//标题内容2
		text_title3=(TextView) findViewById(R.id.text_title3);//标题3
		text_title_message3=(TextView) findViewById(R.id.text_title_message3);//标题内容3
		
		text_title1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until getListData has loaded the entry; before that the list is
				// empty.
				if (bsJhomenewlistRootinfos.size() <= 0) return;
				Intent homenewlistinfo=new Intent(getApplicationContext(), HomeNewMessageList.class);
				homenewlistinfo.putExtra("message", bsJhomenewlistRootinfos.get(0).ID);
				startActivity(homenewlistinfo);
			}
		});
		text_title_message1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bsJhomenewlistRootinfos.size() <= 0) return;
				Intent homenewlistinfo=new Intent(getApplicationContext(), HomeNewMessage.class);
				homenewlistinfo.putExtra("message", bsJhomenewlistRootinfos.get(0).CONTID);
				startActivity(homenewlistinfo);
			}
		});
		text_title2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bsJhomenewlistRootinfos.size() <= 1) return;
				Intent homenewlistinfo=new Intent(getApplicationContext(), HomeNewMessageList.class);
				homenewlistinfo.putExtra("message", bsJhomenewlistRootinfos.get(1).ID);
				startActivity(homenewlistinfo);
			}
		});
		text_title_message2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bsJhomenewlistRootinfos.size() <= 1) return;
				Intent homenewlistinfo=new Intent(getApplicationContext(), HomeNewMessage.class);
				homenewlistinfo.putExtra("message", bsJhomenewlistRootinfos.get(1).CONTID);
				startActivity(homenewlistinfo);
			}
		});
		text_title3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bsJhomenewlistRootinfos.size() <= 2) return;
				Intent homenewlistinfo=new Intent(getApplicationContext(), HomeNewMessageList.class);
				homenewlistinfo.putExtra("message", bsJhomenewlistRootinfos.get(2).ID);
				startActivity(homenewlistinfo);
			}
		});
		text_title_message3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bsJhomenewlistRootinfos.size() <= 2) return;
				Intent homenewlistinfo=new Intent(getApplicationContext(), HomeNewMessage.class);
				homenewlistinfo.putExtra("message", bsJhomenewlistRootinfos.get(2).CONTID);
				startActivity(homenewlistinfo);
			}
		});
	}

	/**
	 * Index of the carousel page to show next. It is written on the executor thread and read by
	 * mHandler on the main thread.
	 */
	int currentItem;
	// 定义一个ViewPagerTask
	private class ViewPagerTask implements Runnable {
		public void run() {
			// The index wraps around the number of carousel pictures. With 3 pictures it goes 0,
			// 1, 2, 0, and so on. The page itself is changed through mHandler, because ViewPager
			// must only be touched on the main thread.
			currentItem = (currentItem + 1) % datalist.size();
			// 更新界面
			mHandler.obtainMessage().sendToTarget();
		}
	}

	// 更新界面显示
	private Handler mHandler = new Handler() {
		// The Handler is created during activity construction on the main thread, so its messages
		// are handled there. Each message only moves the pager to the latest currentItem.
		@Override
		public void handleMessage(Message msg) {
			// 显示当前的界面
			viewpager.setCurrentItem(currentItem);
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Menu grid adapter over bsJhomenewerjiinfos. Each cell shows the trimmed MENU_NAME of its
	 * entry.
	 */
	private BaseAdapter adapterhomeer = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return bsJhomenewerjiinfos.get(position);
		}

		@Override
		public int getCount() {
			return bsJhomenewerjiinfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call and convertView is not reused. This is cheap
			// here because the grid holds at most four entries.
			View view = View.inflate(getApplicationContext(),
					R.layout.item_bsj_erji, null);
			TextView textView=(TextView) view.findViewById(R.id.bsj_home_text);
			BSJhomenewerjiinfo bsJhomenewerjiinfo=bsJhomenewerjiinfos.get(position);
			String menunbame=bsJhomenewerjiinfo.MENU_NAME.trim();
			textView.setText(menunbame);
			return view;
		}

	};

	/**
	 * Carousel pager adapter over datalist. It is attached only after getData has filled the list.
	 */
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates its own view, tags the ImageView with its image URL and asks
			// mImageFetcher to load that URL into it. The view is returned as the page key, and
			// isViewFromObject matches it by identity; destroyItem removes the same view.
			String url = datalist.get(position).filepath;
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_lunbotp, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageLayout);
			imageView.setTag(url);
			mImageFetcher.loadImage(url, imageView);
			((ViewPager) container).addView(view, 0);

			return view;
		}
	};

	/**
	 * Drives ViewPagerTask. It stays null until the carousel response arrives, is shut down in
	 * onStop and onDestroy, and is recreated in onResume.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	public void onStop() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		// This tells pending image loads to stop early while the screen is not visible.
		mImageFetcher.setExitTasksEarly(true);
		super.onStop();
	}

	@Override
	public void onResume() {
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
		MobclickAgent.onResume(this);
		// A new executor is made only if one existed and was shut down by onStop. A null executor
		// means carousel data has not arrived yet, and getData's callback will start it instead.
		// The first advance comes 1 second after resuming and then every 5 seconds.
		if (scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(
					new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the requests tagged with this activity, which are the carousel, menu and
		// content-list requests.
		RequestManager.cancelAll(this);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}

	private void getData(String ddid) {
		// GET request whose JSON response holds the shop title under "TITLE" and the carousel
		// pictures under "root".
		String url = "http://www.shop.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId="+ ddid;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					String shopname = json.getString("TITLE");
					// The trimmed title is stored as "shoptitle" in the "shopnameInfo" preferences
					// before it is shown here.
					edit=sp.edit();
					edit.putString("shoptitle", shopname.trim());
					edit.commit();
					shop_title.setText(shopname.trim());
					JSONArray array = json.getJSONArray("root");
					// Missing fields in an entry become empty strings through optString. A missing
					// "TITLE" or "root" throws instead, and the empty catch below then swallows
					// it, leaving the carousel empty and the executor unstarted.
					for (int i = 0; i < array.length(); i++) {
						LunboInfo2 lunboInfo2=new LunboInfo2();
						JSONObject jsonObject = array.getJSONObject(i);
						lunboInfo2.pid=jsonObject.optString("PID");
						lunboInfo2.homepage=jsonObject.optString("HOMEPAGE");
						lunboInfo2.duoduo_id=jsonObject.optString("DUODUO_ID");
						lunboInfo2.filepath=jsonObject.optString("FILEPATH");
						lunboInfo2.in_date=jsonObject.optString("IN_DATE");
						lunboInfo2.description=jsonObject.optString("DESCRIPTION");
						lunboInfo2.id=jsonObject.optString("ID");
						lunboInfo2.cover=jsonObject.optString("COVER");
						lunboInfo2.update_data=jsonObject.optString("UPDATE_DATE");
						lunboInfo2.picsize=jsonObject.optString("PICSIZE");
						lunboInfo2.name=jsonObject.optString("NAME");
						datalist.add(lunboInfo2);
					}

					// The adapter is attached only once the list is filled. The executor then
					// advances the pager 1 second later and every 5 seconds after that.
					viewpager.setAdapter(adapter);
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(
							new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
				} catch (Exception e) {
				}
			}
		};
		// A failed carousel request shows the error frame, whose retry button requests the
		// carousel again because datalist is still empty. The progress bar is left to the menu
		// request to hide.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				net_conn_err.setVisibility(View.VISIBLE);
			}
		};
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, listener, errorListener);
		// Timeout of 3000 ms with one retry and no backoff growth, so a request gives up after two
		// attempts.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
		// Tagged with this activity, so RequestManager.cancelAll(this) in onDestroy covers this
		// request.
		RequestManager.addRequest(jsonRequest, this);
	}

	private void getejhome(String ddid) {
		// 请求网络数据
		String url = "http://www.shop.example/mobile/new/fsctchina_mobile.jsp?action=menu&duoduoId="+ ddid;
		// POST request for the menu list. It is parsed with Gson into a STATE, a MESSAGE and a
		// "root" list.
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					String jsonstr = response.trim();
					Gson gson = new Gson();
					BSJhomenewerjiListinfo bsJhomenewerjiListinfo = gson
							.fromJson(jsonstr.trim(),
									BSJhomenewerjiListinfo.class);
					String state = bsJhomenewerjiListinfo.STATE.trim();
					// Only STATE "0002" is treated as success. Any other state shows the server's
					// MESSAGE as a short toast (duration 0 is Toast.LENGTH_SHORT).
					if ("0002".equals(state)) {
						bsJhomenewerjiinfo = bsJhomenewerjiListinfo.root;
						// Only server entries 1, 3, 5 and 6 are shown, in that order. A root list
						// with fewer than 7 entries throws IndexOutOfBoundsException, which the
						// catch below turns into the failure toast.
						bsJhomenewerjiinfos.add(bsJhomenewerjiinfo.get(1));
						bsJhomenewerjiinfos.add(bsJhomenewerjiinfo.get(3));
						bsJhomenewerjiinfos.add(bsJhomenewerjiinfo.get(5));
						bsJhomenewerjiinfos.add(bsJhomenewerjiinfo.get(6));
						adapterhomeer.notifyDataSetChanged();
						if(bsJhomenewerjiinfos.size()>0){
						}
					} else {
						Toast.makeText(getApplicationContext(),
								bsJhomenewerjiListinfo.MESSAGE.trim(), 0).show();
					}
					// The progress bar is hidden on every outcome of this response: success,
					// server error, parse failure, or request error below.
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					ebq_progress.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				// A failed menu or carousel request brings back the retry screen.
				net_conn_err.setVisibility(View.VISIBLE);
			}
		};
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, listener, errorListener);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
		RequestManager.addRequest(stringRequest, this);
	}

	//最新内容列表
	private void getListData(String ddid){
		
		// GET request for the headline list, with a longer timeout (30000 ms, one retry) than the
		// other two requests.
		String url="http://www.shop.example/mobile/new/fsctchina_mobile.jsp?action=showList&duoduoId="+ ddid;//最新内容列表
		
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					BSJhomenewlistinfo bsJhomenewlistinfo = gson
							.fromJson(response.trim(),
									BSJhomenewlistinfo.class);
					String state = bsJhomenewlistinfo.STATE.trim();
					// On STATE "0002" the list reference is replaced before any row is filled.
					// This lets the click listeners' size checks see the new entries even if
					// filling fails part way.
					if ("0002".equals(state)) {
						bsJhomenewlistRootinfos = bsJhomenewlistinfo.root;
						// Rows 1 to 3 show MENU_NAME as the title and SUMMARY as the message of
						// entries 0 to 2. With only two entries, rows 1 and 2 are filled and then
						// the exception from get(2) is caught below.
						text_title1.setText(bsJhomenewlistRootinfos.get(0).MENU_NAME);
						text_title_message1.setText(bsJhomenewlistRootinfos.get(0).SUMMARY);
						
						text_title2.setText(bsJhomenewlistRootinfos.get(1).MENU_NAME);
						text_title_message2.setText(bsJhomenewlistRootinfos.get(1).SUMMARY);
						
						text_title3.setText(bsJhomenewlistRootinfos.get(2).MENU_NAME);
						text_title_message3.setText(bsJhomenewlistRootinfos.get(2).SUMMARY);
					}
				} catch (Exception e) {
					// Parse failures and lists shorter than three end here. Entries already
					// assigned stay in bsJhomenewlistRootinfos.
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Unlike the other two requests, a failed list request only shows a toast. It
				// neither shows the error frame nor hides the progress bar.
				Toast.makeText(getApplicationContext(), "连接服务失败", Toast.LENGTH_SHORT).show();

			}
		};
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, listener, errorListener);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		RequestManager.addRequest(stringRequest, this);
		
	}
}
