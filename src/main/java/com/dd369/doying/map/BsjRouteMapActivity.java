/*
 * Shows a walking route to a shop on an AMap map, using the path and route result passed in the
 * launching Intent. onCreate reads those extras, fills in the total distance, time and the chain
 * of named roads, then draws the route and centres the camera on its start point. A header click
 * hides or shows the step-by-step list, which an adapter fills from the path's steps. The
 * lifecycle callbacks pass each stage on to the MapView and to Umeng analytics, and the options
 * menu offers exit and return-to-home.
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
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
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

public class BsjRouteMapActivity extends Activity{
	private AMap aMap;
	private 	MapView mapView;
	private Marker geoMarker;
	private Marker regeoMarker;
	private 	LinearLayout walk_control;
	private 	ImageView person_title_return;
	private	TextView bsj_m_name;
	private ScrollView walk_road_list;
	private 	TextView walk_road_info;
	private 	TextView walk_road_dis;
	private 	TextView walk_road_time;
	private 	MyListView walk_road_listnum;
	private BSJShopinfo info=null;
	private LatLonPoint latlon =null;
	private 	WalkPath walkPath=null;
	private ImageView map_image_iss;
	private ImageView bsj_map_dingwe;
	/**
	 * Starts empty and is replaced in onCreate by the path's steps; the adapter reads this field
	 * on every call, so it sees the replaced list.
	 */
	private List<WalkStep> steps=new  ArrayList<WalkStep>();
	/**
	 * Counts header clicks; its parity sets list visibility: odd means hidden, even means shown.
	 */
	private int isshow=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjluxian);
		person_title_return=(ImageView)findViewById(R.id.person_title_return);
		bsj_m_name=(TextView)findViewById(R.id.bsj_m_name);
		mapView=(MapView)findViewById(R.id.road_map);
		walk_control=(LinearLayout)findViewById(R.id.walk_control1);
		walk_road_list=(ScrollView)findViewById(R.id.walk_road_list);
		walk_road_info=(TextView)findViewById(R.id.walk_road_info);
		walk_road_time=(TextView)findViewById(R.id.walk_road_time);
		walk_road_dis=(TextView)findViewById(R.id.walk_road_dis);
		walk_road_listnum=(MyListView)findViewById(R.id.walk_road_listnum1);
		map_image_iss=(ImageView)findViewById(R.id.map_image_iss);
		bsj_map_dingwe=(ImageView)findViewById(R.id.bsj_map_dingwe);
		map_image_iss.setBackgroundResource(R.drawable.map_hint);
		Intent intent=getIntent();
		String bsjname=intent.getStringExtra("bsjname");
		// The caller must supply both the "walkpath" and "wresult" extras; the steps, distance,
		// duration, overlay and camera position all come from them.
		walkPath=intent.getParcelableExtra("walkpath");
		WalkRouteResult walkRouteResult=intent.getParcelableExtra("wresult");
		bsj_m_name.setText(bsjname);
		steps=walkPath.getSteps();
		// Must receive the saved state before getMap is called so the map can restore itself.
		mapView.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		 walk_control.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Trace: isshow starts at 0, so the first click takes the else branch, hides the
				// list and sets count 1; the second click shows it again.
				if(isshow%2==1){
					map_image_iss.setBackgroundResource(R.drawable.map_hint);
					walk_road_list.setVisibility(View.VISIBLE); 
					isshow++;
				}else{
					map_image_iss.setBackgroundResource(R.drawable.map_show);
					walk_road_list.setVisibility(View.GONE);
					isshow++;
				}
			}
		});
		 
		//步行路线规划
		float dis=walkPath.getDistance();
		String disss=dis+"米";
		// Above 1000 m the distance is shown in kilometres rounded to two decimals, e.g. 1534 →
		// 1.534 → round(153.4)=153 → "1.53千米"; otherwise the raw float is shown, e.g. "850.0米".
		if (dis>1000) {
			float disss_f=dis/1000;
			disss_f=Math.round(disss_f*100)/100f;
		    disss=disss_f+"千米";
		}
		walk_road_dis.setText(disss);
		long time=walkPath.getDuration();
		float timess_f=time;
		String timss="约"+time/60+"分钟";
		// Up to 3600 s the minutes use integer division (1799 s → "约29分钟"); above that hours are
		// rounded to one decimal (5400 s → 1.5 → "约1.5小时").
		if (time>3600) {
			timess_f=timess_f/3600;
			timess_f=Math.round(timess_f*10)/10f;
			timss="约"+timess_f+"小时";
		}
		walk_road_time.setText(timss);
		StringBuffer sb=new StringBuffer();
		// Steps with no road name are skipped, so roads A and B give "A-B-" before the trailing
		// separator is cut.
		for (int i = 0, len=steps.size(); i < len; i++) {
			WalkStep	w_steps=steps.get(i);
			String	roadsss=w_steps.getRoad();
			if (roadsss!=null&&!"".equals(roadsss)) {
				sb.append(roadsss);
				sb.append("-");
			}				
		}
		String roadss=sb.toString().trim();
		// drop the trailing "-" separator, if any road was named
		String road_infoss=roadss.length()>0?roadss.substring(0, roadss.length()-1):roadss;
		walk_road_info.setText(road_infoss);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				BsjRouteMapActivity.this.finish();
			}
		});
		
		// The markers and the route overlay are added only when no map has been fetched yet.
		if (aMap == null) {
			aMap = mapView.getMap();
			// Both markers are centre-anchored and differ only in their hue value.
			geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
					0.5f).icon(
					BitmapDescriptorFactory.defaultMarker(240.0f)));
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
					0.5f).icon(
					BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(),
		            walkRouteResult.getTargetPos());
		    LatLonPoint latl=walkRouteResult.getStartPos();
		    LatLng latln=AMapUtil.convertToLatLng(latl);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					latln, 13f)); // 设置放大级别
		    // Clears anything this overlay drew before drawing the path between the start and
		    // target positions.
		    walkRouteOverlay.removeFromMap();
		    walkRouteOverlay.addToMap();
		  }
		
		// Set after steps has been replaced, so the list shows the path's instructions.
		walk_road_listnum.setAdapter(adapter);

		bsj_map_dingwe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Re-centres on the route start at the same zoom level 13 as the first view.
				LatLonPoint latl=walkRouteResult.getStartPos();
			    LatLng latln=AMapUtil.convertToLatLng(latl);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						latln, 13f)); // 设置放大级别
			}
	
			
		});
			
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items go in group 1; their order values 1 and 2 put exit first.
		menu.addSubMenu(1, R.id.action_exit, 1, R.string.exitapp);
		menu.addSubMenu(1, R.id.action_shouye, 2, R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_exit:

			// Both buttons share listener1, which tells them apart by the button id passed in.
			AlertDialog isExit = new AlertDialog.Builder(
					BsjRouteMapActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();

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
			Intent intent = new Intent(BsjRouteMapActivity.this,
					IndexMainActivity.class);
			// CLEAR_TOP brings back an existing home activity and removes the activities stacked
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Created with the activity, so it already exists when the dialog is built.
	 */
	DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				MyApplication.getInstance().exit();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// The AMap MapView must get each lifecycle call from its activity; the Umeng calls track
		// the screen's session.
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
		// Lets the map save its own state, which mapView.onCreate restores.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	
	

	/**
	 * Built with the activity; count and rows come from steps, one row per walking step.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {

			return steps.size();
		}

		@Override
		public Object getItem(int position) {

			return steps.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row only when none is recycled and caches its TextView in a tag so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.item_walk_road_disr, null);
				holder.walk_road_edit = (TextView) convertView.findViewById(R.id.walk_road_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			WalkStep w_step=steps.get(position);
			String  inst=w_step.getInstruction();
			// Instructions are trimmed before display; a null instruction is not handled here.
			inst=inst.trim();
			holder.walk_road_edit.setText(inst);
			return convertView;

		}

	};

	class ViewHolder {		
		public TextView walk_road_edit;	
	}

}
