/*
 * Global application object that sets up process-wide services on start and shares state between
 * screens. onCreate sets up the network request manager, image loading and OkGo, and fills the
 * static pixel sizes that layouts read, so those fields are 0 until it has run. Screens register
 * through addActivity so that exit can finish them together. Payment data, the order id and an
 * ABEBean are held on the instance, and the database helper is created on first use.
 */
package com.dd369.doying.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.dd369.doying.dbhelper.DDSqliteHelper;
import com.dd369.doying.domain.PayBean;
import com.duoying.sysuitils.DensityUtils;
import com.duoying.sysuitils.ScreenUtils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

import me.storm.volley.data.RequestManager;

public class MyApplication extends Application {
    private static MyApplication instance1;

    /**
     * Returns the instance that onCreate stored in instance1.
     */
    public static MyApplication getInstance() {

        if(instance1==null){
            instance1=new MyApplication();
        }
        return instance1;
    }

    /**
     * Activities registered by addActivity, in the order they were added, until exit clears them.
     */
    private List<Activity> activityList = new LinkedList<>();
    private DDSqliteHelper instance;
    /**
     * Screen and pixel sizes shared by the whole process; each stays 0 until onCreate computes it.
     */
    public static int width =0;
    public static int px5 = 0;
    public static int px16 = 0;
    public static int px2 = 0;
    public static int with2 = 0;
    public static int with3 = 0;
    public static int height = 0;
    public static int itemWidth =0;
    public static int px100 = 0;
    public static int PX50 = 0;

    public static int RADITIMG = 0;
    public static int with4 = 0;
    /**
     * Process-wide flags that all start as false; this class only declares them.
     */
    public static boolean bsjRecharge = false;
    public static boolean orderChange = false;
    public static boolean WXZDPAY = false;
    public static boolean CZFALG = false;
    public static boolean UPDATAB = false;
    public static boolean EJFFLAG = false;

    public static boolean EBIFLAG = false;


    public static boolean ABICHANGE = false;
    public static boolean DAIZHIFU= false;

    public static boolean CARTPROUDCUTL1 =false;
    public static boolean CARTPROUDCUTL2 =false;


    public static int CARTUPCOUNT =0;

    private ABEBean abe;

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
    /**
     * Finishes each registered activity, then empties the list so finished activities are no
     * longer held here.
     */
    public void exit() {

        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance1 = this;
        // 一定要把字符编码 设成GBK
        RequestManager.CHAR_CODE = "GBK";
        RequestManager.init(getApplicationContext());

         // A stored PWD2 equal to one particular code is replaced by another; any other value,
         // including the default used when the key is missing, is left as it is.
         SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
         String pwd2 = sp.getString("PWD2", "0000");
        if("0555".equals(pwd2)){
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("PWD2", "0212");
            edit.commit();
        }
        // Init the ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // Disk caching is capped at both 50 MB and 100 files; images with an empty URI or a failed
        // load show empty_photo instead.
        ImageLoaderConfiguration ImageLoaderConf = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .writeDebugLogs().build();
        // ImageLoader has to be initialised before anything else in the app asks it to display an
        // image.
        ImageLoader.getInstance().init(ImageLoaderConf);
         width = ScreenUtils.getScreenWidth(this);
        height = ScreenUtils.getScreenHeight(this);
        px5 = (int) DensityUtils.dp2px(this,5);
        px16 = (int) DensityUtils.dp2px(this,16);
        px2 = (int) DensityUtils.dp2px(this,2);
        // Integer division drops any remainder: with a width of 1080 and px5 of 15, with2 is
        // (1080-15)/2 = 532.
        with2 = (width - px5)/2;
        itemWidth = width /5;

       px100 = (int) DensityUtils.dp2px(this,100);
        PX50 = (int) DensityUtils.dp2px(this,50);
        // Continuing the example, with3 is (1080-30)/3 = 350 and with4 is 1050/3.5 = 300, cut to
        // an int.
        with3 = (width - px5 - px5)/3;
        with4 = (int) ((width - px5 - px5)/3.5);
        // If 30dp comes out as 90px, RADITIMG is (1080-90)/4 = 247.
        RADITIMG = (width - (int) DensityUtils.dp2px(this,30))/4;

        OkGo.init(this);
    }

    /**
     * Creates the database helper on the first call and returns that same helper on every later
     * call.
     */
    public DDSqliteHelper getDBManagerInstance() {
        if (instance == null) {
            instance = new DDSqliteHelper(this, 29);
        }
        return instance;
    }

    public MyApplication(){
    }

    private String order_id = "";

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    private PayBean payBean;

    public PayBean getPayBean() {
        return payBean;
    }

    public void setPayBean(PayBean payBean) {
        this.payBean = payBean;
    }

    public ABEBean getAbe() {
        return abe;
    }

    public void setAbe(ABEBean abe) {
        this.abe = abe;
    }

    /**
     * Inner (non-static) class, so each ABEBean must be created from a MyApplication instance.
     */
    public class ABEBean {
        public double a;
        public double b;
        public double e;
        public boolean s = false;

        public ABEBean() {
        }

    }

    /**
     * MultiDex has to be installed here, before onCreate, so that classes in the secondary dex
     * files can be loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
