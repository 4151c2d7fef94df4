/*
 * Shows one shop from the "bean" extra on an AMap map and lets the user open route lists or hand
 * navigation to an external map app. onCreate fills the labels and calls initmap, which adds the
 * markers and starts an asynchronous geocode of the shop address within its city.
 * onGeocodeSearched stores the first match in latlon, centers the camera on it and moves the
 * animated marker there. The route buttons and the navigation button both read that shared latlon
 * and only toast an error until the geocode has succeeded. mapDialog then builds an AMap or Baidu
 * Maps direction URI from latlon and the shop's name and address, falling back to a web page when
 * no installed app handles it.
 */
package com.dd369.doying.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.utils.ApkUtils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BsjMapActivity extends Activity implements AMap.OnMarkerClickListener,
		LocationSource, AMapLocationListener, View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private TextView bsj_show_name;
	private TextView bsj_show_addr;

	private AMap aMap;
	private MapView mapView;
	// 高德地图start
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily by activate and set back to null by deactivate, so at most one client exists
	 * at a time.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Shop passed in by the caller; null when the extra is missing, in which case no geocode
	 * starts and every button only shows the failure toast.
	 */
	private BSJShopinfo info = null;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private Marker geoMarker;
	private Marker regeoMarker;
	private ImageView person_title_return;
	/**
	 * Geocoded shop coordinates; null until onGeocodeSearched succeeds, and read by the route
	 * buttons and by both navigation entries.
	 */
	private LatLonPoint latlon = null;

	private String city;

	private TextView walk;
	private TextView bus;
	private TextView driver;
	private TextView tv_map_daohang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjmap);
		mapView = (MapView) findViewById(R.id.map);
		// Runs right after the view is found, so the map exists before initmap calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		bus = (TextView) findViewById(R.id.bus);
		driver = (TextView) findViewById(R.id.driver);
		walk = (TextView) findViewById(R.id.walk);

		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		bsj_show_name = (TextView) findViewById(R.id.bsj_show_name);
		bsj_show_addr = (TextView) findViewById(R.id.bsj_show_addr);
		tv_map_daohang = (TextView) findViewById(R.id.tv_map_daohang);

		info = (BSJShopinfo) getIntent().getSerializableExtra("bean");
		if (info != null) {
			city = info.CITY;
			String tname = info.SHOP_NAME;
			String taddr = info.ADDRESS;

			// Prefixing "" turns a null name or address into the text "null" instead of handing
			// null to setText.
			bsj_show_name.setText("" + tname);
			bsj_show_addr.setText("" + taddr);
		}

		MyApplication.getInstance().addActivity(this);
		initmap();
		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BsjMapActivity.this.finish();
			}
		});

		// The three route buttons share one listener that branches on the view id.
		bus.setOnClickListener(busListener);
		driver.setOnClickListener(busListener);
		walk.setOnClickListener(busListener);
		// Navigation needs the geocoded point, so the same guard as the route buttons runs before
		// the dialog opens.
		tv_map_daohang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (latlon == null || info == null) {
					Toast.makeText(getBaseContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				mapDialog();
			}
		});
	}

	/**
	 * Opens BsjRoutListActivity with latlon as startl, the shop name as bsjname and a mode flag:
	 * bus sends "one", driver "two" and walk "san".
	 */
	View.OnClickListener busListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Catches taps made before the geocode reply arrives or after it failed, since latlon
			// is only assigned on success.
			if (latlon == null || info == null) {
				Toast.makeText(getBaseContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (id == R.id.bus) {
				Intent intent = new Intent(BsjMapActivity.this,
						BsjRoutListActivity.class);
				intent.putExtra("startl", latlon);
				intent.putExtra("flag", "one");
				intent.putExtra("bsjname", info.SHOP_NAME);
				startActivity(intent);
			} else if (id == R.id.driver) {
				Intent intent = new Intent(BsjMapActivity.this,
						BsjRoutListActivity.class);
				intent.putExtra("startl", latlon);
				intent.putExtra("flag", "two");
				intent.putExtra("bsjname", info.SHOP_NAME);
				startActivity(intent);
			} else if (id == R.id.walk) {
				Intent intent = new Intent(BsjMapActivity.this,
						BsjRoutListActivity.class);
				intent.putExtra("startl", latlon);
				intent.putExtra("flag", "san");
				intent.putExtra("bsjname", info.SHOP_NAME);
				startActivity(intent);
			}
		}
	};

	private void initmap() {
		// The null check keeps the markers from being added a second time if initmap runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
			giflist.add(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
			giflist.add(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			giflist.add(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

			// Centered marker that cycles through the blue, red and yellow frames with a period of
			// 50; it has no position until onGeocodeSearched places it.
			geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icons(giflist).perspective(true).draggable(true)
					.period(50));

			regeoMarker = aMap
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		}
		// The listener is attached before any query is sent, so the asynchronous reply reaches
		// onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		if (info == null) {
			Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Geocodes the ADDRESS field, the same text the navigation URIs later append to the
			// shop name.
			getLatlon(info.ADDRESS);
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Only a fix with error code 0 is read, and its values stay in locals, so the screen
			// does not change.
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
				// 获取定位失败;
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
		// On success only the first match is used; if the service returns several candidates, the
		// rest are ignored.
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
				ToastUtil.show(BsjMapActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			// Code 27 shows the network-error text and 32 the key-error text; any other code shows
			// the generic text with the number appended, e.g. code 1800 gives that text followed
			// by "1800".
			ToastUtil.show(BsjMapActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(BsjMapActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(BsjMapActivity.this, getString(R.string.error_other)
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

	/**
	 * 选择高德或百度地图进行导航的对话框
	 */
	private void mapDialog() {
		// Inflated without a parent because the dialog supplies its own container through setView.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_map_dh_check_item, null);
		TextView tv_gdmap = (TextView) view.findViewById(R.id.tv_gdmap);
		final View item_line = view.findViewById(R.id.item_line);
		TextView tv_bdmap = (TextView) view.findViewById(R.id.tv_bdmap);

		// Looks up the Baidu Maps and AMap package names; a missing app only changes its label to
		// a download hint, and the entry stays clickable, with the click handlers falling back to
		// a web page.
		boolean bdmap = ApkUtils.isAvailable(getApplicationContext(),
				"com.baidu.BaiduMap"); // 百度地图
		boolean gdmap = ApkUtils.isAvailable(getApplicationContext(),
				"com.autonavi.minimap"); // 高德地图

		if (!gdmap) {
			tv_gdmap.setText("高德地图(需下载安装)");
		}
		if (!bdmap) {
			tv_bdmap.setText("百度地图(需下载安装)");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		// Created before the listeners are attached so they can capture it as a final local and
		// dismiss it on tap.
		final AlertDialog dialog = builder.create();
		tv_gdmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then reads latlon and info, which the guard in front of
				// mapDialog has already checked for null.
				dialog.dismiss();
				// 高德地图
				double latitude = latlon.getLatitude();
				double longitude = latlon.getLongitude();
				String tname = info.SHOP_NAME;
				String taddr = info.ADDRESS;
				// For latitude 30.5, longitude 104.06, name A and address B this gives
				// dlat=30.5&dlon=104.06&dname=A(B). The joined name and address are URI-encoded.
				String dataUri = "amapuri://route/plan/?" + "dlat=" + latitude
						+ "&dlon=" + longitude + "&dname=" + Uri.encode(tname + "("
						+ taddr + ")") + "&dev=0&t=0";

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri data = Uri.parse(dataUri);
				intent.setData(data);
				// resolveActivity returns null when no installed app handles the amapuri scheme,
				// e.g. when AMap is absent, and the AMap web page opens in a browser instead.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Intent intent1 = new Intent();
					intent1.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://wap.amap.com/");
					intent1.setData(content_url);
					startActivity(intent1);
				}
			}
		});

		tv_bdmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then reads latlon and info, which the guard in front of
				// mapDialog has already checked for null.
				dialog.dismiss();
				// 百度地图
				double latitude = latlon.getLatitude();
				double longitude = latlon.getLongitude();
				String tname = info.SHOP_NAME;
				String taddr = info.ADDRESS;
				// The point comes from the AMap geocoder, so it is declared as gcj02. The
				// destination reads name:A(B)|latlng:30.5,104.06 with driving mode; the name part is
				// URI-encoded.
				String bddataUri = "baidumap://map/direction?coord_type=gcj02"
						+ "&destination=name:"
						+ Uri.encode(tname
						+ "("
						+ taddr
						+ ")") + "|latlng:"
						+ latitude
						+ "," + longitude + "&mode=driving";

				Intent intent = new Intent();
				Uri bddata = Uri.parse(bddataUri);
				intent.setData(bddata);
				// As with the AMap entry, when nothing handles the baidumap scheme, the Baidu Maps
				// client page opens in a browser instead.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Intent intent1 = new Intent();
					intent1.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse("https://map.baidu.com/zt/client/index/");
					intent1.setData(content_url);
					startActivity(intent1);
				}

			}
		});

		// Shown only after both listeners are attached, so neither entry can be tapped before it
		// has a handler.
		dialog.show();

	}
}
