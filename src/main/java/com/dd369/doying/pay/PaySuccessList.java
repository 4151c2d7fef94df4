/*
 * Shows the payment result of one order. onCreate wires its exits to the home screen, reads the
 * order id from the intent extras and CUSTOMER_ID from the loginInfo preferences, shows a progress
 * dialog and calls getPayResult. That method posts both values through OkGo. On STATE "0002" it
 * reveals the success image and hands the first root entry to setInfo, which builds coloured HTML
 * lines for pay_info_dir. Any other state, or an error, hides the image and points the user to the
 * order list in the personal centre. Both callbacks dismiss the shared progress dialog.
 */
package com.dd369.doying.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.PaySuccessInfo;
import com.dd369.doying.domain.PaySuccessRootInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 支付成功列表
 *
 */
public class PaySuccessList extends Activity {

    // 文字内容
    private TextView top_text_center;
    private ImageButton top_back;// 返回按钮
    private Button goback;
    private TextView pay_info_dir;
    //返回成功图片的显示按钮
    private ImageView img_sucess_show;

    private ArrayList<PaySuccessRootInfo> data = new ArrayList<PaySuccessRootInfo>();

    private String order_id;

    /**
     * Shown in onCreate before the request starts and dismissed in both onSuccess and onError,
     * each guarded by the null and isShowing checks.
     */
    private ProgressDialog pd;

    /**
     * Created lazily by initHttp; the request in getPayResult goes through OkGo instead.
     */
    private HttpUtils httpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysuccesslist_ys);
        top_text_center = (TextView) findViewById(R.id.top_text_center);
        top_text_center.setText("支付信息");
        img_sucess_show = (ImageView) findViewById(R.id.img_sucess_show);
        top_back = (ImageButton) findViewById(R.id.top_back);
        // Every exit from this screen (this button, goback and the hardware back key) opens
        // IndexMainActivity with FLAG_ACTIVITY_CLEAR_TOP and initpage "0"; if that activity is
        // already in the task, the activities above it, this one included, are closed.
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击返回按钮
                Intent intent = new Intent(PaySuccessList.this,
                        IndexMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("initpage", "0");
                startActivity(intent);
            }
        });
        goback = (Button) findViewById(R.id.goback_but);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessList.this,
                        IndexMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("initpage", "0");
                startActivity(intent);
            }
        });
        pay_info_dir = (TextView) findViewById(R.id.pay_info_dir);

        //得到订单号
        order_id = getIntent().getExtras().getString("orderid");

        // The order id above comes from the "orderid" extra, and getExtras() returns null when the
        // intent carries no extras, so the starting intent has to supply it. CUSTOMER_ID falls
        // back to "" when nothing is saved and is still sent.
        SharedPreferences loginInfo = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String cid = loginInfo.getString("CUSTOMER_ID", "");

        pd = new ProgressDialog(this);
        pd.setMessage("请稍后...");
        // The dialog is shown before the request is queued, since only the callbacks dismiss it.
        pd.show();
        getPayResult(cid, order_id);
    }

    /**
     * Sends customerId and id as form parameters; the typed callback delivers the parsed
     * PaySuccessInfo to onSuccess.
     */
    private void getPayResult(String cid, String order_id) {
        PostRequest postRequest = OkGo.post("http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=middle_byPid_order")
                .params("customerId", cid)
                .params("id", order_id);
        postRequest.execute(new JsonCommCallback<PaySuccessInfo>() {
            @Override
            public void onSuccess(PaySuccessInfo paySuccessInfo, Call call, Response response) {
                String state = paySuccessInfo.STATE;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Any STATE other than "0002", including null, takes the failure branch, since
                // equals is called on the constant.
                if ("0002".equals(state)) {
                    //表示数据返回成功
                    //支付成功
                    img_sucess_show.setVisibility(View.VISIBLE);
                    // Only the first root entry is displayed, even if the server returns several.
                    PaySuccessRootInfo paySuccessRootInfo = paySuccessInfo.root.get(0);
                    setInfo(paySuccessRootInfo);
                } else {
                    //支付失败
                    img_sucess_show.setVisibility(View.GONE);
                    pay_info_dir.setText("请到个人中心-我的订单 查询具体支付信息");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                img_sucess_show.setVisibility(View.GONE);
                pay_info_dir.setText("请到个人中心-我的订单 查询具体支付信息");
                // A null response means no HTTP reply arrived at all. Otherwise the status picks
                // the toast: e.g. 404 gives 地址错误, 503 gives 服务异常, and any code below 400 gives
                // 网络异常.
                if (response == null) {
                    //网络连接问题
                    ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                } else {
                    int code = response.code();
                    if (code >= 400 && code < 500) {
                        //地址错误
                        ToastUtil.toastMsg(getApplicationContext(), "地址错误");
                    } else if (code >= 500) {
                        //服务内部问题
                        ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                    } else {
                        //其他问题
                        ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    }
                }
            }
        });
    }

    /**
     * Builds the xUtils client once, with HTTP caching disabled (size 0) and response text decoded
     * as GBK; later calls reuse it.
     */
    private void initHttp() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configHttpCacheSize(0);
            httpUtils.configResponseTextCharset("GBK");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over; returning true consumes it so the default back handling
        // does not also run.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // 重写返回键
        Intent intent = new Intent(PaySuccessList.this, IndexMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("initpage", "0");
        startActivity(intent);
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A null entry leaves pay_info_dir unchanged. Each amount line is added only when its string
     * parses to a value above zero. A null or non-numeric value makes Double.valueOf throw, the
     * empty catch swallows it and the line is left out.
     */
    private void setInfo(PaySuccessRootInfo paySuccessRootInfo) {
        if (paySuccessRootInfo != null) {
            String pay_way = paySuccessRootInfo.PAY_WAY;
            String order_time = paySuccessRootInfo.ORDER_TIME;
            // PAY_WAY "5" shows the time, ORDER_PRICE as 预存支付 and PROD_E when positive. Any other
            // value shows the time plus the A币, B币, e券 and 人民币 lines that pass the check.
            if ("5".equals(pay_way)) {
                String order_price = paySuccessRootInfo.ORDER_PRICE;
                String prod_e = paySuccessRootInfo.PROD_E;
                StringBuilder htlText = new StringBuilder();
                htlText.append("<font color='#ff999999'>付款时间:" + order_time + "</font>");
                htlText.append("<br/>");
                htlText.append("<font color='#ff999999'>预存支付:</font><font color='red'>￥ " + order_price + "</font>");
                try {
                    if (Double.valueOf(prod_e) > 0) {
                        htlText.append("<br/>");
                        htlText.append("<font color='#ff999999'>e券:</font><font color='red'> " + prod_e + "e券</font>");
                    }
                } catch (Exception e) {
                }
                // Html.fromHtml turns the font tags and line breaks into styled text, so the grey
                // labels and red amounts appear as spans in the TextView.
                Spanned htlText1 = Html.fromHtml(htlText.toString());
                pay_info_dir.setText(htlText1);
            } else {
                String dyb_a = paySuccessRootInfo.DYB_A;
                String dyb_b = paySuccessRootInfo.DYB_B;
                String prod_e = paySuccessRootInfo.PROD_E;
                String pay_rmb = paySuccessRootInfo.PAY_RMB;
                StringBuilder htlText = new StringBuilder();
                htlText.append("<font color='#ff999999'>付款时间:" + order_time + "</font>");
                // Example: DYB_A "0", DYB_B "12.5", PROD_E "abc", PAY_RMB "30" yields the time,
                // the B币 line and the 人民币 line.
                try {
                    if (Double.valueOf(dyb_a) > 0) {
                        htlText.append("<br/>");
                        htlText.append("<font color='#ff999999'>多赢A币:</font><font color='red'>￥ " + dyb_a + "</font>");
                        // MyApplication.UPDATAB is set only when an A币, B币 or e券 amount is shown
                        // in this branch; neither an RMB amount alone nor the PAY_WAY "5" branch
                        // sets it.
                        MyApplication.UPDATAB = true;
                    }
                } catch (Exception e) {
                }

                try {
                    if (Double.valueOf(dyb_b) > 0) {
                        htlText.append("<br/>");
                        htlText.append("<font color='#ff999999'>多赢B币:</font><font color='red'>￥ " + dyb_b + "</font>");
                        MyApplication.UPDATAB = true;
                    }
                } catch (Exception e) {
                }

                try {
                    if (Double.valueOf(prod_e) > 0) {
                        htlText.append("<br/>");
                        htlText.append("<font color='#ff999999'>多赢e券:</font><font color='red'> " + prod_e + " e券</font>");
                        MyApplication.UPDATAB = true;
                    }
                } catch (Exception e) {
                }

                try {
                    if (Double.valueOf(pay_rmb) > 0) {
                        htlText.append("<br/>");
                        htlText.append("<font color='#ff999999'>人民币:</font><font color='red'>￥ " + pay_rmb + " </font>");
                    }
                } catch (Exception e) {
                }
                // All four checks are independent, so any mix of amounts can appear in this fixed
                // order below the time.
                Spanned htlText1 = Html.fromHtml(htlText.toString());
                pay_info_dir.setText(htlText1);
            }
        }
    }

}
