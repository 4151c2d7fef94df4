/*
 * Shows a shop's home screen from the BSJShopinfo passed under the "alltypes" extra: a rotating
 * picture banner, a grid of second-level categories that swaps ComFragment panels in the mainbsj
 * container, a row of allied shops, a group-membership label and a "more" popup whose entries
 * depend on the industry id. onCreate wires the views and, when a connection is present, starts
 * independent GBK-decoded HTTP requests (getData, getejhome, getUnion, getIsGroup). Their xUtils
 * callbacks fill shared fields (datalist, homeerji, unionData, info, messint, isflag) that the
 * adapters, handlers and popup listeners later read. Each status text view doubles as a retry
 * button once its request fails. Hotel actions check the login stored in the "loginInfo"
 * preferences before querying room and order lists.
 */
package com.dd369.doying.bsj.liren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.adapter.BsjMenuGridAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.BsjInfoActivity;
import com.dd369.doying.bsj.DingFRecodsActivity;
import com.dd369.doying.bsj.JFActivity;
import com.dd369.doying.bsj.JFShowActivity;
import com.dd369.doying.bsj.jiudian.Dingfang_Activity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BSJhomeerjiListinfo;
import com.dd369.doying.domain.BSJhomeerjiinfo;
import com.dd369.doying.domain.BsjErjiInfo;
import com.dd369.doying.domain.LunbocInfo;
import com.dd369.doying.domain.LunbocListInfo;
import com.dd369.doying.domain.ShopDFInfo;
import com.dd369.doying.domain.ShopDFListInfo;
import com.dd369.doying.domain.UnionInfo;
import com.dd369.doying.domain.UnionListInfo;
import com.dd369.doying.map.BsjMapActivity;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.RoundImageViewN;
import com.dd369.doying.ui.ShopMorePopupWindow;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JiudianProActivity extends FragmentActivity{

	private TextView bsj_type_name,bsj_lunbopic,bsj_secondtishi,shop_isgroup;//标题  广告widget  二级数据状态
	private Button clear_check,addtocart;//悬浮
	private ImageView mymap_go,myjieshao,tocart;
	private FrameLayout mainbsj;//主要内容
	private LinearLayout mypromore,bsj_foot;
	private MyGridView gridView;//二级类别
	private HorizontalScrollView union_scrollview;
	private GridView union_grid;
	private BSJShopinfo infod;//传递的参数对象
	private FragmentManager mFragmentManager;//获取fragment管理器
	private BitmapUtils imgUtil;
	
	
	private ArrayList<LunbocInfo> datalist = new ArrayList<LunbocInfo>();
	/**
	 * Shop id taken, trimmed, from the extra; every request on this screen sends it as duoduoId or
	 * shop_duoduoId.
	 */
	public String ddid="";
	private ArrayList<UnionInfo> unionData = new ArrayList<UnionInfo>();
	private FrameLayout net_conn_err;
	private Button loading_error_but;
	
	private ComFragment fragment0;
	private ComFragment fragment1;
	private ComFragment fragment2;
	private ComFragment fragment3;
	private ComFragment fragment4;
	private ComFragment fragment5;
	private ComFragment fragment6;
	private ComFragment fragment7;
	private ComFragment fragment8;
	/**
	 * One slot per second-level category, indexed by grid position; every slot starts null and a
	 * ComFragment is created lazily on first selection. getejhome grows the array when the server
	 * returns more than nine categories.
	 */
	private Fragment[] fragments = new Fragment[]{fragment0,fragment1,fragment2,fragment3,
			fragment4,fragment5,fragment6,fragment7,fragment8};
	
	
	// 商家分类菜单 悬浮
	private ShopMorePopupWindow menuWindow;
	private ViewPager viewPager;
	private BitmapUtils bit;
	private ProgressBar ebq_progress;//进度条
	private String industryId = "";//区分行业

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homem);
		mFragmentManager = this.getSupportFragmentManager();//获取fragment管理器，因为是support包的原因，这里必须要getSupportFragmentManager
		//实例化  
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		bsj_type_name = (TextView)findViewById(R.id.bsj_type_name);
		mainbsj = (FrameLayout)findViewById(R.id.mainbsj);
		gridView = (MyGridView)findViewById(R.id.ebq_title_gridview);
		ebq_progress=(ProgressBar)findViewById(R.id.ebq_progress);
		net_conn_err = (FrameLayout)findViewById(R.id.net_conn_err);
		loading_error_but = (Button)findViewById(R.id.loading_error_but);
		
		mymap_go = (ImageView)findViewById(R.id.mymap_go);
		myjieshao = (ImageView)findViewById(R.id.myjieshao);
		clear_check = (Button)findViewById(R.id.clear_check);
		addtocart = (Button)findViewById(R.id.addtocartcomm);
		tocart = (ImageView)findViewById(R.id.tocart);
		bsj_secondtishi = (TextView)findViewById(R.id.bsj_secondtishi);
		bsj_lunbopic = (TextView)findViewById(R.id.bsj_lunbopic);
		mypromore = (LinearLayout)findViewById(R.id.mypromore);
		shop_isgroup = (TextView)findViewById(R.id.shop_isgroup);
		bsj_foot = (LinearLayout)findViewById(R.id.bsj_foot);
		union_grid = (GridView)findViewById(R.id.union_grid);
		union_scrollview = (HorizontalScrollView)findViewById(R.id.union_scrollview);
		
		//获取传递过来的对象参数
		infod = (BSJShopinfo) getIntent().getSerializableExtra("alltypes");
		String shopname = infod.SHOP_NAME.trim();
		
		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept for getUnion, which converts its dp sizes to pixels with it.
		density = dm.density;
		
		imgUtil = new BitmapUtils(getApplicationContext());
		bsj_type_name.setText(shopname);//设置标题
		ddid = infod.DUODUO_ID.trim();
		industryId = infod.IND_ID.trim();//传递的行业参数
		
		// Industry "11" hides the footer bar entirely.
		if("11".equals(industryId)){
			bsj_foot.setVisibility(View.GONE);
		}
		
		//开启轮播广告
		bit = new BitmapUtils(this);
		// The adapter starts on the still-empty homeerji list; getejhome later swaps in the server
		// list through listData.
		erjiAdapter = new BsjMenuGridAdapter(this, homeerji,R.layout.item_bsj_erji);
		gridView.setAdapter(erjiAdapter);
		
		//加入activity队列
		MyApplication.getInstance().addActivity(this);
		//商家介绍 图标点击事件
		myjieshao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ite = new Intent(JiudianProActivity.this, BsjInfoActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		
		// 商家位置 图标点击事件
		mymap_go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ite = new Intent(JiudianProActivity.this, BsjMapActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		
		//网络错误 点击重试
		loading_error_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The error overlay is hidden first and shown again only if the connection check
				// still fails, so a successful retry leaves it hidden.
				net_conn_err.setVisibility(View.GONE);
				boolean ischeck = Utils.ischeckConnection(JiudianProActivity.this);
				if(!ischeck){
					net_conn_err.setVisibility(View.VISIBLE);
				}else{
					// The retry reloads banner, allied shops and categories, but not the group
					// flag; getIsGroup is instead re-run from the popup while isflag is still 10.
					getData(ddid);//拿到广告
					getUnion();//获取同行业的推荐
					getejhome(ddid);//获取二级目录
				}
			}
		});
		
		//二级类别加载失败
		bsj_secondtishi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getejhome(ddid);
			}
		});
		
		//广告加载失败 点击重试
		bsj_lunbopic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getData(ddid);
			}
		});
		
		//切换二级目录
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				//遮罩效果 以及显示
				erjiAdapter.setSelectItem(position);
				erjiAdapter.notifyDataSetChanged();
				//获取到二级目录的ID 大类别id
				BSJhomeerjiinfo bsjejinfo = homeerji.get(position);
				String kid = bsjejinfo.KIND_ID.trim();
				// Only the first len slots are hidden, which matches the number of categories and
				// therefore every slot a fragment can occupy.
				int len = homeerji.size();
				
				//普通fragment
				FragmentTransaction transaction = mFragmentManager.beginTransaction();//得到管理对象
				for (int i = 0; i < len; i++) {
					if (fragments[i] != null) {
						transaction.hide(fragments[i]);
					}
				}
				// A category opened for the first time gets a new ComFragment added to mainbsj;
				// later taps just show the existing one, so each category's fragment keeps its
				// state while hidden.
				if (fragments[position] == null) {
					fragments[position] = new ComFragment(ddid,kid,industryId);
					transaction.add(R.id.mainbsj, fragments[position]);
					
				}else{
					transaction.show(fragments[position]);
					
				}
				transaction.commit();
				
			}
		});
		
		//获取广告和标题
		if(!Utils.ischeckConnection(this)){
			net_conn_err.setVisibility(View.VISIBLE);
		}else{
			getData(ddid);//拿到广告
			getejhome(ddid);//获取二级目录
			getUnion();//获取同行业的推荐
			getIsGroup();
		}
			
			mypromore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A new popup is built on every tap, so its visibility settings and listeners
					// are all reapplied below each time.
					menuWindow=new ShopMorePopupWindow(JiudianProActivity.this);
					// Shifts the popup left so its right edge lines up about 5 px past the
					// anchor's right edge; e.g. popup 300 px wide and anchor 100 px gives xoff
					// 205, shown 205 px left of the anchor.
					int xoffInPixels = menuWindow.getWidth() - mypromore.getWidth() + 5;
					menuWindow.showAsDropDown(mypromore,-xoffInPixels,0);
					//根据需要显示
					menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
					// Whatever the line above sets, the room-booking entry ends up visible only
					// for industry "3".
					if("3".equals(industryId)){
						menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
					}else{
						menuWindow.shop_dingfang.setVisibility(View.GONE);
					}
					
					//快速预约
					if("2".equals(industryId)){
						menuWindow.shop_yuyue.setVisibility(View.VISIBLE);
					}else{
						menuWindow.shop_yuyue.setVisibility(View.GONE);
					}
					
					//酒店
					if("4".equals(industryId)){//酒店
						menuWindow.shop_hotel_show.setVisibility(View.VISIBLE);
						menuWindow.shop_hotel_yuding.setVisibility(View.VISIBLE);
						menuWindow.shop_hotel_record.setVisibility(View.VISIBLE);
						
					}else{
						menuWindow.shop_hotel_show.setVisibility(View.GONE);
						menuWindow.shop_hotel_yuding.setVisibility(View.GONE);
						menuWindow.shop_hotel_record.setVisibility(View.GONE);
					}
					
					//酒店 查看房间信息
					menuWindow.shop_hotel_show.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getOrder();
						}
					});
					
					//酒店预约房间
					menuWindow.shop_hotel_yuding.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Disabled at once so repeated taps don't start a second login or
							// request; every branch below re-enables it, directly or through
							// getOrderData's callbacks.
							menuWindow.shop_hotel_yuding.setEnabled(false);
							SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
							String name = sp.getString("CUSTOMER_ID", "");//判断登陆是否过期
							String state = sp.getString("STATE", "");
							// A session counts as logged in only when STATE is "0002" and
							// CUSTOMER_ID is non-empty; otherwise LoginActivity opens with request
							// code 396, which onActivityResult uses to resume the booking.
							if(!"0002".equals(state)||(name==null||"".equals(name))){
								Intent i = new Intent(JiudianProActivity.this,LoginActivity.class);
								startActivityForResult(i, 396);
								menuWindow.shop_hotel_yuding.setEnabled(true);
							}else{
								if(Utils.ischeckConnection(getApplicationContext())){
									getOrderData();
								}else{
									ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
									menuWindow.shop_hotel_yuding.setEnabled(true);
								}
							}
						}
					});
					
					//酒店查看预订记录
					menuWindow.shop_hotel_record.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent jfs = new Intent(JiudianProActivity.this,DingFRecodsActivity.class);
							jfs.putExtra("shopID", ddid);
							startActivity(jfs);
						}
					});
					
					//更多按钮下方事件
					menuWindow.shop_jieshao.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent ite = new Intent(JiudianProActivity.this, BsjInfoActivity.class);
							ite.putExtra("bean", infod);
							startActivity(ite);
						}
					});
					
					//订房
					menuWindow.shop_dingfang.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(JiudianProActivity.this, Dingfang_Activity.class);
							intent.putExtra("duoduoId", ddid);
							startActivity(intent);
						}
					});
					
					menuWindow.shop_address.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent ite = new Intent(JiudianProActivity.this, BsjMapActivity.class);
							ite.putExtra("bean", infod);
							startActivity(ite);
						}
					});
					
					//预约快速下单
					menuWindow.shop_yuyue.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(JiudianProActivity.this,QuickDingFang.class);  
							intent.putExtra("duoduoId", ddid);  
							startActivity(intent);
						}
					});
					
					//联盟商家实现
					if(isflag==10){
						/**
						 * 获取是否是集团店
						 */
						getIsGroup();
					}else{
						// After a successful query, the stored result code (0, 1 or 2) and info
						// are replayed through handle, because the handler's earlier message could
						// only update the label while no popup existed.
						Message message = handle.obtainMessage(messint);
						Bundle data = new Bundle();
						data.putSerializable("info", info);
						message.setData(data);
						handle.sendMessage(message);
					}
				}
			});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds two entries to the options menu: exit the app and go back to the home screen.
		menu.addSubMenu(1, R.id.action_exit, 1, R.string.exitapp);
		menu.addSubMenu(1, R.id.action_shouye, 2, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:
			// 点击退出
			AlertDialog isExit = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			isExit.setButton("确定", listener1);
			isExit.setButton2("取消", listener1);
			isExit.show();
			break;
		case R.id.action_shouye:
			Intent intent = new Intent(this,IndexMainActivity.class);
			// CLEAR_TOP brings an existing IndexMainActivity to the front and closes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Both handled cases still fall through to the superclass, so the return value comes from
		// FragmentActivity.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 退出dialog 点击事件
	 */
	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

		// BUTTON1 is the confirm button set with setButton; it closes the app through
		// MyApplication.exit(). BUTTON2 (cancel) does nothing extra, and the dialog closes on its
		// own.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON1:// "确认"按钮退出程序
				MyApplication.getInstance().exit();
				break;
			case AlertDialog.BUTTON2:// "取消"第二个按钮取消对话
				break;
			default:
				break;
			}
		}
	};
	
	// 二级类别
	private BsjMenuGridAdapter erjiAdapter;
	private ArrayList<BSJhomeerjiinfo> homeerji = new ArrayList<BSJhomeerjiinfo>();
	
	/**
	 * 获取是否是集团店标识
	 */
	private BsjErjiInfo info;
	/**
	 * 10 means the group query has not yet succeeded; getIsGroup sets it to 11 once the server
	 * answers with STATE "0002".
	 */
	private int isflag=10;
	
	/**
	 * 拿到二级类目
	 * 
	 * @param ddid
	 */
	public void getejhome(String ddid) {
		// The status text shows "loading" and is disabled while the request runs, so a tap can't
		// start a second request.
		bsj_secondtishi.setVisibility(View.VISIBLE);
		bsj_secondtishi.setEnabled(false);
		bsj_secondtishi.setText("正在加载...");
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("gbk");
		http.send(HttpMethod.GET,
				"http://www.mall.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=dybproType&duoduoId="
						+ ddid, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						bsj_secondtishi.setEnabled(true);
						bsj_secondtishi.setText("连接服务失败，点击重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String jsonstr = arg0.result;
							Gson gson = new Gson();
							BSJhomeerjiListinfo listinfo = gson.fromJson(
									jsonstr, BSJhomeerjiListinfo.class);
							String state = listinfo.STATE.trim();
							if ("0002".equals(state)) {
								// The server list replaces homeerji wholesale; the grid-click
								// handler reads this field, so positions there match the new list.
								homeerji = listinfo.root;
								// Grows the fragment array to one slot per category; e.g. 12
								// categories turn the 9 slots into 12, with the new ones null.
								if (fragments.length < homeerji.size()) {
									fragments = Arrays.copyOf(fragments, homeerji.size());
								}
								erjiAdapter.listData = homeerji;
								erjiAdapter.notifyDataSetChanged();
								if (homeerji.size() > 0) {
									BSJhomeerjiinfo inf = homeerji.get(0);
									FragmentTransaction transaction = mFragmentManager.beginTransaction();//得到管理对象
									
									// The first category's fragment is created and added straight
									// away so the screen shows content before any tap; the grid's
									// selection is left to the adapter.
									fragments[0] = new ComFragment(ddid,inf.KIND_ID,industryId);
									
									transaction.add(R.id.mainbsj, fragments[0]);
									transaction.commit();
								}
							} else {
								// A non-"0002" state puts the server's MESSAGE in a toast; the
								// status text is still hidden afterwards.
								ToastUtil.toastshow1(getApplicationContext(),
										listinfo.MESSAGE.trim());
							}
							bsj_secondtishi.setVisibility(View.GONE);
						} catch (Exception e) {
							bsj_secondtishi.setEnabled(true);
							bsj_secondtishi.setText("获取数据异常，点击重试");
						}
					}
				});
	}
	
	private View flag;
	/**
	 * A category adapter that builds a new row view on every call; it marks only position 0
	 * disabled and remembers it in flag.
	 */
	private BaseAdapter adapterhomeer = new BaseAdapter() {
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			View v=View.inflate(getBaseContext(), R.layout.item_bsj_erji, null);
			TextView t = (TextView)v.findViewById(R.id.bsj_home_text);
			BSJhomeerjiinfo info = homeerji.get(position);
			String name = info.KIND_NAME.trim();
			String kid = info.KIND_ID.trim();
			t.setText(name);
			if(position == 0){
				t.setEnabled(false);
				flag = t;
			}
			return v;
		}
	};
	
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
	protected void onStop() {
		// The popup is dismissed when the activity stops so it isn't left attached to a window
		// that is going away.
		if (menuWindow != null) {
			menuWindow.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stops the banner timer so ViewPagerTask stops firing after the activity is gone.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		super.onDestroy();
	}
	// 判断是否是集团店
	private static final int ISHASGR_NO_CHILDSHOP = 1;
	private static final int ISHASGR_HASGR = 0;
	private static final int ISHASGR_HASCHILD = 2;
	private static final int ISHASGR_ERR = 3;
	private static final int ISHASGR_NONET = 4;

	/**
	 * Mirrors the last group-query outcome: 0 group shop, 1 no group, 2 member of a group; -1
	 * until the first successful answer.
	 */
	private int messint = -1;

	/**
	 * Asks the server whether this shop is a group head, belongs to a group, or neither, and
	 * reports the outcome to handle, which runs on the main thread. A STATE other than "0002"
	 * sends no message and leaves isflag at 10.
	 */
	public void getIsGroup() {
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("gbk");
		http.send(HttpMethod.GET,
				"http://www.mall.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=isGroup&duoduoId=" + ddid,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message message = handle.obtainMessage(ISHASGR_NONET);
						handle.sendMessage(message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							Gson gson = new Gson();
							// The parsed reply is kept in the info field so the popup can later
							// resend it with the replayed message.
							info = gson.fromJson(json, BsjErjiInfo.class);
							String state = info.STATE;
							String s = info.MESSAGE;
							String isgr = info.ISGROUP;
							String groupname = info.GROUPNAME;
							if ("0002".equals(state)) {
								// ISGROUP "1" means this shop heads a group; otherwise a non-empty
								// GROUPNAME means it belongs to one, and an empty GROUPNAME means
								// it belongs to none.
								if ("1".equals(isgr)) {// 是集团店
									messint = 0;
									Message message = handle.obtainMessage(ISHASGR_HASGR);
									handle.sendMessage(message);
								} else {// 不是集团店
									if ("".equals(groupname)) {// 不属于任何集团的商家
										messint = 1;
										Message message = handle.obtainMessage(ISHASGR_NO_CHILDSHOP);
										handle.sendMessage(message);
									} else {
										messint = 2;
										Message message = handle.obtainMessage(ISHASGR_HASCHILD);
										Bundle data = new Bundle();
										data.putSerializable("info", info);
										message.setData(data);
										handle.sendMessage(message);
									}
								}
								isflag=11;
							}
						} catch (Exception e) {
							Message message = handle.obtainMessage(ISHASGR_ERR);
							handle.sendMessage(message);
						}
					}
				});
	}
	
	/**
	 * Applies the group-query result to the title label and, if a popup currently exists, to its
	 * child-shop entry.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case ISHASGR_HASGR:// 是集团店
				shop_isgroup.setVisibility(View.VISIBLE);
				shop_isgroup.setText("集团旗下商家");
				// A group head's label opens ShopListActivity with the shop id and its industry
				// under "rn".
				shop_isgroup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(JiudianProActivity.this,ShopListActivity.class);
						intent.putExtra("duoduoId", ddid);
						intent.putExtra("rn", industryId);//传递一个行业标识的
						startActivity(intent);
					}
				});
				// 更多界面
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.VISIBLE);
					menuWindow.shop_childshop_edit.setText("集团旗下商家");
					menuWindow.shop_childshop.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(JiudianProActivity.this,ShopListActivity.class);
							intent.putExtra("duoduoId", ddid);
							intent.putExtra("rn", industryId);//传递一个行业的标识
							startActivity(intent);
						}
					});
				}
				break;
			case ISHASGR_NO_CHILDSHOP:// 无集团店
				shop_isgroup.setVisibility(View.GONE);
				// 更多按钮无此项
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			case ISHASGR_ERR:// 工具类异常
				shop_isgroup.setVisibility(View.GONE);
				// 更多按钮无此项
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			case ISHASGR_NONET:// 网络错误
				shop_isgroup.setVisibility(View.GONE);
				// 更多按钮无此项
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			// The shop belongs to a group: the label names the group and opens the parent shop's
			// page.
			case ISHASGR_HASCHILD:// 有集团，并且不是集团店
				// The reply object travels in the message bundle under "info"; both senders,
				// getIsGroup and the popup replay, put it there.
				BsjErjiInfo binfo = (BsjErjiInfo) data.getSerializable("info");
				String name = binfo.GROUPNAME; 
				final String city = binfo.CITY;
				final String address = binfo.ADDRESS;
				final String duoid = binfo.FATHER_DUODUO_ID;
				if(name!=null&&!"".equals(name)){
					// Strips "旗下" so it isn't repeated; e.g. GROUPNAME "ABC旗下" becomes "ABC" and
					// the label reads "ABC集团旗下".
					name = name.replace("旗下", "");
				}
				final String name2 = name;
				shop_isgroup.setVisibility(View.VISIBLE);
				String name1 = name2+"集团旗下";
				shop_isgroup.setText(name1);
				shop_isgroup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a new page of this same activity for the parent shop, built from
						// FATHER_DUODUO_ID, CITY and ADDRESS and carrying the current industry id,
						// since that page needs an "alltypes" BSJShopinfo.
						Intent intent = new Intent(JiudianProActivity.this,JiudianProActivity.class); 
						BSJShopinfo info = new BSJShopinfo();
						info.SHOP_NAME = name2;
						info.DUODUO_ID = duoid;
						info.CITY = city;
						info.ADDRESS = address;
						info.IND_ID = industryId;
						
						intent.putExtra("alltypes", info);
						startActivity(intent);
					}
				});
				// 更多界面
				if (menuWindow != null) {
					menuWindow.shop_childshop.setVisibility(View.VISIBLE);
					menuWindow.shop_childshop_edit.setText(name1);
					menuWindow.shop_childshop.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(JiudianProActivity.this,JiudianProActivity.class); 
							BSJShopinfo info = new BSJShopinfo();
							info.SHOP_NAME = name2;
							info.CITY = city;
							info.ADDRESS = address;
							info.DUODUO_ID = duoid;
							info.IND_ID = industryId;
							intent.putExtra("alltypes", info);
							startActivity(intent);
						}
					});
				}
				break;
			default:
				break;
			}
		};
	};
	
	// 商户轮播
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String urlStr = datalist.get(position).FILEPATH;
			String url = urlStr;
			View imageLayout = LayoutInflater.from(JiudianProActivity.this).inflate(
					R.layout.item_lunbotp, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageLayout);
			// The URL is also stored as the view's tag; empty or null paths leave the image
			// unloaded.
			imageView.setTag(url);
			if (url != null && !"".equals(url)) { 
				bit.display(imageView, url);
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
			// instantiateItem returns the page view itself, so a page matches its key only when it
			// is that same view.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}

	};

	/**
	 * Index of the banner page to show next, advanced by ViewPagerTask off the main thread and
	 * applied by mHandler.
	 */
	int currentItem;
	private float density = 0.0f;

	/**
	 * 实现pager
	 * 
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread; an empty list is skipped, which also avoids a modulo
			// by zero.
			if(datalist.size()>0){
				// Wraps around to the first page; e.g. with 3 pictures, page 2 is followed by 0.
				currentItem = (currentItem + 1) % (datalist.size());
				// Only the index is changed here; the page switch is sent to mHandler because
				// ViewPager must be touched on the main thread.
				mHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 轮播切换
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}

	};
	/**
	 * Created anew by each successful getData and shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	
	/**
	 * 滚动广告
	 */
	public void getData(String ddid) {
		bsj_lunbopic.setVisibility(View.VISIBLE);
		bsj_lunbopic.setText("正在加载...");
		bsj_lunbopic.setEnabled(false);
		HttpUtils http1 = new HttpUtils();
		http1.configResponseTextCharset("gbk");
		String url = "http://www.mall.example/mobile/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId=".trim() + ddid;
		http1.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				bsj_lunbopic.setText("连接服务失败，请重试");
				bsj_lunbopic.setVisibility(View.VISIBLE);
				bsj_lunbopic.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> obj) {
				try {
					String json = obj.result;
					Gson gson = new Gson();
					LunbocListInfo listInfo = gson.fromJson(json, LunbocListInfo.class);
					// The banner list is replaced by the server's root before the adapter is
					// attached, so getCount reflects the new data.
					datalist = listInfo.root;
					viewPager.setAdapter(adapter);
					// Keeps up to 6 pages on each side of the current one alive, so images aren't
					// reloaded while the banner cycles.
					viewPager.setOffscreenPageLimit(6);
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					// First switch after 1 second, then every 5 seconds.
					scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1,5, TimeUnit.SECONDS);
					adapter.notifyDataSetChanged(); 
					bsj_lunbopic.setVisibility(View.GONE);
				} catch (Exception e) {
					bsj_lunbopic.setText("获取数据失败，请重试");
					bsj_lunbopic.setVisibility(View.VISIBLE);
					bsj_lunbopic.setEnabled(true);
				}
			}
		});
	}
	
	//登录返回后获取预定数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// Only the login started from the booking entry (code 396) with result code 2 continues
		// into the order query.
		if(requestCode==396&&resultCode==2){
			if(Utils.ischeckConnection(getApplicationContext())){
				getOrderData();
			}else{
				ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
			}
		}
	}
	
	//获取预定数据
	private void getOrderData() {
		String uerName="";
		menuWindow.shop_hotel_yuding.setEnabled(false);
		SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
		uerName = sp.getString("CUSTOMER_ID", "");
		final ProgressDialog dialog = Utils.getPd(JiudianProActivity.this, "正在加载中...",3);//获取进度条
		dialog.show();
		String url = "http://www.mall.example/mobile/new/dyb_hotel_mobile.jsp?action=getHotelOrderList";
		HttpUtils htp = new HttpUtils();
		// A zero cache size makes each tap fetch fresh data from the server.
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("gbk");
		RequestParams params = new RequestParams();
		// Both values go in the query string even though the request is a POST.
		params.addQueryStringParameter("customerId", uerName);
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				menuWindow.shop_hotel_yuding.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(), "网络出错啦");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					Gson gson = new Gson();
					ShopDFListInfo list = gson.fromJson(str, ShopDFListInfo.class);
					String state = list.STATE;
					String message = list.MESSAGE;
					if ("0002".equals(state)) {
						ArrayList<ShopDFInfo> data = list.root;
						int size = data.size();
						// STATE "0002" with an empty root means the shop has nothing bookable, so
						// a toast is shown instead of opening JFActivity.
						if (size == 0) {
							ToastUtil.toastshow1(getApplicationContext(), "没有可预定房间信息");
						} else {
							Intent i = new Intent(JiudianProActivity.this,JFActivity.class);
							i.putExtra("shopID", ddid);
							startActivity(i);
						}
					} else {
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
				} catch (Exception e) {
					dialog.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据异常");
				} finally {
					menuWindow.shop_hotel_yuding.setEnabled(true);
					dialog.dismiss();
				}
			}
		});
	}

	//获取房间信息
	private void getOrder() {
		menuWindow.shop_hotel_show.setEnabled(false);
		final ProgressDialog dialog = Utils.getPd(JiudianProActivity.this, "正在加载中...",3);// 获取进度条
		dialog.show();
		String url = "http://www.mall.example/mobile/new/dyb_hotel_mobile.jsp?action=getHotelNameList";
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("gbk");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				menuWindow.shop_hotel_show.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(), "网络出错啦");
			}
	
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					Gson gson = new Gson();
					ShopDFListInfo list = gson.fromJson(str, ShopDFListInfo.class);
					String state = list.STATE;
					String message = list.MESSAGE;
					if ("0002".equals(state)) {
						ArrayList<ShopDFInfo> data = list.root;
						int size = data.size();
						if (size == 0) {
							ToastUtil.toastshow1(getApplicationContext(), "没有房间信息");
						} else {
							Intent jfs = new Intent(JiudianProActivity.this,JFShowActivity.class);
							jfs.putExtra("shopID", ddid);
							startActivity(jfs);
						}
					} else {
						dialog.dismiss();
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
				} catch (Exception e) {
					dialog.dismiss();
					ToastUtil.toastshow1(getApplicationContext(), "获取数据异常");
				} finally {
					menuWindow.shop_hotel_show.setEnabled(true);
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 同类主推
	 */
	class HolderView {
		public TextView text;
		public RoundImageViewN image;
	}
	
	//联盟商家adapter
	private BaseAdapter unionAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int arg0) {
			return unionData.get(arg0);
		}

		@Override
		public int getCount() {
			return unionData.size();
		}

		@Override
		public View getView(int position, View holderview, ViewGroup arg2) {
			HolderView holder;
			if (holderview == null) {
				holderview = View.inflate(getBaseContext(),R.layout.item_union_grid, null);
				holder = new HolderView();
				holder.text = (TextView) holderview.findViewById(R.id.item_textview);
				holder.image = (RoundImageViewN) holderview.findViewById(R.id.img_custom);
				holderview.setTag(holder);
			} else {
				// A recycled cell was inflated by this adapter, so its tag is always a HolderView.
				holder = (HolderView) holderview.getTag();
			}
			UnionInfo info = unionData.get(position);

			String name = info.TG_DUODUO_ID_NAME;
			// Concatenating "" turns a null logo into the text "null" rather than a null
			// reference.
			String imgPath = info.TG_DUODUO_ID_LOGO + "";

			// Site-relative logo paths, which start with "/", get the site host prefixed; other
			// values are used as given.
			if (imgPath.startsWith("/")) {
				imgPath = "http://www.mall.example" + imgPath;
			}

			holder.text.setText(name+"");
			imgUtil.configDefaultLoadingImage(R.drawable.appicon);//设置加载图片
			imgUtil.display(holder.image, imgPath + "");

			return holderview;
		}
	};

	/**
	 * Loads allied shops for this shop and lays them out as a single horizontally scrolling row; a
	 * failure or any STATE other than "0002" hides the row.
	 */
	private void getUnion() {
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("gbk");
		String url = "http://www.mall.example/mobile/new/horizontal_alliances_mobile.jsp?action=getHAlist";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				union_scrollview.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String json = arg0.result;
					Gson gson = new Gson();
					UnionListInfo beanInfo = gson.fromJson(json,UnionListInfo.class);
					String state = beanInfo.STATE;
					if ("0002".equals(state)) {
						unionData = beanInfo.root;
						int size = unionData.size();
						// Sizes the grid in pixels from dp values: 69 dp per item (65 dp column
						// plus spacing). E.g. 4 items at density 2.0 give 552 px wide and 130 px
						// columns.
						int gridviewWidth = (int) (size * (69) * density);
						int itemWidth = (int) (65 * density);

						LayoutParams params = new LayoutParams(
								gridviewWidth, LayoutParams.FILL_PARENT);
						union_grid.setLayoutParams(params);
						union_grid.setColumnWidth(itemWidth);
						union_grid.setHorizontalSpacing(5);
						union_grid.setStretchMode(GridView.NO_STRETCH);
						// One column per item keeps all shops on one row, which the
						// HorizontalScrollView then scrolls.
						union_grid.setNumColumns(size);
						union_grid.setAdapter(unionAdapter);
						unionAdapter.notifyDataSetChanged();
						union_grid.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								UnionInfo info = unionData.get(position);
								// TG_DUODUO_ID_HREF is parsed as a URI and passed to ACTION_VIEW,
								// so the system picks the app that opens it, such as a browser.
								String url = info.TG_DUODUO_ID_HREF;
								Uri u = Uri.parse(url); 
								Intent it = new Intent(Intent.ACTION_VIEW,u); 
								startActivity(it);
							}
						});

						union_scrollview.setVisibility(View.VISIBLE);
					} else {
						union_scrollview.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					union_scrollview.setVisibility(View.GONE);
				}
			}
		});
	}
}
