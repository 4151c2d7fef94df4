/*
 * Lets a user top up a merchant's account with a chosen amount, paid through WeChat Pay or the
 * UnionPay plugin. A submit click checks the merchant id. excuseFun then reads the device id under
 * the phone-state permission, takes the amount and the channel, and posts a recharge order to the
 * server. For WeChat, handler4 gets the parsed order and calls wxPay, whose reply reaches hdwx,
 * which builds a PayReq and sends it to the WeChat API. For UnionPay, recharDYBU's reply goes to
 * handler1, which calls payU, whose reply in handle2 launches the plugin with the returned
 * transaction number. These handlers share the payF busy flag, the loading dialogs pd1/pd2 and the
 * submit button's enabled state, and reset them on their exit paths.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.RechargeBbiInfo;
import com.dd369.doying.domain.RechargeBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MoneyPicker2;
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
import com.lidroid.xutils.http.client.HttpRequest;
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
 * 商家充值（微信 / 银联）
 */
public class BsjWinWinBankActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * View fields are filled by ViewUtils.inject in onCreate, so they are null before that call.
     */
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.recharge_msg_dir)
    private TextView recharge_msg_dir;

    @ViewInject(R.id.banks)
    private CustomBanks banks;
    @ViewInject(R.id.moneyPicker)
    private MoneyPicker2 moneyPicker;
    @ViewInject(R.id.submit)
    private Button submit;
    /**
     * Merchant order data from the "bean" intent extra; it may be null, in which case name stays
     * empty and the submit click refuses to proceed.
     */
    private RechargeBean bean;
    /**
     * "SKWX" selects the WeChat path and "9999" the UnionPay path in excuseFun; any other value
     * sends no request.
     */
    private String payWay = "";

    /**
     * Set in excuseFun before each attempt and sent only in the WeChat prepay request as
     * TOTAL_IMEI.
     */
    private String imei = "";

    private TelephonyManager mTm;
    private MyApplication app;
    //商家ID
    private String shop_ddid = "";
    private String name = "";

    /**
     * Set true just before a request starts and checked in excuseFun to reject a second submit.
     * The handlers clear it on their exit paths, and onActivityResult clears it after the UnionPay
     * plugin returns.
     */
    private boolean payF = false; // 充值支付标识（true为正在充值中）

    /**
     * Receives the UnionPay order result from recharDYBU. Code 200 carries a RechargeBbiInfo whose
     * ABPS, ORDER_ID and TOTAL_RMB are forwarded to payU, and pd2, the disabled button and payF
     * stay as they are until handle2 runs. Every other code closes pd2, re-enables submit and
     * clears payF.
     */
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case 200:
                    RechargeBbiInfo info = (RechargeBbiInfo) msg.obj;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("ABPS", info.ABPS);
                    params.addBodyParameter("ORDER_ID", info.ORDER_ID);
                    params.addBodyParameter("TOTAL_RMB", info.TOTAL_RMB);
                    // The reply to this request is delivered to handle2, not back here.
                    payU("https://www.shop.example/mobile/new/cart_tn_mobile.jsp", params);
                    break;
                case 300:
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                case 400:
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                case 500:
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                default:
                    if (pd2 != null) {
                        pd2.dismiss();
                    }
                    submit.setEnabled(true);
                    payF = false;
            }
        }

    };


    /**
     * pd1 belongs to the WeChat path and pd2 to the UnionPay path. Each is created anew per
     * attempt in excuseFun, so both are null until the first attempt, hence the null checks in
     * every handler.
     */
    private LoadingDialog pd1, pd2;
    private IWXAPI msgApi;

    /**
     * Consumes payWX's results. Code 200 carries a ready PayReq that is sent through msgApi after
     * the application's pay bean and order id are cleared. Code 300 shows a fixed message and does
     * not read msg.obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int code = msg.what;
            switch (code) {
                case 200:
                    app.setPayBean(null);
                    app.setOrder_id("");
                    PayReq req = (PayReq) msg.obj;
                    msgApi.sendReq(req);
                    if (pd1 != null && pd1.isShowing())
                        pd1.dismiss();
                    submit.setEnabled(true);
                    break;
                case 300:
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                case 400:
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                case 500:
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                default:
                    if (pd1 != null && pd1.isShowing()) {
                        pd1.dismiss();
                    }
                    submit.setEnabled(true);
                    break;
            }
            // Placed after the switch so every outcome, success included, lets a new submit
            // through.
            payF = false;

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_bsj);
        ViewUtils.inject(this);
        // Reset on each entry; only a UnionPay "success" result in onActivityResult sets it true.
        MyApplication.bsjRecharge = false;
        bean = (RechargeBean) this.getIntent().getSerializableExtra("bean");
        if (bean != null) {
            name = bean.SHOP_NAME;
            shop_ddid = bean.SHOP_DUODUO_ID;
        }

        String dir = getResources().getString(R.string.bsj_rechargeMoney_dir);
        String fullName = dir + " " + name;
        top_text_center.setText(fullName);
        recharge_msg_dir.setText(getString(R.string.bsj_cz_dir));
        // msgApi is the object through which handler and hdwx hand a PayReq to WeChat.
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);

        banks.setWXShow();
        banks.setCheck();
        // Only a default; excuseFun overwrites payWay from banks.getTag() on every submit.
        payWay = "SKWX";
        SharedPreferences sp = getSharedPreferences("loginInfo",
                Context.MODE_PRIVATE);
        String duoduoId = sp.getString("DUODUO_ID", "0");

        app = (MyApplication) this.getApplication();

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects a missing bean and a null or whitespace-only id, so an id of "  " shows
                // the "no merchant id" toast. shop_ddid is refreshed so the request carries the
                // bean's current value.
                if (bean != null && bean.SHOP_DUODUO_ID != null && !"".equals(bean.SHOP_DUODUO_ID.trim())) {
                    shop_ddid = bean.SHOP_DUODUO_ID;

                    // If READ_PHONE_STATE is missing, excuseFun only requests it, and the
                    // @AfterPermissionGranted annotation runs it again once the permission is
                    // granted.
                    excuseFun();
                } else {
                    ToastUtil.toastMsg(getApplicationContext(), "商家ID不存在");
                }
            }
        });
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });


    }

    /**
     * 银联充值下单
     */
    private void recharDYBU(String duoduoId, String num, String url) {
        // Posts the user id, the amount and shop_ddid as GBK form fields to create a UnionPay
        // order. The outcome is handed to handler1 as code 200, 300, 400 or 500.
        HttpUtils htp = new HttpUtils();
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");

        RequestParams params = new RequestParams("GBK");

        params.addBodyParameter("duoduoId", duoduoId);
        params.addBodyParameter("money", num);
        params.addBodyParameter("shop_duoduoId", shop_ddid);
        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // One Message is obtained when the callback is created and filled by whichever
            // callback fires, so exactly one message reaches handler1 per request.
            Message msg = handler1.obtainMessage();

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                msg.what = 400;
                handler1.sendMessage(msg);
                payF = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String r = arg0.result;
                // Gson parsing runs on a worker thread, and handler1 brings the result back to the
                // main thread for the UI work.
                new Thread() {
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            RechargeBbiInfo rechargeBbiInfo = gson
                                    .fromJson(r, RechargeBbiInfo.class);
                            // A response without STATE makes trim throw, and the catch reports
                            // that as code 500.
                            String state = rechargeBbiInfo.STATE.trim();
                            // Only state "0002" counts as success; because of the trim, " 0002 "
                            // also passes.
                            if ("0002".equals(state)) {
                                msg.what = 200;
                                msg.obj = rechargeBbiInfo;
                            } else {
                                msg.what = 300;
                            }
                        } catch (Exception e) {
                            msg.what = 500;
                        } finally {
                            // The finally block guarantees that handler1 always receives a
                            // message, so pd2 is closed and the button is restored even when
                            // parsing fails.
                            handler1.sendMessage(msg);
                        }

                    }

                    ;
                }.start();

            }

        });
    }

    /**
     * 银联支付
     */
    private String mMode = "00"; // 正式的环境下都是00

    /**
     * Starts the UnionPay plugin activity with transaction number tn and mode mMode; its result
     * comes back in onActivityResult as the "pay_result" extra.
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
                tn, mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payF = false;
        if (data == null) {
            return;
        }

        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            Toast.makeText(getApplicationContext(), "支付成功(PAY SUCCESS)", Toast.LENGTH_SHORT).show();
            MyApplication.bsjRecharge = true;
        } else if (str.equalsIgnoreCase("fail")) {
            Toast.makeText(getApplicationContext(), "支付失败(PAY FAIL)", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            Toast.makeText(getApplicationContext(), "支付取消(PAY CANCEL)", Toast.LENGTH_SHORT).show();
        }
    }

    // 银联
    private void payU(String url, RequestParams params) {
        // Sends the order fields that handler1 put in params and expects JSON with STATE and TN.
        // State "0002" sends TN to handle2 as code 200, and any other state sends 300. Bad JSON or
        // a missing key throws JSONException, which becomes 500, and a transport failure becomes
        // 400.
        HttpUtils htp = new HttpUtils();
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");
        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Message msg = handle2.obtainMessage();
                msg.what = 400;
                handle2.sendMessage(msg);
                payF = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String r = arg0.result;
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
                } finally {
                    handle2.sendMessage(msg);
                }
            }
        });
    }

    // 银联
    private Handler handle2 = new Handler() {

        // pd2 is closed first for every code. Every code except 200 clears payF; on 200 payF stays
        // true while the plugin runs and is cleared in onActivityResult. The button is re-enabled
        // in every case, and payF still blocks a repeat until the plugin returns.
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;

            if (pd2 != null && pd2.isShowing())
                pd2.dismiss();

            if (400 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(), "网络异常(net error)", Toast.LENGTH_SHORT).show();
            } else if (500 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(), "数据异常(data exception)", Toast.LENGTH_SHORT).show();
            } else if (200 == code) {
                String tn = (String) msg.obj;
                doStartUnionPayPlugin(BsjWinWinBankActivity.this, tn, mMode);
            } else if (300 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(), "数据获取失败(data fail)", Toast.LENGTH_SHORT).show();
            }
            submit.setEnabled(true);
        }

    };

    /**
     * Posts the same order fields to the same URL as the UnionPay path, but through
     * NetUtils.postHttp with handler4 and RechargeBbiInfo.class; handler4 reads msg.obj as that
     * type on code 200.
     */
    private void recharDYBW(String duoduoId, String num, String url) {
        HttpUtils htp = new HttpUtils();
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");

        RequestParams params = new RequestParams("GBK");

        params.addBodyParameter("duoduoId", duoduoId);
        params.addBodyParameter("money", num);
        params.addBodyParameter("shop_duoduoId", shop_ddid);
        NetUtils.postHttp(htp, url, params, handler4, RechargeBbiInfo.class);
    }

    /**
     * On code 200 with state "0002", compared without trimming here, it builds the UTF-8 WeChat
     * prepay request and keeps pd1 open until hdwx answers. Any other state closes pd1, clears
     * payF, re-enables submit and shows a "not allowed" toast.
     */
    private Handler handler4 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case 200:
                    RechargeBbiInfo info = (RechargeBbiInfo) msg.obj;
                    String state = info.STATE;
                    if ("0002".equals(state)) {
                        SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                        String duoduoId = sp.getString("DUODUO_ID", "0");
                        String cid = sp.getString("CUSTOMER_ID", "");
                        // String concatenation turns a null IP into the text "null" rather than
                        // failing.
                        String phoneIp = Utils.getPhoneIp() + "";

                        RequestParams params = new RequestParams("utf-8");
                        params.addBodyParameter("ORDER_ID", info.ORDER_ID);
                        params.addBodyParameter("TOTAL_RMB", info.TOTAL_RMB);
                        params.addBodyParameter("duoduoId", duoduoId); // 用户ID
                        params.addBodyParameter("customerId", cid); // 客户ID
                        params.addBodyParameter("TOTAL_IMEI", imei); // 设备号
                        params.addBodyParameter("phoneIp", phoneIp); // ip
                        // For merchant name "A店" and order id "123" the body is "A店 充值订单：123".
                        params.addBodyParameter("body", name + " 充值订单：" + info.ORDER_ID); // 商品名称

                        wxPay("https://m.shop.example/payer/weixinpay.htm", params);
                    } else {
                        payF = false;
                        if (pd1 != null && pd1.isShowing())
                            pd1.dismiss();
                        submit.setEnabled(true);
                        ToastUtil.toastMsg(getApplicationContext(), "不可操作");
                    }

                    break;
                case 400:
                    if (pd1 != null && pd1.isShowing())
                        pd1.dismiss();
                    payF = false;
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                case 500:
                    if (pd1 != null && pd1.isShowing())
                        pd1.dismiss();
                    payF = false;
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                default:
                    if (pd1 != null && pd1.isShowing())
                        pd1.dismiss();
                    payF = false;
                    submit.setEnabled(true);
                    break;
            }

        }

    };

    /**
     * Created lazily in wxPay and reused by every later WeChat attempt.
     */
    private HttpUtils httpWx;

    /**
     * 微信支付回调
     */
    private Handler hdwx = new Handler() {

        // On code 200, msg.obj is the raw response text. Retcode "0" builds a PayReq from seven
        // fields, sends it, then clears the application's pay bean and order id. Any other retcode
        // shows retmsg, and a missing key shows "服务异常". In every case pd1 is closed and payF is
        // cleared without waiting for the WeChat app's outcome.
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case 200:
                    String r = (String) msg.obj;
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
                            msgApi.sendReq(req);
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

                case 400:
                    ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    break;

                default:
                    break;
            }
            if (pd1 != null && pd1.isShowing()) {
                pd1.dismiss();
            }
            submit.setEnabled(true);
            payF = false;
        }

    };



    /**
     * 微信支付
     */

    private void wxPay(String url, RequestParams params) {
        // 10 * 1000 gives a 10000 ms cache expiry. These settings are applied only when httpWx is
        // first created.
        if (httpWx == null) {
            httpWx = new HttpUtils();
            httpWx.configCurrentHttpCacheExpiry(10 * 1000);
            httpWx.configHttpCacheSize(0);
            httpWx.configResponseTextCharset("utf-8");
        }
        NetUtils.postHttpWX(httpWx, url, params, hdwx);
    }

    // 微信-----------
    private void payWX(String url, RequestParams params) {
        // Parses the prepay JSON inside the callback instead of in a handler. It passes a PayReq
        // to handler as 200, retmsg as 300, and 500 on JSONException.
        HttpUtils htp = new HttpUtils();
        htp.configCurrentHttpCacheExpiry(10 * 1000);
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("utf-8");
        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // payF is not touched here; handler clears it after its switch.
                Message msg = handler.obtainMessage();
                msg.what = 400;
                handler.sendMessage(msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String r = arg0.result;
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
                } finally {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            DialogUtils.show(this, getString(R.string.rationale_ask_again));
        }
    }

    private static final int RC_PHONE_STATE = 123;
    private static final int RC_SETTINGS_SCREEN = 125;

    /**
     * Entry point of a payment attempt; it needs READ_PHONE_STATE and requests it first if it is
     * missing. The busy check comes after the device id is read, so a rejected repeat still
     * refreshes imei but leaves the button alone.
     */
    @AfterPermissionGranted(RC_PHONE_STATE)
    public void excuseFun() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            // Have permission, do the thing!
            mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = mTm.getDeviceId();
            // A null or empty device id is replaced with a fixed fallback, so TOTAL_IMEI is never
            // empty.
            imei = deviceId == null ? "" : deviceId;
            if ("".equals(imei)) {
                imei = "123456789400";
            }
            if (payF) {
                ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                return;
            }

            // The button is disabled before validation, and every early return below re-enables
            // it.
            submit.setEnabled(false);
            int money = 0;

            // When isFlag() is true the amount comes from getNum, and a negative value aborts with
            // a prompt; zero passes. Otherwise getMoneyNum is used without that check.
            if (moneyPicker.isFlag()) {
                money = moneyPicker.getNum();
                if (money < 0) {
                    Toast.makeText(getApplicationContext(), "请选择或输入金额", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    return;
                }
            } else {
                money = moneyPicker.getMoneyNum();
            }

            SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            String duoduoId = sp.getString("DUODUO_ID", "0");


            // The channel is read from the bank selector on each submit, so a change after
            // onCreate takes effect.
            payWay = banks.getTag();

            if ("SKWX".equals(payWay)) {
                payF = true;
                pd1 = new LoadingDialog(BsjWinWinBankActivity.this, R.layout.view_tips_loading2);
                pd1.setCanceledOnTouchOutside(false);
                pd1.show();
                // The amount goes out as decimal text, so 100 becomes "100".
                recharDYBW(duoduoId, money + "", "https://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=DYB_CZK");
            } else if ("9999".equals(payWay)) {// 银联
                payF = true;
                pd2 = new LoadingDialog(BsjWinWinBankActivity.this, R.layout.view_tips_loading2);
                pd2.setCanceledOnTouchOutside(false);
                pd2.show();
                recharDYBU(duoduoId, money + "", "https://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=DYB_CZK");
            }
        } else {
            // Ask for one permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    RC_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
