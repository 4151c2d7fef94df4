/*
 * Recharges the user's balance by a whole-number amount the user types in, paid through one of two
 * channels chosen by the tag of the banks widget. A tap on submit first makes sure
 * READ_PHONE_STATE is granted so the device id can be read, then payFun places a recharge order.
 * For the WeChat tag, the order result goes through handler4, then wxPay, then hdwx, which hands a
 * PayReq to the WeChat API. For the UnionPay tag, it goes through recharDYBU, handler1, payU and
 * handle2, which launches the UnionPay plugin; the plugin's result comes back in onActivityResult.
 * The payF busy flag, the disabled submit button and the loading dialogs pd1 (WeChat) and pd2
 * (UnionPay) are shared across these steps, and every ending path has to reset them.
 */
package com.dd369.doying.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.RechargeBbiInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.CustomBanks1;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the phone-state permission result
 * that onRequestPermissionsResult forwards to it.
 */
public class WinWinBankActivity1 extends Activity implements EasyPermissions.PermissionCallbacks {
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.top_text_c1)
    private TextView top_text_c1;
    @ViewInject(R.id.tv_Bbi)
    private TextView tv_Bbi;
    @ViewInject(R.id.tv_dym)
    private TextView tv_dym;
    @ViewInject(R.id.et_jine)
    private ClearEditText et_jine;
    @ViewInject(R.id.banks)
    private CustomBanks1 banks;
    @ViewInject(R.id.submit)
    private Button submit;

    /**
     * Channel tag: "SKWX" starts the WeChat flow and "9999" starts the UnionPay flow. onCreate
     * sets it to "SKWX", and every payFun overwrites it with banks.getTag().
     */
    private String payWay = "";
    /**
     * Created in onCreate with a null app id. hdwx and handler use it to send the finished PayReq.
     */
    private IWXAPI msgApi;
    /**
     * Filled only in excuseFun once the permission is held, and sent as TOTAL_IMEI in the WeChat
     * flow. String concatenation turns a null device id into the text "null".
     */
    private String imei = "";
    private TelephonyManager mTm;
    /**
     * Busy flag: set true just before an order request and cleared on each ending path, so payFun
     * refuses a second request while one is running.
     */
    private boolean payF = false;
    /**
     * Loading dialog for the WeChat flow. pd2 is the one for the UnionPay flow. Each is recreated
     * on every payFun that picks its channel.
     */
    private LoadingDialog pd1;
    private LoadingDialog pd2;
    private MyApplication app;


    /**
     * Created lazily on the first wxPay and reused by later calls, unlike the other requests,
     * which build a new HttpUtils each time.
     */
    private HttpUtils httpWx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_new1);
        // Must run after setContentView, because it looks up the views in the layout that was just
        // set, and before any view field below is touched.
        ViewUtils.inject(this);
        top_text_center.setText(getResources().getString(R.string.rechargeMoney));
        top_text_c1.setText("返回");
        this.getIntent().getFloatExtra("yue", 0);
        Utils.getdym(getApplicationContext());

        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);


        banks.setWXShow();
        banks.setCheck();


        // Default channel until payFun reads the real tag from banks.
        payWay = "SKWX";


        getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("DUODUO_ID", "0");

        // Kept for handler, which clears the pay bean and order id on this application object.
        app = (MyApplication) getApplication();



        // Submit goes through excuseFun rather than payFun, so the permission is checked again on
        // every tap.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                excuseFun();
            }
        });

        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        //返回
        top_text_c1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    //银联充值下单结果
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes come from recharDYBU: 200 means the order was created and obj holds the
            // RechargeBbiInfo, 300 means STATE was not "0002", 400 means a network failure and 500
            // means a parse failure.
            int code = msg.what;
            switch (code) {
                // Code 200 leaves pd2 showing and submit disabled. handle2 clears both once payU's
                // request finishes.
                case 200: {
                    RechargeBbiInfo rechargeBbiInfo = (RechargeBbiInfo) msg.obj;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("ABPS", rechargeBbiInfo.ABPS);
                    params.addBodyParameter("ORDER_ID", rechargeBbiInfo.ORDER_ID);
                    params.addBodyParameter("TOTAL_RMB", rechargeBbiInfo.TOTAL_RMB);


                    payU("http://www.pay-shop.example/shopmobile/new/cart_tn_mobile.jsp", params);
                    break;
                }
                // Each failure code clears the dialog, the button and payF, so the user can tap
                // submit again.
                case 300: {
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),
                            "获取失败"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                }

                case 400: {
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),
                            "网络异常"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                }

                case 500: {
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),
                            "服务异常"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                }
                default: {
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    submit.setEnabled(true);
                    payF = false;
                    break;
                }
            }
        }
    };

    /**
     * 银联充值下单
     */
    private void recharDYBU(String duoduoId, String num, String url) {
        // No HTTP cache, and GBK is used both for the request body (RequestParams("GBK")) and for
        // decoding the response.
        HttpUtils htp = new HttpUtils();

        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("action", "recharge_b");
        params.addBodyParameter("duoduoId", duoduoId);// 用户id
        params.addBodyParameter("money", num);
        htp.send(HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            // A single Message is taken when the callback is built and shared by
                            // both outcomes. Each path sends it exactly once.
                            Message msg = handler1.obtainMessage();

                            @Override
                            public void onFailure(HttpException exception, String errorMsg) {
                                msg.what = 400;
                                handler1.sendMessage(msg);
                                payF = false;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String r = responseInfo.result;

                                // Gson parsing runs on a separate thread. The Message is then
                                // posted to handler1, which handles it on the main thread, where
                                // views can be changed.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Gson gson = new Gson();

                                            RechargeBbiInfo rechargeBbiInfo = gson.fromJson(r, RechargeBbiInfo.class);
                                            // A missing STATE makes trim() throw, and the catch
                                            // below reports that as 500.
                                            String state = rechargeBbiInfo.STATE.trim();
                                            if ("0002".equals(state)) {
                                                msg.what = 200;
                                                msg.obj = rechargeBbiInfo;
                                            } else {
                                                msg.what = 300;
                                            }
                                        } catch (Exception e) {
                                            // The return does not skip finally, so the Message,
                                            // now set to 500, is still sent.
                                            msg.what = 500;
                                            return;
                                        } finally {
                                            handler1.sendMessage(msg);
                                        }
                                    }
                                }.start();
                            }
                        });

    }

    /**
     * 银联支付
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // tn is the transaction number that payU extracted from the TN field, and mode is mMode.
        // The plugin's outcome comes back through onActivityResult.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared here because handle2 leaves payF true while the plugin is open. This happens
        // before the null check, so it runs on every return.
        payF = false;


        // Without a result intent there is nothing to report, and payF has already been cleared.
        if (data == null) {
            return;
        }

        String payResult = data.getExtras().getString("pay_result");


        // Only "success", "fail" and "cancel" are matched, ignoring case. Any other value shows no
        // toast.
        if (payResult.equalsIgnoreCase("success")) {
            Toast.makeText(getApplicationContext(),
                    "支付成功(PAY SUCCESS)"
                    , Toast.LENGTH_SHORT).show();
            // On success, sets two static flags, YYOrderActivity.ref and MyApplication.CZFALG.
            YYOrderActivity.ref = true;

            MyApplication.CZFALG = true;

        } else if (payResult.equalsIgnoreCase("fail")) {
            Toast.makeText(getApplicationContext(),
                    "支付失败(PAY FAIL)"
                    , Toast.LENGTH_SHORT).show();
        } else if (payResult.equalsIgnoreCase("cancel")) {
            Toast.makeText(getApplicationContext(),
                    "支付取消(PAY CANCEL)"
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives payU's outcome: 200 carries the TN string, 300 means STATE was not "0002", 400
     * means a network failure and 500 means the JSON could not be read.
     */
    private Handler handle2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            // pd2 is dismissed for every code, and submit is re-enabled at the end whatever the
            // code was.
            if (pd2 != null && pd2.isShowing()) {
                pd2.dismiss();
            }
            if (400 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(),
                        "网络异常(net error)"
                        , Toast.LENGTH_SHORT).show();
            } else if (500 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(),
                        "数据异常(data exception)"
                        , Toast.LENGTH_SHORT).show();
            } else if (200 == code) {
                String tn = (String) msg.obj;
                // payF stays true on this path until the plugin returns to onActivityResult.
                doStartUnionPayPlugin(WinWinBankActivity1.this, tn, mMode);

            } else if (300 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(),
                        "数据获取失败(data fail)"
                        , Toast.LENGTH_SHORT).show();
            }
            submit.setEnabled(true);
        }
    };
    /**
     * Handed unchanged to the UnionPay plugin each time it is launched.
     */
    private String mMode = "00";

    /**
     * Second UnionPay step: posts ABPS, ORDER_ID and TOTAL_RMB from the created order and expects
     * JSON with STATE, plus TN when STATE is "0002".
     */
    private void payU(String url, RequestParams params) {
        HttpUtils htp = new HttpUtils();

        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");

        htp.send(HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String errorMsg) {
                                Message msg = handle2.obtainMessage();
                                msg.what = 400;
                                handle2.sendMessage(msg);
                                payF = false;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String r = responseInfo.result;

                                Message msg = handle2.obtainMessage();
                                try {
                                    JSONObject jsonObject = new JSONObject(r);
                                    String state = jsonObject.getString("STATE");
                                    if ("0002".equals(state)) {
                                        String tn = jsonObject.getString("TN");
                                        msg.obj = tn;
                                        msg.what = 200;
                                    } else {
                                        msg.what = 300;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    msg.what = 500;
                                    // As in recharDYBU, finally still sends the 500 Message after
                                    // this return.
                                    return;
                                } finally {
                                    handle2.sendMessage(msg);
                                }
                            }
                        });
    }

    /**
     * Sends the same recharge_b order request as recharDYBU but through NetUtils.postHttp.
     * handler4 expects code 200 to carry a RechargeBbiInfo in obj.
     */
    private void recharDYBW(String duoduoId, String num, String url) {
        HttpUtils htp = new HttpUtils();

        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("action", "recharge_b");
        params.addBodyParameter("duoduoId", duoduoId);// 用户id
        params.addBodyParameter("money", num);
        NetUtils.postHttp(htp, url, params, handler4, RechargeBbiInfo.class);
    }

    /**
     * 微信充值下单结果
     */
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes: 200 means a RechargeBbiInfo arrived, whose STATE decides whether to continue.
            // 400 and 500 show a toast. Every code other than a 200 with STATE "0002" resets pd1,
            // submit and payF.
            int code = msg.what;

            switch (code) {
                case 200: {

                    RechargeBbiInfo rechargeBbiInfo = (RechargeBbiInfo) msg.obj;
                    String state = rechargeBbiInfo.STATE;


                    // "0002" means the order was created. Only then is the second WeChat request
                    // built. Any other STATE shows the "不可操作" toast and stops.
                    if ("0002".equals(state)) {
                        SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                        // The ids come from the loginInfo preferences, with "0" and "" as
                        // fallbacks when the user has none stored.
                        String duoduoId = sp.getString("DUODUO_ID", "0");
                        String cid = sp.getString("CUSTOMER_ID", "");
                        // Appending "" turns a null IP into the text "null" instead of passing
                        // null.
                        String phoneIp = Utils.getPhoneIp() + "";
                        // This request is sent as utf-8, while the order request used GBK.
                        RequestParams params = new RequestParams("utf-8");
                        params.addBodyParameter("ORDER_ID", rechargeBbiInfo.ORDER_ID);
                        params.addBodyParameter("TOTAL_RMB", rechargeBbiInfo.TOTAL_RMB);

                        params.addBodyParameter("duoduoId", duoduoId);
                        params.addBodyParameter("customerId", cid);
                        params.addBodyParameter("TOTAL_IMEI", imei);
                        params.addBodyParameter("phoneIp", phoneIp);

                        // The order description is the app name, followed by the fixed recharge
                        // text and the order id.
                        params.addBodyParameter("body", getResources().getString(R.string.app_name)
                                + " 多赢币充值订单：" + rechargeBbiInfo.ORDER_ID);
                        // pd1 stays showing and payF stays true here. hdwx clears them when this
                        // request ends.
                        wxPay("http://m.pay-shop.example/payer/weixinpay.htm", params);
                    } else {
                        payF = false;
                        if (pd1 != null && pd1.isShowing()) {
                            pd1.dismiss();
                        }
                        submit.setEnabled(true);

                        ToastUtil.toastMsg(getApplicationContext(), "不可操作");
                    }


                    break;
                }
                case 400: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    payF = false;
                    Toast.makeText(getApplicationContext(),
                            "网络异常"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                }

                case 500: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    payF = false;
                    Toast.makeText(getApplicationContext(),
                            "数据异常"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                }

                default: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    payF = false;
                    submit.setEnabled(true);

                    break;
                }
            }

        }
    };

    /**
     * 微信统一
     */
    private void wxPay(String url, RequestParams params) {
        // Configured only on first use. Later calls reuse the same client and settings.
        if (httpWx == null) {
            httpWx = new HttpUtils();
            // A 10000 ms cache expiry together with a cache size of 0.
            httpWx.configCurrentHttpCacheExpiry(10000L);
            httpWx.configHttpCacheSize(0);
            httpWx.configResponseTextCharset("utf-8");
        }
        NetUtils.postHttpWX(httpWx, url, params, hdwx);
    }

    /**
     * WX结果
     */
    private Handler hdwx = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 200 carries the raw response text in obj, and 400 is a network failure. Any
            // other code skips the switch and only runs the reset at the end.
            int code = msg.what;

            switch (code) {
                case 200: {
                    String r = (String) msg.obj;

                    try {
                        JSONObject jsonObject = new JSONObject(r);
                        String res = jsonObject.getString("retcode");
                        // retcode "0" means the server signed a payment. All seven PayReq fields
                        // are read with getString, so a missing one throws JSONException and shows
                        // "服务异常" instead of sending anything.
                        if ("0".equals(res)) {


                            PayReq req = new PayReq();
                            req.appId = jsonObject.getString("appid");
                            req.partnerId = jsonObject.getString("partnerid");
                            req.prepayId = jsonObject.getString("prepayid");
                            req.nonceStr = jsonObject.getString("noncestr");
                            req.timeStamp = jsonObject.getString("timestamp");
                            req.packageValue = jsonObject.getString("package");
                            req.sign = jsonObject.getString("sign");

                            msgApi.sendReq(req);

                            // After the request has been handed to WeChat, the application's
                            // pending pay bean and order id are cleared.
                            MyApplication app = (MyApplication) getApplication();
                            app.setPayBean(null);
                            app.setOrder_id("");
                        } else {
                            String mess = jsonObject.getString("retmsg");
                            ToastUtil.toastMsg(getApplicationContext(), mess);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                    }
                    break;
                }

                case 400: {
                    ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    break;
                }
            }
            // Reset on every code, so payF is false again even while the WeChat app is still
            // handling the payment.
            if (pd1 != null && pd1.isShowing()) {
                pd1.dismiss();
            }
            submit.setEnabled(true);
            payF = false;
        }
    };

    /**
     * Receives payWX's outcome: 200 carries a finished PayReq in obj. 300, 400 and 500 show a
     * toast, and the default case only resets the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int code = msg.what;

            switch (code) {
                case 200: {
                    // Clears the pending pay state before handing the request to WeChat, the same
                    // way hdwx does.
                    app.setPayBean(null);
                    app.setOrder_id("");
                    PayReq req = (PayReq) msg.obj;
                    msgApi.sendReq(req);

                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    submit.setEnabled(true);
                    break;
                }
                case 300: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),
                            "获取失败"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                }

                case 400: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),
                            "网络异常"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                }

                case 500: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),
                            "服务异常"
                            , Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                }
                default: {
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    submit.setEnabled(true);

                    break;
                }
            }
            // Cleared after every code, including 200.
            payF = false;

        }
    };

    /**
     * Posts params and turns a retcode of "0" into a PayReq inside the callback itself, then
     * passes it to handler. hdwx does the same parsing on the main thread instead.
     */
    private void payWX(String url, RequestParams params) {
        HttpUtils htp = new HttpUtils();
        htp.configCurrentHttpCacheExpiry(10000);
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("utf-8");

        htp.send(HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception,
                                                  String errorMsg) {

                                // This failure path leaves payF alone, and handler clears it when
                                // the 400 arrives.
                                Message msg = handler.obtainMessage();
                                msg.what = 400;
                                handler.sendMessage(msg);

                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                String r = responseInfo.result;

                                Message msg = handler.obtainMessage();
                                try {
                                    JSONObject jsonObject = new JSONObject(r);
                                    String res = jsonObject.getString("retcode");
                                    if ("0".equals(res)) {
                                        PayReq req = new PayReq();
                                        req.appId = jsonObject.getString("appid");
                                        req.partnerId = jsonObject.getString("partnerid");
                                        req.prepayId = jsonObject.getString("prepayid");
                                        req.nonceStr = jsonObject.getString("noncestr");
                                        req.timeStamp = jsonObject.getString("timestamp");
                                        req.packageValue = jsonObject.getString("package");
                                        req.sign = jsonObject.getString("sign");

                                        msg.what = 200;
                                        msg.obj = req;

                                    } else {
                                        String mess = jsonObject.getString("retmsg");
                                        msg.what = 300;
                                        msg.obj = mess;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    msg.what = 500;
                                    // finally still posts the 500 Message after this return.
                                    return;
                                } finally {
                                    handler.sendMessage(msg);
                                }
                            }
                        });
    }

    /**
     * 充值付款
     */
    private void payFun() {
        // A request is still running, so this tap only shows "网络忙" and changes nothing.
        if (payF) {
            ToastUtil.toastMsg(getApplicationContext(), "网络忙");
            return;
        }
        // Disabled before validation. Each early return below re-enables the button, and the
        // channel flows re-enable it when their requests finish.
        submit.setEnabled(false);
        String jstr = et_jine.getText().toString();
        if (TextUtils.isEmpty(jstr)) {
            Toast.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT).show();
            submit.setEnabled(true);
            return;
        }
        int jine;
        try {
            // Only whole numbers parse. "100" gives 100, while "12.5", " 5" or anything above
            // 2147483647 throws NumberFormatException and shows the same "请输入金额" toast as empty
            // input.
            jine = Integer.valueOf(jstr);
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT).show();
            submit.setEnabled(true);
            return;
        }
        SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String duoduoId = sp.getString("DUODUO_ID", "0");
        // Read on every submit, so the channel currently selected in banks decides the flow.
        payWay = banks.getTag();

        // WeChat: shows pd1, marks the activity busy and starts the order request, whose result
        // goes to handler4.
        if ("SKWX".equals(payWay)) {
            payF = true;
            pd1 = new LoadingDialog(WinWinBankActivity1.this, R.layout.view_tips_loading2);
            pd1.setCanceledOnTouchOutside(false);
            pd1.show();
            recharDYBW(duoduoId, jine + "", "http://www.pay-shop.example/shopmobile/new/dybadmin_mobile.jsp");
            return;
        }

//银联
        if ("9999".equals(payWay)) {
            // UnionPay: the same order endpoint and parameters as WeChat, but the result goes
            // through handler1 and pd2.
            payF = true;
            pd2 = new LoadingDialog(WinWinBankActivity1.this, R.layout.view_tips_loading2);
            pd2.setCanceledOnTouchOutside(false);
            pd2.show();
            recharDYBU(duoduoId, jine + "", "http://www.pay-shop.example/shopmobile/new/dybadmin_mobile.jsp");
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Builds the message shown in a dialog when READ_PHONE_STATE is refused: the app name,
        // then the rationale text and the settings hint, joined by a space and a comma.
        String name = getString(R.string.app_name);
        String wherec = getString(R.string.app_rationale_phone_satate_info);
        String setstr = getString(R.string.app_rationale_phone_satate_dir);
        DialogUtils.show(this, name + " " + wherec + "," + setstr);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Called on each submit tap. When the permission is still missing it requests it with code
     * WRITE_PHONE_STATE, and because the annotation uses the same code, EasyPermissions calls this
     * method again after the grant, which then reaches payFun.
     */
    @AfterPermissionGranted(WRITE_PHONE_STATE)
    public void excuseFun() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" stores "null" when getDeviceId returns null.
            imei = mTm.getDeviceId() + "";
            payFun();
        } else {
            ActivityCompat.requestPermissions(this, perms, WRITE_PHONE_STATE);
        }
    }

    private static final int RC_SETTINGS_SCREEN = 125;
    private static final int WRITE_PHONE_STATE = 220;
}
