/*
 * Shows one shop's finance-product home page: a banner carousel, a grid of product-category tabs,
 * and a container that holds one LiCaiComFragment per tab. onCreate reads the BSJShopinfo passed
 * under "alltypes" and wires the buttons. When the device is connected it also queues getData for
 * the banner and getejhome for the tabs; both are Volley requests whose listeners update the views
 * when the response arrives. Clicking a tab creates that tab's fragment on first use, keeps it in
 * fs and hides the others, while mCurSel and flag track the shown tab so the adapter draws it
 * disabled. The more button opens a popup whose child-shop entry comes from getIsGroup, whose
 * result is cached and replayed through handle on later opens, and a scheduled executor turns the
 * banner pages through mHandler.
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
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.BsjInfoActivity;
import com.dd369.doying.bsj.jiudian.Dingfang_Activity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BSJhomeerjiListinfo;
import com.dd369.doying.domain.BSJhomeerjiinfo;
import com.dd369.doying.domain.LunbocInfo;
import com.dd369.doying.map.BsjMapActivity;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.ShopMorePopupWindow;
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

/**
 * 理财首页
 */
public class LiCaiProActivity extends FragmentActivity {
	private ViewPager viewPager;
	private TextView bsj_type_name;
	private FrameLayout mainbsj;
	private MyGridView gridView;
	private ProgressBar ebq_progress;
	private FrameLayout net_conn_err;
	private Button loading_error_but;
	private ImageView mymap_go;
	private ImageView myjieshao;
	private Button clear_check;
	private Button addtocart;
	private ImageView tocart;
	private TextView bsj_secondtishi;
	private TextView bsj_lunbopic;
	private LinearLayout mypromore;
	private LinearLayout bsj_foot;
	private LiCaiComFragment f0;
	private LiCaiComFragment f1;
	private LiCaiComFragment f2;
	private LiCaiComFragment f3;
	private LiCaiComFragment f4;
	private LiCaiComFragment f5;
	private LiCaiComFragment f6;
	private LiCaiComFragment f7;
	private LiCaiComFragment f8;
	
	private BSJShopinfo infod;
	private FragmentManager mFragmentManager;

	private ArrayList<LunbocInfo> datalist = new ArrayList<LunbocInfo>();
	public String ddid ="";
	/**
	 * f0 to f8 are never assigned, so fs starts as nine null slots; a null slot means that tab's
	 * fragment has not been created yet, and onItemClick grows the array when the server returns
	 * more than nine kinds.
	 */
	private Fragment[] fs = { f0, f1, f2, f3, f4, f5, f6,f7,f8 };
	/**
	 * Index of the shown tab, 0 until a tab is clicked; getView draws the item at this position
	 * disabled.
	 */
	private int mCurSel;
	/**
	 * Holds the label of the shown tab so the next click can enable it again before disabling the
	 * new one.
	 */
	private View flag;// 记录点击选项
	private String rn = "";
	private int mViewCount;
	/**
	 * getIsGroup sets this to 11 only when STATE is "0002", so any other outcome leaves 10 and the
	 * next popup open asks the server again.
	 */
	private int isflag = 10; // 10：尚未获取子商家信息
	private ArrayList<BSJhomeerjiinfo> homeerji = new ArrayList<BSJhomeerjiinfo>();
	private ShopMorePopupWindow menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homem);
		mFragmentManager = getSupportFragmentManager();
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
		mypromore = (LinearLayout) findViewById(R.id.mypromore);
		bsj_foot = (LinearLayout) findViewById(R.id.bsj_foot);
		bsj_foot.setVisibility(View.GONE);
		
		Intent inte = getIntent();
		// The starting Intent must carry a BSJShopinfo under "alltypes", and SHOP_NAME, DUODUO_ID
		// and IND_ID are trimmed below, so each of them must be non-null.
		infod = (BSJShopinfo) inte.getSerializableExtra("alltypes");
		String ddname = infod.SHOP_NAME.trim();
		bsj_type_name.setText(ddname);
		ddid = infod.DUODUO_ID.trim();
		// rn keeps IND_ID; the more popup shows the booking entry only when it equals "3".
		rn = infod.IND_ID.trim();
		gridView.setAdapter(adapterhomeer);
		MyApplication.getInstance().addActivity(this);
		myjieshao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ite = new Intent(LiCaiProActivity.this,
						BsjInfoActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		mymap_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ite = new Intent(LiCaiProActivity.this,
						BsjMapActivity.class);
				ite.putExtra("bean", infod);
				startActivity(ite);
			}
		});
		loading_error_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				net_conn_err.setVisibility(View.GONE);
				// The error panel is hidden first and shown again only if the device is still
				// offline; when online, the same two posted loads as in onCreate are repeated.
				if (!Utils.ischeckConnection(LiCaiProActivity.this)) {
					net_conn_err.setVisibility(View.VISIBLE);
				} else {
					// Both runnables go to the main looper, getData with no delay and getejhome 10
					// ms later, so the banner request is added before the tab request.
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
		// These two labels double as status text: the loaders disable them while a request runs
		// and enable them only after a failure, so a tap here acts as a retry.
		bsj_secondtishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getejhome(ddid);
			}
		});
		bsj_lunbopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData(ddid);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The previous tab's label is enabled again and the clicked one is disabled, so
				// only one tab looks selected.
				TextView t = (TextView) view.findViewById(R.id.bsj_home_text);
				if (flag != null) {
					flag.setEnabled(true);
				}
				t.setEnabled(false);
				view.setEnabled(false);

				BSJhomeerjiinfo bsjejinfo = homeerji.get(position);
				String kid = bsjejinfo.KIND_ID.trim();
				int len = homeerji.size();
				// With 12 kinds from the server, fs grows from 9 to 12 slots and the new slots are
				// null, so every index up to 11 can be used below.
				if (len > fs.length) {
					fs = Arrays.copyOf(fs, len);
				}
				FragmentTransaction transaction = mFragmentManager
						.beginTransaction();
				// All existing fragments in the first len slots are hidden and the clicked one is
				// shown or added, all in one transaction, so after commit only that fragment is
				// visible in mainbsj.
				for (int i = 0; i < len; i++) {
					if (fs[i] != null) {
						transaction.hide(fs[i]);
					}
				}
				if (fs[position] == null) {
					 // The first click on a tab builds its fragment from the shop id and the
					 // trimmed KIND_ID; later clicks on that tab show the same instance.
					 fs[position] = new LiCaiComFragment(ddid, kid);
					transaction.add(R.id.mainbsj, fs[position]);
				} else {
					transaction.show(fs[position]);
				}
				transaction.commit();
				// flag and mCurSel are set after the commit so that a redraw of the grid disables
				// this same tab.
				flag = t;
				mCurSel = position;
			}
		});

		// Only when connected are the two loads queued. The more button is wired either way, and
		// the retry button only reloads the data.
		if (!Utils.ischeckConnection(this)) {
			net_conn_err.setVisibility(View.VISIBLE);
		} else{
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
			mypromore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menuWindow = new ShopMorePopupWindow(LiCaiProActivity.this);
					// The offset lines the popup's right edge up with the button: a 300 px popup
					// and a 100 px button give 300 - 100 + 5 = 205, so the popup starts 205 px
					// left of the button and ends 5 px short of the button's right edge.
					int xoffInPixels = menuWindow.getWidth() - mypromore.getWidth()+5;
					menuWindow.showAsDropDown(mypromore, -xoffInPixels, 0);
					menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
					// The booking entry was just made visible; this branch decides its final state
					// from rn alone.
					if ("3".equals(rn)) {
						menuWindow.shop_dingfang.setVisibility(View.VISIBLE);
					} else {
						menuWindow.shop_dingfang
								.setVisibility(View.GONE);
					}
					menuWindow.shop_jieshao.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent ite = new Intent(LiCaiProActivity.this,
									BsjInfoActivity.class);
							ite.putExtra("bean", infod);
							startActivity(ite);
						}
					});
					menuWindow.shop_dingfang.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LiCaiProActivity.this,
									Dingfang_Activity.class);
							intent.putExtra("duoduoId", ddid);
							startActivity(intent);
						}
					});
					menuWindow.shop_address.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent ite = new Intent(LiCaiProActivity.this,
									BsjMapActivity.class);
							ite.putExtra("bean", infod);
							startActivity(ite);
						}
					});
					// A new popup is built on every click, so its child-shop row must be set each
					// time: the first open asks the server, and later opens replay the cached
					// messint, duoduo_id and groupname through handle with no network call.
					if(isflag==10){
						getIsGroup();
					}else{
						Message message1 = handle.obtainMessage(messint);
						Bundle data = new Bundle();
						data.putString("duoduoid", duoduo_id);
						data.putString("groupname", groupname);
						message1.setData(data);
						handle.sendMessage(message1);
					}
				}
			});
	}
	
	/*
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items sit in group 1, in order 1 and then 2.
		menu.addSubMenu(1, R.id.action_exit, 1, R.string.exitapp);
		menu.addSubMenu(1, R.id.action_shouye, 2, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:// 点击程序销毁
			// Both buttons share listener1, which acts only on BUTTON_POSITIVE, so the cancel
			// button just closes the dialog.
			AlertDialog isExit = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT).create();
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
			// 点击返回主页
			Intent intent = new Intent(this, IndexMainActivity.class);
			// If IndexMainActivity is already in the back stack, CLEAR_TOP finishes every activity
			// above it, including this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/*
	 * 获取下级菜单
	 */
	public void getejhome(final String ddid) {
		bsj_secondtishi.setVisibility(View.VISIBLE);
		bsj_secondtishi.setEnabled(false);
		bsj_secondtishi.setText("正在加载...");
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					String jsonstr = response.trim();
					Gson gson = new Gson();
					BSJhomeerjiListinfo listinfo = gson.fromJson(jsonstr,
							BSJhomeerjiListinfo.class);
					String state = listinfo.STATE.trim();
					// On "0002" the tab list is replaced by root and the grid redrawn, and any
					// other state shows MESSAGE in a toast; in both cases the status label is then
					// hidden.
					if ("0002".equals(state)) {
						homeerji = listinfo.root;
						adapterhomeer.notifyDataSetChanged();
						
						if(homeerji.size()>0){
							BSJhomeerjiinfo inf = homeerji.get(0);
							FragmentTransaction transaction = mFragmentManager
									.beginTransaction();
							 // The first kind's fragment is added directly into slot 0, matching
							 // mCurSel 0, so a later click on the first tab shows this instance
							 // instead of creating another.
							 fs[0] = new LiCaiComFragment(ddid, inf.KIND_ID);
							transaction.add(R.id.mainbsj, fs[0]);
							transaction.commit();
						}
					} else {
						String message = listinfo.MESSAGE.trim();
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					bsj_secondtishi.setVisibility(View.GONE);

				} catch (Exception e) {
					bsj_secondtishi.setEnabled(true);
					bsj_secondtishi.setText("获取数据异常，点击重试");

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
				bsj_secondtishi.setEnabled(true);
				bsj_secondtishi.setText("连接服务失败，点击重试");

			}

		};

		String url = "http://www.mall.example/appmobile/new/dyb_mobile.jsp?action=mydyb&single=dybproType"
				+ "&duoduoId=" + ddid;

		final StringRequest request = new StringRequest(url, listener,
				errorListener);
		// The request is tagged with the activity so cancelAll(this) in onDestroy drops it.
		// getIsGroup uses the tag "isgroup".
		RequestManager.addRequest(request, LiCaiProActivity.this);
	}

	// 定义底部主页面的adpater，为选项元素
	private BaseAdapter adapterhomeer = new BaseAdapter() {

		private int flagone = 1;

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below getCount, because it indexes homeerji directly.
			return homeerji.get(position);
		}

		@Override
		public int getCount() {
			return homeerji.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = View.inflate(getBaseContext(), R.layout.item_bsj_erji,
					null);
			TextView t = (TextView) v.findViewById(R.id.bsj_home_text);

			//Item条目按钮的文本数据
			BSJhomeerjiinfo info = homeerji.get(position);
			String name = info.KIND_NAME.trim();
			String kid = info.KIND_ID.trim();

			t.setText(name);
			// This runs every time the selected item (0 at first) is drawn, so flag follows the
			// selected tab on each redraw. The view is inflated fresh on every call and convertView
			// is not used.
			if (position == mCurSel) {
				t.setEnabled(false);
				flag = t;
			}
			return v;
		}
	};
	/**
	 * Only the positive button acts, ending the app through MyApplication; any other button does
	 * nothing beyond closing the dialog.
	 */
	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {// 退出触发

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				MyApplication.getInstance().exit();
				break;
			}
		}
	};
	/*
	 * 子商家菜单项
	 */
	private String duoduo_id = "";
	private String groupname = "";
	private int messint = -1;
	/**
	 * This handler is created during construction on the main thread, so the popup is changed
	 * there. Codes: 0 opens the child-shop list, 2 opens the parent group, and 1, 3 and 4 hide the
	 * row. Only code 2 and the replay attach a Bundle; without one, getData returns an empty
	 * Bundle and both strings are null but unused.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			final String duoid = data.getString("duoduoid");
			final String shopname = data.getString("groupname");
			switch (msg.what) {
			case 0:
				// menuWindow is set before any message can arrive, because getIsGroup and the
				// replay are only triggered from the popup click.
				menuWindow.shop_childshop.setVisibility(View.VISIBLE);
				menuWindow.shop_childshop_edit.setText("子商家");
				menuWindow.shop_childshop
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LiCaiProActivity.this,
										ShopListActivity.class);
								// This case passes this shop's own id, while case 2 passes the
								// FATHER_DUODUO_ID it was given.
								intent.putExtra("duoduoId", ddid);
								startActivity(intent);
							}
						});
				break;
			case 1:
				menuWindow.shop_childshop.setVisibility(View.GONE);
				break;
			case 2:
				menuWindow.shop_childshop.setVisibility(View.VISIBLE);
				menuWindow.shop_childshop_edit.setText(shopname);
				menuWindow.shop_childshop
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LiCaiProActivity.this,
										ShopCountActivity.class);
								intent.putExtra("duoduoId", duoid);
								intent.putExtra("shopname", shopname);
								startActivity(intent);
							}
						});
				break;
			case 4:
				menuWindow.shop_childshop.setVisibility(View.GONE);
				break;
			case 3:
				menuWindow.shop_childshop.setVisibility(View.GONE);
				break;
			}

		}
	};

	/**
	 * Maps the reply to a handler code: ISGROUP "1" gives 0; otherwise an empty GROUPNAME gives 1,
	 * and a non-empty one gives 2 with the ids attached. For example, ISGROUP "0" with a group
	 * name yields messint 2 and a Bundle.
	 */
	public void getIsGroup() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					String state = json.optString("STATE").trim();
					String message = json.optString("MESSAGE").trim();
					String isgr = json.optString("ISGROUP").trim();
					// optString returns "" for a missing key, so these trims never see null, and
					// the cached values are stored even when STATE is not "0002".
					duoduo_id = json.optString("FATHER_DUODUO_ID").trim();
					groupname = json.optString("GROUPNAME").trim();
					if ("0002".equals(state)) {
						if ("1".equals(isgr)) {
							messint = 0;
							Message message1 = handle.obtainMessage(0);
							handle.sendMessage(message1);
						} else {
							if ("".equals(groupname)) {
								messint = 1;
								Message message1 = handle.obtainMessage(1);
								handle.sendMessage(message1);
							} else {
								messint = 2;
								Message message1 = handle.obtainMessage(2);
								Bundle data = new Bundle();
								data.putString("duoduoid", duoduo_id);
								data.putString("groupname", groupname);
								message1.setData(data);
								handle.sendMessage(message1);
							}
						}
						isflag = 11;
					}
				} catch (Exception e) {
					// An exception in the listener sends code 3 and a network error sends code 4;
					// both hide the row.
					Message message1 = handle.obtainMessage(3);
					handle.sendMessage(message1);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message1 = handle.obtainMessage(4);
				handle.sendMessage(message1);
			}
		};

		String url = "http://www.mall.example/appmobile/new/dyb_mobile.jsp?action=mydyb&single=isGroup"
				+ "&duoduoId="
				+ ddid;
		JsonObjectRequest request = new JsonObjectRequest(url, null, listener,
				errorListener);
		// Tagged with the string instead of the activity, so onDestroy has to cancel this tag
		// separately.
		RequestManager.addRequest(request, "isgroup");
	}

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
		// The popup is dismissed here so it does not stay attached after the activity leaves the
		// screen.
		if (menuWindow != null) {
			menuWindow.dismiss();
		}
		super.onStop();
	}

	/**
	 * activity销毁，停止请求服务。
	 */
	@Override
	public void onDestroy() {
		// Both request tags are cancelled and the executor is stopped, so ViewPagerTask no longer
		// posts page changes to a destroyed activity.
		RequestManager.cancelAll(this);
		RequestManager.cancelAll("isgroup");
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		super.onDestroy();
	}

	// 顶部轮播图片
	public void getData(String ddid) {
		// The label shows progress and is disabled until a failure turns it into a retry button.
		bsj_lunbopic.setVisibility(View.VISIBLE);
		bsj_lunbopic.setText("正在加载...");
		bsj_lunbopic.setEnabled(false);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				try {
					// getJSONArray throws if "root" is missing, which falls to the catch below and
					// shows the failure text.
					JSONArray array = obj.getJSONArray("root");
					for (int i = 0; i < array.length(); i++) {
						LunbocInfo info = new LunbocInfo();
						JSONObject obj1 = array.getJSONObject(i);

						info.PID = obj1.optString("PID");
						info.HOMEPAGE = obj1.optString("HOMEPAGE");
						info.DUODUO_ID = obj1.optString("DUODUO_ID");
						info.FILEPATH = obj1.optString("FILEPATH");
						info.IN_DATE = obj1.optString("IN_DATE");
						info.DESCRIPTION = obj1.optString("DESCRIPTION");
						info.ID = obj1.optString("ID");
						info.COVER = obj1.optString("COVER");
						info.UPDATE_DATE = obj1.optString("UPDATE_DATE");
						info.PICSIZE = obj1.optString("PICSIZE");
						info.NAME = obj1.optString("NAME");
						datalist.add(info);
					}
					viewPager.setAdapter(adapter);
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					// The first page change comes 1 second after the images arrive, then one every
					// 5 seconds: pages 1, 2, 3 at 1 s, 6 s and 11 s.
					scheduledExecutorService.scheduleAtFixedRate(
							new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);

					bsj_lunbopic.setVisibility(View.GONE);

				} catch (Exception e) {
					bsj_lunbopic.setText("获取数据失败，请重试");
					bsj_lunbopic.setVisibility(View.VISIBLE);
					bsj_lunbopic.setEnabled(true);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				bsj_lunbopic.setText("连接服务失败，请重试");
				bsj_lunbopic.setVisibility(View.VISIBLE);
				bsj_lunbopic.setEnabled(true);
			}
		};

		String url = "http://www.mall.example/appmobile/dyb_mobile.jsp?action=mydyb&single=photo_list1"
				.trim() + "&duoduoId=" + ddid;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				null, listener, errorListener);
		// Each attempt waits up to 30 seconds, with one retry before the error listener runs.
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(request, this);
	}

	/**
	 * Each page is a freshly inflated view for datalist[position]; instantiateItem returns that
	 * view itself, which is why isViewFromObject compares identity.
	 */
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			String urlStr = datalist.get(position).FILEPATH;
			String url = urlStr;
			View imageLayout = LayoutInflater.from(LiCaiProActivity.this).inflate(
					R.layout.item_lunbotp, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageLayout);
			// Picasso loads only a non-empty path; otherwise the page keeps the layout's default
			// image.
			imageView.setTag(url);
			if (url != null && !"".equals(url)) {
				Picasso.with(LiCaiProActivity.this).load(url).into(imageView);
			}

			((ViewPager) container).addView(imageLayout, 0);

			return imageLayout;
		}

		// 获取图片个数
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

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Written by ViewPagerTask on the executor thread and read by mHandler on the main thread.
	 */
	int currentItem;

	// 定时切换轮播图片
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Wraps around the list: with 3 images, 2 becomes (2 + 1) % 3 = 0. The task runs off
			// the main thread, so it only posts a message and mHandler changes the page.
			currentItem = (currentItem + 1) % datalist.size();
			mHandler.obtainMessage().sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Moves the pager to the index computed by the task, on the main thread where views
			// may be touched.
			viewPager.setCurrentItem(currentItem);
		}
	};
}
