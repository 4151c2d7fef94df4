/*
 * A recharge screen tops up a balance. The user picks an amount and a payment channel, and the
 * submit button runs excuseFun, which makes sure READ_PHONE_STATE is held, reads the device ID and
 * calls payFun. payFun posts a recharge order and then follows one of two chains. The "SKWX" chain
 * goes recharDYBW → handler4 → wxPay → hdwx and sends a WeChat PayReq. The "9999" chain goes
 * recharDYBU → handler1 → payU → handle2 and launches the UnionPay plugin, whose result returns in
 * onActivityResult. Each network callback hands a status code (200, 300, 400 or 500) to a Handler,
 * which updates the UI. The payF flag, the disabled submit button and the pd1/pd2 dialogs mark a
 * chain in progress.
 */
package com.dd369.doying.activity;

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
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MoneyPicker;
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

//赢赢金
public class WinWinBankActivity extends Activity implements
        EasyPermissions.PermissionCallbacks {

    private static final int WRITE_PHONE_STATE = 220;//电话状态
    private static final int RC_SETTINGS_SCREEN = 125;//系统的权限设置界面
    /**
     * These view fields are bound from the layout by ViewUtils.inject in onCreate and are null
     * before that call.
     */
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.submit)
    private Button submit;
    @ViewInject(R.id.banks)
    private CustomBanks banks;
    @ViewInject(R.id.moneyPicker)
    private MoneyPicker moneyPicker;
    @ViewInject(R.id.tv_Bbi)
    private TextView tv_Bbi;
    @ViewInject(R.id.top_text_c1)
    private TextView top_text_c1;
    @ViewInject(R.id.tv_dym)
    private TextView tv_dym;
    /**
     * Channel tag that picks the payment chain; onCreate sets "SKWX" as the default, and payFun
     * overwrites it from banks.getTag() on every submit.
     */
    private String payWay = "";

    /**
     * Filled by excuseFun only when READ_PHONE_STATE is held, and sent as TOTAL_IMEI in the WeChat
     * prepay request built by handler4.
     */
    private String imei = "";

    /**
     * Created in onCreate with a null app id; hdwx and handler pass their PayReq objects to it.
     */
    private IWXAPI msgApi;
    /**
     * pd1 is the loading dialog of the WeChat chain and pd2 that of the UnionPay chain; each
     * handler dismisses only its own dialog.
     */
    private LoadingDialog pd1;
    private LoadingDialog pd2;

    private MyApplication app;

    /**
     * Built on the first wxPay call and reused on later submits, unlike the per-call HttpUtils in
     * the other request methods.
     */
    private HttpUtils httpWx;

    /**
     * Set to true by payFun when it starts a chain. A terminal handler branch or onActivityResult
     * sets it back to false. While it is true, payFun shows a busy toast and returns.
     */
    private boolean payF = false;//充值网络是否中

    private TelephonyManager mTm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_new);
        ViewUtils.inject(this);
        top_text_center.setText(getResources().getString(R.string.rechargeMoney));
        top_text_c1.setText("多赢B币");
        // Balance passed in by the caller; it shows 0 when the "yue" extra is absent.
        float yue = getIntent().getFloatExtra("yue", 0);
        tv_Bbi.setText("余额:" + yue);
        String dym = Utils.getdym(getApplicationContext());
        tv_dym.setText(dym);

        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        // Shows and checks WeChat by default so that the default payWay of "SKWX" matches the
        // visible selection.
        banks.setWXShow();
        banks.setCheck();
        payWay = "SKWX";

        getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("DUODUO_ID", "0");

        app = (MyApplication) getApplication();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the permission gate rather than calling payFun directly, so imei is
                // read before any order is placed.
                excuseFun();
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
     * Receives the result of recharDYBU, the UnionPay order creation. On 200 it chains straight to
     * payU, and submit stays disabled, pd2 stays shown and payF stays true until handle2 runs.
     * Every other code ends the chain: it dismisses pd2, re-enables submit and clears payF.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {

            int code = msg.what;

            switch (code) {
                case 500:// 数据异常
                    if (pd2 != null) pd2.dismiss();
                    Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                case 200:
                    RechargeBbiInfo info = (RechargeBbiInfo) msg.obj;
                    // The created order's ABPS, ORDER_ID and TOTAL_RMB are posted back to the
                    // server to get the UnionPay transaction number.
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("ABPS", info.ABPS);
                    params.addBodyParameter("ORDER_ID", info.ORDER_ID);
                    params.addBodyParameter("TOTAL_RMB", info.TOTAL_RMB);
                    payU("https://www.shop.example/shopmobile/new/cart_tn_mobile.jsp", params);
                    break;
                case 300:// 失败
                    if (pd2 != null) pd2.dismiss();
                    Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;
                case 400:// 网络异常
                    if (pd2 != null) pd2.dismiss();
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    payF = false;
                    break;

                default:
                    if (pd2 != null) pd2.dismiss();
                    submit.setEnabled(true);
                    payF = false;
                    break;
            }

        }

        ;
    };


    /**
     * 充值多赢币 联动 多赢币
     */
    private void recharDYBU(String duoduoId, String num, String url) {
        // A new client for each call, with the response cache size set to 0 and the response text
        // decoded as GBK; the request parameters are also built as GBK.
        HttpUtils htp = new HttpUtils();
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("action", "recharge_b");//recharge_b
        params.addBodyParameter("duoduoId", duoduoId);
        params.addBodyParameter("money", num);

        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // A single Message is obtained when the callback object is created; whichever callback
            // method runs fills it in and sends it.
            Message msg = handler1.obtainMessage();

            @Override
            public void onFailure(HttpException exception, String message) {
                msg.what = 400;
                handler1.sendMessage(msg);
                payF = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String r = responseInfo.result;
                // Parsing runs on a new thread, so its result reaches the UI only through
                // handler1. A malformed body or a missing STATE (trim on null throws) lands in the
                // catch and becomes 500. For example, a STATE of " 0002 " trims to "0002" and
                // gives 200.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            RechargeBbiInfo rechargeBbiInfo = gson.fromJson(r, RechargeBbiInfo.class);
                            String state = rechargeBbiInfo.STATE.trim();
                            if ("0002".equals(state)) {//订单发送成功
                                msg.what = 200;
                                msg.obj = rechargeBbiInfo;
                            } else {//订单发送失败
                                msg.what = 300;
                            }
                        } catch (Exception e) {
                            msg.what = 500;
                        } finally {

                            // Sending in finally means every response yields exactly one message,
                            // whichever branch ran.
                            handler1.sendMessage(msg);

                        }
                    }
                }.start();
            }
        });
    }

    /**
     * 支付控件
     *
     * @param activity
     * @param tn       交易流水号
     * @param mMode    环境模式
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mMode) {
        // Starts the UnionPay plugin activity with the transaction number and the environment
        // mode; its outcome is delivered to onActivityResult as the "pay_result" extra.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
                tn, mMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from a started activity ends the in-progress state, including a return that
        // carries no data.
        payF = false;
        if (data == null) {
            return;
        }

        // The result string is compared case-insensitively against "success", "fail" and "cancel";
        // any other value shows no toast. Only success sets the two static flags to true.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            Toast.makeText(getApplicationContext(), "支付成功(PAY SUCCESS)",
                    Toast.LENGTH_SHORT).show();
            YYOrderActivity.ref = true;
            MyApplication.CZFALG = true;
        } else if (str.equalsIgnoreCase("fail")) {
            Toast.makeText(getApplicationContext(), "支付失败(PAY FAIL)",
                    Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            Toast.makeText(getApplicationContext(), "支付取消(PAY CANCEL)",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 银联支付
     */
    private Handler handle2 = new Handler() {
        // Receives the result of payU. It always dismisses pd2 and re-enables submit. On 200 it
        // launches the plugin and leaves payF true, so onActivityResult clears it; 300, 400 and
        // 500 clear it here.
        public void handleMessage(Message msg) {

            int code = msg.what;
            if (pd2 != null && pd2
                    .isShowing()) pd2.dismiss();
            if (400 == code) {
                payF = false;
                Toast.makeText(getApplicationContext(), "网络异常(net error)", Toast.LENGTH_SHORT).show();
            } else if (500 == code) {//json解析异常
                payF = false;
                Toast.makeText(getApplicationContext(), "数据异常(data exception)", Toast.LENGTH_SHORT).show();
            } else if (200 == code) {

                String tn = (String) msg.obj;
                doStartUnionPayPlugin(WinWinBankActivity.this, tn, mMode);
            } else if (300 == code) {//获取失败
                payF = false;
                Toast.makeText(getApplicationContext(), "数据获取失败(data fail)", Toast.LENGTH_SHORT).show();
            }
            submit.setEnabled(true);
        }

    };
    private String mMode = "00";//"01"为  测试环境  "00"为 生产环境

    /**
     * Requests the UnionPay transaction number and parses the reply with org.json directly in the
     * callback. STATE "0002" together with TN gives 200 with the TN as msg.obj. Any other STATE
     * gives 300, for example {"STATE":"0001"}. Bad JSON or a missing key gives 500.
     */
    private void payU(String url, RequestParams params) {
        HttpUtils htp = new HttpUtils();
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");

        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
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
                } finally {
                    handle2.sendMessage(msg);
                }

            }
        });
    }

    /**
     * 充值多赢币 微信 多赢币
     */
    private void recharDYBW(String duoduoId, String num, String url) {
        // Builds the same order-creation request as recharDYBU, but hands sending and parsing to
        // NetUtils.postHttp with handler4. handler4 expects msg.obj to be a RechargeBbiInfo on
        // code 200.
        HttpUtils htp = new HttpUtils();
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("action", "recharge_b");//recharge_b
        params.addBodyParameter("duoduoId", duoduoId);
        params.addBodyParameter("money", num);
        NetUtils.postHttp(htp, url, params, handler4, RechargeBbiInfo.class);
    }

    /**
     * Receives the WeChat chain's order creation. On 200 with STATE "0002" it builds the prepay
     * request and calls wxPay, leaving pd1, submit and payF as they are for hdwx to settle. Any
     * other STATE or code ends the chain here.
     */
    private Handler handler4 = new Handler() {
        public void handleMessage(Message msg) {

            int code = msg.what;
            switch (code) {
                case 500:// 数据异常
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    payF = false;
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                case 200:
                    RechargeBbiInfo info = (RechargeBbiInfo) msg.obj;
                    String state = info.STATE;
                    // STATE is compared exactly as received, with no trim, unlike the parse in
                    // recharDYBU.
                    if ("0002".equals(state)) {
                        SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                        String duoduoId = sp.getString("DUODUO_ID", "0");
                        String cid = sp.getString("CUSTOMER_ID", "");
                        // Concatenating with "" turns a null IP into the string "null" instead of
                        // a null parameter.
                        String phoneIp = "" + Utils.getPhoneIp();
                        // This request is built as UTF-8, matching httpWx's UTF-8 response
                        // charset, while order creation uses GBK.
                        RequestParams params = new RequestParams("utf-8");
                        params.addBodyParameter("ORDER_ID", info.ORDER_ID);
                        params.addBodyParameter("TOTAL_RMB", info.TOTAL_RMB);
                        params.addBodyParameter("duoduoId", duoduoId);
                        params.addBodyParameter("customerId", cid);
                        params.addBodyParameter("TOTAL_IMEI", imei);
                        params.addBodyParameter("phoneIp", phoneIp);
                        // The order description is the app name followed by a fixed Chinese label
                        // and the order id.
                        params.addBodyParameter("body", WinWinBankActivity.this.getResources().getString(R.string.app_name) + " 多赢币充值订单：" + info.ORDER_ID);
                        wxPay("https://m.shop.example/payer/weixinpay.htm", params);
                    } else {
                        payF = false;
                        if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                        submit.setEnabled(true);
                        ToastUtil.toastMsg(getApplicationContext(), "不可操作");
                    }
                    break;
                case 400:// 网络异常
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    payF = false;
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                default:
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    payF = false;
                    submit.setEnabled(true);
                    break;
            }

        }

    };
    /**
     * Final handler of the WeChat chain; it reads msg.obj as the raw response string on 200. If
     * retcode is "0", it copies seven fields into a PayReq, sends it through msgApi and clears the
     * app's pay bean and order id. Otherwise it shows retmsg, and bad JSON shows a service error.
     */
    private Handler hdwx = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case 400:
                    ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    break;
                case 200:
                    String r = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(r);
                        String res = jsonObject.getString("retcode");
                        if ("0".equals(res)) {
                            PayReq req = new PayReq();
                            req.appId = (jsonObject.getString("appid"));
                            req.partnerId = (jsonObject.getString("partnerid"));
                            req.prepayId = (jsonObject.getString("prepayid"));
                            req.nonceStr = (jsonObject.getString("noncestr"));
                            req.timeStamp = (jsonObject.getString("timestamp"));
                            req.packageValue = (jsonObject.getString("package"));
                            req.sign = (jsonObject.getString("sign"));

                            msgApi.sendReq(req);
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

                default:
                    break;
            }
            // These steps run after every code, so each outcome of the WeChat chain ends with the
            // dialog gone, submit enabled and payF cleared.
            if (pd1 != null && pd1.isShowing()) pd1.dismiss();
            submit.setEnabled(true);
            payF = false;
        }

    };


    /**
     * 微信支付
     */
    private Handler handler = new Handler() {
        // Consumes payWX's messages. Code 200 carries a ready PayReq to send, while 300, 400 and
        // 500 only show a toast. payF is cleared after every code.
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case 200:
                    app.setPayBean(null);
                    app.setOrder_id("");
                    PayReq req = (PayReq) msg.obj;
                    msgApi.sendReq(req);
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    submit.setEnabled(true);
                    break;

                case 300:
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                case 400:
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                case 500:
                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    break;
                default:

                    if (pd1 != null && pd1.isShowing()) pd1.dismiss();
                    submit.setEnabled(true);
                    break;
            }
            payF = false;
        }

        ;
    };

    private void wxPay(String url, RequestParams params) {
        if (httpWx == null) {
            httpWx = new HttpUtils();

            // Sets a 10 × 1000 ms = 10 s cache expiry together with a cache size of 0; responses
            // are decoded as UTF-8. These settings are applied once, when httpWx is first created.
            httpWx.configCurrentHttpCacheExpiry(10 * 1000);

            httpWx.configHttpCacheSize(0);

            httpWx.configResponseTextCharset("utf-8");
        }
        // NetUtils.postHttpWX reports to hdwx, which does the JSON parsing and sends the PayReq.
        NetUtils.postHttpWX(httpWx, url, params, hdwx);
    }

    /**
     * Does the same prepay parsing as hdwx, but inside the HTTP callback. It passes handler either
     * a built PayReq (200), the server's retmsg (300), or code 500 when the JSON is bad.
     */
    private void payWX(String url, RequestParams params) {
        HttpUtils htp = new HttpUtils();
        htp.configCurrentHttpCacheExpiry(10 * 1000);
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("utf-8");

        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                Message msg = handler.obtainMessage();
                msg.what = 400;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String r = responseInfo.result;
                Message msg = handler.obtainMessage();
                try {
                    JSONObject jsonObject = new JSONObject(r);
                    String res = jsonObject.getString("retcode");
                    if ("0".equals(res)) {
                        PayReq req = new PayReq();
                        req.appId = (jsonObject.getString("appid"));
                        req.partnerId = (jsonObject.getString("partnerid"));
                        req.prepayId = (jsonObject.getString("prepayid"));
                        req.nonceStr = (jsonObject.getString("noncestr"));
                        req.timeStamp = (jsonObject.getString("timestamp"));
                        req.packageValue = (jsonObject.getString("package"));
                        req.sign = (jsonObject.getString("sign"));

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

    /**
     * Validates the amount and starts the chain chosen by the banks tag. When moneyPicker.isFlag()
     * is true, getNum is used and a negative value means nothing was chosen. Otherwise getMoneyNum
     * is used without a check. For example, getNum returning 50 is sent as money "50". The shop id
     * is read from loginInfo and defaults to "0".
     */
    private void payFun() {
        if (payF) {
            ToastUtil.toastMsg(getApplicationContext(), "网络忙");
            return;
        }
        // Submit is disabled before validation so a second tap cannot start another order; the
        // validation failure branch re-enables it.
        submit.setEnabled(false);

        int mn;
        if (moneyPicker.isFlag()) {
            int i = moneyPicker.getNum();
            if (i < 0) {
                Toast.makeText(getApplicationContext(), "请选择或输入金额", Toast.LENGTH_SHORT).show();
                submit.setEnabled(true);
                return;
            }
            mn = i;
        } else {
            mn = moneyPicker.getMoneyNum();
        }
        SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String shopId = sp.getString("DUODUO_ID", "0");

        // The tag is reread on every submit, so the channel sent is whatever banks shows at that
        // moment.
        payWay = banks.getTag();
        if ("SKWX".equals(payWay)) {
            // payF is set before the dialog and the request, so a tap while the request is running
            // hits the busy check at the top.
            payF = true;
            pd1 = new LoadingDialog(WinWinBankActivity.this, R.layout.view_tips_loading2);
            pd1.setCanceledOnTouchOutside(false);
            pd1.show();
            recharDYBW(shopId, "" + mn, "https://www.shop.example/shopmobile/new/dybadmin_mobile.jsp");
        } else if ("9999".equals(payWay)) {
            payF = true;
            // The UnionPay chain uses pd2 so that handler1 and handle2 dismiss the dialog this
            // branch created.
            pd2 = new LoadingDialog(WinWinBankActivity.this, R.layout.view_tips_loading2);
            pd2.setCanceledOnTouchOutside(false);
            pd2.show();
            recharDYBU(shopId, "" + mn, "https://www.shop.example/shopmobile/new/dybadmin_mobile.jsp");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //有权限 可进行 功能

    }

    /**
     * 需要去开启 权限
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //没有权限 显示dialog 让 user 去开启
        String name = getString(R.string.app_name);
        // Joins the app name, the phone-state rationale and the settings hint with " " and ",",
        // then shows the text through DialogUtils. payFun is not reached, so no order is created.
        String wherec = getString(R.string.app_rationale_phone_satate_info);
        String setstr = getString(R.string.app_rationale_phone_satate_dir);
        String message = name
                + " " + wherec
                + "," + setstr;

        DialogUtils.show(this, message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied, and re-runs the annotated excuseFun when WRITE_PHONE_STATE is
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //交给 EasyPermissions 处理结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Entry point of every submit. When READ_PHONE_STATE is already held it reads the device ID
     * and calls payFun. Otherwise it requests the permission, and EasyPermissions calls this
     * method again after a grant.
     */
    @AfterPermissionGranted(WRITE_PHONE_STATE)
    public void excuseFun() {
        String writePhoneState = android.Manifest.permission.READ_PHONE_STATE;
        String[] perms = {writePhoneState};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Concatenating with "" makes a null device ID become the string "null" rather than
            // null.
            imei = "" + mTm.getDeviceId();
            payFun();
        } else {
            // Ask for one permission
            ActivityCompat.requestPermissions(
                    this,
                    perms,
                    WRITE_PHONE_STATE);
        }
    }
}
