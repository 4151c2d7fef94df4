// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK (a device location
// service; not served for this API). The device's position is a setting, read from system
// properties each time: amap.lat (23.125178), amap.lng (113.280637), amap.province (广东省),
// amap.city (广州市), amap.citycode (020), amap.district (越秀区), amap.address
// (广东省广州市越秀区中山五路), amap.provider ("lbs", a network fix; "gps" for a satellite fix) and
// amap.error (0, success; any other code is a failed fix). startLocation reports the fix to the
// listener on the main thread, once, or every two seconds until stopLocation unless the option
// asks for one fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final int INTERVAL = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(getLastKnownLocation());
            }
            if (!option.isOnceLocation()) {
                handler.postDelayed(report, INTERVAL);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public AMapLocation getLastKnownLocation() {
        AMapLocation location = new AMapLocation(System.getProperty("amap.provider", "lbs"));
        location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "23.125178")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "113.280637")));
        location.errorCode = Integer.parseInt(System.getProperty("amap.error", "0"));
        location.province = System.getProperty("amap.province", "广东省");
        location.city = System.getProperty("amap.city", "广州市");
        location.cityCode = System.getProperty("amap.citycode", "020");
        location.district = System.getProperty("amap.district", "越秀区");
        location.address = System.getProperty("amap.address", "广东省广州市越秀区中山五路");
        return location;
    }
}
