/*
 * Static helpers for an Android shopping client: network checks, price and attribute string
 * parsing, cart rows for the local database, image and dialog handling, hashing, and access to the
 * session data in the "loginInfo" SharedPreferences file. Most of the session methods read or
 * write that one file. edit(Context, UserInfo) writes a full login record and sets STATE to
 * "0002", which is what isLoading, isOper and isCash later test. clear wipes the file, so all of
 * those checks then return false. The getContentValues overloads build cart rows, and getDBdata or
 * getDBdataOne read a few of those columns back from a Cursor positioned on one row.
 */
package com.dd369.doying.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartProInfo;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Holds only static members and keeps no instance state; the lint suppression covers the
 * SimpleDateFormat in getCurrTime, which is built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

    /**
     * 网络不可用
     */
    public static final int NONETWORK = 0;
    /**
     * 当前WIFI网络可用
     */
    public static final int WIFI = 1;
    /**
     * 当前网络为3G流量网络
     */
    public static final int NOWIFI = 2;

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean ischeckConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no default network exists, so the null check must come
        // first; a network that is still connecting already counts as available.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断网络类型，WIFI还是3G
     *
     * @param context
     * @return
     */
    public static int checkedNetWorkType(Context context) {
        // The connectivity check runs first, so WIFI versus NOWIFI is decided only while some
        // network is up; any connected non-WiFi network, not only 3G, yields NOWIFI.
        if (!ischeckConnection(context)) {
            return NONETWORK;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isWifiConect = cm.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            if (isWifiConect) {
                return WIFI;
            } else {
                return NOWIFI;
            }
        }
    }

    /**
     * Bitmap转字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect on the output bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * byte数组转image
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        // An empty array returns null without calling the decoder; a null array throws
        // NullPointerException on b.length.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    public static String getCountPrice(String count, CartProInfo info) {
        return "";
    }


    /**
     * Parses "key:v1,v2;key2:v3" into an insertion-ordered map of key to value array, e.g.
     * "color:red,blue;size:S" gives {color=[red, blue], size=[S]}. Each segment needs a colon, or
     * s1[1] throws ArrayIndexOutOfBoundsException. A trailing ";" is harmless because split drops
     * trailing empty strings. A repeated key keeps its first position but takes the last values.
     */
    public static LinkedHashMap<String, String[]> attrinfo(String attr) {

        LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();
        if (attr.contains(";")) {
            String[] s = attr.split(";");
            int len = s.length;
            for (int i = 0; i < len; i++) {
                String[] s1 = s[i].trim().split(":");
                String s2 = s1[0].trim();
                // Only the whole value part is trimmed, so the spaces in "red, blue" stay inside
                // the second element, which is " blue".
                String[] s0 = s1[1].trim().split(",");
                map.put(s2, s0);
            }
        } else {
            // With no ";" the whole string is one segment and is split without trimming first;
            // only the key and the value part are trimmed.
            String[] s1 = attr.split(":");
            String s2 = s1[0].trim();
            String[] s0 = s1[1].trim().split(",");
            map.put(s2, s0);
        }
        return map;

    }

    /**
     * Joins map entries into "key:value;key:value" in the map's iteration order, e.g. {color=red,
     * size=S} gives "color:red;size:S". Keys and values are cast to String, so other types throw
     * ClassCastException.
     */
    public static String map2Str(Map relation) {
        StringBuffer a = new StringBuffer();
        Set set2 = relation.entrySet(); //通过entrySet方法取到Map里面的所有值，称作一个set集合
        Iterator it = set2.iterator();
        while (it.hasNext()) {  // 有没有数据
            Map.Entry entry2 = (Map.Entry) it.next();
            String vv = (String) entry2.getKey();
            String vi = (String) entry2.getValue();
            a.append(vv.trim() + ":" + vi.trim() + ";");
        }

        String a2 = a.toString().trim();
        // Cuts the ";" appended after the last entry. For an empty map, lastIndexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        String aa = a2.substring(0, a2.lastIndexOf(";"));
        return aa;
    }

    /**
     * 取出商品的价格
     *
     * @param price
     * @return
     */
    public static double getprice(String price) {
        // Reads the cash part of a display price. "￥12.5+3e券" splits on "+" to "￥12.5" and gives
        // 12.5; "￥8" gives 8. A string with no "￥" keeps "0" and gives 0. Any leftover non-numeric
        // text makes Double.valueOf throw NumberFormatException.
        String p = "0";
        if (price.contains("￥") && price.contains("e券")) {
            p = price.split("\\+")[0].replace("￥", "");
        } else if (price.contains("￥") && !price.contains("e券")) {
            p = price.replace("￥", "");
        }
        return Double.valueOf(p).doubleValue();
    }

    /**
     * 取出商品的e币
     *
     * @param price
     * @return
     */
    public static double getebi(String price) {
        // Mirror of getprice for the voucher part. "￥12.5+3e券" takes the second "+" piece "3e券"
        // and gives 3; "3e券" alone gives 3; a cash-only price gives 0.
        String p = "0";
        if (price.contains("￥") && price.contains("e券")) {
            p = price.split("\\+")[1].replace("e券", "");
        } else if (!price.contains("￥") && price.contains("e券")) {
            p = price.replace("e券", "");
        }
        return Double.valueOf(p).doubleValue();
    }


    /******************************************************************
     * 获取手机IP2{端}
     ********************************************************************/
    public static String GetHostIp() {
        // Returns the first non-loopback address in the system's enumeration order, which may be
        // IPv6. It returns null if none exists or if any exception occurs.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException ex) {

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 判断是普通手机还是平板
     *
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
        // Masks the size bits out of screenLayout; LARGE and XLARGE screens both count as a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /********************************************************************
     * 转码{端}
     ******************************************************************/
    public static String encodeGB(String string) {
        String[] split = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // split[0] doubles as the accumulator, so the first segment is never encoded. If
            // encoding throws, the raw segment is appended instead.
            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder writes spaces as "+", so they are turned into "%20". A literal "+" in an
        // encoded segment is already "%2B", but a "+" in the first segment is also replaced.
        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }


    /**
     * @param sourceStr 原始字符串
     * @return String sha1之后的十六进制值
     * @description 计算字符串的sha1值
     */
    public static String sha1(String sourceStr) {
        String resultStr = null;

        // Null or empty input returns null without hashing. Any exception during hashing also
        // leaves the result null.
        if ((sourceStr != null) && (sourceStr.length() != 0)) {
            char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            try {
                MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
                // getBytes() uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                mdTemp.update(sourceStr.getBytes());
                byte[] md = mdTemp.digest();

                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;

                for (int i = 0; i < j; i++) {
                    byte byte0 = md[i];
                    // The byte is sign-extended to int, and the mask keeps only the high nibble
                    // after the shift. For byte 0xA3 (-93), the int 0xFFFFFFA3 >>> 4 & 0xF is 0xA
                    // and the low nibble is 3, giving "a3". The 20 digest bytes produce 40
                    // lowercase hex chars.
                    str[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
                    str[(k++)] = hexDigits[(byte0 & 0xF)];
                }

                resultStr = new String(str);
            } catch (Exception e) {
            }

        }

        return resultStr;
    }

    /**
     * @return String ip地址
     * @description 获取到的移动终端的ip地址
     */
    public static String getPhoneIp() {
        String ipaddress = "127.0.0.1";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // Unlike GetHostIp, this skips IPv6 addresses by requiring Inet4Address.
                    if (!ip.isLoopbackAddress()
                            && ip instanceof Inet4Address) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return ipaddress;
    }


    /**
     * 获取当前时间
     *
     * @return String
     */
    public static String getCurrTime() {
        Date now = new Date();
        // Produces a 14-digit timestamp in the device's default time zone, with no separators.
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String s = outFormat.format(now);
        return s;
    }

    /**
     * 生成随机数
     *
     * @param r 生成的随机数有几位
     * @return int
     */
    public static int buildRandom(int r) {
        // Math.random is in [0, 1), and lifting values under 0.1 by 0.1 puts it in [0.1, 1).
        // Multiplied by 10^r, the result has exactly r digits. For r = 6, 0.05 becomes 0.15 and
        // then 150000. Results starting with 1 come up about twice as often as other leading
        // digits. r = 0 always returns 0, and r of 10 or more overflows num's int multiplication.
        int num = 1;
        double random = Math.random();
        if (random < 0.1) {
            random = random + 0.1;
        }
        for (int i = 0; i < r; i++) {
            num = num * 10;
        }
        return (int) ((random * num));
    }


    /**
     * 展示一个加载动画
     *
     * @param c   context
     * @param msg 信息
     * @param id  描述
     * @return ProgressDialog
     */
    public static ProgressDialog getPd(Context c, String msg, Integer id) {
        // The dialog is only created and given its message; the caller must show and dismiss it.
        ProgressDialog p = new ProgressDialog(c);
        p.setMessage(msg);
        return p;
    }


    /**
     * 查询是否有此权限
     *
     * @param c      Context
     * @param pmName String
     * @return boolean
     */
    public static boolean checkPermission(Context c, String pmName) {
        PackageManager pm = c.getPackageManager();
        // checkCallingOrSelfPermission checks the process of the current IPC call, or this app
        // when no call is in progress.
        int res = c.checkCallingOrSelfPermission(pmName);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * 向数据库添加购物车相关信息
     */
    public static ContentValues getContentValues(CommInfo pinfo, String name, int count, String SHOPID) {
        // Builds one cart row. The product columns are copied from pinfo, name goes into ORDERID,
        // and COUNT is stored as a string.
        ContentValues values = new ContentValues();
        values.put("ORDERID", name);
        values.put("RN", pinfo.RN);
        values.put("SHOP_TITLE", pinfo.SHOP_TITLE);
        values.put("TYPES", pinfo.TYPES);
        values.put("IS_ATTR", pinfo.IS_ATTR);
        values.put("PRODUCT_PIC", pinfo.PRODUCT_PIC);
        values.put("PV", pinfo.PV);
        values.put("PRODUCT_MARKET_PRICE", pinfo.PRODUCT_MARKET_PRICE);
        values.put("HTMLPATH", pinfo.HTMLPATH);
        values.put("A_PRICE", pinfo.A_PRICE);
        values.put("PRODUCT_NAME", pinfo.PRODUCT_NAME);
        values.put("PRODUCT_ID", pinfo.PRODUCT_ID);
        values.put("PRODUCT_PRICE", pinfo.PRODUCT_PRICE);
        values.put("REALPAY", pinfo.REALPAY);
        values.put("NAME", pinfo.NAME);
        values.put("CTL", pinfo.CTL);
        values.put("COUNT", count + "");
        values.put("SHOPID", SHOPID);//添加店铺ID;
        return values;
    }


    /**
     * 向数据库添加购物车相关  提货购物车 显示新增选中和失败红字
     */
    public static ContentValues getContentValues(CommInfo pinfo, String name, int count, String SHOPID, String tc_check, String tc_check_msg) {
        // Same base columns as the four-argument version, plus the TC_* and PRODUCT_TYPE1 fields
        // from pinfo and the caller's TC_CHECK and TC_CHECK_MSG, which getDBdataOne reads back.
        ContentValues values = new ContentValues();
        values.put("ORDERID", name);
        values.put("RN", pinfo.RN);
        values.put("SHOP_TITLE", pinfo.SHOP_TITLE);
        values.put("TYPES", pinfo.TYPES);
        values.put("IS_ATTR", pinfo.IS_ATTR);
        values.put("PRODUCT_PIC", pinfo.PRODUCT_PIC);
        values.put("PV", pinfo.PV);
        values.put("PRODUCT_MARKET_PRICE", pinfo.PRODUCT_MARKET_PRICE);
        values.put("HTMLPATH", pinfo.HTMLPATH);
        values.put("A_PRICE", pinfo.A_PRICE);
        values.put("PRODUCT_NAME", pinfo.PRODUCT_NAME);
        values.put("PRODUCT_ID", pinfo.PRODUCT_ID);
        values.put("PRODUCT_PRICE", pinfo.PRODUCT_PRICE);
        values.put("REALPAY", pinfo.REALPAY);
        values.put("NAME", pinfo.NAME);
        values.put("CTL", pinfo.CTL);

        values.put("TC_N", pinfo.TC_N);
        values.put("TC_K", pinfo.TC_K);
        values.put("PRODUCT_TYPE1", pinfo.PRODUCT_TYPE1);
        values.put("TC_PIDS", pinfo.TC_PIDS);
        values.put("TC_CHECK", tc_check);
        values.put("TC_CHECK_MSG", tc_check_msg);


        values.put("COUNT", count + "");
        values.put("SHOPID", SHOPID);//添加店铺ID;
        return values;
    }


    /**
     * 向数据库添加购物车相关
     */
    public static ContentValues getContentValues(CommInfo pinfo, String name, int count, String SHOPID, String MulName, String MULATTR_ID, String MULPRICE) {
        ContentValues values = new ContentValues();
        values.put("ORDERID", name);
        values.put("RN", pinfo.RN);
        values.put("SHOP_TITLE", pinfo.SHOP_TITLE);
        values.put("TYPES", pinfo.TYPES);
        values.put("IS_ATTR", pinfo.IS_ATTR);
        values.put("PRODUCT_PIC", pinfo.PRODUCT_PIC);
        values.put("PV", pinfo.PV);
        values.put("PRODUCT_MARKET_PRICE", pinfo.PRODUCT_MARKET_PRICE);
        values.put("HTMLPATH", pinfo.HTMLPATH);
        values.put("A_PRICE", pinfo.A_PRICE);
        values.put("PRODUCT_NAME", pinfo.PRODUCT_NAME);
        values.put("PRODUCT_ID", pinfo.PRODUCT_ID);
        // For this overload the multi-attribute price replaces the product's own price and is also
        // stored in MULPRICE.
        values.put("PRODUCT_PRICE", MULPRICE);
        values.put("REALPAY", pinfo.REALPAY);
        values.put("NAME", pinfo.NAME);
        values.put("CTL", pinfo.CTL);
        values.put("COUNT", count + "");
        values.put("SHOPID", SHOPID);//添加店铺ID;

        values.put("IS_MULTIATTR", pinfo.IS_MULTIATTR);  //添加属性;
        values.put("MULNAME", MulName);
        values.put("MULATTR_ID", MULATTR_ID);
        values.put("MULPRICE", MULPRICE);
        return values;
    }


    /**
     * 向数据库添加购物车相关
     */
    public static ContentValues getContentValues(CommInfo pinfo, String name, int count, String SHOPID, String MulName, String MULATTR_ID, String MULPRICE,
                                                 String AllPrice, String PROATTRID, String PROATTRDIR, String ISHAVEIMG, String IMGPATH) {
        ContentValues values = new ContentValues();
        values.put("ORDERID", name);
        values.put("RN", pinfo.RN);
        values.put("SHOP_TITLE", pinfo.SHOP_TITLE);
        values.put("TYPES", pinfo.TYPES);
        values.put("IS_ATTR", pinfo.IS_ATTR);
        values.put("PRODUCT_PIC", pinfo.PRODUCT_PIC);
        values.put("PV", pinfo.PV);
        values.put("PRODUCT_MARKET_PRICE", pinfo.PRODUCT_MARKET_PRICE);
        values.put("HTMLPATH", pinfo.HTMLPATH);
        values.put("A_PRICE", pinfo.A_PRICE);
        values.put("PRODUCT_NAME", pinfo.PRODUCT_NAME);
        values.put("PRODUCT_ID", pinfo.PRODUCT_ID);
        // PRODUCT_PRICE takes the caller's AllPrice rather than pinfo.PRODUCT_PRICE; MULPRICE is
        // kept separately below.
        values.put("PRODUCT_PRICE", AllPrice);
        values.put("REALPAY", pinfo.REALPAY);
        values.put("NAME", pinfo.NAME);
        values.put("CTL", pinfo.CTL);
        values.put("COUNT", count + "");
        values.put("SHOPID", SHOPID);//添加店铺ID;

        values.put("IS_MULTIATTR", pinfo.IS_MULTIATTR);  //多属性;
        values.put("MULNAME", MulName);
        values.put("MULATTR_ID", MULATTR_ID);
        values.put("MULPRICE", MULPRICE);


        values.put("PROATTRID", PROATTRID);  //多属性;
        values.put("PROATTRDIR", PROATTRDIR);
        // The column names differ from the parameter names: ISHAVEIMG is stored under
        // PROATTRISHAVE and IMGPATH under PROATTRIDS.
        values.put("PROATTRISHAVE", ISHAVEIMG);
        values.put("PROATTRIDS", IMGPATH);
        return values;
    }


    /**
     * 向数据库添加购物车相关
     */
    public static ContentValues getContentValues(CommInfo pinfo, String name, int count, String SHOPID, String AllPrice, String PROATTRID, String PROATTRDIR, String ISHAVEIMG, String IMGPATH) {
        // Like the twelve-argument overload but without the IS_MULTIATTR and MUL* columns.
        // PRODUCT_PRICE again comes from AllPrice.
        ContentValues values = new ContentValues();
        values.put("ORDERID", name);
        values.put("RN", pinfo.RN);
        values.put("SHOP_TITLE", pinfo.SHOP_TITLE);
        values.put("TYPES", pinfo.TYPES);
        values.put("IS_ATTR", pinfo.IS_ATTR);
        values.put("PRODUCT_PIC", pinfo.PRODUCT_PIC);
        values.put("PV", pinfo.PV);
        values.put("PRODUCT_MARKET_PRICE", pinfo.PRODUCT_MARKET_PRICE);
        values.put("HTMLPATH", pinfo.HTMLPATH);
        values.put("A_PRICE", pinfo.A_PRICE);
        values.put("PRODUCT_NAME", pinfo.PRODUCT_NAME);
        values.put("PRODUCT_ID", pinfo.PRODUCT_ID);
        values.put("PRODUCT_PRICE", AllPrice);
        values.put("REALPAY", pinfo.REALPAY);
        values.put("NAME", pinfo.NAME);
        values.put("CTL", pinfo.CTL);
        values.put("COUNT", count + "");
        values.put("SHOPID", SHOPID);//添加店铺ID;


        values.put("PROATTRID", PROATTRID);  //多属性;
        values.put("PROATTRDIR", PROATTRDIR);
        values.put("PROATTRISHAVE", ISHAVEIMG);
        values.put("PROATTRIDS", IMGPATH);
        return values;
    }

    /**
     * 清空
     */
    public static boolean clear(Context context) {
        // Removes every key in loginInfo, including CUSTOMER_ID and STATE, so isLoading returns
        // false afterwards. commit writes synchronously and reports success.
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * 获取多多id
     */
    public static String getdym(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        // Returns "0", not "", when no id is stored.
        String duoduoId = sp.getString("DUODUO_ID", "0");
        return duoduoId;
    }


    /**
     * 取CUSTOMERTYPES
     */
    public static String getcusTomertypes(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String cusTomertypes = sp.getString("CUSTOMERTYPES", "");
        return cusTomertypes;
    }

    /**
     * 获取手机号
     */
    public static String getmb(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo",
                Context.MODE_PRIVATE);
        // Defaults to "0"; getMb reads the same MOBILE key but defaults to "".
        String mb = sp.getString("MOBILE", "0");
        return mb;
    }


    /**
     * 获取用户ID
     */
    public static String getCustomer(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        // Defaults to "0". isLoading reads the same key with "" as its default, so a missing id
        // does not count as logged in there.
        String cid = sp.getString("CUSTOMER_ID", "0");
        return cid;
    }

    /**
     * SP中添加东西
     */
    public static boolean edit(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit blocks until the write finishes and returns whether it succeeded.
        return edit.commit();
    }


    /**
     * SP中取东西
     */
    public static String getValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo",
                Context.MODE_PRIVATE);
        // Missing keys read as "", so a stored empty string and an absent key look the same to
        // callers.
        String value = sp.getString(key, "");
        return value;
    }


    /**
     * 是否登录
     */
    public static boolean isLoading(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String cid = sp.getString("CUSTOMER_ID", "");
        String state = sp.getString("STATE", "");
        // Logged in means a non-empty CUSTOMER_ID plus STATE "0002". Only edit(Context, UserInfo)
        // writes that STATE value in this class.
        if (cid != null && !"".equals(cid) && "0002".equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * 将Inputstr转换成String
     */
    public static String Inputstr2Str_Reader(InputStream in, String encode) {
        String str = "";
        try {
            // A null or empty encoding name falls back to UTF-8.
            if (encode == null || encode.equals("")) {
                encode = "utf-8";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
            StringBuffer sb = new StringBuffer();
            // readLine strips "\r\n", "\r" or "\n", and a single "\n" is appended after every
            // line, including the last. For example, "a\r\nb" becomes "a\nb\n".
            while ((str = reader.readLine()) != null) {
                sb.append(str).append("\n");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e1) {
            // An unknown encoding is rejected when the reader is built, before any read, so str is
            // still "" and the method returns "". An IOException returns null instead.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return str;
    }


    /**
     * SP添加用户信息
     */
    public static boolean edit(Context context, UserInfo userInfo) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("DUODUO_ID", userInfo.DUODUO_ID);
        edit.putString("CUS_NAME", userInfo.CUS_NAME);
        edit.putString("MOBILE", userInfo.MOBILE);
        edit.putString("CUSTOMER_ID", userInfo.CUSTOMER_ID);
        edit.putString("CUSTOMERTYPES", userInfo.CUSTOMERTYPES);
        edit.putString("EMAIL", userInfo.EMAIL);
        edit.putString("FEE", userInfo.FEE);
        edit.putString("SHOPID", userInfo.SHOPID);
        edit.putString("ISSALE", userInfo.ISSALE);
        edit.putString("HAS_DYB", userInfo.HAS_DYB);
        edit.putString("IS_DYB", userInfo.IS_DYB);
        edit.putString("LOGINTYPE", userInfo.LOGINTYPE);
        edit.putString("LEVELS", userInfo.LEVELS);
        edit.putString("TYPES", userInfo.TYPES);
        edit.putString("ISSHIFT", userInfo.ISSHIFT);
        edit.putString("PWD2", userInfo.PWD2);
        edit.putString("CUS_DYB", userInfo.CUS_DYB);
        edit.putString("FATHER_ID", userInfo.FATHER_ID);
        // STATE and MODE are set to fixed values, not taken from userInfo. This marks the session
        // as logged in for isLoading and resets the value getModle returns.
        edit.putString("STATE", "0002");
        edit.putString("MODE", "");
        edit.putString("SZ", userInfo.SZ);
        edit.putString("SHOP_DUODUO_ID", userInfo.SHOP_DUODUO_ID);
        edit.putString("IS_OPERATE", userInfo.IS_OPERATE);
        edit.putString("IS_MONEY", userInfo.IS_MONEY);
        edit.putString("IS_FREE", userInfo.IS_FREE);
        edit.putString("IS_ADMIN", userInfo.IS_ADMIN);
        edit.putString("IS_WAREHOUSE", userInfo.IS_WAREHOUSE);
        edit.putString("IS_CAIGOU", userInfo.IS_CAIGOU);
        edit.putString("IS_CAIGOU_APPROVE", userInfo.IS_CAIGOU_APPROVE);

        edit.putString("IS_CHECK", userInfo.IS_CHECK);
        edit.putString("IS_CASH", userInfo.IS_CASH);
        edit.putString("IMG", userInfo.IMG);//头像
        edit.putString("WECHAT", userInfo.WECHAT);//公众号二维码

        edit.putString("CUS_TEXT", userInfo.CUS_TEXT);//公司简介
        return edit.commit();
    }

    /**
     * 图片处理
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // A BitmapDrawable or RoundedBitmapDrawable hands back its own bitmap without drawing. Any
        // other drawable type yields null.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // A nine-patch is drawn at its intrinsic size. ARGB_8888 keeps transparency for
            // non-opaque images, and opaque ones use the smaller RGB_565.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the nine-patch would render into its current
            // bounds instead of filling the new bitmap.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } else if (drawable instanceof RoundedBitmapDrawable) {
            bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * 加载等待时出现的对话框
     */
    public static void setDialogWindowAttrImg(Dialog dlg) {
        Window window = dlg.getWindow();
        window.setGravity(Gravity.CENTER);
        // Zeroing the decor padding lets the content fill the window size set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes a centred square whose side is 90% of MyApplication.width; a width of 1080 gives a
        // 972 by 972 window.
        int wh = (int) (MyApplication.width * 0.9);
        lp.width = wh;
        lp.height = wh;
        window.setAttributes(lp);
    }


    /**
     * 获取人员子账号标号
     */
    public static String getSZ(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String sz = sp.getString("SZ", "");
        return sz;
    }


    /**
     * 获取保存的MODE值
     */
    public static String getModle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String sz = sp.getString("MODE", "");
        return sz;
    }


    //从数据库中取东西
    public static CommInfo getDBdata(Cursor cursor) {
        // Reads only four columns from the cursor's current row, so the caller must first move the
        // cursor onto a row. A column missing from the query makes getColumnIndex return -1 and
        // the read fail.
        CommInfo info = new CommInfo();
        info.PRODUCT_ID = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
        info.TC_CHECK = cursor.getString(cursor.getColumnIndex("TC_CHECK"));
        info.sum = cursor.getInt(cursor.getColumnIndex("COUNT"));
        info._id = cursor.getInt(cursor.getColumnIndex("_id"));// 获取到相应的ID值
        return info;
    }

    //从数据库中取东西
    public static CommInfo getDBdataOne(Cursor cursor) {
        // Same as getDBdata, plus TC_CHECK_MSG and PRODUCT_PRICE, which the tc_check overload of
        // getContentValues stores.
        CommInfo info = new CommInfo();
        info.PRODUCT_ID = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
        info.TC_CHECK = cursor.getString(cursor.getColumnIndex("TC_CHECK"));
        info.TC_CHECK_MSG = cursor.getString(cursor.getColumnIndex("TC_CHECK_MSG"));
        info.PRODUCT_PRICE = cursor.getString(cursor.getColumnIndex("PRODUCT_PRICE"));
        info.sum = cursor.getInt(cursor.getColumnIndex("COUNT"));
        info._id = cursor.getInt(cursor.getColumnIndex("_id"));// 获取到相应的ID值
        return info;
    }


    /**
     * 定义一个布尔值,是否为运营财务
     */
    public static boolean isOper(Context context) {
        boolean isf = false;
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String ddid = sp.getString("SHOP_DUODUO_ID", "");
        String oper = sp.getString("IS_OPERATE", "");
        // Both conditions must match exactly: the stored SHOP_DUODUO_ID equal to "268268" and
        // IS_OPERATE equal to "1".
        if ("268268".equals(ddid) && "1".equals(oper)) {
            isf = true;
        }
        return isf;
    }

    /**
     * 定义一个布尔值，是否有结算资格
     */
    public static boolean isCash(Context context) {
        boolean is_cw = false;
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String is_c = sp.getString("IS_CASH", "");
        // The cash right is granted only on top of isOper, so IS_CASH "1" alone is not enough.
        boolean b = isOper(context);
        if (b && "1".equals(is_c)) {
            is_cw = true;
        }
        return is_cw;
    }


    /**
     * 取用户名
     */
    public static String getCusName(Context context) {

        SharedPreferences sp = context.getSharedPreferences("loginInfo",
                Context.MODE_PRIVATE);
        String value = sp.getString("CUS_NAME", "");
        return value;
    }

    /**
     * 取用户默认手机号
     */
    public static String getMb(Context context) {

        SharedPreferences sp = context.getSharedPreferences("loginInfo",
                Context.MODE_PRIVATE);
        String mb = sp.getString("MOBILE", "");
        return mb;
    }

    /**
     * Socket factory whose sockets all come from a TLS SSLContext. The factory's trust managers
     * are built from the given KeyStore, so server certificates are checked against that store.
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Field initializers run right after super(truststore) returns, so the context exists
         * before the constructor body initializes it. getInstance's NoSuchAlgorithmException is
         * why the constructor declares that exception.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // 使用给定的信任库校验服务器证书（为null时使用系统默认）
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
        }
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            // Layers TLS over an already connected socket, for example one opened through a proxy,
            // using this class's context instead of the superclass's.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);


        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket from the same context, so plain connections also
            // go through these trust managers.
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
