/*
 * Lets the user pick a city, or a district of the current city, and saves the choice through
 * SPUtils under "curcity" before finishing with result code 200. onCreate loads every city from a
 * local SQLite database and sorts the cities by the first letter of their pinyin. It places them
 * after four header rows (districts, located city, recent cities, hot cities) in one ListView that
 * ListAdapter draws. A letter index bar and a floating overlay label jump between sections, and
 * typing in the search box swaps that list for the results of a LIKE query. An AMap location
 * request, sometimes followed by reverse geocoding, fills the located-city row, and each selection
 * pushes the previous city name onto a history string kept under "hiscity".
 */
package com.dd369.doying.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.AreaInfo;
import com.dd369.doying.domain.City;
import com.dd369.doying.manger.AreaManger1;
import com.dd369.doying.manger.CityAreaManger;
import com.dd369.doying.manger.CityManger1;
import com.dd369.doying.map.locate.LocateUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.MyLetterListView;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.PingYinUtil;
import com.duoying.sysuitils.SPUtils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CityListActivity extends Activity implements AbsListView.OnScrollListener,
        AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener,
        EasyPermissions.PermissionCallbacks {

    private static final int WRITE_PHONE_STATE = 220;
    private static final int LOCTION_PHONE_STATE = 221;
    private static final int RC_SETTINGS_SCREEN = 125;

    /**
     * Adapter of list_city_view; replaced by setAdapter, which builds a ListAdapter over
     * allCity_lists.
     */
    private BaseAdapter adapter;
    //所有的城市名
    private ArrayList<City> allCity_lists;
    private ArrayList<City> city_lists;
    //热门城市
    private ArrayList<City> city_hot;
    //最近访问
    private ArrayList<String> city_history;

    //搜索结果
    private ArrayList<City> city_result;
    /**
     * Ordered history of city names that put() joins and saves; the most recently left city sits
     * at index 0.
     */
    private ArrayList<String> hisArr;

    /**
     * Wraps cSdb; queryAll supplies every city row loaded in onCreate.
     */
    private CityAreaManger cm = null;
    private CityManger1 cdb;
    private AreaManger1 aream;
    /**
     * Database opened by CityManger1, read for the city table and for the id lookup by city name
     * in the district row.
     */
    private SQLiteDatabase cSdb;
    /**
     * Database opened by AreaManger1, read for the area table when the district panel is expanded.
     */
    private SQLiteDatabase citySdb;
    /**
     * The previously saved city name, read from preferences in onCreate; every selection handler
     * compares it with the new choice before updating the history.
     */
    private String name = "";
    private String areaname = "";
    /**
     * Saved city id; 0 when the city was chosen from the located-city row, in which case the
     * district row looks the id up by name.
     */
    private int id = 1;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private GeocodeSearch geocoderSearch;

    @ViewInject(R.id.MyLetterListView01)
    private MyLetterListView letterListView;
    @ViewInject(R.id.list_city_view)
    private ListView list_city_view;
    @ViewInject(R.id.search_result)
    private ListView search_result;
    @ViewInject(R.id.citylist_search)
    private ClearEditText citylist_search;
    /**
     * 搜索结果列表adapter
     */
    private ResultListAdapter resultListAdapter;


    /**
     * Runs overlayThread on the main thread to hide the letter overlay one second after the last
     * scroll or letter touch.
     */
    private Handler handler;
    private OverlayThread overlayThread;
    /**
     * Set true by initOverlay; onScroll only touches the overlay once it has been added to the
     * window.
     */
    private boolean mReady;
    /**
     * Floating letter label added straight to the WindowManager, so it must be removed in
     * onDestroy.
     */
    private TextView overlay;

    /**
     * Section label for each list position that starts a new letter, null elsewhere; filled by the
     * ListAdapter constructor.
     */
    private String[] sections;
    /*
    * 1 - 定位中
    * 2 - 完成定位
    * 4 - 定位失败
    *
    * */
    private int locateProcess = 1;
    /**
     * City name from the last successful location, with a trailing "市" removed; empty after a
     * failure.
     */
    private String curCity = "";
    /**
     * Spinner of the located-city row; null until ListAdapter has built that row, and reassigned
     * each time the row is rebuilt.
     */
    ProgressBar pbLocate;

    /**
     * City text of the located-city row; like pbLocate it points at the most recently built row,
     * so location callbacks null-check it.
     */
    TextView city_local_name;
    private String[] str;

    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;


    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

    @ViewInject(R.id.top_back)
    private ImageButton top_back;

    @ViewInject(R.id.tv_noresult)
    private TextView tv_noresult;


    /**
     * Real cities in database order; sorted and then appended to allCity_lists after the four
     * header rows.
     */
    private ArrayList<City> citys;

    /**
     * Districts of the current city, filled when the district panel opens and read again when the
     * row is rebuilt and by the grid's click handlers.
     */
    private ArrayList<AreaInfo> areaArr;
    /**
     * Whether the district panel is expanded; kept on the activity because the district row is
     * inflated anew on every getView call.
     */
    private boolean openf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        ViewUtils.inject(this);
        top_text_center.setText("城市选择");
        city_hot = new ArrayList<City>();
        city_history = new ArrayList<String>();
        city_result = new ArrayList<City>();
        hisArr = new ArrayList<String>();
        if (areaArr == null) {
            areaArr = new ArrayList<AreaInfo>();
        }
        areaArr.clear();
        cdb = new CityManger1(this);
        cSdb = cdb.initDBManager(this.getPackageName());
        // Restores the saved selection; a missing key yields id 0, an empty name and an empty
        // district name.
        id = (Integer) SPUtils.get(getApplicationContext(), "curcity", "id", 0);
        name = (String) SPUtils.get(getApplicationContext(), "curcity", "name", "");
        areaname = (String) SPUtils.get(getApplicationContext(), "curcity", "areaname", "");

        MyApplication application = (MyApplication) getApplication();

        cm = new CityAreaManger(cSdb);
        // History is stored as names joined by "_"; at most three non-empty names are read, and
        // hisArr receives exactly the same entries as city_history.
        String his = (String) SPUtils.get(getApplicationContext(), "hiscity", "hiscity", "");
        if (null != his && !"".equals(his)) {
            // For "上海_北京_" split gives ["上海", "北京"], because String.split drops trailing empty
            // strings; an empty entry in the middle, as in "_A_", is skipped by the check below.
            str = his.split("_");
            int length = str.length;
            for (String d : str) {
                if (null != d && !"".equals(d)) {
                    city_history.add(d);
                    hisArr.add(d);
                }
                if (city_history.size() >= 3) {
                    break;
                }
            }
        } else {
            // With no stored history, the current city alone is shown as recent; hisArr stays
            // empty, so it is only saved after the user picks a different city.
            if (null != name && !"".equals(name)) {
                city_history.add(name);
            }
        }

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityListActivity.this.finish();
            }
        });
        citys = new ArrayList<City>();
        // The adapter keeps a reference to city_result itself, so the text watcher only clears and
        // refills that list and then calls notifyDataSetChanged.
        resultListAdapter = new ResultListAdapter(this, city_result);
        search_result.setAdapter(resultListAdapter);
        search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the picked search result as the current city and clears any district, so
                // the district row of the next screen starts unselected.
                City c = city_result.get(position);
                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", c.id);
                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", c.name);
                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", 0);
                // The city being left, not the one picked, goes to the front of the history; if it
                // is already present it is moved rather than duplicated. "" + name turns a null
                // name into "null".
                if (!("" + name).equals(c.name)) {
                    if (hisArr.contains(name)) {
                        hisArr.remove(name);
                        hisArr.add(0, name);
                    } else {
                        hisArr.add(0, name);
                    }
                }
                put();
                CityListActivity.this.setResult(200);
                CityListActivity.this.finish();
            }
        });
        // Opens the area database separately; the district panel needs it, while the city list
        // itself uses only cSdb.
        aream = new AreaManger1(this);
        citySdb = aream.initDBManager(this.getPackageName());

        handler = new Handler();
        overlayThread = new OverlayThread();
        // The overlay must exist before any scroll or letter event can fire, so it is added here,
        // before the adapter is attached.
        initOverlay();
        // Must run before the cities are appended: it creates allCity_lists and fills positions
        // 0-3 with the header rows the ListAdapter draws specially.
        cityInit();

        Cursor cursor = cm.queryAll();
        while (cursor.moveToNext()) {
            City city = new City();
            city.id = cursor.getInt(cursor.getColumnIndex("_id"));
            city.rank = cursor.getString(cursor.getColumnIndex("RANK"));
            city.divisionStr = cursor.getString(cursor.getColumnIndex("DIVISION_STR"));
            city.name = cursor.getString(cursor.getColumnIndex("NAME"));
            city.lng = cursor.getDouble(cursor.getColumnIndex("LNG"));
            city.lat = cursor.getDouble(cursor.getColumnIndex("LAT"));
            city.pinyin = cursor.getString(cursor.getColumnIndex("PINYIN"));
            citys.add(city);
            // Cities ranked "S" or "A" form the hot list, kept in cursor order because only citys
            // is sorted below.
            if ("S".equals(city.rank) || "A".equals(city.rank)) {
                city_hot.add(city);
            }

        }

        cursor.close();
        // Sorting is done on citys rather than allCity_lists so the four header rows stay at
        // positions 0-3; real cities therefore start at position 4.
        Collections.sort(citys, comparator);
        allCity_lists.addAll(citys);

        citylist_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text hides the lettered list and index bar and shows either the
                // result list or the no-result text; clearing the text restores the lettered list.
                if (null != s.toString() && !"".equals(s.toString())) {
                    city_result.clear();
                    letterListView.setVisibility(View.GONE);
                    list_city_view.setVisibility(View.GONE);
                    getResultCityList(s.toString());
                    if (city_result.size() <= 0) {
                        tv_noresult.setVisibility(View.VISIBLE);
                        search_result.setVisibility(View.GONE);
                    } else {
                        tv_noresult.setVisibility(View.GONE);
                        search_result.setVisibility(View.VISIBLE);
                        resultListAdapter.notifyDataSetChanged();
                    }
                } else {
                    letterListView.setVisibility(View.VISIBLE);
                    list_city_view.setVisibility(View.VISIBLE);
                    search_result.setVisibility(View.GONE);
                    tv_noresult.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
        // The ListAdapter constructor builds the letter index from the list it is given, so
        // allCity_lists must be complete before this call.
        setAdapter(allCity_lists, city_hot, city_history);
        list_city_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions 0-3 are header rows whose own inner controls handle taps, so only real
                // city rows select here.
                if (position >= 4) {
                    City c = allCity_lists.get(position);
                    SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", c.id);
                    SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", c.name);
                    SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                    SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", 0);

                    if (!("" + name).equals(c.name)) {
                        if (hisArr.contains(name)) {
                            hisArr.remove(name);
                            hisArr.add(0, name);
                        } else {
                            hisArr.add(0, name);
                        }
                    }
                    put();
                    CityListActivity.this.setResult(200);
                    CityListActivity.this.finish();
                }
            }
        });
        list_city_view.setOnScrollListener(this);

        // Starts in the "locating" state so the located-city row shows its spinner until
        // onLocationChanged or onRegeocodeSearched changes the state.
        locateProcess = 1;
        excuseLocationFun();

    }

    /**
     * Creates allCity_lists if needed and appends the four header rows: districts, located city,
     * recent and hot. Their positions 0-3 match getItemViewType and the position >= 4 checks
     * elsewhere.
     */
    private void cityInit() {
        if (null == allCity_lists) {
            allCity_lists = new ArrayList<City>();
        }
        // 将容器加满数据
        City city = new City("区县", "0");
        allCity_lists.add(city);
        City city1 = new City("定位", "1");
        allCity_lists.add(city1);
        City city2 = new City("最近", "2");
        allCity_lists.add(city2);
        City city3 = new City("热门", "3");
        allCity_lists.add(city3);
    }

    // ListView adapter
    private void setAdapter(List<City> list, List<City> hotList, List<String> hisCity) {
        adapter = new ListAdapter(this, list, hotList, hisCity);
        list_city_view.setAdapter(adapter);
    }

    /**
     * Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and, if every permission of the request is granted, the method annotated
     * with that request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * On any denial a dialog is shown built from the app name and string resources; location is
     * not started until excuseLocationFun runs again with every permission granted.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        String name = getString(R.string.app_name);
        String whato = getString(R.string.app_rationale_phone_satate);
        String setstr = getString(R.string.app_rationale_phone_satate_dir);
        String wherec1 = getString(R.string.app_rationale_phone_satate_location);
        DialogUtils.show(this, name + " " + wherec1 + "," + setstr);
    }

    /**
     * Starts locating only when all five permissions are held; otherwise it requests them, and
     * EasyPermissions calls this method again through the annotation once they are granted.
     */
    @AfterPermissionGranted(LOCTION_PHONE_STATE)
    public void excuseLocationFun() {
        String[] needPermissions;
        needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};

        if (EasyPermissions.hasPermissions(this, needPermissions)) {
            initLocation();
        } else {
            ActivityCompat.requestPermissions(this, needPermissions, LOCTION_PHONE_STATE);
        }
    }

    /**
     * Jumps the list to the first row of the touched section and shows that label in the overlay
     * for one second. Letters with no entry in alphaIndexer are ignored.
     */
    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Clearing isScroll stops onScroll from replacing the touched label while the list
            // moves to the new selection.
            isScroll = false;
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                list_city_view.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting again restarts the one-second timer, so
                // quick successive touches keep the overlay visible.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

    /**
     * Maps a pinyin string to its section key: null or blank gives "#", a leading ASCII letter
     * gives that letter upper-cased ("beijing" gives "B"), and the exact strings "0" to "3" give
     * the four header labels. Anything else gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            // These checks use the untrimmed string, so " 0" falls through to "#" even though its
            // trimmed first character is '0'.
            if (str.equals("0")) {
                return "区县";
            } else if (str.equals("1")) {
                return "定位";
            } else if (str.equals("2")) {
                return "最近";
            } else if (str.equals("3")) {
                return "热门";
            } else {
                return "#";
            }
        }
    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }


    /**
     * Handles the single AMap location result. Error code 0 counts as success: if
     * LocateUtils.GpsProvider returns true the coordinates are sent for reverse geocoding and the
     * row is updated later in onRegeocodeSearched; otherwise the city name comes straight from the
     * location. Any other code, or a null location, marks the state as failed.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            int code = aMapLocation.getErrorCode();
            if (code == 0) {
                double la = 0.0;
                double lg = 0.0;
                lg = aMapLocation.getLongitude();
                la = aMapLocation.getLatitude();
                boolean isGpsDo = LocateUtils.GpsProvider(aMapLocation);
                if (isGpsDo) {
                    initGeocoderSearch();
                    LatLonPoint aim = new LatLonPoint(la, lg);
                    getAddress(aim);
                } else {
                    String city = aMapLocation.getCity();
                    String cityid = aMapLocation.getCityCode();
                    // Sets the state before touching the views, because if the located-city row
                    // has not been built yet, getView reads locateProcess and curCity when it
                    // builds it.
                    locateProcess = 2;
                    // Drops the trailing "市": "北京市" becomes "北京", the form in which city names are
                    // compared and saved.
                    if (city.endsWith("市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    curCity = city;
                    if (null != city_local_name) {
                        city_local_name.setText(city);
                    }
                    if (null != pbLocate) {
                        pbLocate.setVisibility(View.GONE);
                    }
                }
            } else {
                // State 4 turns the located-city row into a retry control; curCity is cleared so
                // no stale name can be saved.
                locateProcess = 4;
                if (null != city_local_name) {
                    city_local_name.setText("重新获取");
                }
                if (null != pbLocate) {
                    pbLocate.setVisibility(View.GONE);
                }
                curCity = "";
                Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            locateProcess = 4;
            if (null != city_local_name) {
                city_local_name.setText("重新获取");
            }
            if (null != pbLocate) {
                pbLocate.setVisibility(View.GONE);
            }
            curCity = "";
            Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reuses the client and the option across retries. With once-location set, each startLocation
     * produces one onLocationChanged call, which is why the retry path in the located-city row
     * calls this again.
     */
    private void initLocation() {
        if (null == locationClient) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
        }
        //初始化AMapLocationClientOption对象
        if (null == locationOption) {
            locationOption = new AMapLocationClientOption();
        }
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Stops and releases the location client, and removes the overlay from the WindowManager; it
     * was added to the window directly, so finishing the activity does not remove it.
     */
    @Override
    protected void onDestroy() {
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (null != overlay) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        }
        super.onDestroy();
    }

    /**
     * Creates the geocoder only once and registers this activity for its results; it must be
     * called before getAddress, which uses geocoderSearch directly.
     */
    private void initGeocoderSearch() {
        if (null == geocoderSearch) {
            geocoderSearch = new GeocodeSearch(this.getApplicationContext());
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * Reverse-geocoding result: code 0 with a formatted address counts as success. The city is
     * then stripped of a trailing "市", saved to curCity, shown in the row and in a toast; every
     * other case sets the failed state.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String city = result.getRegeocodeAddress().getCity();
                locateProcess = 2;
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - 1);
                }
                curCity = city;
                if (null != city_local_name) {
                    city_local_name.setText(city);
                }
                if (null != pbLocate) {
                    pbLocate.setVisibility(View.GONE);
                }
                Toast.makeText(getApplicationContext(), city, Toast.LENGTH_SHORT).show();
            } else {
                locateProcess = 4;
                if (null != city_local_name) {
                    city_local_name.setText("重新获取");
                }
                curCity = "";
                if (null != pbLocate) {
                    pbLocate.setVisibility(View.GONE);
                }
                Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            locateProcess = 4;
            if (null != city_local_name) {
                city_local_name.setText("重新获取");
            }
            curCity = "";
            if (null != pbLocate) {
                pbLocate.setVisibility(View.GONE);
            }
            Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    //响应逆地理编码
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Adds the letter overlay as a separate window that cannot take focus or touches, so touches
     * pass to the list below. It starts invisible and is shown only by scrolling or the letter
     * bar.
     */
    private void initOverlay() {
        mReady = true;
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * Shows the section of the first visible row while the user drags or flings. Header rows show
     * their own label; city rows show the upper-cased first letter from
     * PingYinUtil.converterToFirstSpell. allCity_lists always holds the four header rows, so
     * firstVisibleItem is a valid index.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (isScroll) {
            if (mReady) {
                String name = allCity_lists.get(firstVisibleItem).name;
                String pinyin = allCity_lists.get(firstVisibleItem).pinyin;
                String firstLetter = "";
                if (firstVisibleItem < 4) {
                    firstLetter = name;
                } else {
                    firstLetter = PingYinUtil.converterToFirstSpell(pinyin)
                            .substring(0, 1).toUpperCase();
                }
                overlay.setText(firstLetter);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // 延迟一秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

    /**
     * Set by a touch scroll or a fling and cleared only by a letter touch on the index bar, so
     * scrolls that follow a drag also update the overlay.
     */
    private boolean isScroll = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            isScroll = true;
        }
    }

    //搜索结果列表加载
    private class ResultListAdapter extends BaseAdapter {
        private ArrayList<City> results = new ArrayList<City>();
        private LayoutInflater inflater;

        class ViewHolder {
            TextView name;
        }

        public ResultListAdapter(Context context, ArrayList<City> results) {
            inflater = LayoutInflater.from(context);
            this.results = results;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(results.get(position).name);
            return convertView;

        }

    }

    /**
     * Finds cities whose name or pinyin contains the keyword: "bei" becomes the pattern "%bei%",
     * bound twice. A '%' or '_' typed by the user acts as a LIKE wildcard. Each call opens and
     * closes its own database, and on an exception the rows read so far are still sorted and
     * shown.
     */
    private void getResultCityList(String keyword) {
        CityManger1 cdb = new CityManger1(this);
        try {
            SQLiteDatabase db;
            db = cdb.initDBManager(this.getPackageName());
            String sql = "select * from city where name like ? or pinyin like ?";
            String pattern = "%" + keyword + "%";
            Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern});
            Log.e("info", "length = " + cursor.getCount());
            while (cursor.moveToNext()) {
                City city = new City();
                city.id = cursor.getInt(cursor.getColumnIndex("_id"));
                city.rank = cursor.getString(cursor.getColumnIndex("RANK"));
                city.divisionStr = cursor.getString(cursor.getColumnIndex("DIVISION_STR"));
                city.name = cursor.getString(cursor.getColumnIndex("NAME"));
                city.lng = cursor.getDouble(cursor.getColumnIndex("LNG"));
                city.lat = cursor.getDouble(cursor.getColumnIndex("LAT"));
                city.pinyin = cursor.getString(cursor.getColumnIndex("PINYIN"));
                city_result.add(city);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorts with the same first-letter comparator as the main list, so results are grouped by
        // letter.
        Collections.sort(city_result, comparator);
    }


    /**
     * Orders cities by the first character of pinyin only; Collections.sort is stable, so cities
     * with the same first letter keep their database order. Each pinyin must be non-null and
     * non-empty, or substring throws.
     */
    Comparator comparator = new Comparator<City>() {
        @Override
        public int compare(City lhs, City rhs) {
            String a = lhs.pinyin.substring(0, 1);
            String b = rhs.pinyin.substring(0, 1);
            int flag = a.compareTo(b);
            if (flag == 0) {
                flag = a.compareTo(b);
            }
            return flag;
        }
    };

    /**
     * Draws allCity_lists with five view types: positions 0-3 are the district, located-city,
     * recent and hot rows, and every later position is a plain city row with an optional letter
     * heading.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<City> list;
        private Context context;
        private List<City> hotList;
        private List<String> hisCity;
        final int VIEW_TYPE = 5;

        public ListAdapter(Context context, List<City> list, List<City> hotList, List<String> hisCity) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            this.hotList = hotList;
            this.hisCity = hisCity;
            // Writes the activity's alphaIndexer and sections. A key is recorded only where it
            // differs from the previous row's key, so for cities anshan, beijing, baoding at
            // positions 4-6 it stores A to 4 and B to 5.
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = getAlpha(list.get(i).pinyin);
                // 上一个汉语拼音首字母，如果不存在为" "
                String previewStr = (i - 1) >= 0 ? getAlpha(list
                        .get(i - 1).pinyin) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).pinyin);
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Positions 0-3 map to their own type and everything else to type 4, giving the five types
         * reported above.
         */
        @Override
        public int getItemViewType(int position) {
            return position >= 4 ? 4 : position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int viewType = getItemViewType(position);
            // District row. It is inflated anew on each call, so its expanded state lives in openf
            // and areaArr rather than in the view. It shows the current city plus district and a
            // label reading "choose district" or "switch district".
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.city_area_layout, null);
                TextView current_city_name = (TextView) convertView.findViewById(R.id.current_city_name);
                final TextView city_select_area = (TextView) convertView.findViewById(R.id.city_select_area);
                final TextView area_empty_text = (TextView) convertView.findViewById(R.id.area_empty_text);

                final ProgressBar area_progress = (ProgressBar) convertView.findViewById(R.id.area_progress);
                final LinearLayout area_container = (LinearLayout) convertView.findViewById(R.id.area_container);
                final MyGridView mgrid = (MyGridView) convertView.findViewById(R.id.recent_city);
                current_city_name.setText(name + areaname);
                if (null == areaname || "".equals(areaname)) {
                    city_select_area.setText("选择县区");
                } else {
                    city_select_area.setText("切换县区");
                }
                city_select_area.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String textstr = city_select_area.getText().toString();
                        // A click on an open panel hides the progress, empty text and grid,
                        // switches to the down arrow and closes the panel.
                        if (openf) {
                            area_progress.setVisibility(View.GONE);
                            area_empty_text.setVisibility(View.GONE);
                            if (null != area_container) {
                                area_container.setVisibility(View.GONE);
                            }
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_city_area_down);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            city_select_area.setCompoundDrawables(null, null, drawable, null);
                            openf = false;
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_city_area_up);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            city_select_area.setCompoundDrawables(null, null, drawable, null);

                            area_progress.setVisibility(View.VISIBLE);

                            // Cities chosen from the located-city row are saved with id 0, so
                            // their id is looked up by name; if the name is not found, id stays at
                            // 0 or below and the area query returns no rows.
                            if (id <= 0) {
                                int cityid = id;
                                String sql = "select _id from city where NAME=?  ";
                                Cursor cursor = cSdb.rawQuery(sql, new String[]{name});
                                if (cursor.moveToFirst()) {
                                    cityid = cursor.getInt(cursor.getColumnIndex("_id"));
                                    id = cityid;
                                }
                                cursor.close();
                            }
                            if (null == areaArr) {
                                areaArr = new ArrayList<AreaInfo>();
                            }
                            areaArr.clear();
                            // Loads every area whose city column equals the current id, rebuilding
                            // areaArr so the rebuilt row and the click handlers see the same list.
                            String sql = "select * from area where city=?  ";
                            Cursor cursor = citySdb.rawQuery(sql, new String[]{id + ""});
                            while (cursor.moveToNext()) {
                                AreaInfo info = new AreaInfo();
                                int arearid = cursor.getInt(cursor.getColumnIndex("_id"));
                                int cid = cursor.getInt(cursor.getColumnIndex("city"));
                                int area = cursor.getInt(cursor.getColumnIndex("area"));
                                int district = cursor.getInt(cursor.getColumnIndex("district"));
                                int type = cursor.getInt(cursor.getColumnIndex("type"));
                                id = cid;
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                String slug = cursor.getString(cursor.getColumnIndex("slug"));
                                info.id = arearid;
                                info.city = cid;
                                info.area = area;
                                info.district = district;
                                info.type = type;
                                info.name = name;
                                info.slug = slug;
                                areaArr.add(info);
                            }
                            cursor.close();
                            mgrid.setAdapter(new AreaCityAdapter(context, areaArr));
                            // No districts: the progress is replaced by the empty text and the
                            // grid stays hidden; the panel still counts as open.
                            if (areaArr.size() <= 0) {
                                area_progress.setVisibility(View.GONE);
                                area_empty_text.setVisibility(View.VISIBLE);
                                area_container.setVisibility(View.GONE);
                            } else {
                                area_container.setVisibility(View.VISIBLE);
                                mgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Saves the current city together with the tapped
                                        // district. An area whose id equals its city id is stored
                                        // with an empty district name; the area id is always
                                        // stored, then the screen finishes.
                                        AreaInfo area = areaArr.get(position);
                                        int fid = area.city;
                                        int lid = (int) area.id;
                                        String name = area.name;
                                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", CityListActivity.this.id);
                                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", CityListActivity.this.name);
                                        if (fid == lid) {
                                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                                        } else {
                                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", name);
                                        }
                                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", lid);
                                        CityListActivity.this.setResult(200);
                                        CityListActivity.this.finish();
                                    }
                                });
                                area_progress.setVisibility(View.GONE);
                                area_empty_text.setVisibility(View.GONE);
                            }
                            openf = true;
                        }
                    }
                });
                // Restores an open panel when the row is rebuilt after scrolling, reusing areaArr
                // instead of querying again.
                if (openf) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_city_area_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    city_select_area.setCompoundDrawables(null, null, drawable, null);
                    area_container.setVisibility(View.VISIBLE);
                    if (null == areaArr) {
                        areaArr = new ArrayList<AreaInfo>();
                    }
                    mgrid.setAdapter(new AreaCityAdapter(context, areaArr));
                    if (areaArr.size() <= 0) {
                        area_progress.setVisibility(View.GONE);
                        area_empty_text.setVisibility(View.VISIBLE);
                        area_container.setVisibility(View.GONE);
                    } else {
                        area_container.setVisibility(View.VISIBLE);
                        mgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                AreaInfo area = areaArr.get(position);
                                int fid = area.city;
                                int lid = (int) area.id;
                                String name = area.name;
                                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", CityListActivity.this.id);
                                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", CityListActivity.this.name);
                                if (fid == lid) {
                                    SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                                } else {
                                    SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", name);
                                }
                                SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", lid);
                                CityListActivity.this.setResult(200);
                                CityListActivity.this.finish();
                            }
                        });
                    }
                }
            } else if (viewType == 1) {
                // Located-city row. The activity's city_local_name and pbLocate are pointed at the
                // newly inflated views so later location callbacks update the row on screen.
                convertView = inflater.inflate(R.layout.frist_list_item, null);
                TextView locateHint = (TextView) convertView.findViewById(R.id.locateHint);
                city_local_name = (TextView) convertView.findViewById(R.id.city_loc_button);
                pbLocate = (ProgressBar) convertView.findViewById(R.id.city_loc_button_progress);

                // States as documented on locateProcess: 1 shows only the spinner, 2 shows
                // curCity, 4 shows a "reselect" prompt.
                if (locateProcess == 1) {
                    city_local_name.setText("");
                    pbLocate.setVisibility(View.VISIBLE);
                } else if (locateProcess == 2) {

                    pbLocate.setVisibility(View.GONE);
                    city_local_name.setText(curCity);
                    city_local_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String cityname = city_local_name.getText().toString();
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", curCity);
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", 0);
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", 0);
                            if (!("" + name).equals(curCity)) {
                                if (hisArr.contains(name)) {
                                    hisArr.remove(name);
                                    hisArr.add(0, name);
                                } else {
                                    hisArr.add(0, name);
                                }
                            }
                            put();
                            CityListActivity.this.setResult(200);
                            CityListActivity.this.finish();
                        }
                    });
                    pbLocate.setVisibility(View.GONE);
                } else if (locateProcess == 4) {
                    pbLocate.setVisibility(View.GONE);
                    city_local_name.setText("重新选择");
                    city_local_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            city_local_name.setText("");
                            pbLocate.setVisibility(View.VISIBLE);
                            locateProcess = 1;
                            initLocation();
                        }
                    });
                }
                // With a located city, saves the row's text as the city with id 0 and no district,
                // updating history as the other handlers do. After a failure, resets the state to
                // 1 and starts locating again.
                city_local_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (locateProcess == 2) {
                            String cityname = city_local_name.getText().toString();
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", cityname);
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", 0);
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                            SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", 0);

                            if (!("" + name).equals(cityname)) {
                                if (hisArr.contains(name)) {
                                    hisArr.remove(name);
                                    hisArr.add(0, name);
                                } else {
                                    hisArr.add(0, name);
                                }
                            }
                            put();
                            CityListActivity.this.setResult(200);
                            CityListActivity.this.finish();
                        } else if (locateProcess == 4) {
                            city_local_name.setText("");
                            pbLocate.setVisibility(View.VISIBLE);
                            locateProcess = 1;
                            initLocation();
                        }
                    }
                });
            } else if (viewType == 2) {//最近访问的城市
                // Recent-cities grid showing the history names loaded in onCreate, at most three.
                convertView = inflater.inflate(R.layout.recent_city, null);
                GridView rencentCity = (GridView) convertView.findViewById(R.id.recent_city);
                rencentCity.setAdapter(new HitCityAdapter(context, hisCity));
                rencentCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });
                TextView recentHint = (TextView) convertView.findViewById(R.id.recentHint);
                recentHint.setText("最近访问的城市");
            } else if (viewType == 3) {//热门城市
                // Hot-cities grid. Taps index city_hot, which is the same list the grid's adapter
                // shows, so positions match.
                convertView = inflater.inflate(R.layout.recent_city, null);
                GridView hotCity = (GridView) convertView.findViewById(R.id.recent_city);
                hotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        City c = city_hot.get(position);
                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "name", c.name);
                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "id", c.id);
                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaname", "");
                        SPUtils.put(CityListActivity.this.getApplicationContext(), "curcity", "areaid", 0);

                        if (!("" + name).equals(c.name)) {
                            if (hisArr.contains(name)) {
                                hisArr.remove(name);
                                hisArr.add(0, name);
                            } else {
                                hisArr.add(0, name);
                            }
                        }
                        put();
                        CityListActivity.this.setResult(200);
                        CityListActivity.this.finish();
                    }
                });
                hotCity.setAdapter(new HotCityAdapter(context, hotList));
                TextView recentHint = (TextView) convertView.findViewById(R.id.recentHint);
                recentHint.setText("热门城市");
            } else {
                // City rows are the only rows that reuse convertView; the ViewHolder keeps the
                // heading and name views.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item, null);
                    holder = new ViewHolder();
                    holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (position >= 1) {
                    holder.name.setText(this.list.get(position).name);
                    String currentStr = getAlpha(this.list.get(position).pinyin);
                    String previewStr;

                    previewStr = (position - 1) >= 0 ? getAlpha(this.list.get(
                            position - 1).pinyin) : " ";

                    // A letter heading is shown only on the first row of each section, found by
                    // comparing this row's key with the previous row's, the same rule the
                    // constructor uses for alphaIndexer.
                    if (!previewStr.equals(currentStr)) {
                        holder.alpha.setVisibility(View.VISIBLE);
                        holder.alpha.setText(currentStr);
                    } else {
                        holder.alpha.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }
    }

    /**
     * Grid adapter over plain name strings, used for recent cities; every call inflates a new
     * cell.
     */
    class HitCityAdapter extends BaseAdapter {
        private List<String> hotCitys;
        private LayoutInflater inflater;
        private Context context;

        public HitCityAdapter(Context context, List<String> hotCitys) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.hotCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return hotCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_city_grid, null);
            TextView city = (TextView) view.findViewById(R.id.city);
            city.setText(hotCitys.get(position));
            return view;
        }

    }

    /**
     * Grid adapter over AreaInfo entries showing each district name; it holds areaArr by
     * reference, so refilling that list changes what it shows.
     */
    class AreaCityAdapter extends BaseAdapter {
        private List<AreaInfo> areaCitys;
        private LayoutInflater inflater;
        private Context context;

        public AreaCityAdapter(Context context, List<AreaInfo> hotCitys) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.areaCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return areaCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_city_area_item, null);
            TextView city = (TextView) view.findViewById(R.id.city_area_item);
            city.setText(areaCitys.get(position).name);
            return view;
        }

    }

    /**
     * Grid adapter showing the names of the hot cities.
     */
    class HotCityAdapter extends BaseAdapter {

        private List<City> hotCitys;
        private LayoutInflater inflater;
        private Context context;

        public HotCityAdapter(Context context, List<City> hotCitys) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.hotCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return hotCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_city_grid, null);
            TextView city = (TextView) view.findViewById(R.id.city);
            city.setText(hotCitys.get(position).name);
            return view;
        }

    }

    /**
     * Saves hisArr as names, each followed by "_": ["上海", "北京"] becomes "上海_北京_". An empty name is
     * stored as an empty segment, which the loader in onCreate skips.
     */
    private void put() {
        int len = hisArr.size();
        StringBuffer sb = new StringBuffer();
        for (String a : hisArr) {
            sb.append(a);
            sb.append("_");
        }
        SPUtils.put(this.getApplicationContext(), "hiscity", "hiscity", sb.toString());
    }
}
