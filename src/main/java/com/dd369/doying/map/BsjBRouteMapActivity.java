/*
 * Shows one public-transit plan on an AMap map, with a text summary and a list of steps. onCreate
 * reads the plan name, a BusPath and its BusRouteResult from the launching Intent. It then fills
 * in the walking distance, the duration and the joined bus-line names, draws the route overlay and
 * centres the camera on the start point. The steps field, taken from the BusPath, is shared by the
 * summary loop and the list adapter. The MapView is forwarded each lifecycle callback, and the
 * options menu offers exit or a jump back to the home screen.
 */
package com.dd369.doying.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;
import com.selrario.apis.util.AMapUtil;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.ui.MyListView;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细公交规划页面
 *
 */
public class BsjBRouteMapActivity extends Activity {
	private LinearLayout walk_control;
	private ScrollView walk_road_list;
	private MapView mapView;
	private AMap aMap;
	private Marker geoMarker;
	private Marker regeoMarker;
	private BSJShopinfo info = null;
	private LatLonPoint latlon = null;
	private TextView walk_road_info;
	private TextView walk_road_time;
	private TextView walk_road_dis;
	private MyListView walk_road_listnum;
	/**
	 * Replaced in onCreate by the BusPath's step list; the adapter reads it for both row count and
	 * row content, so it has to be set before the adapter is attached.
	 */
	private List<BusStep> steps = new ArrayList<BusStep>();
	private ImageView map_image_iss;
	private ImageView bsj_map_dingwe;
	/**
	 * Click counter for the list toggle: an even value hides the step list on the next click, an
	 * odd value shows it again.
	 */
	private int isshow = 0;
	private TextView bsj_m_name;
	private ImageView person_title_return;
	private BusPath busPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjluxian);
		person_title_return = (ImageView) this
				.findViewById(R.id.person_title_return);
		bsj_m_name = (TextView) this.findViewById(R.id.bsj_m_name);
		mapView = (MapView) findViewById(R.id.road_map);
		walk_control = (LinearLayout) findViewById(R.id.walk_control1);
		walk_road_list = (ScrollView) findViewById(R.id.walk_road_list);
		walk_road_info = (TextView) findViewById(R.id.walk_road_info);
		walk_road_time = (TextView) findViewById(R.id.walk_road_time);
		walk_road_dis = (TextView) findViewById(R.id.walk_road_dis);
		walk_road_listnum = (MyListView) findViewById(R.id.walk_road_listnum1);
		bsj_map_dingwe = (ImageView) findViewById(R.id.bsj_map_dingwe);
		map_image_iss = (ImageView) findViewById(R.id.map_image_iss);
		map_image_iss.setBackgroundResource(R.drawable.map_hint);
		Intent itt = this.getIntent();
		String bsjname = itt.getStringExtra("bsjname");
		// The caller has to supply both the "buspath" and "busresult" parcelables; busPath is
		// dereferenced just below and busRouteResult when the overlay is built, with no null
		// check.
		busPath = itt.getParcelableExtra("buspath");
		final BusRouteResult busRouteResult = itt
				.getParcelableExtra("busresult");
		bsj_m_name.setText(bsjname);

		steps = busPath.getSteps();
		MyApplication.getInstance().addActivity(this);
		// Passes the saved state to the MapView before getMap is called further down; the AMap
		// MapView relies on receiving the activity's lifecycle calls.
		mapView.onCreate(savedInstanceState);
		walk_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The first click (isshow 0) takes the else branch, hiding the list and switching
				// the icon to map_show; the next click reverses it.
				if (isshow % 2 == 1) {
					map_image_iss.setBackgroundResource(R.drawable.map_hint);
					walk_road_list.setVisibility(View.VISIBLE);
					isshow++;
				} else {
					map_image_iss.setBackgroundResource(R.drawable.map_show);
					walk_road_list.setVisibility(View.GONE);
					isshow++;
				}
			}
		});

		/** 解析数据 **/
		// 步行距离
		float d = busPath.getWalkDistance();
		String dist = "步行" + d + "米";
		// Example: 1234.5 m exceeds 1000 and becomes 1.2345, and rounding 123.45 to 123 gives
		// 1.23, so the text reads 步行1.23千米; 1000 m or less stays in metres, printed as a float
		// such as 步行800.0米.
		if (d > 1000) {
			d = d / 1000;
			d = (float) (Math.round(d * 100)) / 100;
			dist = "步行" + d + "千米";
		}
		walk_road_dis.setText(dist);
		// 时间长
		long t = busPath.getDuration();

		float tm = t;
		// The cast applies to t before the division, so minutes are truncated: 5400 s gives 90.
		int t1 = (int) t / 60;
		String time = "约" + t1 + "分钟";
		// Above one hour the minute text is replaced: 5400 s becomes 1.5, and round(15)/10 keeps
		// one decimal, giving 约1.5小时; exactly 3600 s stays 约60分钟.
		if (t > 3600) {
			tm = (float) (tm / 3600);
			tm = (float) (Math.round(tm * 10)) / 10;
			time = "约" + tm + "小时";
		}
		walk_road_time.setText(time);

		// 线路的数据:
		StringBuffer sb = new StringBuffer();
		int len = steps.size();
		for (int i = 0; i < len; i++) {
			BusStep step = steps.get(i);

			RouteBusLineItem busitem = step.getBusLine();
			// Walking-only steps have no bus line and are skipped, so the summary names only the
			// lines ridden, each followed by "-".
			if (busitem != null) {
				String busname = busitem.getBusLineName().trim();
				sb.append(busname);
				sb.append("-");
			}
		}

		String roads = sb.toString().trim();
		// Strips the single trailing separator left by the loop; an empty result stays empty.
		roads = roads.endsWith("-") ? roads.substring(0, roads.length() - 1) : roads;
		walk_road_info.setText(roads);

		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BsjBRouteMapActivity.this.finish();

			}
		});

		// aMap is null on each fresh onCreate, so the map setup below runs once per activity
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			// Two markers with default blue and red icons, anchored at their centres, are added to
			// the map.
			geoMarker = aMap
					.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
							BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			// The overlay draws the bus path between the result's start and target positions;
			// calling removeFromMap before addToMap clears any earlier drawing of this overlay.
			BusRouteOverlay routeOverlay = new BusRouteOverlay(this, aMap,
					busPath, busRouteResult.getStartPos(),
					busRouteResult.getTargetPos());
			LatLonPoint latl = busRouteResult.getStartPos();
			LatLng latln = AMapUtil.convertToLatLng(latl);
			// Zoom level 13 centred on the start position; the locate button below repeats the
			// same camera move.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latln, 13));
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
		}
		walk_road_listnum.setAdapter(adapter);
		bsj_map_dingwe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLonPoint latl = busRouteResult.getStartPos();
				LatLng latln = AMapUtil.convertToLatLng(latl);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latln, 13));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.addSubMenu(Menu.FIRST, R.id.action_exit, 1, R.string.exitapp);
		menu.addSubMenu(Menu.FIRST, R.id.action_shouye, 2,
				R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:
			final AlertDialog isExit = new AlertDialog.Builder(this
					,AlertDialog.THEME_HOLO_LIGHT).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			// Both buttons share listener1, and only the positive button does anything beyond
			// closing the dialog.
			isExit.setButton("确定", listener1);
			isExit.setButton2("取消", listener1);
			isExit.show();
			break;
		case R.id.action_shouye:
			Intent intent = new Intent(BsjBRouteMapActivity.this, IndexMainActivity.class);
			// CLEAR_TOP finishes the activities stacked above an existing IndexMainActivity
			// instead of adding another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				// Hands shutdown to the application object, which holds the activities registered
				// through addActivity.
				MyApplication.getInstance().exit();
				break;
			default:
				break;
			}
		}
	};


	private BaseAdapter adapter = new BaseAdapter() {
		// A single holder field is shared by every getView call and reassigned on each one, so it
		// is only meaningful within the current call.
		ViewHolder holder;

		@Override
		public int getCount() {

			return steps.size();
		}

		@Override
		public Object getItem(int arg0) {
			return steps.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			// Recycled rows carry their holder as the view tag, so the id lookups happen only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(BsjBRouteMapActivity.this
						.getBaseContext(), R.layout.item_bus_road_disr, null);

				holder.walk_road_edit = (TextView) convertView
						.findViewById(R.id.walk_road_edit);
				holder.bsj_route_detail_walk=(ImageView) convertView.findViewById(R.id.bsj_route_detail_walk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusStep step = steps.get(position);


			RouteBusLineItem rbus = step.getBusLine();
			RouteBusWalkItem rwalk = step.getWalk();
			// 公交数据：
			StringBuffer sb1 = new StringBuffer();
			if (rbus != null) {
					String buslinename = rbus.getBusLineName();
					String staname = rbus.getDepartureBusStation()
							.getBusStationName();
					String ename = rbus.getArrivalBusStation()
							.getBusStationName();
					String r = staname + "乘坐" + buslinename + "," + "在"
							+ ename + "下车";
					sb1.append(r);
				}

			StringBuffer sb = new StringBuffer();
			if (rwalk != null) {
					List<WalkStep> walkss = rwalk.getSteps();
					int len = walkss.size();
					for (int i = 0; i < len; i++) {
						WalkStep wstep = walkss.get(i);
						String wdis = wstep.getInstruction();
						sb.append(wdis);
						sb.append(",");

					}

				}
			String cinfo=sb1.toString();
			String winfo=sb.toString();
			// Walking instructions come first, each followed by a comma, then the bus sentence,
			// e.g. "Walk north,Turn left,A乘坐X,在B下车".
			String showinfo=winfo+cinfo;
			// The last step gets the walk icon and loses its trailing comma when its text ends
			// with walking instructions. Every other row gets the bus icon.
			if (position==steps.size()-1){
				String isi=showinfo.trim();
				String is2 = isi.endsWith(",") ? isi.substring(0, isi.length() - 1) : isi;
				holder.walk_road_edit.setText(is2);
				holder.bsj_route_detail_walk.setBackgroundResource(R.drawable.bsj_route_detail_walk);
			} else{
				holder.walk_road_edit.setText(showinfo);
				holder.bsj_route_detail_walk.setBackgroundResource(R.drawable.bsj_route_detail_bus);
			}

			return convertView;
		}

	};

	class ViewHolder {

		public TextView walk_road_edit;

		public ImageView bsj_route_detail_walk;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView and the Umeng analytics session both follow the activity's resume and pause.
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView store its own state in the bundle that onCreate later passes back to
		// it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the MapView along with the activity.
		mapView.onDestroy();
	}


}
