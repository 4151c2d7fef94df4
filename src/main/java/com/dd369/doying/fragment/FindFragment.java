/*
 * Shows a grid of categories fetched from a server as GBK-encoded JSON, and opens a category
 * listing when a cell is tapped. onCreateView injects the views, sets up pull-to-refresh and the
 * adapter, and then calls firstInit. firstInit either shows a retry panel when offline or starts
 * getMeun. getMeun's callbacks fill a Message and pass it straight to handler. The handler closes
 * any refresh, hides the loading/error page and, by the message's what code, either replaces the
 * grid items or shows a toast. connState is true while a request is outstanding, so a pull starts
 * a new request only when none is pending.
 */
package com.dd369.doying.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.BSJListNActivity;
import com.dd369.doying.domain.BsjListTypes;
import com.dd369.doying.domain.BsjTypes;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class FindFragment extends Fragment {

	@ViewInject(R.id.find_list)
	private GridView list;
	/**
	 * List handed to the adapter's constructor; getView reads each cell's item from it by
	 * position.
	 */
	private ArrayList<BsjTypes> data=new ArrayList<BsjTypes>();
	@ViewInject(R.id.rotate_header_grid_view_frame)
   	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	/**
	 * Fallback toast texts that onCreateView overwrites from string resources; being static, the
	 * latest values are shared by every instance.
	 */
	public static String dataErr="data err";
	public static String errNet="erro";
	private BitmapUtils bit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_find, null);
		// Fills the @ViewInject fields from the inflated view; initCoreView and firstInit
		// dereference those fields, so this must run first.
		ViewUtils.inject( this, view );
		dataErr=getResources().getString(R.string.data_err);
		errNet=getResources().getString(R.string.errnet);
		bit=new BitmapUtils(getActivity());
		initCoreView();
		list.setAdapter(adapter);
		firstInit();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// IND_NAME and IND_ID are trimmed and sent under the keys name and bsjtype; a null
				// field would throw here.
				BsjTypes info=(BsjTypes) adapter.getItem(position);
				String name=info.IND_NAME.trim();
				String type=info.IND_ID.trim();
				Intent intent=new Intent(getActivity(), BSJListNActivity.class);
				intent.putExtra("bsjtype", type);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		return view;
	}
	private void initCoreView() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // The header must be pulled 1.2 times its height to trigger; the refresh starts on
        // release, and the header stays shown until refreshComplete is called.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// When a request is already pending, the pull does nothing here; the pending
            	// response's call to handler closes the header.
            	if(!connState){//1.检测网络
            		if(!Utils.ischeckConnection(getActivity())){
            			Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
            			// Offline: no response will arrive to close the header, so it is closed at
            			// once.
            			mPtrFrame.refreshComplete();
            		}else{//网络通
            			errGone();
            			// Set before the request so that later pulls are ignored until handler
            			// clears it.
            			connState=true;
            			getMeun();
            		}
            	}
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
	}
	/**
	 * True from the moment getMeun is started until handler receives its result.
	 */
	boolean connState=false;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			// Every result, good or bad, re-arms refresh and hides the loading/error page before
			// the code-specific branch runs.
			connState=false;
			// mPtrFrame stays null until the views are injected.
			if(mPtrFrame!=null){
				mPtrFrame.refreshComplete();
			}
			errGone();
			switch (what) {
			// Code 200: the received items replace the current ones in place, so the adapter keeps
			// its own list reference.
			case 200:
				@SuppressWarnings("unchecked")
				ArrayList<BsjTypes> list=(ArrayList<BsjTypes>) msg.obj;
				adapter.data.clear();
				adapter.data.addAll(list);
				adapter.notifyDataSetChanged();
				break;
			// Code 300: the server returned a non-success state, and its MESSAGE text is shown.
			case 200+100:
				String mess=(String)msg.obj;
				// getActivity is null once the fragment is detached, so the toast is skipped then.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
				}
				break;
			case 400:
				if(getActivity()!=null){
					Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
				}
				break;
			case 500:
				if(getActivity()!=null){
					Toast.makeText(getActivity(), dataErr, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	/**
	 * 错误页面消失
	 */
	private void errGone(){
		cord_err_page.setVisibility(View.GONE);
	}
	public  void getMeun(){
		HttpUtils http=new HttpUtils();
		// Cache size is 120*60 = 7200, and response text is decoded as GBK.
		http.configHttpCacheSize(120*60);
		http.configResponseTextCharset("GBK");
		http.send(HttpRequest.HttpMethod.GET, "http://www.shop.example/mobile/new/dyb_mobile.jsp?action=induty", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				// A transport failure becomes code 400, which shows the network-error toast.
				Message msg=handler.obtainMessage();
				msg.what=400;
				// handleMessage is called directly rather than by sending the message, so the
				// handler runs inside this callback.
				handler.handleMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Message msg=handler.obtainMessage();
				// Any exception while parsing or reading STATE or MESSAGE (for example a null body
				// or a missing field) becomes code 500. finally ensures the handler always gets
				// exactly one message, so connState is reset and the header closed.
				try {
					String json=responseInfo.result;
					Gson gson=new Gson();
					BsjListTypes listinfo=gson.fromJson(json, BsjListTypes.class);
					String state=listinfo.STATE.trim();
					String message=listinfo.MESSAGE.trim();

					// Only state 0002 counts as success; any other state shows the server's
					// MESSAGE.
					if("0002".equals(state)){
						ArrayList<BsjTypes> root=listinfo.root;
						
						msg.what=200;
						msg.obj=root;
						
					}else{
						msg.what=200+100;
						msg.obj=message;
					}
				} catch (Exception e) {
					msg.what=500;
				}finally{
					handler.handleMessage(msg);
				}
			}
		});
	}
	//适配器
	private BaseAdapter<BsjTypes> adapter=new  BaseAdapter<BsjTypes>(data) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a new cell caches its three child views in its tag, and a recycled
			// cell reuses them.
			HoderView hoder=null;
			if(convertView==null){
				convertView=View.inflate(getActivity(), R.layout.find_categ_item, null);
				hoder=new HoderView();
				hoder.text=(TextView)convertView.findViewById(R.id.find_text);
				hoder.img=(ImageView)convertView.findViewById(R.id.find_icon);
				hoder.backImage=(ImageView)convertView.findViewById(R.id.find_lunbo_imgview);
				convertView.setTag(hoder);
			}else{
				hoder=(HoderView) convertView.getTag();
			}
			BsjTypes info=data.get(position);
			String name=info.IND_NAME;
			String imgPath=info.APP_SMALL_LOGO;
			String bigPath=info.APP_LOGO;
			// Image paths starting with / are prefixed with the site host; null or absolute paths
			// pass through unchanged.
			if(imgPath!=null&&imgPath.startsWith("/")){
				imgPath="http://www.shop.example"+imgPath;
			}if(bigPath!=null&&bigPath.startsWith("/")){
				bigPath="http://www.shop.example"+bigPath;
			}
			hoder.text.setText(name);
			int w=MyApplication.width;
			int px16=MyApplication.px16;
			// Example: a width of 1080 and a px16 of 48 give (1080-48)/2 = 516 wide and 516*2/3 =
			// 344 high. With a width of 0, the layout's own cell size is kept.
			if(w>0){//根据网格宽度，求出合适的行高
				w-=px16;
				w/=2;
				int h=w*2/3;
				convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
			}
			// Both the small icon and the background image are loaded through the same BitmapUtils
			// created in onCreateView.
			bit.display(hoder.img, imgPath);
			bit.display(hoder.backImage, bigPath);
			return convertView;
		}
	};
	public void firstInit(){
		// Offline: the error page shows the retry panel without the spinner, and connState stays
		// false so that a pull can still retry.
		if(!Utils.ischeckConnection(getActivity())){//网络不通，弹出网络错误界面让用户刷新
		cord_err_page.setVisibility(View.VISIBLE);
		mycode_load.setVisibility(View.VISIBLE);
		iv_loading.setVisibility(View.GONE);//ProgressBar不可见
		connState=false;
		// A tap re-runs the whole check; if the network is back, the page switches to the loading
		// state and getMeun starts.
		mycode_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mycode_load.setEnabled(false);
				firstInit();
				mycode_load.setEnabled(true);
			}
		});
		}else{//网络通
			// Online: the same page frame covers the grid as a loading screen with the spinner
			// visible, and handler's errGone hides it once any result arrives.
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);//ProgressBar可见
			connState=true;
			getMeun();
		}	
	}
	
	/**
	 * View holder kept in each cell's tag by getView.
	 */
	class HoderView{
		TextView text;
		ImageView img;
		ImageView backImage;
	}
}
