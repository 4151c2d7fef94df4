/*
 * Drives a shop page built from the BSJShopinfo passed in the "alltypes" extra. onCreate binds the
 * views, then starts separate GBK-decoded requests for the photo carousel, the product categories,
 * the partner strip and the group status, and each callback updates its own part of the screen.
 * Tapping a category swaps ComFragment instances inside the mainbsj container, and each one is
 * created only the first time its position is chosen. The group-status result becomes a message
 * code for the handle Handler, which sets the page label and, once the popup menu exists, the
 * popup's group entry; messint and isflag cache that result so later popups can replay it. The
 * carousel advances from a background scheduler that only bumps currentItem and posts to mHandler,
 * which moves the ViewPager on the main thread.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JiudianProActivityN extends FragmentActivity {
	
	private FragmentManager mFragmentManager;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private TextView bsj_type_name;
	
	
	
	/**
	 * Index of the carousel page to show next; ViewPagerTask writes it on the scheduler thread and
	 * mHandler reads it on the main thread.
	 */
	int currentItem;
	/**
	 * Carousel entries. getData replaces this list wholesale, and the pager adapter and
	 * ViewPagerTask both read it, so an empty list stops the auto-advance.
	 */
	private ArrayList<LunbocInfo> datalist = new ArrayList<LunbocInfo>();
	/**
	 * Shop id taken from the launching extra, trimmed in onCreate and passed to every request and
	 * child screen.
	 */
	public String ddid = "";
	private MyGridView gridView;
	private FrameLayout mainbsj;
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
	 * Holds one fragment per category position. The fields copied here are still null, so the
	 * array starts as nine null slots that are filled lazily, and it is grown when there are more
	 * categories than slots.
	 */
	private Fragment[] fragments = { fragment0, fragment1, fragment2,
			fragment3,fragment4,fragment5,fragment6,fragment7,fragment8};
	
	
	private ProgressBar ebq_progress;
	private FrameLayout net_conn_err;
	private Button loading_error_but;
	private ImageView mymap_go;
	private ImageView myjieshao;
	private ImageView tocart;
	private Button clear_check;
	private Button addtocart;
	private ScheduledExecutorService scheduledExecutorService;
	private BsjMenuGridAdapter erjiAdapter;
	private ShopMorePopupWindow menuWindow;
	private BitmapUtils imgUtil;
	/**
	 * Screen density set in onCreate; getUnion uses it to turn dp sizes into pixels, and it is 0
	 * until onCreate runs.
	 */
	private float density=0;
	private TextView bsj_secondtishi;
	// 轮播图
	private TextView bsj_lunbopic;
	private LinearLayout mypromore;
	/**
	 * Last parsed group-status response, kept so a popup opened later can replay it through
	 * handle.
	 */
	private BsjErjiInfo info;
	private TextView shop_isgroup;
	private BSJShopinfo infod;
	
	/**
	 * Category list. getejhome replaces this reference and hands the same list to erjiAdapter,
	 * because the grid click handler indexes into this field by position.
	 */
	private ArrayList<BSJhomeerjiinfo> homeerji = new ArrayList<BSJhomeerjiinfo>();
	
	/**
	 * Inflates a fresh category row for every position, with no view reuse; the text view of row 0
	 * is disabled and stored in flag.
	 */
	private BaseAdapter adapterhomeer= new BaseAdapter() {
		
		private int flagone=1;
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getBaseContext(), R.layout.item_bsj_erji, null);
			TextView t=(TextView) v.findViewById(R.id.bsj_home_text);
			BSJhomeerjiinfo info = homeerji.get(position);
			String name = info.KIND_NAME.trim();
			String kindid = info.KIND_ID.trim();
			t.setText(name);
			if (position==0) {
				t.setEnabled(false);
				flag=t;
			}
			
			return v;
		}
	};

	private LinearLayout bsj_foot;
	private View flag;
	/**
	 * Industry type from IND_ID. "11" hides the footer, and "2", "3" and "4" decide which popup
	 * entries are visible.
	 */
	private String rn="";
	/**
	 * Stays 10 until a group-status request succeeds with STATE "0002", then becomes 11. The popup
	 * requests the status again while it is 10 and otherwise replays messint.
	 */
	private int isflag=10;

	/**
	 * Shared by both buttons of the exit dialog. Only the positive button acts, asking
	 * MyApplication to exit; the second button just lets the dialog close.
	 */
	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				MyApplication.getInstance().exit();
				break;
			case DialogInterface.BUTTON2:// "取消"第二个按钮取消对话框
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message code from the last successful group check (0, 1 or 2); it is -1 until then.
	 */
	private int messint=-1;
	/**
	 * Applies the group status on the main thread. Code 0 (ISGROUP "1") shows a fixed label
	 * linking to ShopListActivity with ddid and rn. Code 2 links to the group's own page. Codes 1,
	 * 3 (parse failure) and 4 (network failure) hide the label. Each case makes the same change to
	 * the popup's entry when menuWindow exists.
	 */
	private Handler handle=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				shop_isgroup.setVisibility(View.VISIBLE);
				shop_isgroup.setText("集团旗下商家");
				shop_isgroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(JiudianProActivityN.this,ShopListActivity.class);
						
						intent.putExtra("duoduoId", ddid);
						intent.putExtra("rn", rn);
						startActivity(intent);
						
					}
				});
				if (menuWindow!=null) {
					menuWindow.shop_childshop.setVisibility(View.VISIBLE);
					menuWindow.shop_childshop_edit.setText("集团旗下商家");
					menuWindow.shop_childshop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(JiudianProActivityN.this,ShopListActivity.class);
							intent.putExtra("duoduoId", ddid);
							intent.putExtra("rn", rn);
							startActivity(intent);
						}
						
					});
				}
				
				break;
			case 1:
				shop_isgroup.setVisibility(View.GONE);
				if (menuWindow!=null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			case 2:
				// For example, a GROUPNAME of "ABC旗下" loses "旗下" and becomes "ABC", which is used
				// as the title of the target page, while the label reads "ABC集团旗下".
				BsjErjiInfo binfo=(BsjErjiInfo) data.getSerializable("info");
				final String name = binfo.GROUPNAME;
				final String city = binfo.CITY;
				final String address = binfo.ADDRESS;
				final String duoid = binfo.FATHER_DUODUO_ID;
				String name1=name;
				if (name!=null && !"".equals(name)) {
					name1=name.replace("旗下", "");
				}
				final String name2 = name1;
				final String name3 = "集团旗下";
				String tt = name1+name3;
				
				shop_isgroup.setVisibility(View.VISIBLE);
				shop_isgroup.setText(tt);
				shop_isgroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens this same activity again for the parent shop, building the minimal
						// BSJShopinfo that onCreate reads; the new page keeps this shop's industry
						// type rn.
						Intent it=new Intent(JiudianProActivityN.this,JiudianProActivityN.class);
						BSJShopinfo info2 = new BSJShopinfo();
						info2.SHOP_NAME=name2;
						info2.DUODUO_ID=duoid;
						info2.CITY=city;
						info2.ADDRESS=address;
						info2.IND_ID=rn;
						it.putExtra("alltypes", info2);
						startActivity(it);
					}
				});
				if (menuWindow!=null) {
					menuWindow.shop_childshop.setVisibility(View.VISIBLE);
					menuWindow.shop_childshop_edit.setText(tt);
					menuWindow.shop_childshop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent it=new Intent(JiudianProActivityN.this,JiudianProActivityN.class);
							BSJShopinfo info2 = new BSJShopinfo();
							info2.SHOP_NAME=name2;
							info2.CITY=city;
							info2.ADDRESS=address;
							info2.DUODUO_ID=duoid;
							info2.IND_ID=rn;
							it.putExtra("alltypes", info2);
							startActivity(it);
						}
						
					});
				}
				
				break;
			case 3:
				shop_isgroup.setVisibility(View.GONE);
				if (menuWindow!=null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			case 4:
				shop_isgroup.setVisibility(View.GONE);
				if (menuWindow!=null) {
					menuWindow.shop_childshop.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			
		}
		
	};

	
	/**
	 * Carousel pages. Each position inflates a new item view, tags the image with its URL and
	 * loads it through bit unless the path is null or empty. A page is identified by its view
	 * object, which destroyItem removes from the pager.
	 */
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String urlStr = datalist.get(position).FILEPATH;
			
			String url = urlStr;
			
			
			
			View imageLayout = LayoutInflater.from(JiudianProActivityN.this)
					.inflate(R.layout.item_lunbotp, null);

			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageLayout);
			imageView.setTag(url);
			
				if (url!=null && !"".equals(url)) {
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
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homem);
		mFragmentManager=getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		bsj_type_name = (TextView) findViewById(R.id.bsj_type_name);
		mainbsj = (FrameLayout) findViewById(R.id.mainbsj);
		gridView = (MyGridView) findViewById(R.id.ebq_title_gridview);
		ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);
		net_conn_err = (FrameLayout) findViewById(R.id.net_conn_err);
		loading_error_but = (Button) findViewById(R.id.loading_error_but);
		mymap_go = (ImageView) findViewById(R.id.mymap_go);
		myjieshao = (ImageView) findViewById(R.id.myjieshao);
		clear_check = (Button) findViewById(R.id.clear_check);
		addtocart = (Button) findViewById(R.id.addtocartcomm);
		tocart = (ImageView) findViewById(R.id.tocart);
		bsj_secondtishi = (TextView) findViewById(R.id.bsj_secondtishi);
		bsj_lunbopic = (TextView) findViewById(R.id.bsj_lunbopic);
		mypromore=(LinearLayout) findViewById(R.id.mypromore);
		shop_isgroup = (TextView) findViewById(R.id.shop_isgroup);
		bsj_foot = (LinearLayout) findViewById(R.id.bsj_foot);
		union_grid = (GridView) findViewById(R.id.union_grid);
		union_scrollview = (HorizontalScrollView) findViewById(R.id.union_scrollview);
		// The launching intent must carry this extra with SHOP_NAME, DUODUO_ID and IND_ID set,
		// because each of them is trimmed without a null check.
		infod=(BSJShopinfo) getIntent().getSerializableExtra("alltypes");
		String shopname=infod.SHOP_NAME.trim();
		DisplayMetrics dm = new DisplayMetrics();       
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
	    density = dm.density; 
		imgUtil = new BitmapUtils(getApplicationContext());
		bsj_type_name.setText(shopname);
		ddid=infod.DUODUO_ID.trim();
		rn = infod.IND_ID.trim();
		if ("11".equals(rn)) {
			bsj_foot.setVisibility(View.GONE);
		}
		// bit must exist before any carousel page is built; pages are only built after getData's
		// callback sets the adapter.
		bit=new BitmapUtils(this);
		// erjiAdapter starts with the current homeerji list; getejhome later points its listData
		// at the downloaded list.
		erjiAdapter=new BsjMenuGridAdapter(this, homeerji, R.layout.item_bsj_erji);
		gridView.setAdapter(erjiAdapter);
		// Registers with MyApplication so the exit dialog can close this activity together with
		// the others.
		MyApplication.getInstance().addActivity(this);
		
		// 点击事件
		
		myjieshao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent ite = new Intent(JiudianProActivityN.this,
						BsjInfoActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		mymap_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent ite = new Intent(JiudianProActivityN.this,
						BsjMapActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		
		// Retrying from the error panel reloads the carousel, partners and categories, but not the
		// group status; the popup fetches that on demand while isflag is 10.
		loading_error_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				net_conn_err.setVisibility(View.GONE);
				
				if (!Utils.ischeckConnection(JiudianProActivityN.this)) {
					net_conn_err.setVisibility(View.VISIBLE);
				}else{
					getData(ddid);//加载轮播图
					getUnion();   //加载异业联盟数据
					getejhome(ddid);//加载分类
				}
			}
		});
		
		// bsj_secondtishi serves as both a loading label and a retry button; getejhome disables it
		// while a load is running.
		bsj_secondtishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				getejhome(ddid);
			}
		});
		// 点击重新加载轮播图
		bsj_lunbopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getData(ddid);
				
			}
		});

		// Moves the selection highlight, hides every fragment already created, then shows the
		// tapped one, adding a new ComFragment for that category the first time.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				erjiAdapter.setSelectItem(position);
				erjiAdapter.notifyDataSetChanged();
				BSJhomeerjiinfo bsjejinfo = homeerji.get(position);
				String kid = bsjejinfo.KIND_ID.trim();
				// 创建fragment的事务
				
				int count = homeerji.size();
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				// For example, with 12 categories the nine-slot array grows to 12 so position 11
				// can be stored; Arrays.copyOf keeps the existing fragments and fills the new
				// slots with null.
				if (count > fragments.length) {
					fragments = Arrays.copyOf(fragments, count);
				}
				// 隐藏所有的fragment
				for (int i = 0; i < count; i++) {
					if (fragments[i] != null) {
						transaction.hide(fragments[i]);
					}
				}
				if (fragments[position] == null) {
					fragments[position] = new ComFragment(ddid,kid,rn);
					transaction.add(R.id.mainbsj, fragments[position]);
				} else {
					transaction.show(fragments[position]);
				}
				transaction.commit();
			}
		});
		
		// Initial load. Without a connection only the error panel is shown and nothing is
		// requested.
		if (!Utils.ischeckConnection(this)) {
			net_conn_err.setVisibility(View.VISIBLE);
		} else {
			getData(ddid);
			getejhome(ddid);
			getUnion();
			getIsGroup();
		}
			// Every tap builds a new popup, so the entry visibility and click handlers are set
			// again each time and any previous menuWindow is replaced.
			mypromore.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					menuWindow = new ShopMorePopupWindow(JiudianProActivityN.this);
					// Right-aligns the popup with its anchor. With a 300 px popup and a 100 px
					// anchor, xoff is 205, so the popup is shifted 205 px to the left.
					int xoffInPixels = menuWindow.getWidth()-mypromore.getWidth()+5;
					menuWindow.showAsDropDown(mypromore, -xoffInPixels, 0);
					menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
					// Visibility depends on rn: "3" shows room booking, "2" shows quick booking
					// and "4" shows the three hotel entries; any other value hides them.
					if ("3".equals(rn)) {
						menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
					}else {
						menuWindow.shop_dingfang.setVisibility(View.GONE);
					}
					if ("2".equals(rn)) {
						menuWindow.shop_yuyue.setVisibility(View.VISIBLE);
					}else {
						menuWindow.shop_yuyue.setVisibility(View.GONE);
					}
					// 酒店
					if ("4".equals(rn)) {
						menuWindow.shop_hotel_show.setVisibility(View.VISIBLE);
						menuWindow.shop_hotel_yuding.setVisibility(View.VISIBLE);
						menuWindow.shop_hotel_record.setVisibility(View.VISIBLE);
					}else {
						menuWindow.shop_hotel_show.setVisibility(View.GONE);
						menuWindow.shop_hotel_yuding.setVisibility(View.GONE);
						menuWindow.shop_hotel_record.setVisibility(View.GONE);
					}

					menuWindow.shop_hotel_show.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getOrder();
						}
					});
					menuWindow.shop_hotel_yuding.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabled to block repeat taps. Every path that does not start
							// getOrderData re-enables it, and getOrderData re-enables it when its
							// request ends.
							menuWindow.shop_hotel_yuding.setEnabled(false);
							SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
	                        String name = sp.getString("CUSTOMER_ID", "");
	                        String state = sp.getString("STATE", "");
	                        // Booking needs a stored STATE of "0002" and a non-empty CUSTOMER_ID
	                        // in loginInfo. Otherwise login starts with request code 396, which
	                        // onActivityResult uses to resume booking.
	                        if ("0002".equals(state)) {
	                        	if (name!=null && !"".equals(name)) {
	                        		if (Utils.ischeckConnection(getApplicationContext())) {
	                        			getOrderData();
	                        		} else {
	                        			ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
	                        			menuWindow.shop_hotel_yuding.setEnabled(true);
	                        		}
								} else {
									Intent i=new Intent(JiudianProActivityN.this,LoginActivity.class);
									startActivityForResult(i, 396);
									menuWindow.shop_hotel_yuding.setEnabled(true);
								}
							} else {
                              Intent i=new Intent(JiudianProActivityN.this,LoginActivity.class);
                              startActivityForResult(i, 396);
                              menuWindow.shop_hotel_yuding.setEnabled(true);
							}
						}
					});
					menuWindow.shop_hotel_record.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent jfs = new Intent(JiudianProActivityN.this, DingFRecodsActivity.class);
							jfs.putExtra("shopID", ddid);
							startActivity(jfs);
						}
					});
					menuWindow.shop_jieshao.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent ite = new Intent(JiudianProActivityN.this,BsjInfoActivity.class);
							ite.putExtra("bean", infod);
							startActivity(ite);
						}
					});
					menuWindow.shop_dingfang.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(JiudianProActivityN.this,Dingfang_Activity.class);
							intent.putExtra("duoduoId", ddid);
							startActivity(intent);
						}
						
					});
					menuWindow.shop_address.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent ite = new Intent(JiudianProActivityN.this,BsjMapActivity.class);
							ite.putExtra("bean", infod);
							startActivity(ite);							
						}
					});
					
					menuWindow.shop_yuyue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(JiudianProActivityN.this,QuickDingFang.class);
							intent.putExtra("duoduoId", ddid);
							startActivity(intent);
						}
					});
					// Before any successful group check this asks the server again; afterwards it
					// replays the cached code and info so the new popup's group entry matches the
					// page label.
					if (isflag==10) {
						getIsGroup();
					}else{
						
						Message message1 = handle.obtainMessage(messint);
						Bundle data = new Bundle();
						data.putSerializable("info", info);
						message1.setData(data);
						handle.sendMessage(message1);
					}
				}
			});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.addSubMenu(1, R.id.action_exit, 1, R.string.exitapp);
		menu.addSubMenu(1, R.id.action_shouye, 2, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:
			// setButton and setButton2 register the positive and second buttons, and both report
			// to listener1 with their own which values.
			AlertDialog isExit = new AlertDialog.Builder(JiudianProActivityN.this, AlertDialog.THEME_HOLO_LIGHT)
					.create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			isExit.setButton("确定", listener1);
			isExit.setButton2("取消", listener1);
			isExit.show();
			
			break;
		case R.id.action_shouye:
			Intent intent = new Intent(JiudianProActivityN.this,
					IndexMainActivity.class);
			// CLEAR_TOP returns to an existing home activity in the task and finishes everything
			// above it, including this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Loads the categories. On STATE "0002" it replaces homeerji and the grid data, and if there
	 * is at least one category it adds that category's fragment into slot 0 so the page opens on
	 * it. Any other state shows the server MESSAGE. Network failures and parse errors, such as a
	 * missing STATE, turn the label into a retry button.
	 */
	public void getejhome(final String ddid) {
		bsj_secondtishi.setVisibility(View.VISIBLE);
		bsj_secondtishi.setEnabled(false);
		bsj_secondtishi.setText("正在加载...");
		HttpUtils http = new HttpUtils();
		// The response text is decoded as GBK, as in each request in this class.
		http.configResponseTextCharset("GBK");
		http.send(HttpRequest.HttpMethod.GET,
				"http://www.shopmall.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=dybproType&duoduoId="+ddid, new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						bsj_secondtishi.setEnabled(true);
						bsj_secondtishi.setText("连接服务失败，点击重试");
						
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String jsonstr = arg0.result;
							Gson gson = new Gson();
							BSJhomeerjiListinfo listinfo = gson.fromJson(jsonstr,
									BSJhomeerjiListinfo.class);
							String state = listinfo.STATE.trim();
							if("0002".equals(state)){
								homeerji = listinfo.root;
								
								erjiAdapter.listData=homeerji;
								erjiAdapter.notifyDataSetChanged();
								
								if (homeerji.size()>0) {
									BSJhomeerjiinfo inf = homeerji.get(0);
									
									FragmentTransaction transaction = mFragmentManager.beginTransaction();
									fragments[0] = new ComFragment(ddid,inf.KIND_ID,rn);
									transaction.add(R.id.mainbsj, fragments[0]);
									transaction.commit();
								}
							}else {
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
	/**
	 * Asks whether the shop is a group. ISGROUP "1" maps to code 0; otherwise an empty GROUPNAME
	 * maps to 1 and any other name maps to 2, with info attached. Only a "0002" state records
	 * messint and sets isflag to 11. A network failure sends 4 and a parse error sends 3, and both
	 * leave isflag at 10.
	 */
	public void getIsGroup() {
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		http.send(HttpRequest.HttpMethod.GET,
				"http://www.shopmall.example/dd369mobile/new/dyb_mobile.jsp?action=mydyb&single=isGroup&duoduoId="+ddid, new RequestCallBack<String>() {
					
					public void onFailure(HttpException arg0, String arg1) {
								Message message1 = handle.obtainMessage(4);
								handle.sendMessage(message1);
					}
					
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							Gson gson = new Gson();
							info = gson.fromJson(json,
									BsjErjiInfo.class);
							String state = info.STATE;
							String s = info.MESSAGE;
							String isgr = info.ISGROUP;
							String groupname = info.GROUPNAME;
							if("0002".equals(state)){
								
								if ("1".equals(isgr)) {
									messint=0;
									Message message1 = handle.obtainMessage(0);
									handle.sendMessage(message1);
								} else if("".equals(groupname)){
									messint=1;
									Message message1 = handle.obtainMessage(1);
									handle.sendMessage(message1);
								}else {
									messint=2;
									Message message1 = handle.obtainMessage(2);
									Bundle data = new Bundle();
									data.putSerializable("info", info);
									message1.setData(data);
									handle.sendMessage(message1);
								}
							isflag=11;
							}
						} catch (Exception e) {
							Message message1 = handle.obtainMessage(3);
							handle.sendMessage(message1);
						}
					}
				});
	}

	protected void onResume() {
		super.onResume();
		// Umeng session timing is paired here and in onPause.
		MobclickAgent.onResume(this); // 统计时长
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		// Dismisses the popup whenever the screen stops being visible.
		if (menuWindow!=null) {
			menuWindow.dismiss();
		}
		super.onStop();
	}
	public void onDestroy() {
		// Stops the carousel scheduler so its thread does not keep posting to mHandler after the
		// screen is destroyed.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the scheduler thread, so it only computes the next index and posts a message. The
	 * modulo wraps around: with 3 images, index 2 becomes 0. The size check avoids dividing by
	 * zero when the list is empty.
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			if (datalist.size()>0) {
				currentItem = (currentItem + 1) % datalist.size();
				mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片  
			}
		}
	}

	/**
	 * Runs on the main thread, where the ViewPager may be changed; the message carries no data and
	 * only triggers a read of currentItem.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	/**
	 * Loads the carousel list, resets the pager adapter and restarts the auto-advance. Any earlier
	 * scheduler is shut down first so only one timer moves the pager; it first fires 1 second
	 * after loading and then every 5 seconds. On failure bsj_lunbopic stays visible and enabled as
	 * a retry button.
	 */
	public void getData(final String ddid){
		bsj_lunbopic.setVisibility(View.VISIBLE);
		bsj_lunbopic.setText("正在加载...");
		bsj_lunbopic.setEnabled(false);
		// 轮播图
		HttpUtils http1 = new HttpUtils();
		http1.configResponseTextCharset("GBK");
		String pathdata = "http://www.shopmall.example/dd369mobile/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId=";
		http1.send(HttpRequest.HttpMethod.GET, pathdata.trim()+ddid,
				new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						
						bsj_lunbopic.setText("连接服务失败，请重试");
						bsj_lunbopic.setVisibility(View.VISIBLE);
						bsj_lunbopic.setEnabled(true);
					}

					public void onSuccess(ResponseInfo<String> obj) {

						try {
							
							String json = obj.result;
							Gson gson = new Gson();
							LunbocListInfo listInfo = gson.fromJson(json,
									LunbocListInfo.class);
							datalist = listInfo.root;
							viewPager.setAdapter(adapter);
							viewPager.setOffscreenPageLimit(6); //预加载6页
							if (scheduledExecutorService != null) {
								scheduledExecutorService.shutdownNow();
							}
							scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
							scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS); //轮播图自动进行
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

	private GridView union_grid ;
	private HorizontalScrollView union_scrollview;
	private ArrayList<UnionInfo> unionData=new ArrayList<UnionInfo>();
	/**
	 * Resumes hotel booking after login: request 396 with result code 2 goes straight to
	 * getOrderData when a connection is available.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if (requestCode==396 && resultCode==2) {
			if (Utils.ischeckConnection(getApplicationContext())) {
					getOrderData();
			} else {
				ToastUtil.toastshow1(getApplicationContext(), "请检查网络");
			}
		}
	}
	
	/**
	 * Checks that the shop has bookable rooms for the logged-in customer before opening
	 * JFActivity. It uses menuWindow, so it must only run after the popup has been built. A cache
	 * size of 0 makes each tap fetch fresh data, and the finally block re-enables the button and
	 * dismisses the dialog whichever branch ran.
	 */
	private void getOrderData() {
		menuWindow.shop_hotel_yuding.setEnabled(false);
		SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
        final String uerName = sp.getString("CUSTOMER_ID", "");
		final ProgressDialog dialog = Utils.getPd(this, "正在加载中...",3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customerId", uerName);
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shopmall.example/dd369mobile/new/dyb_hotel_mobile.jsp?action=getHotelOrderList",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						menuWindow.shop_hotel_yuding.setEnabled(true);
						ToastUtil.toastshow1(getApplicationContext(),
								"网络出错啦");
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String str = arg0.result;
							Gson gson = new Gson();
							ShopDFListInfo list = gson.fromJson(str,
									ShopDFListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							if ("0002".equals(state)) {
								ArrayList<ShopDFInfo> data = list.root;
								int size = data.size();
								if (size == 0) {
									ToastUtil.toastshow1(getApplicationContext(),
											"没有可预定房间信息");
								} else {
									Intent i=new Intent(JiudianProActivityN.this,JFActivity.class);
									i.putExtra("shopID", ddid);
									startActivity(i);
								}
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							}

						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据异常");
						} finally {
							menuWindow.shop_hotel_yuding.setEnabled(true);
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * Follows the same flow as getOrderData but without a customer id: it queries the hotel's room
	 * list, opens JFShowActivity when the list is non-empty, and keeps its own button disabled
	 * meanwhile.
	 */
	private void getOrder() {
		menuWindow.shop_hotel_show.setEnabled(false);
		final ProgressDialog dialog = Utils.getPd(this, "正在加载中...",3);
		dialog.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shopmall.example/dd369mobile/new/dyb_hotel_mobile.jsp?action=getHotelNameList",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						menuWindow.shop_hotel_show.setEnabled(true);
						ToastUtil.toastshow1(getApplicationContext(),
								"网络出错啦");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String str = arg0.result;
							Gson gson = new Gson();
							ShopDFListInfo list = gson.fromJson(str,
									ShopDFListInfo.class);
							String state = list.STATE;
							String message = list.MESSAGE;
							if ("0002".equals(state)) {
								ArrayList<ShopDFInfo> data = list.root;
								int size = data.size();
								if (size == 0) {
									ToastUtil.toastshow1(getApplicationContext(),
											"没有房间信息");
								} else {
									Intent jfs = new Intent(JiudianProActivityN.this, JFShowActivity.class);
									jfs.putExtra("shopID", ddid);
									startActivity(jfs);
								}
							} else {
								dialog.dismiss();
								ToastUtil.toastshow1(getApplicationContext(),
										message);
							}

						} catch (Exception e) {
							dialog.dismiss();
							ToastUtil.toastshow1(getApplicationContext(),
									"获取数据异常");
						} finally {
							menuWindow.shop_hotel_show.setEnabled(true);
							dialog.dismiss();
						}
					}
				});
	}


	/**
	 * Loads partner shops into a single-row horizontal grid; a network failure, a parse error or a
	 * non-"0002" state hides the strip.
	 */
	private void getUnion() {
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_duoduoId", ddid);
		htp.send(
				HttpRequest.HttpMethod.POST,
				"http://www.shopmall.example/dd369mobile/new/horizontal_alliances_mobile.jsp?action=getHAlist",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						union_scrollview.setVisibility(View.GONE);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							Gson gson = new Gson();
							UnionListInfo beanInfo = gson.fromJson(json,
									UnionListInfo.class);
							String state = beanInfo.STATE;
							if ("0002".equals(state)) {
								unionData = beanInfo.root;
								int size = unionData.size();
								//计算控件的宽度
								int gridviewWidth = (int) (size * (69) * density);
								//计算每个item的宽度
								int itemWidth = (int) (65 * density);
								LinearLayout.LayoutParams params = new LinearLayout.
										LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
								//设置布局
								union_grid.setLayoutParams(params);
								//设置每个item的宽度
								union_grid.setColumnWidth(itemWidth);
								//设置控件之间的间距
								union_grid.setHorizontalSpacing(5);
								//设置拉伸
								union_grid.setStretchMode(GridView.NO_STRETCH);
								//设置列数
								union_grid.setNumColumns(size);
								//设置适配器
								union_grid.setAdapter(unionAdapter);
								unionAdapter.notifyDataSetChanged();
								//gridView的点击事件
								union_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// Opens the partner's link with ACTION_VIEW, leaving the
										// choice of handling app to the system.
										UnionInfo info = unionData.get(position);
										String url = info.TG_DUODUO_ID_HREF;
										Uri u = Uri.parse(url);
										Intent it = new Intent(
												"android.intent.action.VIEW",
												u);
										startActivity(it);
									}
								});
								union_scrollview.setVisibility(View.VISIBLE);
							}else {
								union_scrollview.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							union_scrollview.setVisibility(View.GONE);
						}
					}
				});
	}
	/**
	 * Image loader for the carousel pages, created in onCreate; imgUtil loads the partner logos.
	 */
	private BitmapUtils bit;
	private BaseAdapter unionAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return unionData.get(position);
		}
		@Override
		public int getCount() {
			return unionData.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses rows through HolderView tags. A logo path starting with "/" is treated as
			// relative to the site host, which is prepended. String concatenation turns a null
			// name or logo into the text "null", and the app icon is shown while a logo loads.
			HolderView holder = null;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_union_grid,
						null);
				holder = new HolderView();
				holder.text = (TextView) convertView.findViewById(R.id.item_textview);
				holder.image=(RoundImageViewN) convertView.findViewById(R.id.img_custom);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			UnionInfo info=unionData.get(position);
			String name = info.TG_DUODUO_ID_NAME;
			String imgPath = "" + info.TG_DUODUO_ID_LOGO;
			if (imgPath.startsWith("/")) {
				imgPath = "http://www.shopmall.example" + imgPath;
			}
			holder.text.setText("" + name);
			imgUtil.configDefaultLoadingImage(R.drawable.appicon);
			imgUtil.display(holder.image, "" + imgPath);
			return convertView;
		}
	};
	/**
	 * Caches the row's views in the row tag so recycled rows skip findViewById.
	 */
	class HolderView {
		public TextView text;
		public RoundImageViewN image;
	}
}
