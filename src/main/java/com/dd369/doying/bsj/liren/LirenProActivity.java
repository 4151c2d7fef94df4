/*
 * Shows one shop's page from the BSJShopinfo passed in the intent: a picture carousel on top, a
 * grid of product categories, and one ComFragment per category in the mainbsj container. getData
 * fills datalist and starts a timer whose ViewPagerTask bumps currentItem every five seconds, and
 * mHandler then turns the ViewPager on the main thread. getejhome replaces homeerji, refreshes the
 * grid and adds the first category's fragment. A grid click hides every fragment made so far, then
 * shows or creates the one for that position, while mCurSel and flag track which item is drawn
 * disabled. onDestroy cancels the requests tagged with this activity and stops the timer.
 */
package com.dd369.doying.bsj.liren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.BsjInfoActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BSJhomeerjiListinfo;
import com.dd369.doying.domain.BSJhomeerjiinfo;
import com.dd369.doying.domain.LunbocInfo;
import com.dd369.doying.map.BsjMapActivity;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class LirenProActivity extends FragmentActivity {
	private android.support.v4.app.FragmentManager mFragmentManager;
	private ViewPager viewPager;
	private ArrayList<LunbocInfo> datalist = new ArrayList<LunbocInfo>();
	/**
	 * Shop id taken from the intent; both request URLs and every ComFragment use it.
	 */
	public String ddid ="";
	private ComFragment f0,f1,f2,f3,f4,f5,f6,f7,f8;
	private FrameLayout mainbsj,net_conn_err;
	private MyGridView gridView;
	private ProgressBar ebq_progress;
	private ImageView mymap_go,myjieshao,tocart;
	private Button addtocart,loading_error_but,clear_check;
	/**
	 * The fields f0 to f8 are still null here, so every slot starts empty. Grid positions index
	 * this array directly, so it grows when more than nine categories arrive.
	 */
	private Fragment[] fs={f0,f1,f2,f3,f4,f5,f6,f7,f8};
	/**
	 * mCurSel holds the selected grid position and starts at 0, so the adapter first draws item 0
	 * as selected.
	 */
	private int mViewCount,mCurSel;
	/**
	 * Text view of the item now drawn disabled, kept so the next click can enable it again.
	 */
	private View flag;
	private TextView bsj_type_name,bsj_secondtishi,bsj_lunbopic;
	/**
	 * Industry id (IND_ID) handed to each ComFragment along with ddid and the category id.
	 */
	private String rn ="";
	/**
	 * Category list read by the grid adapter; getejhome swaps in a whole new list instead of
	 * filling this one.
	 */
	private ArrayList<BSJhomeerjiinfo> homeerji = new ArrayList<BSJhomeerjiinfo>();
	/**
	 * Exit dialog buttons: the positive one asks the application to exit, the negative one only
	 * closes the dialog.
	 */
	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				MyApplication.getInstance().exit();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homem);
		mFragmentManager = getSupportFragmentManager();
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		bsj_type_name =(TextView)findViewById(R.id.bsj_type_name);
		mainbsj = (FrameLayout)findViewById(R.id.mainbsj);
		gridView = (MyGridView)findViewById(R.id.ebq_title_gridview);
		ebq_progress =(ProgressBar)findViewById(R.id.ebq_progress);
		net_conn_err =(FrameLayout)findViewById(R.id.net_conn_err);
		loading_error_but =(Button)findViewById(R.id.loading_error_but);
		mymap_go =(ImageView) findViewById(R.id.mymap_go);
		myjieshao =(ImageView) findViewById(R.id.myjieshao);
		clear_check = (Button)findViewById(R.id.clear_check);
		addtocart =(Button)findViewById(R.id.addtocartcomm);
		tocart =(ImageView)findViewById(R.id.tocart);
		bsj_secondtishi =(TextView)findViewById(R.id.bsj_secondtishi);
		bsj_lunbopic=(TextView)findViewById(R.id.bsj_lunbopic);
		// The intent must carry the "alltypes" extra; if it is absent, infod is null and the trim
		// below throws NullPointerException.
		BSJShopinfo infod = (BSJShopinfo)getIntent().getSerializableExtra("alltypes");
		
		String shopname = infod.SHOP_NAME.trim();
		rn =infod.IND_ID;
		bsj_type_name.setText(shopname);
		ddid =infod.DUODUO_ID.trim();
		gridView.setAdapter(adapterhomeer);
		// Registers with the application so its exit() call can reach this activity.
		MyApplication.getInstance().addActivity(LirenProActivity.this);
		myjieshao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ite= new Intent(LirenProActivity.this, BsjInfoActivity.class);
				ite.putExtra("bean",infod);
				startActivity(ite);
			}
		});
		mymap_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ite= new Intent(LirenProActivity.this, BsjMapActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		// Retry after the error panel: the connection is checked again, and both loads are posted
		// to the main-thread queue, the carousel at 0 ms and the categories at 10 ms.
		loading_error_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				net_conn_err.setVisibility(View.GONE);
				boolean con =Utils.ischeckConnection(LirenProActivity.this);
				if(con == false){
					net_conn_err.setVisibility(View.VISIBLE);
				}else{
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getData(ddid);
						}
					}, 0);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getejhome(ddid);
						}
					}, 10);
				}
				
			}
		});
		// The loading labels double as retry buttons; they are enabled only after a load fails.
		bsj_secondtishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getejhome(ddid);
			}
		});
		bsj_lunbopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData(ddid);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView t =(TextView)view.findViewById(R.id.bsj_home_text);
				if(flag!=null)
					flag.setEnabled(true);
					t.setEnabled(false);
					view.setEnabled(false);
					BSJhomeerjiinfo bsjejinfo = homeerji.get(position);
					String kid = bsjejinfo.KIND_ID.trim();
					int len = homeerji.size();
					// Makes sure every category has a slot; with 12 categories the array grows
					// from 9 to 12, and the new slots are null.
					if (len > fs.length) {
						fs = Arrays.copyOf(fs, len);
					}
					FragmentTransaction transaction= mFragmentManager.beginTransaction();
					// Hides every fragment created so far, so only the chosen one stays visible in
					// mainbsj.
					for(int i=0;i<len;i++){
						if(fs[i]!=null){
							transaction.hide(fs[i]);
						}
					}
					// Each position gets its fragment once and is only shown again later, so a
					// category keeps its loaded state when the user comes back.
					if(fs[position]==null){
						fs[position]=new ComFragment(ddid,kid,rn);
						transaction.add(R.id.mainbsj,fs[position]);
					}else{
						transaction.show(fs[position]);
					}
					transaction.commit();
					flag = t;
					mCurSel = position;
				
			}
		});
		// First load uses the same 0 ms then 10 ms ordering as the retry button.
		boolean b = Utils.ischeckConnection(this);
		if(b==true){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getData(ddid);
				}
			}, 0);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getejhome(ddid);
				}
			}, 10);
		}else{
			net_conn_err.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both entries go into group 1 with order 1 and 2, so exit is listed before home.
		menu.addSubMenu(1, R.id.action_exit, 1,R.string.exitapp);
		menu.addSubMenu(1, R.id.action_shouye, 2,R.string.app_shouye);
        return super.onCreateOptionsMenu(menu);
    }
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:
			AlertDialog isExit = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
			// 设置对话框标题
			isExit.setTitle("系统提示");
			// 设置对话框消息
			isExit.setMessage("确定要退出吗");
			// 添加选择按钮并注册监听
			isExit.setButton("确定", listener1);
			isExit.setButton2("取消", listener1);
			// 显示对话框
			isExit.show();
			break;
		case R.id.action_shouye:
			Intent intent = new Intent(LirenProActivity.this,
					IndexMainActivity.class);
			// CLEAR_TOP returns to an existing IndexMainActivity and finishes the activities above
			// it in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Inflates a new row on every call and ignores convertView, so each row is built fresh from
	 * homeerji.
	 */
	private BaseAdapter adapterhomeer = new BaseAdapter() {
		int flagone=1;
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return homeerji.get(position);
		}
		@Override
		public int getCount() {
			return homeerji.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v =View.inflate(getBaseContext(), R.layout.item_bsj_erji, null);
			TextView t =(TextView)v.findViewById(R.id.bsj_home_text);
			BSJhomeerjiinfo info = homeerji.get(position);
			String name = info.KIND_NAME.trim();
			info.KIND_ID.trim();
			t.setText(name);
			// The selected position (0 at first) is shown disabled. flag points to it so the next
			// click on another item re-enables it.
			if(position==mCurSel){
				t.setEnabled(false);
				flag =t;
			}
			return v;
		}
	};
	/**
	 * Loads the category list as a plain string and parses it with Gson; while the request runs,
	 * the label shows a loading text and cannot be tapped.
	 */
	public void getejhome(String ddid){
		bsj_secondtishi.setVisibility(View.VISIBLE);
		bsj_secondtishi.setEnabled(false);
		bsj_secondtishi.setText("正在加载...");
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				try {
					String jsonstr =str.trim();
					Gson gson = new Gson();
					BSJhomeerjiListinfo listinfo =gson.fromJson(jsonstr, BSJhomeerjiListinfo.class);
					String state =listinfo.STATE.trim();
				// State "0002" counts as success; any other state shows the server's MESSAGE in a
				// toast.
				if ("0002".equals(state)) {
					homeerji = listinfo.root;
					adapterhomeer.notifyDataSetChanged();
					if(homeerji.size()>0){
						BSJhomeerjiinfo inf = homeerji.get(0);
						FragmentTransaction transaction= mFragmentManager.beginTransaction();
						// The first category's fragment goes straight into slot 0, which matches
						// mCurSel starting at 0.
						fs[0]=new ComFragment(ddid, inf.KIND_ID, rn);
						transaction.add(R.id.mainbsj,fs[0]);
						transaction.commit();
					}
				} else {
					Toast.makeText(getBaseContext(), listinfo.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
				}
				bsj_secondtishi.setVisibility(View.GONE);
				}catch (Exception e) {
					bsj_secondtishi.setEnabled(true);
					bsj_secondtishi.setText("获取数据异常，点击重试");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				bsj_secondtishi.setEnabled(true);
				bsj_secondtishi.setText("连接服务失败，点击重试");
			}
		};
		StringRequest request = new StringRequest("http://www.shop.example/mobile/new/app_mobile.jsp?action=mydyb&single=dybproType&duoduoId="+ddid, listener, errorListener);
		// Tagged with this activity so cancelAll in onDestroy drops it.
		RequestManager.addRequest(request, this);
	}
	/**
	 * Each carousel page is a fresh layout whose image is loaded with Picasso only when FILEPATH
	 * is non-empty.
	 */
	PagerAdapter adapter = new PagerAdapter() {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LunbocInfo info = datalist.get(position);
			String urlStr =info.FILEPATH;
			String url = urlStr;
			View imageLayout = LayoutInflater.from(LirenProActivity.this).inflate(R.layout.item_lunbotp, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageLayout);
			imageView.setTag(url);
			if (url != null && !"".equals(url)) {
				Picasso.with(LirenProActivity.this).load(url).into(imageView);
			}

			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public int getCount() {
			return datalist.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so a plain identity check matches a
			// page to its key.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy() {
		// Pending requests are cancelled first so their callbacks do not touch views after the
		// activity is gone, and shutdownNow stops the carousel timer.
		RequestManager.cancelAll(this);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		super.onDestroy();
	}
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Loads the carousel pictures; the response must hold a "root" array, and optString puts an
	 * empty string in any missing field.
	 */
	public void getData(String ddid){
		bsj_lunbopic.setVisibility(View.VISIBLE);
		bsj_lunbopic.setText("正在加载...");
		bsj_lunbopic.setEnabled(false);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				try {
					JSONArray array = obj.getJSONArray("root");
					for(int i =0;i<array.length();i++){
						LunbocInfo info = new LunbocInfo();
						JSONObject obj1 = array.getJSONObject(i);
						info.PID =obj1.optString("PID");
						info.HOMEPAGE =obj1.optString("HOMEPAGE");
						info.DUODUO_ID =obj1.optString("DUODUO_ID");
						info.FILEPATH =obj1.optString("FILEPATH");
						info.IN_DATE =obj1.optString("IN_DATE");
						info.DESCRIPTION =obj1.optString("DESCRIPTION");
						info.ID =obj1.optString("ID");
						info.COVER =obj1.optString("COVER");
						info.UPDATE_DATE =obj1.optString("UPDATE_DATE");
						info.PICSIZE =obj1.optString("PICSIZE");
						info.NAME =obj1.optString("NAME");
					// Entries are appended to datalist, which this method never clears.
					datalist.add(info);
					}
					viewPager.setAdapter(adapter);
					// Single-thread timer: the first move comes one second after loading, then one
					// every five seconds.
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
					bsj_lunbopic.setVisibility(View.GONE);
				} catch (Exception e1) {
					bsj_lunbopic.setText("获取数据失败，请重试");
					bsj_lunbopic.setVisibility(View.VISIBLE);
					bsj_lunbopic.setEnabled(true);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				bsj_lunbopic.setText("连接服务失败，请重试");
				bsj_lunbopic.setVisibility(View.VISIBLE);
				bsj_lunbopic.setEnabled(true);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "http://www.shop.example/mobile/app_mobile.jsp?action=mydyb&single=photo_list1&duoduoId=".trim()+ddid,
				null, listener, errorListener);
		// 30000 ms timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the same
		// timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		RequestManager.addRequest(request, this);
	}
	int currentItem;
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps to the first picture; with 3 pictures the index runs 0, 1, 2, 0. This runs on
			// the timer thread, so it only posts a message and leaves the view change to mHandler.
			currentItem = (currentItem + 1) % datalist.size();
			mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};
}
