/*
 * Detail screen for one shop, taken as a BSJShopinfo from the "alltypes" extra. Buttons open the
 * info, map and booking screens. Three title tabs swap fragments through setCurPoint and
 * setTabSelection. getData loads the shop's photos into datalist and installs the pager adapter.
 * It then starts a single-thread scheduler whose ViewPagerTask advances currentItem and posts to
 * mHandler, which moves the ViewPager on the main thread. onDestroy cancels this activity's
 * requests and stops the scheduler.
 */
package com.dd369.doying.bsj.jiudian;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.BsjInfoActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.LunbocInfo;
import com.dd369.doying.map.BsjMapActivity;
import com.example.doying.R;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CanYinProActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentManager mFragmentManager;
	private ViewPager viewPager;// android-support-v4中的滑动组件
	private TextView shangjia_jingxuantitle,shangjia_morningteatitle,shangjia_wuwanteatitle,dingfang,bsj_type_name;
	private JingxuanFragment jingxuanFragment;
	private ZaochaFragment zaochaFragment;
	private WuwanshiFragment wuwanshiFragment;
	private ImageView mymap_go,myjieshao;
	/**
	 * Index of the carousel page to show next; ViewPagerTask writes it on the scheduler thread and
	 * mHandler reads it on the main thread.
	 */
	int currentItem;
	private LinearLayout home_child;
	private TextView[] mTextViews;
	/**
	 * Filled by getData's response listener and read by the pager adapter and ViewPagerTask; it is
	 * never cleared, so each successful reply adds entries.
	 */
	private ArrayList<LunbocInfo> datalist = new ArrayList<LunbocInfo>();
	/**
	 * Tab count, taken from home_child's child count in onCreate.
	 */
	private int mViewCount;
	/**
	 * Index of the selected tab; setCurPoint compares against it to skip reselecting the same tab.
	 */
	private int mCurSel;
	public String ddid="",ctl="2";

	/**
	 * Both dialog buttons share this listener; only the positive button acts, calling
	 * MyApplication's exit.
	 */
	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				MyApplication.getInstance().exit();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮取消对话框
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_home2);
		mFragmentManager = getSupportFragmentManager();
		 viewPager = (ViewPager) findViewById(R.id.viewpager);
		 shangjia_jingxuantitle = (TextView) findViewById(R.id.shangjia_jingxuantitle);
		 shangjia_morningteatitle = (TextView) findViewById(R.id.shangjia_morningteatitle);
		 shangjia_wuwanteatitle = (TextView) findViewById(R.id.shangjia_wuwanteatitle);
		 dingfang=(TextView)findViewById(R.id.dingfang);
		 bsj_type_name=(TextView)findViewById(R.id.bsj_type_name);
		 mymap_go=(ImageView)findViewById(R.id.mymap_go);
		 myjieshao=(ImageView)findViewById(R.id.myjieshao);
	
		 // CanYinActivity puts a BSJShopinfo under this key. The variable is final so the click
		 // listeners below can capture it.
		 final BSJShopinfo infod=(BSJShopinfo) getIntent().getSerializableExtra("alltypes");
		 String shopname=infod.SHOP_NAME.trim();
		 bsj_type_name.setText(shopname);
		 ddid=infod.DUODUO_ID.trim();
				MyApplication.getInstance().addActivity(
				this);
		 myjieshao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent ite = new Intent(CanYinProActivity.this,BsjInfoActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		 mymap_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent ite = new Intent(CanYinProActivity.this,BsjMapActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		dingfang.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(CanYinProActivity.this,Dingfang_Activity.class);
						intent.putExtra("duoduoId", ddid);
						startActivity(intent);
					}
				});
		home_child=(LinearLayout) findViewById(R.id.home_child);
		LinearLayout home_title=(LinearLayout) findViewById(R.id.home_title);
		// The count comes from home_child, but the tab views are read from home_title, so
		// home_title needs at least that many TextView children.
		mViewCount = home_child.getChildCount();
		 mTextViews = new TextView[mViewCount];

		 for(int i=0;i<mViewCount;i++){
			 mTextViews[i] = (TextView) home_title.getChildAt(i);
			 mTextViews[i].setEnabled(true);
			 mTextViews[i].setOnClickListener(this);
			 // The tag holds the tab index; onClick reads it back as an Integer.
			 mTextViews[i].setTag(i);
		 }
		 // Tab 0 starts selected: a disabled TextView marks the current tab, and its fragment is
		 // added by setTabSelection(0).
		 mCurSel = 0;
		 mTextViews[mCurSel].setEnabled(false);
		 shangjia_jingxuantitle.setBackgroundResource(R.drawable.secound);
		 setTabSelection(mCurSel);
		 getData(ddid);

	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		}

		protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		}
	
	
	//设置右上角的填充菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.addSubMenu(1, R.id.action_exit, 1, R.string.exitapp);
		menu.addSubMenu(1, R.id.action_shouye, 2, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}
	//填充菜单的监听item事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:
			AlertDialog isExit = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			// 为确定按钮添加事件,执行退出应用操作
			isExit.setButton("确定", listener1);
			// 为取消按钮添加事件
			isExit.setButton2("取消", listener1);
			isExit.show();
			break;
		case R.id.action_shouye:
			Intent intent = new Intent(this, IndexMainActivity.class);
			// CLEAR_TOP finishes the activities above an existing home instance in the task
			// instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds each page on demand from datalist. Every page inflates item_lunbotp, tags the image
	 * with its path and loads FILEPATH with Picasso; a null or empty path leaves the image blank.
	 */
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			ImageView view;
			String urlStr=datalist.get(position).FILEPATH;
			final String url = urlStr;
			View imageLayout = LayoutInflater.from(CanYinProActivity.this).inflate(
					R.layout.item_lunbotp, null);
			view = (ImageView) imageLayout.findViewById(R.id.imageLayout);
			view.setTag(url);
			if(url==null||"".equals(url)){
				
			}else{
				
				Picasso.with(CanYinProActivity.this).load(url)
				.into(view);
			}
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
			
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself, so an identity check is enough
			// to match a page to its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			( (ViewPager) container).removeView((View) object);
		}
	};
	
	// 分页事件
	@Override
	public void onClick(View v) {
		// Only the tab TextViews register this activity as their click listener, and each has an
		// Integer tag from onCreate.
		int pos = (Integer) v.getTag();
		setCurPoint(pos);
	}
   // 分页
	private void setCurPoint(int index) {
		// Ignores out-of-range indexes and the tab already shown. For example, tapping tab 1 while
		// mCurSel is 1 returns here, so its fragment is not rebuilt.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		mTextViews[mCurSel].setEnabled(true);
		mTextViews[index].setEnabled(false);

		mCurSel = index;
		
		if(index==0){
			shangjia_jingxuantitle.setBackgroundResource(R.drawable.secound720);
			shangjia_morningteatitle.setBackgroundResource(R.drawable.unsecound720);
			shangjia_wuwanteatitle.setBackgroundResource(R.drawable.unsecound720);
			setTabSelection(0);
		}else if(index==1){
			shangjia_jingxuantitle.setBackgroundResource(R.drawable.unsecound720);
			shangjia_morningteatitle.setBackgroundResource(R.drawable.secound720);
			shangjia_wuwanteatitle.setBackgroundResource(R.drawable.unsecound720);
			setTabSelection(1);
		}else{
			shangjia_jingxuantitle.setBackgroundResource(R.drawable.unsecound720);
			shangjia_morningteatitle.setBackgroundResource(R.drawable.unsecound720);
			shangjia_wuwanteatitle.setBackgroundResource(R.drawable.secound720);
			setTabSelection(2);
		}
	}
	@Override
	public void onDestroy(){
		// Cancels pending requests sent with this activity and stops the carousel timer, so no
		// listener or timer task runs against a destroyed screen.
		RequestManager.cancelAll(this);
		// The scheduler exists only after getData's first successful reply, so it may still be
		// null.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		super.onDestroy();
	}

	
	
	/**
	 * A new fragment instance is created on every switch, so a tab's fragment state is not kept
	 * between visits. The old fragments are removed in the same transaction.
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 先移除所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragment(transaction);
		// Indexes other than 0 to 2 add nothing, which leaves the screen without a fragment after
		// the removals.
		switch (index) {
		case 0:
			jingxuanFragment = new JingxuanFragment();
			transaction.add(R.id.jingxuan_show,jingxuanFragment);
			break;
		case 1:
			zaochaFragment = new ZaochaFragment();
			transaction.add(R.id.zaocha_show, zaochaFragment);
			break;
		case 2:
			wuwanshiFragment = new WuwanshiFragment();
			transaction.add(R.id.wuwanshi_show, wuwanshiFragment);
			break;
		
		}
		transaction.commit();
	}
	

	// 将所有Fragment都移除
	private void hideFragment(FragmentTransaction transaction) {
		if (jingxuanFragment != null) {
			transaction.remove(jingxuanFragment);
		}
		if (zaochaFragment != null) {
			transaction.remove(zaochaFragment);
		}
		if (wuwanshiFragment != null) {
			transaction.remove(wuwanshiFragment);
		}
	}
	
	/**
	 * Created in getData's response listener with one thread that runs ViewPagerTask.
	 */
	private ScheduledExecutorService scheduledExecutorService;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片

		};
	};
	// 切换当前显示的图片
	private class ViewPagerTask implements Runnable {
	
		@Override
		public void run() {

			// Wraps around the photo count. With 3 photos, currentItem goes 0, 1, 2, 0 on
			// successive runs.
			currentItem = (currentItem + 1) % datalist.size();// 下一张
			mHandler.obtainMessage().sendToTarget();// 通过Handler切换图片
		}
	}
	/**
	 * Fetches the shop's photo list for ddid. Each "root" element is copied field by field with
	 * optString, so a missing key becomes an empty string. getJSONArray throws if "root" is
	 * absent; the catch turns that, or any other error in the block, into a toast.
	 */
	public void getData(String ddid){
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				try{
					
					JSONArray array=obj.getJSONArray("root");
					for(int i=0;i<array.length();i++){
					 
						LunbocInfo info=new LunbocInfo();
						
						JSONObject obj1=array.getJSONObject(i);
						String PID=obj1.optString("PID");
						info.PID=PID;
						String HOMEPAGE=obj1.optString("HOMEPAGE");
						info.HOMEPAGE=HOMEPAGE;
					
						String DUODUO_ID=obj1.optString("DUODUO_ID");
						info.DUODUO_ID=DUODUO_ID;
						String FILEPATH=obj1.optString("FILEPATH");
						info.FILEPATH=FILEPATH;
						
						String IN_DATE=obj1.optString("IN_DATE");
						info.IN_DATE=IN_DATE;
						String DESCRIPTION=obj1.optString("DESCRIPTION");
						info.DESCRIPTION=DESCRIPTION;
					
						
						String ID=obj1.optString("ID");
						info.ID=ID;
						String COVER=obj1.optString("COVER");
						info.COVER=COVER;
					
						String UPDATE_DATE=obj1.optString("UPDATE_DATE");
						info.UPDATE_DATE=UPDATE_DATE;
						String PICSIZE=obj1.optString("PICSIZE");
						info.PICSIZE=PICSIZE;
					
						String NAME=obj1.optString("NAME");
						info.NAME=NAME;
						datalist.add(info);
					}
					// The adapter is set only after datalist is filled. The scheduler then first
					// advances the pager after 1 s and again every 5 s.
					viewPager.setAdapter(adapter);// 设置填充ViewPager页面的适配器
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS); 
					
				}catch(Exception e){
					Toast.makeText(getBaseContext(), "获取数据异常，请重试", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
	
		Response.ErrorListener errorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				
			}
			
		};
		// trim applies only to the literal URL, not to ddid, which is appended after it.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				"http://www.app-server.example/mobile/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId=".trim()+ddid, null,listener, errorListener);	
		// 30000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the same timeout on
		// the retry.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
		RequestManager.addRequest(request, this);
	}
	
	
}
