/*
 * Shows one place from the "bean" extra on an AMap map and offers bus, driving and walking route
 * lists to it. onCreate fills the name and address labels, then initmap adds the markers and
 * starts an asynchronous geocode of the address within the place's city. onGeocodeSearched stores
 * the first match in latlon, centers the camera on it and moves the animated marker there. The
 * three route buttons read that shared latlon field and only toast an error until the geocode has
 * succeeded. The LocationSource methods manage a separate location client that activate creates
 * and that deactivate or onDestroy releases.
 */
package com.dd369.doying.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selrario.apis.util.AMapUtil;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.SJPersonInfo;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BsjMap1Activity extends Activity implements
		AMap.OnMarkerClickListener, LocationSource, AMapLocationListener,
		View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {
	private TextView bsj_show_name;
	private TextView bsj_show_addr;

	private AMap aMap;
	private MapView mapView;
	// 高德地图start
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Place passed in by the caller; null when the extra is missing, in which case no geocode is
	 * started and every route button only shows the failure toast.
	 */
	private SJPersonInfo info = null;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private Marker geoMarker;
	private Marker regeoMarker;
	private ImageView person_title_return;
	/**
	 * Geocoded coordinates of the place; stays null until onGeocodeSearched succeeds, and the
	 * route buttons pass it on as the start point.
	 */
	private LatLonPoint latlon = null;
	
	private String city;
	
	private TextView walk;
	private TextView bus;
	private TextView driver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjmap);
		
		bus = (TextView) findViewById(R.id.bus);
		driver = (TextView) findViewById(R.id.driver);
		walk = (TextView) findViewById(R.id.walk);
		
		person_title_return = (ImageView) findViewById( R.id.person_title_return);
		bsj_show_name = (TextView) findViewById(R.id.bsj_show_name);
		bsj_show_addr = (TextView) findViewById(R.id.bsj_show_addr);
		
		mapView = (MapView) findViewById(R.id.map);
		info = (SJPersonInfo) getIntent().getSerializableExtra("bean");
		// Without the extra the labels keep their layout text, and initmap reports the failure
		// instead of geocoding.
		if( info != null ) {
			city = info.CITY;
			String tname = info.TITLE;
			String taddr = info.ADDRESS_DL;
			
			bsj_show_name.setText(tname );
			bsj_show_addr.setText(taddr);
		}
		// Must run before initmap, which obtains the map from this view.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		MyApplication.getInstance().addActivity(this);
		initmap();
		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BsjMap1Activity.this.finish();
			}
		});
		
		// The three buttons share one listener that branches on the view id.
		bus.setOnClickListener( busListener);
		driver.setOnClickListener( busListener );
		walk.setOnClickListener( busListener );
	}

	/**
	 * Opens BsjRoutListActivity with latlon as startl, the place title as bsjname and a mode flag:
	 * bus sends "one", driver "two" and walk "san".
	 */
	View.OnClickListener busListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Catches taps made before the geocode reply arrives or after it failed, since latlon
			// is only assigned on success.
			if( latlon ==null || info == null ) {
				Toast.makeText( getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				return ;
			}
			if( id == R.id.bus ) {
				Intent intent = new Intent( BsjMap1Activity.this ,BsjRoutListActivity.class);
				intent.putExtra("startl", latlon);
				intent.putExtra("flag", "one");
				intent.putExtra("bsjname", info.TITLE);
				startActivity(intent);
			}else if( id == R.id.driver ) {
				Intent intent = new Intent( BsjMap1Activity.this ,BsjRoutListActivity.class);
				intent.putExtra("startl", latlon);
				intent.putExtra("flag", "two");
				intent.putExtra("bsjname", info.TITLE);
				startActivity(intent);
			}else if( id == R.id.walk ) {
				Intent intent = new Intent( BsjMap1Activity.this ,BsjRoutListActivity.class);
				intent.putExtra("startl", latlon);
				intent.putExtra("flag", "san");
				intent.putExtra("bsjname", info.TITLE);
				startActivity(intent);
			}
		}
	};
	
	
	private void initmap() {
		// The null check keeps the markers from being added a second time if initmap runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
			
			// Centered marker that cycles through the blue, red and yellow frames with a period of
			// 50; it has no position until onGeocodeSearched places it.
			geoMarker = aMap.addMarker( new MarkerOptions().anchor(0.5f, 0.5f)
							.icons(giflist).perspective(true).draggable(true)
							.period(50));
			
			  regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
					  0.5f) .icon(BitmapDescriptorFactory
					  .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			 
		}
		// The listener is attached before any query is sent, so the asynchronous reply reaches
		// onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		if( info == null ) {
			Toast.makeText( getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
		}else {
			// Geocodes the ADDRESS_DL text, not the title.
			getLatlon( info.ADDRESS_DL );
		}

		
		
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a fix with error code 0 is read, and its values stay in locals, so the screen does
		// not change.
		if( amapLocation != null ) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				double tempLatitude = amapLocation.getLatitude();
				double tempLongitude = amapLocation.getLongitude();
				amapLocation.getAddress();
				String province = amapLocation.getProvince();// 省份信息
				if (province == null) {
				}
				amapLocation.getCity();// 城市信息；
				amapLocation.getDistrict();// 城区信息
			} else {
				//获取定位失败;
			}
		}

	}

	/**
	 * activity 中的声明周期方法如下
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Non-null only when activate ran without a later deactivate.
		if (mlocationClient != null)
			mlocationClient.onDestroy();

	}

	// -----------地图---------------
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// On success only the first match is used; if the service returns two candidates, the
		// second one is ignored.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				latlon = address.getLatLonPoint();
				addressName = address.getFormatAddress();
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
				geoMarker.setSnippet(addressName);
				geoMarker.showInfoWindow();
			} else {
				ToastUtil.show(BsjMap1Activity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			// Code 27 shows the network-error text and 32 the key-error text; any other code shows
			// the generic text with the number appended, e.g. code 1800 gives that text followed
			// by "1800".
			ToastUtil.show(BsjMap1Activity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(BsjMap1Activity.this, R.string.error_key);
		} else {
			ToastUtil.show(BsjMap1Activity.this, getString(R.string.error_other)
					+ rCode);
		}
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

	}

	/**
	 * 开始进行地理编码搜索
	 */
	public void getLatlon(String name) {
		// Uses info.CITY to narrow the search, so info must be non-null; initmap calls this only
		// after checking it.
		GeocodeQuery query = new GeocodeQuery(name, info.CITY);
		geocoderSearch.getFromLocationNameAsyn(query);
	}
	

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs.
		return false;
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is stored on every call, but a client is built only when none exists, i.e.
		// on the first activation or after a deactivate.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位回调监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 开始定位
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the client afterwards lets the next activate build a fresh one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
