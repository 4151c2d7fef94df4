/*
 * Shows a paged list of shops for one category, area and sort order, with pull-to-refresh, loading
 * on scroll to the bottom, and three filter lists shown in a popup. getData builds the query from
 * the current category, area and sort selections plus curPage and posts it asynchronously, and hd
 * receives the reply, fills the shop adapter and moves the paging counters on. connState is shared
 * state that keeps two page requests from running at once: callers set it before getData and hd
 * clears it after every reply. A changed filter or a pull calls setRefreshFun, which cancels a
 * running request, resets paging to page 1 and fetches again. The category list comes from a
 * bundled JSON asset and the area list from local SQLite databases for the city saved in
 * preferences.
 */
package com.dd369.doying.bsj;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.bsj.liren.FSZBActivity;
import com.dd369.doying.domain.AreaInfo;
import com.dd369.doying.domain.BSJListShopinfo;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BsjListTypes;
import com.dd369.doying.domain.BsjTypes;
import com.dd369.doying.manger.AreaManger1;
import com.dd369.doying.manger.CityManger1;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.CategeroyPopupWindow;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.duoying.sysuitils.SPUtils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements the scroll listener for bottom-of-list paging and the click listener for the three
 * filter labels.
 */
public class BSJListNActivity extends FragmentActivity  implements AbsListView.OnScrollListener,View.OnClickListener{

    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;
    
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
	
	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.bsj_food_null_list)
	private ListView list;
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	@ViewInject(R.id.tv_area)
	private TextView tv_area;
	@ViewInject(R.id.sort)
	private TextView sort;
	
	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar food_table_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	//头部布局
	@ViewInject(R.id.toolbar)
	private RelativeLayout toolbar;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	//圆环旋转
	private AVLoadingIndicatorView proView;
	private TextView proText;
	//列表底部布局
	protected View foot;
	/**
	 * Total row count the server reported for the current filters; it is compared with curNum to
	 * decide whether another page exists.
	 */
	private int totalNum=0;
	/**
	 * Next page number to request; it starts at 1, and a page-1 reply replaces the list instead of
	 * appending to it.
	 */
	private int curPage=1;
	private int pageNum=20;
	/**
	 * Rows counted as loaded, set to pageNum*curPage after each good page, so after page 2 with
	 * pageNum 20 it is 40 even when the last page was shorter.
	 */
	private int curNum=0;
	private String state="";//状态码
	/**
	 * True while a request is running; the scroll handler only starts a new page while it is
	 * false, and hd clears it after every reply.
	 */
	boolean connState=true;//是否正在请求数据
	/**
	 * Category id from the intent; onCreate uses it once to choose the starting category.
	 */
	private String bsjtype="";
	private String curSort="";//当前排序
	//地区列表
	AreaManger1 amg ;
	private SQLiteDatabase db;
	private ArrayList<AreaInfo> areaArr;
	//城市列表
	CityManger1 cmg;
	private SQLiteDatabase cdb;
	private BitmapUtils bitUtil;
	private HttpUtils httpUtil;
	private HttpHandler<String> htpH;
	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;
	private CategeroyPopupWindow cp;
	
	/**
	 * Takes the results that NetUtils.postHttp sends: what 200 with a parsed BSJListShopinfo in
	 * obj, or 400 or 500 on failure. Every code first closes the refresh header and hides the
	 * footer and the loading spinner.
	 */
	private Handler hd=new Handler()
	{
		public void handleMessage(Message msg)
		{
			int code=msg.what;
			closePtrClassicFrameLayout();
			if(foot!=null)
			{
				foot.setVisibility(View.GONE); 
			}
			food_table_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
			{
				BSJListShopinfo list=(BSJListShopinfo)msg.obj;
				String state=list.STATE;
				// Only state 0002 carries rows. On page 1 the old rows are cleared so a refresh or
				// filter change replaces the list; later pages are appended.
				if("0002".equals(state))
				{
					if(1==curPage)
					{
						adapter.data.clear();
					}
					totalNum=list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Example: with pageNum 20, after page 3 arrives curNum becomes 60 and curPage
					// moves to 4.
					curNum=pageNum*curPage;
					curPage++;
				}
				else
				{
					// Any other state: an empty first page clears the list, while a later page
					// with no rows leaves the loaded rows in place.
					if(1==curPage)
					{
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					ToastUtil.toastMsg(getApplicationContext(), "没有数据列表");
				}
				break;
			}
			case 400:
			{
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			}
			case 500:
			{
				ToastUtil.toastMsg(getApplicationContext(), "数据异常，重试");
				break;
			}
			default:
				break;
			
			}
			// Cleared for every code, failures included, so the next scroll to the bottom can try
			// again.
			connState=false;
		}
	};
	//美食列表适配器
	private BaseAdapter<BSJShopinfo> adapter=new BaseAdapter<BSJShopinfo>(new ArrayList<BSJShopinfo>()){
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row layout is inflated once per recycled view, and its child views are kept in a
			// ViewHolder tag.
			if(convertView==null)
			{
				convertView= View.inflate(BSJListNActivity.this.getBaseContext(), R.layout.index_list_item1, null);
				holder=new ViewHolder();
				holder.bsj_listimage=(ImageView)convertView.findViewById(R.id.bsj_listimage);
				holder.bsj_dname=(TextView)convertView.findViewById(R.id.bsj_dname);
				holder.bsj_addr=(TextView)convertView.findViewById(R.id.bsj_addr);
				holder.bsj_type=(TextView)convertView.findViewById(R.id.bsj_type);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			
			BSJShopinfo info=data.get(position);
			// SHOP_NAME, ADDRESS and IND_NAME are trimmed with no null check, so each row needs
			// all three; only FILEPATH may be null.
			String name=info.SHOP_NAME.trim();
			String addr=info.ADDRESS.trim();
			String indname=info.IND_NAME.trim();
			String pic=info.FILEPATH==null?null:info.FILEPATH.trim();
			holder.bsj_dname.setText(name);
			holder.bsj_addr.setText(addr);
			holder.bsj_type.setText(indname);
			//显示图片
			if(pic!=null&&pic.startsWith("/"))
			{
				pic="http://www.shop.example"+pic;
			}
			
			bitUtil.display(holder.bsj_listimage, pic);
			
			return convertView;
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bsj_type);
		ViewUtils.inject(this);
		
		// Two local SQLite databases are opened, one of areas and one of cities; initAreaData
		// reads both.
		amg=new AreaManger1(this);
		db=amg.initDBManager(getPackageName());
		
		cmg=new CityManger1(this);
		cdb=cmg.initDBManager(getPackageName());
		
		httpUtil=new HttpUtils();
		// A cache size of 0 sends every page request to the server. Replies are decoded as GBK to
		// match the GBK request parameters.
		httpUtil.configHttpCacheSize(0);
		httpUtil.configResponseTextCharset("GBK");
		bitUtil=new BitmapUtils(getApplicationContext());
		
		Intent i=getIntent();
		bsjtype=i.getStringExtra("bsjtype");
		String titlename=i.getStringExtra("name");
		
		top_text_center.setText(""+titlename);
		
		foot=LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		proView=(AVLoadingIndicatorView)foot.findViewById(R.id.listview_footer_progressbar);
		proText=(TextView)foot.findViewById(R.id.listview_footer_text);
		// The three filter lists must be built before the current selections are chosen below and
		// before the first getData, which reads them.
		initCategryData();
		initAreaData();
		initSortData();
		// The first entry (the added 全部 entry) is the default unless some entry's IND_ID, joined
		// with an empty string, equals the bsjtype extra.
		if(categoryArr!=null&&categoryArr.size()>0)
		{ 
			curCateg=categoryArr.get(0);
			for (BsjTypes t : categoryArr) {
				String id=t.IND_ID;
				if((id+"").equals(bsjtype))
				{
					
					curCateg=t;
					break;
				}
			}
		}
		
		// The default area is the first entry, the 全城 whole-city entry that initAreaData puts at
		// index 0.
		if(areaArr!=null&&areaArr.size()>0)
		{
			curArea=areaArr.get(0);
		}

		if(sortArr!=null&&sortArr.size()>0)
		{
			curSort=sortArr.get(0);
		}
		
		if(curCateg!=null)
		{
			tv_category.setText(""+curCateg.IND_NAME);
		}
		if(curArea!=null)
		{
			tv_area.setText(""+curArea.name);
		}
		if(curSort!=null)
		{
			sort.setText(""+curSort);
		}
        // With setPullToRefresh(false) the refresh starts when the pulled header is released, not
        // while it is still being pulled.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新执行
            	setRefreshFun();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
		// The footer is added before setAdapter and cannot be selected. Its visibility shows
		// either the paging spinner or the end-of-list text.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap while a filter popup is open only closes the popup.
				if(cp!=null&&cp.isShowing())
				{
					cp.dismiss();
				}
				else
				{
					// The position maps straight into the adapter data, because the only added
					// view is the footer, which comes after the rows and cannot be clicked.
					BSJShopinfo info=adapter.data.get(position);
					info.IND_NAME.trim();
					String did=info.DUODUO_ID.trim();
					// This one shop id opens its own activity; every other shop opens the general
					// detail screen with the whole item passed as an extra.
					if("264425".equals(did))
					{
						Intent i=new Intent(getApplicationContext(),FSZBActivity.class);
						startActivity(i);
					}
					else
					{
						Intent jiudian=new Intent(BSJListNActivity.this,BsjIndexActivity.class);
						jiudian.putExtra("alltypes", info);
						startActivity(jiudian);
					}
				}
			}
		});
		
		list.setOnScrollListener(this);
		// Marked busy before the first load so scrolling cannot start a second request. When
		// offline it stays true, so paging on scroll stays off until setRefreshFun runs.
		connState=true;
		if(Utils.ischeckConnection(getApplicationContext()))
		{
			cord_err_page.setVisibility(View.GONE);
			food_table_loading.setVisibility(View.VISIBLE);
			foot.setVisibility(View.GONE);
			getData();
		}
		else
		{
			// Offline at start: the error page is shown and no request is made.
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
		}
		
		//菜单适配器
		catAdapater=new CatAdapter();
		
		tv_category.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		sort.setOnClickListener(this);
		//顶部返回键
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// A tap on the toolbar closes an open filter popup.
		toolbar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(cp!=null&&cp.isShowing())
				{
					cp.dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private ArrayList<BsjTypes> categoryArr;
	
	/**
	 * Paging is driven only by scroll state changes, below.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when the list comes to rest and the last visible position is the
		// last item, which is the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			//滚到底部
			if(view.getLastVisiblePosition() == (view.getCount() - 1))
			{
				//还有数据未加载
				if(curNum<totalNum)
				{
					if(!connState)
					{
						if(foot!=null)
						{
							foot.setVisibility(View.VISIBLE);
						}
						connState=true;
						getData();
					}
				}
				else//已加载全部数据
				{
					// Every row is loaded and at least one page was fetched: the footer switches
					// from the spinner to its end-of-list text. With nothing loaded the footer
					// stays hidden.
					if(curNum>=totalNum&&curNum>0)
					{
						if(foot!=null)
						{
							foot.setVisibility(View.VISIBLE);
							proView.setVisibility(View.GONE);
							proText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	/**
	 * Fixed sort labels. getData sends the chosen label text itself as orderby.
	 */
	private void initSortData()
	{
		if(sortArr==null)
		{
			sortArr=new ArrayList<String>();
		}
		sortArr.clear();
		sortArr.add("智能排序");
		sortArr.add("好评优先");
		sortArr.add("人均最低");
	}
	/**
	 * Parses category.json from the app assets with Gson and puts a 全部 entry with id 99999 at the
	 * front, which getData treats as no category filter. If reading fails, categoryArr keeps its
	 * earlier value.
	 */
	private void initCategryData()
	{
		if(categoryArr!=null)
		{
			categoryArr.clear();
		}
		try {
			InputStream in=getResources().getAssets().open("category.json");
			String cStr=Utils.Inputstr2Str_Reader(in, null);
			Gson gson=new Gson();
			BsjListTypes base=gson.fromJson(cStr, BsjListTypes.class);
			categoryArr=base.root;
	
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(categoryArr!=null)
		{
			categoryArr.add(0, new BsjTypes("全部","99999","","","","","","","/images/dyb/index/fenleiall.png"));
		}
	}
	/**
	 * Builds the area list for the city saved under curcity. With no saved id, the city is looked
	 * up by name (广州 is used and saved when no name is saved), its areas are loaded, and the found
	 * id is saved. With a saved id, the areas are loaded directly.
	 */
	private void initAreaData()
	{
		areaArr=new ArrayList<AreaInfo>();
		int id=((Integer)SPUtils.get(getApplicationContext(), "curcity", "id", 0)).intValue();
		int cid=((Integer)SPUtils.get(getApplicationContext(), "curcity", "areaid", 0)).intValue();
		String cName=(String)SPUtils.get(getApplicationContext(), "curcity", "name", "");
		String s=(String)SPUtils.get(getApplicationContext(), "curcity", "areaname", "");
		if(id<=0&&(cName==null||"".equals(cName)))
		{
			cName="广州";
			SPUtils.put(getApplicationContext(), "curcity", "name", cName);
		}
		
		if(id<=0)
		{
			String sql="select _id from city where NAME=?  ";
			Cursor cursor=cdb.rawQuery(sql,new String[]{cName});
			// cityid stays 0 when the name is not found in the city table, and the area query
			// below then uses city 0.
			int cityid=0;
			if(cursor.moveToFirst())
			{
				cityid = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			AreaInfo info=null;
			
			String sql1="select * from area where city=?  ";
			Cursor cursor1=db.rawQuery(sql1,new String[]{cityid+""});
				
			while(cursor1.moveToNext())
			{
				info=new AreaInfo();
				int arearid=cursor1.getInt(cursor1.getColumnIndex("_id"));
				cid=cursor1.getInt(cursor1.getColumnIndex("city"));
				int area=cursor1.getInt(cursor1.getColumnIndex("area"));
				int district=cursor1.getInt(cursor1.getColumnIndex("district"));
				int type=cursor1.getInt(cursor1.getColumnIndex("type"));
				cityid=cid;
				String name=cursor1.getString(cursor1.getColumnIndex("name"));
				String slug=cursor1.getString(cursor1.getColumnIndex("slug"));
				info.id=arearid;
				info.city=cid;
				info.area=area;
				info.district=district;
				info.type=type;
				info.name=name;
				info.slug=slug;
				areaArr.add(info);
			}
			// Only a city id that was found is saved, so a failed lookup runs again on the next
			// open.
			if(cityid>0)
			{
				id=cityid;
				SPUtils.put(getApplicationContext(), "curcity", "id", cityid);
			}
			cursor1.close();
		}
		else
		{
			AreaInfo info=null;
			
			String sql1="select * from area where city=?  ";
			Cursor cursor1=db.rawQuery(sql1,new String[]{id+""});
				
			while(cursor1.moveToNext())
			{
				info=new AreaInfo();
				int arearid=cursor1.getInt(cursor1.getColumnIndex("_id"));
				cid=cursor1.getInt(cursor1.getColumnIndex("city"));
				int area=cursor1.getInt(cursor1.getColumnIndex("area"));
				int district=cursor1.getInt(cursor1.getColumnIndex("district"));
				int type=cursor1.getInt(cursor1.getColumnIndex("type"));
				String name=cursor1.getString(cursor1.getColumnIndex("name"));
				String slug=cursor1.getString(cursor1.getColumnIndex("slug"));
				info.id=arearid;
				info.city=cid;
				info.area=area;
				info.district=district;
				info.type=type;
				info.name=name;
				info.slug=slug;
				areaArr.add(info);
			}
			cursor1.close();
		}
		
		if(areaArr!=null)
		{
			// A 全城 whole-city entry made from the city id goes first; getData sends no area
			// parameter for it.
			areaArr.add(0, new AreaInfo(id, 0L, "全城", "", 0L, 0L, id));
		}
	}

	/**
	 * Builds the GBK query for the current page from the chosen category, area and sort and the
	 * saved city name, then posts it. The result reaches hd later; callers set connState to true
	 * first.
	 */
	private void getData()
	{
		    RequestParams params=new RequestParams("GBK");
		    String indname="";
			if(curCateg!=null)
			{
				indname=curCateg.IND_ID;
			}
			long id=curArea.id;
			String cName=(String) SPUtils.get(getApplicationContext(), "curcity", "name", "");
		    
		    String name="";
		    if(curArea!=null)
		    {
		    	name=curArea.name;
		    }
		    // The whole-city entry and an empty name send no area filter.
		    if(!"全城".equals(name)&&!"".equals(name))
		    {
		    	params.addQueryStringParameter("area", curArea.name);
		    }
		    // The 全部 id 99999 and an empty id send no category filter.
		    if(!"99999".equals(indname)&&!"".equals(indname))
		    {
		    	params.addQueryStringParameter("ind_name", indname);
		    }
		    String cityName=cName;
		    // The city name gets the 市 suffix if it lacks it: 广州 becomes 广州市, and 广州市 is sent
		    // unchanged.
		    if(!cName.endsWith("市"))
		    {
		    	cityName=cName+"市";
		    }
		    params.addQueryStringParameter("orderby", curSort+"");
		    params.addQueryStringParameter("city", cityName);
		    params.addQueryStringParameter("page", curPage+"");
		    params.addQueryStringParameter("perPage", pageNum+"");
		    
		    // The handle is kept so setRefreshFun can cancel a request that has not finished.
		    htpH=NetUtils.postHttp(httpUtil, "http://www.shop.example/mobile/new/dyb_mobile.jsp?action=typedyb", params, hd, BSJListShopinfo.class);
	}
	
	//下拉刷新
	public void setRefreshFun()
	{
		// Shared by pull-to-refresh and every filter change. When online it reloads from page 1;
		// when offline it shows a toast.
		if(Utils.ischeckConnection(getApplicationContext()))
		{
			// A request that is still running (not failed, succeeded or cancelled) is cancelled,
			// so a late page from the old filters cannot mix into the new list.
			if(htpH!=null&&htpH.getState()!=HttpHandler.State.FAILURE&&htpH.getState()!=HttpHandler.State.SUCCESS&&htpH.getState()!=HttpHandler.State.CANCELLED)
			{
				htpH.cancel();
			}
			connState=false;
			if(!connState)
			{
				food_table_loading.setVisibility(View.VISIBLE);
				
				connState=true;
				// Paging starts again at page 1, so hd clears the old rows when the reply comes,
				// and the footer goes back to its hidden spinner state.
				pageInit();
				stateOne();
				getData();
			}
		}
		else
		{
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			// The header is closed here because no reply will reach hd to close it.
			closePtrClassicFrameLayout();
		}
	}
	/**
	 * Resets the paging counters so the next reply counts as page 1.
	 */
	private void pageInit()
	{
		totalNum=0;
		curPage=1;
		curNum=0;
	}
	/**
	 * Puts the footer back in its loading look for later pages, hidden until scrolling reaches the
	 * bottom.
	 */
	private void stateOne()
	{
		if(foot!=null)
		{
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	//关闭下拉
	public void closePtrClassicFrameLayout() {
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }
	private ArrayList<String> sortArr;
	private AreaInfo curArea;
	private BsjTypes curCateg;
	CatAdapter catAdapater;
	/**
	 * One adapter serves all three popup lists. curType picks the source list (1 category, 2 area,
	 * 3 sort; any other value falls back to categories), and curPos is the row drawn as the
	 * current choice, or -1 for none.
	 */
	class CatAdapter extends android.widget.BaseAdapter
	{
		private int curType=1;
		private int curPos=-1;
		public int getCurPos() {
			return curPos;
		}
		public void setCurPos(int curPos) {
			this.curPos = curPos;
		}
		public int getCurType() {
			return curType;
		}
		public void setCurType(int curType) {
			this.curType = curType;
		}
		@Override
		public int getCount() {
			return curType==1?categoryArr.size():(curType==2?areaArr.size():(curType==3?sortArr.size():categoryArr.size()));
		}

		@Override
		public Object getItem(int position) {
			
			return curType==1?categoryArr.get(position):(curType==2?areaArr.get(position):(curType==3?sortArr.get(position):categoryArr.get(position)));
		}

		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}

		@Override
		public View getView(int pos, View conView, ViewGroup arg2) {
			Hoder hoder;
			if(conView==null)
			{
				hoder=new Hoder();
				conView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.rx_view_filter_list_item, null);
				hoder.img=(ImageView)conView.findViewById(R.id.iv_picname);
				hoder.tv=(TextView)conView.findViewById(R.id.tv_titlename);
				conView.setTag(hoder);
			}
			else
			{
				hoder=(Hoder)conView.getTag();
			}
			// The chosen row is drawn in red and the others in black; this must be set on each
			// call because rows are recycled.
			if(curPos==pos)
			{
				hoder.tv.setTextColor(0xFFFF0000);
			}
			else
			{
				hoder.tv.setTextColor(0xFF000000);
			}
			if(curType==1)
			{
				hoder.img.setVisibility(View.VISIBLE);
				BsjTypes t=categoryArr.get(pos);
				String name=t.IND_NAME;
				String pic=t.APP_SMALL_LOGO;
				
				// APP_SMALL_LOGO always gets the server host put in front, without the slash check
				// used for shop images.
				String picUrl="http://www.shop.example"+pic;
				hoder.tv.setText(name);
				bitUtil.display(hoder.img,picUrl);
			}
			else if(curType==2)
			{
				hoder.img.setVisibility(View.GONE);
				AreaInfo areai=areaArr.get(pos);
				String aname=areai.name;
				hoder.tv.setText(aname);
			}
			else if(curType==3)
			{
				String sname=sortArr.get(pos);
				hoder.tv.setText(sname);
			}
			return conView;
		}
		class Hoder
		{
			public ImageView img;
			public TextView tv;
		}
	}
	
	/**
	 * Each filter label toggles its own list. A second tap while that label's list is open closes
	 * it. A tap while another list is open replaces the popup with this label's list. A label
	 * whose list has one entry or fewer only closes any open popup.
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.tv_category:
		{
			if(categoryArr!=null&&categoryArr.size()>1)
			{
				if(cp!=null&&cp.isShowing())
				{
					int t=catAdapater.getCurType();
					if(t==1)
					{
						cp.dismiss();
					}
					else
					{
						cp.dismiss();
						// The list opens with the last picked row marked; the index is -1 until
						// the user picks, so nothing is marked at first.
						catAdapater.setCurPos(curcategIndex);
						catAdapater.setCurType(1);
						ListView listV=openPop();
						setData(listV);
					}
				}
				else
				{
					catAdapater.setCurPos(curcategIndex);
					catAdapater.setCurType(1);
					
					ListView listV=openPop();
					setData(listV);
				}
			}
			else
			{
				if(cp!=null&&cp.isShowing())
				{
					cp.dismiss();
				}
			}
			
			break;
		}
		case R.id.tv_area:
		{
			if(areaArr!=null&&areaArr.size()>1)
			{
				if(cp!=null&&cp.isShowing())
				{
					int t=catAdapater.getCurType();
					
					if(t==2)
					{
						cp.dismiss();
					}
					else
					{
						cp.dismiss();
						
						catAdapater.setCurPos(curareaIndex);
						catAdapater.setCurType(2);
						
						ListView listV=openPop();
						setData(listV);
					}
				}
				else
				{
					catAdapater.setCurPos(curareaIndex);
					catAdapater.setCurType(2);
					
					ListView listV=openPop();
					setData(listV);
				}
			}
			else
			{
				if(cp!=null&&cp.isShowing())
				{
					cp.dismiss();
				}
			}
			
			break;
		}
		case R.id.sort:
		{
			if(sortArr!=null&&sortArr.size()>1)
			{
				if(cp!=null&&cp.isShowing())
				{
					int t=catAdapater.getCurType();
					
					if(t==3)
					{
						cp.dismiss();
					}
					else
					{
						cp.dismiss();
						catAdapater.setCurPos(cursortIndex);
						catAdapater.setCurType(3);
						
						ListView listV=openPop();
						setData(listV);
					}
				}
				else
				{
					catAdapater.setCurPos(cursortIndex);
					catAdapater.setCurType(3);
					
					ListView listV=openPop();
					setData(listV);
				}
			}
			else
			{
				if(cp!=null&&cp.isShowing())
				{
					cp.dismiss();
				}
			}
			
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Holds the views of one shop row so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public ImageView bsj_listimage;
		public TextView bsj_dname,bsj_addr,bsj_type;
	}
	/**
	 * The row last picked in each popup list, used to mark it when the popup opens again; -1 until
	 * a pick is made.
	 */
	private int curcategIndex=-1;
	private int cursortIndex=-1;
	private int curareaIndex=-1;
	
	/**
	 * Makes a new popup on each call, shown under the category label for all three filters, and
	 * dims the window to 0.7 until it is dismissed. Returns the popup's list view for setData.
	 */
	private ListView openPop()
	{
		cp = new CategeroyPopupWindow(this);
        //在分类栏下方弹出
		cp.showAsDropDown(tv_category);
		backgroundAlpha(0.7f);
		cp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            	backgroundAlpha(1f);
            }
        });
		return cp.list;
	}
	/**
	 * Binds the shared adapter to the popup list. A pick saves its index, and only a value
	 * different from the current one updates the label and calls setRefreshFun; the popup is
	 * closed in every case.
	 */
	private void setData(ListView list)
	{
		list.setAdapter(catAdapater);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				int type=catAdapater.getCurType();
				if(1==type)
				{
					// The index is saved even when the pick equals the current category.
					curcategIndex=position;
					boolean isch=false;
					BsjTypes t=categoryArr.get(position);
					if(curCateg!=null)
					{
						// Categories are compared by IND_ID, and a new category also becomes the
						// screen title.
						if(!curCateg.IND_ID.equals(t.IND_ID))
						{
							curCateg=t;
							tv_category.setText(t.IND_NAME);
							top_text_center.setText(t.IND_NAME);
							isch=true;
						}
					}
					else
					{
						curCateg=t;
						tv_category.setText(t.IND_NAME);
						top_text_center.setText(t.IND_NAME);
						isch=true;
					}
					if(isch)
					{
						setRefreshFun();
					}
				}
				else if(2==type)
				{
					curareaIndex=position;
					boolean isch=false;
					AreaInfo ainfo=areaArr.get(position);
					if(curArea!=null)
					{
						// Areas are compared by id, so two areas with the same id count as no
						// change.
						if(curArea.id!=ainfo.id)
						{
							curArea=ainfo;
							tv_area.setText(ainfo.name);
							isch=true;
						}
					}
					else
					{
						curArea=ainfo;
						tv_area.setText(ainfo.name);
						isch=true;
					}
					
					if(isch)
					{
						setRefreshFun();
					}
				}else if(3==type)
				{
					cursortIndex=position;
					boolean isch=false;
					String sinfo=sortArr.get(position);
					if(curSort!=null)
					{
						// Sort choices are compared by their label text.
						if(!curSort.equals(sinfo))
						{
							curSort=sinfo;
							sort.setText(sinfo);
							isch=true;
						}
					}
					else
					{
						curSort=sinfo;
						sort.setText(sinfo);
						isch=true;
					}
					
					if(isch)
					{
						setRefreshFun();
					}
				}
				if(cp!=null&&cp.isShowing())
				{
					cp.dismiss();
				}
				
			}
		});
	}
	
	
	/**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Sets the alpha of the whole activity window: 0.7 dims it under a popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result=true;
	// Back first closes an open popup and finishes the activity only when none is shown; other
	// keys get the default handling.
	if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	{
		if(cp!=null&&cp.isShowing())
		{
			cp.dismiss();
		}
		else
		{
			finish();
		}
	}
	else
	{
		result=super.onKeyDown(keyCode, event);
	}
	return result;
	}
}
