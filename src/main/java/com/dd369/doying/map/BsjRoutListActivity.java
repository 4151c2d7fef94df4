/*
 * Lists alternative routes from the device's current position to a destination point received in
 * the starting intent, for one of three travel modes: bus, driving or walking. The mode is a
 * string flag ("one", "two", "san") read from the intent and later changed by the three mode
 * buttons. The flag decides which list is visible, which button is disabled and which AMap route
 * query is sent. Control runs from excuseLocationFun (permission check, progress dialog) to init
 * (starts the location client) to onLocationChanged (sends an asynchronous query) to one of the
 * three route callbacks, which store the paths in that mode's list field and refresh its adapter.
 * Tapping a row opens a map screen with the chosen path and the whole result.
 */
package com.dd369.doying.map;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.selrario.apis.util.AMapUtil;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.utils.DialogUtils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 路径搜索
 * 
 *
 */
public class BsjRoutListActivity extends Activity implements
		AMapLocationListener,RouteSearch.OnRouteSearchListener,EasyPermissions.PermissionCallbacks {
	private ImageView person_title_return,bsj_map_bus,bsj_map_car,bsj_map_walk;
	private TextView bsj_loction;
	private ListView bsj_map_list,bsj_map_list1,bsj_map_list2;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private ProgressDialog pd;
	private RouteSearch routeSearch;
	/**
	 * Origin of every query; it is rebuilt from each successful location fix in onLocationChanged.
	 */
	private LatLonPoint startPoint = null;
    /**
     * Destination, read once from the "startl" intent extra in onCreate and never changed
     * afterwards.
     */
    private LatLonPoint endPoint = null;
    private int walkMode = RouteSearch.WalkDefault;// 步行默认路线
    private int busMode = RouteSearch.BusDefault;
    private int drivingMode = RouteSearch.DrivingDefault;
    /**
     * The three result fields hold the last successful result for each mode; each is passed whole
     * to its map screen together with the tapped path.
     */
    private WalkRouteResult walkRouteResult;// 步行路径规划结果
    private DriveRouteResult driveRouteResult;
    private BusRouteResult busRouteResult;
    /**
     * Current mode: "one" is bus, "two" is driving and "san" is walking. Any other value matches
     * no branch in onLocationChanged, so no query is sent.
     */
    private String flag="";
    /**
     * Each list starts empty and is replaced, not appended to, by the paths of a successful
     * search. The adapters read these fields on every call, so reassigning a field and then
     * calling notifyDataSetChanged is enough to refresh a list.
     */
    private List<WalkPath> walkList=new ArrayList<WalkPath>();
    private List<DrivePath> driveList=new ArrayList<DrivePath>();
    private List<BusPath> busList=new ArrayList<BusPath>();
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjroute);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		bsj_map_bus=(ImageView) findViewById(R.id.bsj_map_bus);
		bsj_map_car=(ImageView) findViewById(R.id.bsj_map_car);
		bsj_map_walk=(ImageView) findViewById(R.id.bsj_map_walk);
		bsj_map_list =(ListView) findViewById(R.id.bsj_map_list);
		bsj_map_list1=(ListView) findViewById(R.id.bsj_map_list1);
		bsj_map_list2=(ListView) findViewById(R.id.bsj_map_list2);
		bsj_loction =(TextView) findViewById(R.id.bsj_loction);
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		final String bsjname=intent.getStringExtra("bsjname");
		endPoint=intent.getParcelableExtra("startl");
		bsj_loction.setText(bsjname);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bsj_map_bus.setOnClickListener(listener);
		bsj_map_car.setOnClickListener(listener); 
		bsj_map_walk.setOnClickListener(listener);
		// Adapters are bound while the lists are still empty; rows appear only after a route
		// callback notifies its adapter.
		bsj_map_list2.setAdapter(adapter2);
		bsj_map_list1.setAdapter(adapter1);
		bsj_map_list.setAdapter(adapter);
        // Registers this activity with the application instance.
        MyApplication.getInstance().addActivity(this);
		// position indexes walkList directly, which matches the rows because the walking adapter's
		// getCount and getView read the same list.
		bsj_map_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				WalkPath walkpath=walkList.get(position);
				Intent intt=new Intent(BsjRoutListActivity.this,BsjRouteMapActivity.class);
				intt.putExtra("bsjname",bsjname);
				intt.putExtra("walkpath",walkpath);
				intt.putExtra("wresult",walkRouteResult);
				startActivity(intt);
			}
		});
		
		bsj_map_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				DrivePath drivepath=driveList.get(position);
				Intent intt=new Intent(BsjRoutListActivity.this,BsjDRouteMapActivity.class);
				intt.putExtra("bsjname",bsjname);
				intt.putExtra("drivepath",drivepath);
				intt.putExtra("driveresult",driveRouteResult);
				startActivity(intt);
			}
		});
		
		bsj_map_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				BusPath buspath=busList.get(position);
				Intent intt=new Intent(BsjRoutListActivity.this,BsjBRouteMapActivity.class);
				intt.putExtra("bsjname",bsjname);
				intt.putExtra("buspath",buspath);
				intt.putExtra("busresult",busRouteResult);
				startActivity(intt);
			}
		});
		// routeSearch must exist before the first location fix arrives, because onLocationChanged
		// uses it directly; creating it before excuseLocationFun runs ensures that.
		routeSearch=new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		// The mode from the intent picks the initially disabled button and the only visible list.
		// An unmatched flag leaves all three buttons enabled and every list in its layout state.
		if("one".equals(flag)){
			bsj_map_bus.setEnabled(false);
			bsj_map_list2.setVisibility(View.VISIBLE);
		}else if("two".equals(flag)){
			bsj_map_car.setEnabled(false);// 开车
			bsj_map_list1.setVisibility(View.VISIBLE);
		}else if("san".equals(flag)){
			bsj_map_walk.setEnabled(false);// 走路
			bsj_map_list.setVisibility(View.VISIBLE);
		}
		 // Starts the permission check; the first search follows from it once location is running.
		 excuseLocationFun();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a home entry as a submenu in group 2 with order 1.
		menu.addSubMenu(2, R.id.action_shouye, 1, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case R.id.action_shouye:
				Intent intent = new Intent(BsjRoutListActivity.this, IndexMainActivity.class);
				// CLEAR_TOP removes the activities above an existing IndexMainActivity instead of
				// stacking another copy of it on top of this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 初始化
	 */
	 private void init() {
	        // The client is created and started only once. Later calls from the mode buttons do
	        // nothing here, so the query for a newly chosen mode is sent only when
	        // onLocationChanged next runs with the updated flag.
	        if (mlocationClient == null) {
	        	mlocationClient = new AMapLocationClient(this);
	            mLocationOption = new AMapLocationClientOption();
	            //设置定位监听
	            mlocationClient.setLocationListener(this);
	            //设置为高精度定位模式
	            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	            //设置定位参数
	            mlocationClient.setLocationOption(mLocationOption);
	            mlocationClient.startLocation();
	        }
	    }
	/**
	 * 定位成功后回调函数
	 */
	 @Override
	    public void onLocationChanged(AMapLocation amapLocation) {
	        // Error code 0 marks a valid fix. Every such fix rebuilds the origin and sends one
	        // query for the current flag, so repeated fixes send repeated queries.
	        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
	            Double geoLat = amapLocation.getLatitude();
	            Double geoLng = amapLocation.getLongitude();
	            LatLng latlng=new LatLng(geoLat, geoLng);
	            startPoint=AMapUtil.convertToLatLonPoint(latlng);
	            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
	            		startPoint, endPoint);
	            if("one".equals(flag)){//公交
	            	String citycode=amapLocation.getCityCode();
	            	// The city code comes from the same fix, so bus routes are searched in the
	            	// city where the device currently is.
	            	RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, citycode, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
	            	routeSearch.calculateBusRouteAsyn(query);
	            }else if("two".equals(flag)){//开车
	            	RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
	                        null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
	            	routeSearch.calculateDriveRouteAsyn(query);
	            }else if("san".equals(flag)){//步行
	            	 RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
	                 routeSearch.calculateWalkRouteAsyn(query);
	            }
	        } else {
	            // pd is not null here, because excuseLocationFun creates it before calling init,
	            // which is the only place location is started.
	            pd.dismiss();
	            Toast.makeText(getBaseContext(), "定位失败", Toast.LENGTH_SHORT).show();
	        }
	    }
	//适配器步行
	private BaseAdapter adapter=new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}  
		@Override
		public Object getItem(int position) {
			return walkList.get(position);
		}
		@Override
		public int getCount() {
			return walkList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_walklist,null);
				holder = new ViewHolder();
				holder.num_biaohao = (TextView) convertView.findViewById(R.id.num_biaohao);
				holder.bsj_routeroad = (TextView) convertView.findViewById(R.id.bsj_routeroad);
				holder.route_distance = (TextView) convertView.findViewById(R.id.route_distance);
				holder.route_time = (TextView) convertView.findViewById(R.id.route_time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			WalkPath walkpath=walkList.get(position);
			float d=walkpath.getDistance();
			holder.num_biaohao.setText(""+(position+1));
			String dist = d + "米";
			// Up to 1000 m the raw float is shown, for example 850.0米; exactly 1000 also stays as
			// 1000.0米. Above that, metres become kilometres rounded to two decimals: 1534 gives
			// 1.534, then round(153.4) = 153, shown as 1.53千米.
			if (d > 1000) {
				float distance = (float) d / 1000;
				float distance1 = (float) (Math.round(distance * 100)) / 100;
				dist = distance1 + "千米";
			}
			holder.route_distance.setText(dist);
			long t=walkpath.getDuration();
			// Seconds become whole minutes by integer division, for example 125 s gives 约2分钟;
			// exactly 3600 s still shows 约60分钟.
			String time="约" + t / 60 + "分钟";
			// Above one hour, hours are rounded to one decimal: 5400 s gives 1.5, then round(15.0)
			// = 15, shown as 约1.5小时.
			if (t > 3600) {
				float tm = (float) t / 3600;
				float time1 = (float) (Math.round(tm * 10)) / 10;
				time = "约" + time1 + "小时";
			}
			holder.route_time.setText(time);
			List<WalkStep> steps=walkpath.getSteps();
			StringBuffer sb = new StringBuffer();
			int	len=steps.size();
			for (int i = 0; i <len; i++) {
				WalkStep step = steps.get(i);
				String road = step.getRoad();
				// Steps with a null or empty road name are skipped. Named ones are joined with
				// "-": roads A, empty and B give "A-B-" before the trailing separator is cut.
				if (road != null && !"".equals(road)) {
					sb.append(road);
					sb.append("-");
				}
			}
			// When no step had a road name the string is empty, and the length check below leaves
			// it unchanged instead of calling substring with -1.
			String roads = sb.toString();
			// 去掉末尾的分隔符
			String r = roads.length() > 0 ? roads.substring(0, roads.length() - 1) : roads;
			holder.bsj_routeroad.setText(r);
			return convertView;
		}
	};
	/**
	 * Holds a row's views as the row's tag so a recycled row skips the findViewById calls. All
	 * three adapters share this holder and inflate the same item_walklist layout, so a recycled
	 * row always carries a holder of this type.
	 */
	class ViewHolder{
		public TextView num_biaohao;
		public TextView bsj_routeroad;
		public TextView route_distance;
		public TextView route_time;
	}
	//适配器开车
	private BaseAdapter adapter1=new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}  
		@Override
		public Object getItem(int position) {
			return driveList.get(position);
		}
		@Override
		public int getCount() {
			return driveList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_walklist,null);
				holder = new ViewHolder();
				holder.num_biaohao = (TextView) convertView.findViewById(R.id.num_biaohao);
				holder.bsj_routeroad = (TextView) convertView.findViewById(R.id.bsj_routeroad);
				holder.route_distance = (TextView) convertView.findViewById(R.id.route_distance);
				holder.route_time = (TextView) convertView.findViewById(R.id.route_time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			DrivePath drivepath=driveList.get(position);
			float d=drivepath.getDistance();
			holder.num_biaohao.setText(""+(position+1));
			String dist = d + "米";
			if (d > 1000) {
				float distance = (float) d / 1000;
				float distance1 = (float) (Math.round(distance * 100)) / 100;
				dist = distance1 + "千米";
			}
			holder.route_distance.setText(dist);
			long t=drivepath.getDuration();
			String time="约" + t / 60 + "分钟";
			if (t > 3600) {
				float tm = (float) t / 3600;
				float time1 = (float) (Math.round(tm * 10)) / 10;
				time = "约" + time1 + "小时";
			}
			holder.route_time.setText(time);
			List<DriveStep> steps=drivepath.getSteps();
			StringBuffer sb = new StringBuffer();
			int	len=steps.size();
			for (int i = 0; i <len; i++) {
				DriveStep step = steps.get(i);
				String road = step.getRoad();
				if (road != null && !"".equals(road)) {
					sb.append(road);
					sb.append("-");
				}
			}
			String roads = sb.toString();
			// 去掉末尾的分隔符
			String r = roads.length() > 0 ? roads.substring(0, roads.length() - 1) : roads;
			holder.bsj_routeroad.setText(r);
			return convertView;
		}
	};
	//适配器公交
	private BaseAdapter adapter2=new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}  
		@Override
		public Object getItem(int position) {
			return busList.get(position);
		}
		@Override
		public int getCount() {
			return busList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_walklist,null);
				holder = new ViewHolder();
				holder.num_biaohao = (TextView) convertView.findViewById(R.id.num_biaohao);
				holder.bsj_routeroad = (TextView) convertView.findViewById(R.id.bsj_routeroad);
				holder.route_distance = (TextView) convertView.findViewById(R.id.route_distance);
				holder.route_time = (TextView) convertView.findViewById(R.id.route_time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			BusPath buspath=busList.get(position);
			float d=buspath.getWalkDistance();
			holder.num_biaohao.setText(""+(position+1));
			String dist = "步行" + d  + "米";
			if (d > 1000) {
				float distance = (float) d / 1000;
				float distance1 = (float) (Math.round(distance * 100)) / 100;
				dist = "步行" + distance1 + "千米";
			}
			holder.route_distance.setText(dist);
			long t=buspath.getDuration();
			// t is cast to int before dividing, which gives whole minutes as in the other
			// adapters.
			int ts=(int) t / 60;
			String time="约" + ts + "分钟";
			if (t > 3600) {
				float tm = (float) t / 3600;
				float time1 = (float) (Math.round(tm * 10)) / 10;
				time = "约" + time1 + "小时";
			}
			holder.route_time.setText(time);
			List<BusStep> steps=buspath.getSteps();
			StringBuffer sb = new StringBuffer();
			int	len=steps.size();
			for (int i = 0; i <len; i++) {
				BusStep step = steps.get(i);
				RouteBusLineItem busitem=step.getBusLine();
				// Steps without a bus line add nothing to the text, so only the line names of the
				// ridden segments appear.
				if(busitem !=null){
					String busname=busitem.getBusLineName();
					sb.append(busname);
					sb.append("-");
				}
			}
			String roads = sb.toString();
			// 去掉末尾的分隔符
			String r = roads.length() > 0 ? roads.substring(0, roads.length() - 1) : roads;
			holder.bsj_routeroad.setText(r);
			return convertView;
		}
	};
	/**
	 * With rCode 0 and at least one path, the result replaces busList and the bus list is
	 * refreshed. Every other outcome keeps the previous list and shows a message: no result, the
	 * network-error text for 27, the key-error text for 32, or the generic text followed by the
	 * code. The dialog is dismissed on each branch.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
            	busRouteResult=result;
            	busList=busRouteResult.getPaths();
            	adapter2.notifyDataSetChanged();
            	 pd.dismiss();
            } else {
            	 pd.dismiss();
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
        	 pd.dismiss();
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
        	 pd.dismiss();
            ToastUtil.show(this, R.string.error_key);
        } else {
        	 pd.dismiss();
            ToastUtil.show(this,
                    getString(R.string.error_other) + rCode);
        }
	}

	/**
	 * Same branch structure as onBusRouteSearched, applied to driving. The stored result is what a
	 * tapped driving row passes on to its map screen.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
            	driveRouteResult=result;
            	driveList=driveRouteResult.getPaths();
            	adapter1.notifyDataSetChanged();
            	 pd.dismiss();
            } else {
            	 pd.dismiss();
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
        	 pd.dismiss();
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
        	 pd.dismiss();
            ToastUtil.show(this, R.string.error_key);
        } else {
        	 pd.dismiss();
            ToastUtil.show(this,
                    getString(R.string.error_other) + rCode);
        }
	}

	/**
	 * 步行
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Same branches as the other two callbacks: only a non-empty result replaces walkList, and
		// the dialog is dismissed in every case.
		if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
            	walkRouteResult=result;
				walkList=walkRouteResult.getPaths();
            	adapter.notifyDataSetChanged();
            	 pd.dismiss();
            } else {
            	 pd.dismiss();
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
        	 pd.dismiss();
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
        	 pd.dismiss();
            ToastUtil.show(this, R.string.error_key);
        } else {
        	 pd.dismiss();
            ToastUtil.show(this,
                    getString(R.string.error_other) + rCode);
        }
	}

	
	/**
	 * Each button sets the flag, disables itself, enables the other two and shows only its own
	 * list before calling excuseLocationFun. The flag must be set first, because onLocationChanged
	 * reads it to choose the query.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id=view.getId();
			switch(id){
				case R.id.bsj_map_bus://公交
					flag="one";
					bsj_map_car.setEnabled(true);// 开车
					bsj_map_walk.setEnabled(true);// 走路
					bsj_map_bus.setEnabled(false);// 公交
					bsj_map_list.setVisibility(View.GONE);
					bsj_map_list1.setVisibility(View.GONE);
					bsj_map_list2.setVisibility(View.VISIBLE);
					excuseLocationFun();
					break;
				case R.id.bsj_map_car://开车
					flag="two";
					bsj_map_car.setEnabled(false);// 开车
					bsj_map_walk.setEnabled(true);// 走路
					bsj_map_bus.setEnabled(true);// 公交
					bsj_map_list.setVisibility(View.GONE);
					bsj_map_list1.setVisibility(View.VISIBLE);
					bsj_map_list2.setVisibility(View.GONE);
					excuseLocationFun();
					break;
				case R.id.bsj_map_walk://步行
					flag="san";
					bsj_map_car.setEnabled(true);// 开车
					bsj_map_walk.setEnabled(false);// 走路
					bsj_map_bus.setEnabled(true);// 公交
					bsj_map_list.setVisibility(View.VISIBLE);
					bsj_map_list1.setVisibility(View.GONE);
					bsj_map_list2.setVisibility(View.GONE);
					excuseLocationFun();
					break;
			}
		}
	};    
	/**
	 * 检测是否允许
	 */
	private static final int WRITE_PHONE_STATE = 220;
	private static final int LOCTION_PHONE_STATE = 221;
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Builds one message from the app name and the location rationale text and shows it in a
		// dialog; the permissions are not requested again here.
		final String defaultPkg = getString(R.string.app_name);
		String permissionstr=getString(R.string.app_rationale_phone_satate);
		String setstr=getString(R.string.app_rationale_phone_satate_dir);
		String wherec1=getString(R.string.app_rationale_phone_satate_location);
		DialogUtils.show(BsjRoutListActivity.this, defaultPkg+" "+wherec1+","+setstr);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics agent so it can track how long this
		// screen is in use.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops updates and releases the client, then clears the field so that a later init would
		// create a new one.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	private static final int RC_SETTINGS_SCREEN = 125;

	/**
	 * EasyPermissions calls this method again once every permission requested with code
	 * LOCTION_PHONE_STATE has been granted. That is how the first search starts after a permission
	 * prompt.
	 */
	@AfterPermissionGranted(LOCTION_PHONE_STATE)
	public void excuseLocationFun() {
		String[] needPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE };
		// All five permissions are required; if any one is missing, the whole set is requested
		// again.
		if (EasyPermissions.hasPermissions(this, needPermissions)) {
			// Already have permission, do the thing
			if(pd==null) {
				pd = new ProgressDialog(this, R.style.prodialog);
				pd.setTitle("温馨提示");
				pd.setCancelable(false);
				pd.setMessage("正在搜索...");
			}
			pd.show();
			init();
		} else {
			// Do not have permissions, request them now
			ActivityCompat.requestPermissions(this,
					needPermissions, LOCTION_PHONE_STATE);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result to EasyPermissions is what triggers onPermissionsGranted or
		// onPermissionsDenied, and the annotated excuseLocationFun once every permission has been
		// granted.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
