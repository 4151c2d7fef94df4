/*
 * Shows one driving plan on an AMap map, with a text summary and a turn-by-turn list. onCreate
 * reads the plan name, a DrivePath and its DriveRouteResult from the launching Intent. It then
 * writes the distance, duration and named roads into the header, draws the driving overlay and
 * centres the camera on the start point. The steps field, taken from the DrivePath, feeds both the
 * road summary and the list adapter, whose rows each show one step's instruction. MapView
 * lifecycle calls are forwarded, and the options menu offers exit or a return home.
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
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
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
 * 详细驾车规划页面
 *
 */
public class BsjDRouteMapActivity extends Activity {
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
	 * Replaced in onCreate by the DrivePath's steps; the adapter uses it for row count and
	 * content, so it has to be set before the adapter is attached.
	 */
	private List<DriveStep> steps = new ArrayList<DriveStep>();
	private ImageView map_image_iss;
	private ImageView bsj_map_dingwe;
	private LinearLayout list_map_show_walk;
	/**
	 * Click counter for the list toggle: an even value hides the step list on the next click, an
	 * odd value shows it again.
	 */
	private int isshow = 0;
	private TextView bsj_m_name;
	private ImageView person_title_return;
    private DrivePath drivePath = null;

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
		// The "drivepath" and "driveresult" extras have to be present; drivePath is dereferenced
		// right away and driveRouteResult when the overlay is built, with no null check.
		drivePath = itt.getParcelableExtra("drivepath");
		final DriveRouteResult driveRouteResult = itt
				.getParcelableExtra("driveresult");
		bsj_m_name.setText(bsjname);

		steps = drivePath.getSteps();
		// Gives the MapView its saved state before getMap is called below; the AMap MapView relies
		// on receiving the activity's lifecycle calls.
		mapView.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		walk_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The first click (isshow 0) takes the else branch, hiding the list and showing
				// the map_show icon; the following click restores the list.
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
		// 驾车距离
		float d = drivePath.getDistance();
		String dist = d + "米";
		// Example: 2500 m becomes 2.5 and prints 2.5千米; 800 m stays in metres and prints 800.0米
		// because d is a float.
		if (d > 1000) {
			d = d / 1000;
			d = (float) (Math.round(d * 100)) / 100;
			dist = d + "千米";
		}
		walk_road_dis.setText(dist);
		// 时间长
		long t = drivePath.getDuration();
		float tm = t;
		String time = "约"
				+ (t / (long) 60) + "分钟";
		// Over an hour the text switches to hours with one decimal: 4000 s gives 1.111, times 10
		// rounds to 11, so it reads 约1.1小时; exactly 3600 s stays 约60分钟.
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
			DriveStep step = steps.get(i);
			String road = step.getRoad();

			// Steps with a null or empty road name add nothing, so the summary joins only named
			// roads with "-".
			if (road != null && !"".equals(road)) {
				sb.append(road);
				sb.append("-");
			}
		}

		String roads = sb.toString().trim();
		// Drops the trailing "-" left after the last appended road name, if any road was named.
		roads = roads.length() > 0 ? roads.substring(0, roads.length() - 1) : roads;
		walk_road_info.setText(roads);


		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BsjDRouteMapActivity.this.finish();

			}
		});

		// aMap is null on each fresh onCreate, so this setup runs once per activity instance.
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
			// The overlay draws the driving path between the result's start and target;
			// removeFromMap before addToMap clears any earlier drawing of this overlay.
			DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
					this, aMap, drivePath, driveRouteResult.getStartPos(),
					driveRouteResult.getTargetPos());
			LatLonPoint latl=driveRouteResult.getStartPos();
			LatLng latln= AMapUtil.convertToLatLng(latl);

			// Zoom 13 on the start position; the locate button below repeats this same move.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latln, 13));
			drivingRouteOverlay.removeFromMap();
			drivingRouteOverlay.addToMap();
		}
		walk_road_listnum.setAdapter(adapter);
		bsj_map_dingwe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLonPoint latl=driveRouteResult.getStartPos();
				LatLng latln= AMapUtil.convertToLatLng(latl);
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
			final AlertDialog isExit = new AlertDialog.Builder(this,AlertDialog
					.THEME_HOLO_LIGHT).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			// Both buttons share listener1, and only the positive button acts beyond closing the
			// dialog.
			isExit.setButton("确定", listener1);
			isExit.setButton2("取消", listener1);
			isExit.show();
			break;
		case R.id.action_shouye:
			Intent intent = new Intent(BsjDRouteMapActivity.this, IndexMainActivity.class);
			// CLEAR_TOP finishes activities stacked above an existing IndexMainActivity rather
			// than adding another copy.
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
				// Shutdown goes through the application object, which holds the activities
				// registered with addActivity.
				MyApplication.getInstance().exit();
				break;
			default:
				break;
			}
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		// One holder field is shared by all getView calls and reassigned on each one, so it is
		// valid only within the current call.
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

			// Recycled rows keep their holder as the view tag, so the text view is looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(BsjDRouteMapActivity.this
						.getBaseContext(), R.layout.item_drive_road_disr, null);

				holder.walk_road_edit = (TextView) convertView
						.findViewById(R.id.walk_road_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DriveStep step = steps.get(position);

			// Each row shows its step's instruction trimmed of surrounding whitespace; no null
			// check is made, so every step has to carry an instruction.
			String ass = step.getInstruction().trim();
			holder.walk_road_edit.setText(ass);

			return convertView;
		}

	};

	class ViewHolder {

		public TextView walk_road_edit;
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
		// Lets the MapView keep its state in the bundle later handed back to onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
