/*
 * Hosts the app's main screen: seven tab buttons switch one content frame between fragments that
 * are created on first use. Each switch hides every created fragment and then shows or adds the
 * chosen one in a single transaction, and two of the tabs need a logged-in user. On start the
 * activity asks for location and then storage permissions. With location granted it takes one fix,
 * compares the detected city with the city saved under the "curcity" preferences, and offers to
 * switch, posting a LocationChangedEvent on the Otto bus. With storage granted it compares the
 * server's version code with the installed one and offers an APK download, which is installed only
 * if its signatures match the installed app; a broadcast receiver keeps the cart badge current.
 */
package com.dd369.doying.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.event.LocationChangedEvent;
import com.dd369.doying.domain.VCodeInfo;
import com.dd369.doying.domain.VersionBean;
import com.dd369.doying.fragment.BuyFragment;
import com.dd369.doying.fragment.CartNewFragment;
import com.dd369.doying.fragment.FindFragment;
import com.dd369.doying.fragment.IndexFragment;
import com.dd369.doying.fragment.MeFragment;
import com.dd369.doying.fragment.PromotionFragment;
import com.dd369.doying.fragment.ZxingMeFragment;
import com.dd369.doying.map.locate.LocateUtils;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.utils.ApkUtils;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.duoying.sysuitils.SPUtils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Produce;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click, location, reverse-geocode and permission callback, so all of these
 * results arrive on this activity.
 */
public class IndexMainActivity extends FragmentActivity implements
        OnClickListener, AMapLocationListener, OnGeocodeSearchListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the storage prompt; EasyPermissions calls excuseFun again under this code
     * once every permission in it is granted.
     */
    private static final int WRITE_PHONE_STATE = 220;
    /**
     * Request code for the combined location, phone-state and storage prompt; its result re-runs
     * excuseLocationFun through the annotation when fully granted, and always continues to
     * excuseFun in onRequestPermissionsResult.
     */
    private static final int LOCTION_PHONE_STATE = 221;
    private static final int RC_SETTINGS_SCREEN = 125;
    /**
     * Holds the "loginInfo" preferences opened in onCreate; initTab reads the same file through
     * locals.
     */
    private SharedPreferences sp = null;
	private FragmentManager fm;
    private FragmentPagerAdapter mAdapter;
    @ViewInject(R.id.main_content)
    private FrameLayout main_content;
    @ViewInject(R.id.tab_main_wrapper0)
    private RelativeLayout tab_wrapper0;
    @ViewInject(R.id.tab_main_wrapper1)
    private RelativeLayout tab_wrapper1;
    @ViewInject(R.id.tab_main_wrapper2)
    private RelativeLayout tab_wrapper2;
    @ViewInject(R.id.tab_main_wrapper3)
    private RelativeLayout tab_wrapper3;
    @ViewInject(R.id.tab_main_wrapper4)
    private RelativeLayout tab_wrapper4;
    @ViewInject(R.id.tab_main_wrapper5)
    private RelativeLayout tab_wrapper5;
    @ViewInject(R.id.tab_main_wrapper6)
    private RelativeLayout tab_wrapper6;
    @ViewInject(R.id.tab_main_icon0)
    private ImageView tab_icon0;
    @ViewInject(R.id.tab_main_icon1)
    private ImageView tab_icon1;
    @ViewInject(R.id.tab_main_icon2)
    private ImageView tab_icon2;
    @ViewInject(R.id.tab_main_icon3)
    private ImageView tab_icon3;
    @ViewInject(R.id.tab_main_icon4)
    private ImageView tab_icon4;
    @ViewInject(R.id.tab_main_icon5)
    private ImageView tab_icon5;

    @ViewInject(R.id.tab_main_icon6)
    private ImageView tab_icon6;

    @ViewInject(R.id.tab_main_label0)
    private TextView tab_label0;
    @ViewInject(R.id.tab_main_label1)
    private TextView tab_label1;
    @ViewInject(R.id.tab_main_label2)
    private TextView tab_label2;
    @ViewInject(R.id.tab_main_label3)
    private TextView tab_label3;
    @ViewInject(R.id.tab_main_label4)
    private TextView tab_label4;


    /**
     * One field per tab fragment; each is kept after its first creation, so later switches only
     * hide and show it and its state survives. indexF is created up front in init.
     */
    private IndexFragment indexF = null;
    private BuyFragment buyFragment = null;
    private CartNewFragment cartNewFragment = null;
    /**
     * findF and dbF are two separate PromotionFragment instances, built with the arguments 111 and
     * 112 for tabs 1 and 2.
     */
    private PromotionFragment findF = null;
    private PromotionFragment dbF = null;
    private MeFragment meF = null;
    private ZxingMeFragment zxfragment = null;


    /**
     * Badge over the cart tab, updated only by CartNumChangeBroadcast.
     */
    @ViewInject(R.id.tv_goodsdetail_goods_num_shopcart)
    private TextView tab_cart_num;





    public static final String TAG = "IndexMainActivity";

    /**
     * Created only in initLocation, after location permissions are held, so it may still be null
     * in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;


    /**
     * pin, curcode, newcode and curName are filled by getVersion from the installed package and
     * the server reply.
     */
    private PackageInfo pin;
    int curcode;
    int newcode;
    String curName;
    /**
     * Views of the update dialog, reassigned each time creatDialog builds a new one.
     */
    View view;
    Button butqx;
    Button butok;

    ImageView img;
    TextView content;

    /**
     * Views of the download progress dialog, built in the first download's onBefore and reused by
     * later downloads.
     */
    private ProgressBar pb;
    private AlertDialog dialog;
    private View view1;
    private TextView tv_pg, tv_size;

    /**
     * The update offer dialog; only its two buttons dismiss it.
     */
    private AlertDialog upDialog;
  private boolean cartclick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        ViewUtils.inject(this);
        // fm is still null at this point, so processExtraData switches no tab during creation; it
        // only acts when reached from onNewIntent.
        processExtraData();
        fm = getSupportFragmentManager();
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);


        MyApplication.getInstance().addActivity(this);

        // Enables Umeng push and runs Umeng's own update check with delta updates allowed,
        // separate from the version check done by getVersion.
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.update(this);

        // All seven wrappers route to onClick, which passes the clicked view id to initTab.
        tab_wrapper0.setOnClickListener(this);
        tab_wrapper1.setOnClickListener(this);
        tab_wrapper2.setOnClickListener(this);
        tab_wrapper3.setOnClickListener(this);
        tab_wrapper4.setOnClickListener(this);
        tab_wrapper5.setOnClickListener(this);
        tab_wrapper6.setOnClickListener(this);

        // Order matters: excuseLocationFun sets locationAsked when it has to prompt, and excuseFun
        // is then deferred until that prompt's result arrives, so two permission requests are not
        // started at once. If location is already granted, the storage check runs straight away.
        excuseLocationFun();
       init();
        if (!locationAsked) {
            excuseFun();
        }

        doRegisterReceiverNotice();

    }




    /**
     * Marks tab 0 selected and adds the home fragment directly, without initTab, because no other
     * fragment exists yet to hide.
     */
    public void init() {
        firstTab();
        FragmentTransaction transaction = fm.beginTransaction();

        indexF = new IndexFragment();
        transaction.add(R.id.main_content, indexF);
        transaction.commit();
    }


    /**
     * Every switch runs in one transaction: hideF queues a hide for each created fragment, the
     * matching case resets all tab states and marks its own tab, and openF shows or adds the
     * fragment and commits. Disabling the chosen wrapper stops repeat clicks on the current tab.
     * An id that matches no case leaves the transaction uncommitted.
     */
    private void initTab(int id) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideF(transaction);

        switch (id) {
            case R.id.tab_main_wrapper0:
                initState1();
                tab_wrapper0.setEnabled(false);
                tab_icon0.setSelected(true);
                if (indexF == null) {
                    indexF = new IndexFragment();
                }
                openF(id, indexF, transaction);
                break;
            case R.id.tab_main_wrapper1:
                initState1();
                tab_wrapper1.setEnabled(false);
                tab_icon1.setSelected(true);
                tab_label1.setSelected(true);
                if (findF == null) {
                    findF = PromotionFragment.newInstance(111);
                }
                openF(id, findF, transaction);
                break;
            case R.id.tab_main_wrapper2:
                initState1();
                tab_wrapper2.setEnabled(false);
                tab_icon2.setSelected(true);
                tab_label2.setSelected(true);

                if (dbF == null) {
                    dbF = PromotionFragment.newInstance(112);
                }
                openF(id, dbF, transaction);

                break;

            // Tabs 3 and 4 need STATE equal to "0002" and a non-empty CUSTOMER_ID. Otherwise
            // LoginActivity opens with request code 20, and the transaction with its queued hides
            // is never committed, so the current tab stays on screen; onActivityResult opens this
            // tab after a login that returns result 2.
            case R.id.tab_main_wrapper3:
                SharedPreferences sp = getSharedPreferences("loginInfo",
                        MODE_PRIVATE);
                String name = sp.getString("CUSTOMER_ID", "");
                String state = sp.getString("STATE", "");
                if (!("0002".equals(state)) || (name == null || "".equals(name))) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivityForResult(i, 20);
                } else {

                    if (meF == null) {
                        meF = new MeFragment();
                    }
                    initState1();

                    openF(id,
                            meF, transaction);
                    tab_wrapper3.setEnabled(false);
                    tab_icon3.setSelected(true);


                }
                break;

            case R.id.tab_main_wrapper4:


                // Same login check as tab 3, but with request code 222 so that a successful login
                // opens tab 4.
                SharedPreferences sp1 = getSharedPreferences("loginInfo",
                        MODE_PRIVATE);
                String name1 = sp1.getString("CUSTOMER_ID", "");
                String state1 = sp1.getString("STATE", "");
                if (!("0002".equals(state1)) || (name1 == null || "".equals(name1))) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivityForResult(i, 222);
                } else {
                    if (zxfragment == null) {
                        zxfragment = new ZxingMeFragment();


                    }

                    initState1();
                    openF(id, zxfragment, transaction);

                    tab_wrapper4.setEnabled(false);
                    tab_icon4.setSelected(true);
                }

                break;

            case R.id.tab_main_wrapper5:
                initState1();
                tab_wrapper5.setEnabled(false);
                tab_icon5.setSelected(true);
                if (buyFragment == null) {
                    buyFragment = BuyFragment.newInstance("1");
                }
                openF(id, buyFragment, transaction);
                break;


            case R.id.tab_main_wrapper6:
                initState1();
                tab_wrapper6.setEnabled(false);
                tab_icon6.setSelected(true);
                if(cartNewFragment == null){
                    cartNewFragment = CartNewFragment.newInstance("");

                }

                openF(id, cartNewFragment, transaction);


                break;
        }
    }

    /**
     * Resets every tab to enabled and unselected before one tab is marked again; only tabs 1 and 2
     * also have their labels toggled.
     */
    private void initState1() {
        tab_wrapper0.setEnabled(true);
        tab_icon0.setSelected(false);
        tab_wrapper1.setEnabled(true);
        tab_icon1.setSelected(false);
        tab_label1.setSelected(false);

        tab_wrapper2.setEnabled(true);
        tab_icon2.setSelected(false);
        tab_label2.setSelected(false);

        tab_wrapper3.setEnabled(true);
        tab_icon3.setSelected(false);

        tab_wrapper4.setEnabled(true);
        tab_icon4.setSelected(false);

        tab_wrapper5.setEnabled(true);
        tab_icon5.setSelected(false);

        tab_wrapper6.setEnabled(true);
        tab_icon6.setSelected(false);


    }

    /**
     * Visual state for the home tab at start, matching the fragment that init adds.
     */
    private void firstTab() {
        initState1();
        tab_wrapper0.setEnabled(false);
        tab_icon0.setSelected(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }

        // unregisterReceiver throws if the receiver was never registered; the empty catch lets
        // teardown continue.
        try {
            if (cartNumChangeBroadcast != null) {
                unregisterReceiver(cartNumChangeBroadcast);

            }
        }catch (Exception e){}

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        initTab(id);
    }

    /**
     * The null checks skip tabs never opened, since those fragments were never added and have
     * nothing to hide.
     */
    private void hideF(FragmentTransaction transaction) {
        if (indexF != null) {
            transaction.hide(indexF);
        }

        if (findF != null) {
            transaction.hide(findF);
        }
        if (dbF != null) {
            transaction.hide(dbF);
        }


        if (meF != null) {
            transaction.hide(meF);
        }

        if (zxfragment != null) {
            transaction.hide(zxfragment);
        }

        if (buyFragment != null) {
            transaction.hide(buyFragment);
        }

        if (cartNewFragment != null) {
            transaction.hide(cartNewFragment);
        }


    }

    /**
     * getFragments lists what the manager already holds and can be null before the first add, so
     * each fragment is added to main_content once and only shown afterwards. This method commits
     * the caller's transaction, so the caller must not commit it again.
     */
    private void openF(int id, Fragment f, FragmentTransaction transaction) {

        if (fm.getFragments() != null && fm.getFragments().contains(f)) {
            transaction.show(f);
        } else {

            transaction.add(R.id.main_content, f);
        }

        transaction.commit();
    }

    /**
     * Maps tab ids 0 to 4 to fresh fragments; any other id gives null.
     */
    private Fragment newInstence(int id) {
        Fragment f = null;
        if (id == R.id.tab_main_wrapper0) {
            f = new IndexFragment();
        } else if (id == R.id.tab_main_wrapper1) {
            f = new FindFragment();
        } else if (id == R.id.tab_main_wrapper2) {
            f = new FindFragment();
        } else if (id == R.id.tab_main_wrapper3) {
            f = new MeFragment();
        }  else if (id == R.id.tab_main_wrapper4) {
            f = new ZxingMeFragment();
        }
        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request that ends with result 1 returns to the home tab whatever its code, because
        // this branch is checked first. Result 2 from request 20, 19 or 36 opens tab 3, and result
        // 2 from request 222 opens tab 4.
        if (resultCode == 1) {
            initTab(R.id.tab_main_wrapper0);
        } else if (requestCode == 20 && resultCode == 2) {/*登陆*/
            initTab(R.id.tab_main_wrapper3);
        } else if (requestCode == 21 && resultCode == 1) {

            initTab(R.id.tab_main_wrapper0);
        } else if (requestCode == 22 && resultCode == 1) {

            initTab(R.id.tab_main_wrapper0);

        }  else if (requestCode == 19 && resultCode == 2) {
            initTab(R.id.tab_main_wrapper3);
        } else if (requestCode == 36 && resultCode == 2) {
            initTab(R.id.tab_main_wrapper3);
        } else if (requestCode == 222 && resultCode == 2) {/*登陆*/
            initTab(R.id.tab_main_wrapper4);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // While registered, Otto can call the @Produce method below for new LocationChangedEvent
        // subscribers; unregistering in onPause limits this to the time the screen is resumed.
        BusProvider.getInstance().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        BusProvider.getInstance().unregister(this);
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. For example, a press at t=10000 with exitTime
            // 0 shows the toast and stores 10000; a press at 11500 comes 1500 ms later, so the
            // activity finishes and the process is killed. A press at 12500 would show the toast
            // again instead.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so processExtraData reads the new extras and not
        // the ones that first launched the activity.
        setIntent(intent);
        processExtraData();
    }

    /**
     * A "calssname" extra equal to ZxingMeFragment's simple name opens tab 4, which still applies
     * the login check; otherwise an "initpage" of "0" opens the home tab. Any other values change
     * nothing.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        String flag = intent.getStringExtra("initpage");
        String className = intent.getStringExtra("calssname");

        if (className != null && ZxingMeFragment.class.getSimpleName().equals(className) && fm != null) {

            initTab(R.id.tab_main_wrapper4);

        } else if ("0".equals(flag) && fm != null) {

            initTab(R.id.tab_main_wrapper0);

        }

    }


    /**
     * Writes nothing into outState, so no fragment manager or view state is stored for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /*抽提的定位监听都在这里*/

    private boolean locationFlag = false;

    /**
     * Forward geocoding is never requested here; only reverse results from getAddress arrive.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Receives the asynchronous reverse geocode started by getAddress and applies the same
     * store-or-ask rules as onLocationChanged.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {


        // rCode 0 is taken as success; any other code, or a reply without a formatted address, is
        // ignored.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                String city = result.getRegeocodeAddress().getCity();

                String name = (String) SPUtils.get(getApplicationContext(), "curcity", "name", "");

                if (city == null || city.length() == 0) {
                    // No city in the answer: nothing to store or compare.
                } else if (name == null || "".equals(name)) {

                    // No city is saved yet, so the detected one is stored without asking, with ids
                    // 0 and an empty area. The substring drops the last character, so "广州市" is
                    // stored as "广州".
                    SPUtils.put(getApplicationContext(), "curcity", "id", 0);
                    SPUtils.put(getApplicationContext(), "curcity", "name", city.substring(0, city.length() - 1));
                    SPUtils.put(getApplicationContext(), "curcity", "areaname", "");
                    SPUtils.put(getApplicationContext(), "curcity", "areaid", 0);

                } else {

                    // The saved name may or may not end in "市". A saved "广州" matches a detected
                    // "广州市" through name + "市", so no dialog appears; a detected "深圳市" differs, so
                    // the dialog offers "深圳".
                    if (name.endsWith("市")) {

                        if (!name.equals(city)) {
                            showDialg(city.substring(0, city.length() - 1));
                        }

                    } else {
                        if (!(name + "市").equals(city)) {

                            showDialg(city.substring(0, city.length() - 1));
                        }
                    }
                }
            }
        }


    }

    /**
     * Called with the single fix requested in initLocation; error code 0 marks a usable fix, and
     * any other code is ignored.
     */
    @Override
    public void onLocationChanged(AMapLocation loc) {

        if (null != loc) {

            int code = loc.getErrorCode();

            if (code == 0) {

                double lg = loc.getLongitude();

                double lt = loc.getLatitude();

                // When LocateUtils.GpsProvider accepts the fix, the city comes from reverse
                // geocoding its coordinates and is handled in onRegeocodeSearched; otherwise the
                // city in the fix goes through the same rules here.
                if (LocateUtils.GpsProvider(loc)) {
                    // This call must come first, because getAddress uses geocoderSearch without a
                    // null check.
                    initGeocoderSearch();
                    getAddress(new LatLonPoint(lt, lg));

                } else {
                    String city = loc.getCity();
                    String name = (String) SPUtils.get(getApplicationContext(), "curcity", "name", "");


                    if (city == null || city.length() == 0) {
                        // No city in the fix: nothing to store or compare.
                    } else if (name == null || "".equals(name)) {

                        // First detection with nothing saved: store the city minus its last
                        // character, with zeroed ids and an empty area.
                        SPUtils.put(getApplicationContext(), "curcity", "id", 0);
                        SPUtils.put(getApplicationContext(), "curcity", "name", city.substring(0, city.length() - 1));
                        SPUtils.put(getApplicationContext(), "curcity", "areaname", "");
                        SPUtils.put(getApplicationContext(), "curcity", "areaid", 0);

                    } else {

                        // Same comparison as in onRegeocodeSearched: with or without a trailing
                        // "市" on the saved name, a mismatch offers the new city in a dialog.
                        if (name.endsWith("市")) {

                            if (!name.equals(city)) {
                                showDialg(city.substring(0, city.length() - 1));
                            }

                        } else {
                            if (!(name + "市").equals(city)) {

                                showDialg(city.substring(0, city.length() - 1));
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * 初始化定位选项
     */
    private void initLocation() {
        // Runs only after the location permissions are granted. Once-location mode asks for one
        // high-accuracy fix, delivered to onLocationChanged.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private GeocodeSearch geocoderSearch;

    /**
     * Creates the search object on first use and reuses it for later fixes, with this activity as
     * its listener.
     */
    private void initGeocoderSearch() {

        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(getApplicationContext());
            geocoderSearch.setOnGeocodeSearchListener(this);
        }

    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // 200 is the search radius around the point, in AMap's coordinate system; the answer comes
        // back asynchronously to onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * name is the detected city without its last character. The saved city changes only if the
     * user confirms, and confirming also posts a LocationChangedEvent.
     */
    private void showDialg(final String name) {

        final AlertCommDialog dialog = new AlertCommDialog(this);

        dialog.setTitle("城市切换");


        dialog.setContent("检测到当前城市为 " + name);

        dialog.setBok("切换");

        dialog.setEventOk(new AlertCommDialog.OnclickOk() {
            @Override
            public void event() {
                // Overwrites the saved city, resetting the ids to 0 and the area to empty, in the
                // same shape as a first-time store.
                SPUtils.put(getApplicationContext(), "curcity", "id", 0);
                SPUtils.put(getApplicationContext(), "curcity", "name", name);
                SPUtils.put(getApplicationContext(), "curcity", "areaname", "");
                SPUtils.put(getApplicationContext(), "curcity", "areaid", 0);
                // locationFlag is true only for the duration of this post, so subscribers get true
                // here, while events handed out later by the producer carry false.
                locationFlag = true;
                BusProvider.getInstance().post(locationChangedEvent());
                locationFlag = false;
            }
        });

        dialog.show();

    }

    /**
     * Otto calls this producer when a LocationChangedEvent subscriber registers while this
     * activity is registered, so the new subscriber gets an event carrying the current flag.
     */
    @Produce
    public LocationChangedEvent locationChangedEvent() {
        LocationChangedEvent event = new LocationChangedEvent(locationFlag);
        return event;
    }



    /**
     * Requests the version reply through NetUtils with the handler below, which reacts only to
     * messages whose what is CHECK_VERSION.
     */
    private void vcodeCheck() {

        NetUtils.getHttp(null, "http://www.appvendor.example/mobile/version_mobile.jsp", handler);

    }

    private static final int CHECK_VERSION = 200;

    /**
     * Created on the activity's thread, so handleMessage can build dialogs directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;

            switch (code) {

                case CHECK_VERSION:

                    try {
                        String str = (String) msg.obj;
                        // Takes the text between the first "[" and the first "]" and merges
                        // adjacent objects into one. For example, [{"A":"1"},{"B":"2"}] becomes
                        // {"A":"1","B":"2"}, so Gson reads every field into a single VCodeInfo. A
                        // reply without brackets throws into the catch, and no dialog appears.
                        String temp = str.substring(str.indexOf("[") + 1, str.indexOf("]")).replaceAll("\\}\\s*,\\s*\\{", ",");

                        Gson gson = new Gson();

                        VCodeInfo info = gson.fromJson(temp, VCodeInfo.class);

                        PackageManager pkm = getPackageManager();

                        PackageInfo pin = pkm.getPackageInfo(getPackageName(), 0);

                        int curcode = pin.versionCode;

                        // A non-numeric code throws NumberFormatException, which the catch below
                        // also absorbs.
                        int newcode = Integer.valueOf(info.VERSIONCODE);

                        if (newcode > curcode) {
                            creatDialog("" + newcode, "" + curcode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    };


    /**
     * n is the new version code and o the installed one, both shown as text. The network type is
     * read once here: type 2 shows the indicator image and later asks for confirmation because the
     * network is not WiFi.
     */
    private void creatDialog(final String n, final String o) {


        final int type = Utils.checkedNetWorkType(getApplicationContext());

        view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.umeng_update_dialog1, null);

        content = (TextView) view.findViewById(R.id.umeng_update_content);

        butok = (Button) view.findViewById(R.id.umeng_update_id_ok);

        butqx = (Button) view.findViewById(R.id.umeng_update_id_cancel);

        CheckBox chek = (CheckBox) view
                .findViewById(R.id.umeng_update_id_check);

        img = (ImageView) view.findViewById(R.id.umeng_update_wifi_indicator);

        if (type == 2) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }

        String s = "当前版本:" + o;

        String s1 = "更新版本:" + n;

        content.setText(s + "\n" + s1 + "\n");

        chek.setVisibility(View.GONE);

        // The click acts on the type captured when the dialog was built. Type 0 shows a no-network
        // toast, 1 closes the offer and downloads at once, and 2 closes it and asks whether to
        // download without WiFi.
        butok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Utils.checkedNetWorkType(getApplicationContext());

                if (type == 0) {
                    ToastUtil.toastMsg(getApplicationContext(), "当前没有可用网络");
                } else if (type == 1) {
                    // upDialog is assigned below before the dialog shows, so it is set by the time
                    // either button can be clicked.
                    upDialog.dismiss();
                    downFile(n);
                } else if (type == 2) {
                    upDialog.dismiss();
                    AlertCommDialog dialog = new AlertCommDialog(IndexMainActivity.this);
                    dialog.setContent("当前网络不是WIFI环境,是否继续下载?");
                    dialog.setEventOk(new AlertCommDialog.OnclickOk() {
                        @Override
                        public void event() {

                            downFile(n);
                        }
                    });

                    dialog.show();
                }

            }
        });

        butqx.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);

        upDialog = builder.create();

        // Touches outside the dialog do not close it; the buttons are the intended way out.
        upDialog.setCanceledOnTouchOutside(false);

        upDialog.show();

    }




    /**
     * Reports whether the system downloads provider is enabled. Any of the three disabled states,
     * or a lookup failure such as a missing package, gives false.
     */
    private boolean canDownloadState() {
        try {
            int state = this.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Opens the app-details settings page for the downloads provider, but only when some activity
     * can handle that intent.
     */
    private void showDownloadSetting() {
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        if (intentAvailable(intent)) {
            startActivity(intent);
        }
    }
    /**
     * True when at least one activity resolves the intent with default-category matching.
     */
    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * code only names the file, for example "update57.apk" for code 57, saved in the app's
     * external files "download" directory.
     */
    private void downFile(final String code) {

        String path = getApplication().getExternalFilesDir("download").getAbsolutePath();
        // Accept-Encoding identity asks the server for the raw bytes, so the sizes passed to
        // downloadProgress refer to the file as stored.
        GetRequest request = OkGo.get("http://www.appvendor.example/download/?info=APP.apk").headers("Accept-Encoding", "identity");

        request.execute(new FileCallback(path, "update" + code+ ".apk") {
            @Override
            public void onBefore(BaseRequest request) {



                // The progress dialog and its views are built once and kept in fields; later
                // downloads reuse them.
                if (dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IndexMainActivity.this);
                    view1 = LayoutInflater.from(IndexMainActivity.this).inflate(R.layout.dialog_filedown_pro, null);
                    pb = (ProgressBar) view1.findViewById(R.id.filedown_progress_show);
                    tv_pg = (TextView) view1.findViewById(R.id.tv_filedown_progress);
                    tv_size = (TextView) view1.findViewById(R.id.tv_filedown_size);
                    builder.setView(view1);
                    dialog = builder.create();
                }

           // A maximum of 100 matches the setProgress(progress * 100) calls below.
           if (pb != null) {
               pb.setMax(100);
           }

                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            }
            @Override
            public void onSuccess(File file, Call call, Response response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The APK is installed only if its package name and signer set match the installed
                // app; otherwise the file is deleted and the failure toast is shown.
                if (!hasSameSigner(file)) {
                    file.delete();
                    ToastUtil.toastMsg(getApplicationContext(), "下载失败");
                    return;
                }

                ApkUtils.installApk(file);

            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtil.toastMsg(getApplicationContext(), "下载失败");
            }
            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {


                // Formatter turns the byte counts into readable sizes for the "current/total"
                // label.
                String cursize = Formatter.formatFileSize(getApplicationContext(), currentSize);
                String totalLength = Formatter.formatFileSize(getApplicationContext(), totalSize);
                if (tv_size != null) {
                    tv_size.setText(cursize + "/" + totalLength);
                }


                if (tv_pg != null) {
                    // progress runs from 0 to 1. For 0.12345 the label gets round(1234.5) = 1235,
                    // divided by 100, giving 12.35%, while the bar gets (int) 12.345 = 12.
                    tv_pg.setText((Math.round(progress * 10000) * 1.0f / 100) + "%");
                }

                if(pb != null){

                    pb.setMax(100);
                    pb.setProgress((int) (progress * 100));
                }

            }
        });
    }

    /**
     * Compares signatures as sets, so order does not matter, but both sides must hold the same
     * signatures. Missing or empty signatures, a different package name, or any exception all
     * yield false.
     */
    private boolean hasSameSigner(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * excusePers records which permission flow ran last: 1 for storage, 2 for location.
     * locationAsked is set when the location prompt had to be shown, which tells onCreate to defer
     * the storage check.
     */
    private int excusePers = 0;
    private boolean locationAsked = false;
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A dialog with the app name and guidance text appears only when some permission is
        // permanently denied; ordinary denials pass silently.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String name = getString(R.string.app_name);
            String why = getString(R.string.app_rationale_phone_satate);
            String setstr = getString(R.string.app_rationale_phone_satate_dir);
            String wherec1 = getString(R.string.app_rationale_phone_satate_location);

            DialogUtils.show(this, name + " " + wherec1 + "," + setstr);

        }

    }

    /**
     * Reached from onCreate, from the location prompt's result, and again through EasyPermissions
     * once the storage request is fully granted. With both storage permissions held, it checks for
     * a new version.
     */
    @AfterPermissionGranted(WRITE_PHONE_STATE)
    public void excuseFun() {
        excusePers = 1;
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, perms)) {
            getVersion();

        } else {
            // Ask for both permissions
            ActivityCompat.requestPermissions(this, perms, WRITE_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied, and to the
        // @AfterPermissionGranted method for that code when all are granted. After the location
        // prompt, the storage step follows whatever the user chose.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == LOCTION_PHONE_STATE) {
            excuseFun();
        }
    }

    /**
     * Asks for location, phone state and storage in one prompt. With all of them held, the single
     * fix starts; otherwise locationAsked is set before the request so that onCreate skips
     * excuseFun.
     */
    @AfterPermissionGranted(LOCTION_PHONE_STATE)
    public void excuseLocationFun() {
        excusePers = 2;
        String[] needPermissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };

        if (EasyPermissions.hasPermissions(this, needPermissions)) {
            initLocation();
        } else {

            locationAsked = true;
            ActivityCompat.requestPermissions(this, needPermissions, LOCTION_PHONE_STATE);
        }

    }

    private void getVersion(){

        // JsonCommCallback turns the reply into a VersionBean. A VERSIONCODE above the installed
        // versionCode, for example 57 against 56, opens the offer dialog, and a non-numeric code
        // is caught and ignored.
        OkGo.get("http://www.appvendor.example/mobile/new/version_mobile.jsp")
                .execute(new JsonCommCallback<VersionBean>() {
                    @Override
                    public void onSuccess(VersionBean versionBean, Call call, Response response) {
                        try {

                            String vcode = versionBean.VERSIONCODE;

                            String s = versionBean.VERSIONNAME;

                            PackageManager pkm2 = getPackageManager();

                            pin = pkm2.getPackageInfo(getPackageName(), 0);

                             curcode = pin.versionCode;

                             curName = pin.versionName;

                             newcode = Integer.valueOf(vcode);

                            if (newcode > curcode) {
                                creatDialog("" + newcode, "" + curcode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }


    private void doRegisterReceiverNotice() {

        // Registered in onCreate and unregistered in onDestroy, so the badge keeps updating while
        // other activities are in front.
        cartNumChangeBroadcast = new CartNumChangeBroadcast();
        IntentFilter filter = new IntentFilter("com.example.doying.notice.cart.num");
        // The cart broadcasts are the app's own, so from Android 13 the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cartNumChangeBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cartNumChangeBroadcast, filter);
        }
    }


    private CartNumChangeBroadcast cartNumChangeBroadcast;

    /**
     * Reads "cartnum" from the broadcast extras. A count above 99, such as 150, shows "99+"; 1 to
     * 99 shows the number itself; 0 or less hides and clears the badge.
     */
    class CartNumChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent responseIntent) {
            final int cartNum = responseIntent.getExtras().getInt("cartnum");

            if (cartNum > 0) {
                tab_cart_num.setVisibility(View.VISIBLE);

                if (cartNum > 99) {
                    tab_cart_num.setText("99+");
                } else {
                    tab_cart_num.setText(cartNum + "");
                }


            } else {
                tab_cart_num.setVisibility(View.GONE);
                tab_cart_num.setText("");
            }

        }

    }

}
