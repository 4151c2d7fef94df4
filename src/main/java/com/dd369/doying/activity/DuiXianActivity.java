/*
 * Lets the user cash out part of a balance passed in the intent extra "yue". The allowed maximum
 * is that balance rounded down to a whole hundred, and an entered amount must be a multiple of
 * 100, at least 100, and no more than the maximum. A valid amount is sent in a GET request with
 * the id from Utils.getdym. While it runs, isWork and a non-cancelable loading dialog block repeat
 * submissions until either callback clears them. On state "0002" two application-wide flags are
 * raised and the screen closes; otherwise the server message or an HTTP-based message is shown.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

public class DuiXianActivity extends Activity {
    @ViewInject(R.id.tv_duixian)
    private Button tv_duixian;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.et_jine)
    private EditText et_jine;
    @ViewInject(R.id.tv_dya_money)
    private TextView tv_dya_money;
    @ViewInject(R.id.tv_yue)
    private TextView tv_yue;
    /**
     * Highest amount that may be cashed out, always a whole number of hundreds and never below 0.
     */
    private int hab=0;
    /**
     * True from submission until a callback returns, so taps in between only show a busy message.
     */
    private boolean isWork = false;

    /**
     * Raw input text, which is sent unchanged once it passes validation.
     */
    private String qian;

    private LoadingDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duixian);
        ViewUtils.inject(this);
        top_text_center.setText("兑现");
        et_jine.setFocusable(true);
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Double yue = getIntent().getDoubleExtra("yue",0.0);
        tv_dya_money.setText("余额:"+yue);
        // 可兑现金额取整到100的倍数
         hab = (int)(yue/100.0)*100;
        // A balance of -250 yields -200 before this clamp sets it to 0, and with hab 0 every
        // amount of at least 100 fails the maximum test.
        if(hab<=0){
            hab = 0;
        }
        tv_yue.setText(hab+"");
        tv_duixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isWork){
                    ToastUtil.toastMsg(getApplicationContext(),"网络忙");
                }else {
                    qian = et_jine.getText().toString();
                    if (TextUtils.isEmpty(qian)) {
                        ToastUtil.toastMsg(getApplicationContext(),"请输入兑现金额");
                    }else {
                        double money = 0;
                        try{
                            money = Double.valueOf(qian);
                        }catch(Exception e){
                            ToastUtil.toastMsg(getApplicationContext(),"输入金额有误");
                            return;
                        }
                        // The checks run in order, so 250 passes the maximum test when hab is 300
                        // but is then rejected as not a multiple of 100.
                        if(money>hab){
                            ToastUtil.toastMsg(getApplicationContext(),"输入金额超出最高兑现金额");
                            return;
                        }
                        if(money%100.0!=0){
                            ToastUtil.toastMsg(getApplicationContext(),"兑现金额必须是100的倍数");
                            return;
                        }
                        // Zero passes both earlier tests, since 0 % 100 is 0, so this test is what
                        // rejects it.
                        if(money<100){
                            ToastUtil.toastMsg(getApplicationContext(),"兑现金额最低100");
                            return;
                        }
                        // The dialog is created once and reused; because it cannot be cancelled,
                        // the user cannot dismiss it while the request is in flight.
                        if (pd == null) {
                            pd = new LoadingDialog(DuiXianActivity.this,R.layout.view_tips_loading2);
                            pd.setCancelable(false);
                        }
                        pd.show();
                        isWork = true;
                        // The original text is sent rather than the parsed number, so input such
                        // as "200.0" passes validation and goes out as "200.0".
                        duixianInfo(qian);
                    }
                }

            }
        });

    }


    private void duixianInfo(String money) {
        String ddid = Utils.getdym(getApplicationContext());
        OkGo.get("http://www.shop.example/shopmobile/new/my_index_mobile.jsp?action=abiduixian").params("duoduoId",ddid).params("get_money",money).execute(new JsonCommCallback<BaseList>(){

            @Override
            public void onSuccess(BaseList duiXianInfo, Call call, Response response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                isWork = false;
                // Only STATE "0002" counts as success; both static flags are raised before the
                // screen closes.
                if("0002".equals(duiXianInfo.STATE)){
                    MyApplication.ABICHANGE = true;
                    MyApplication.UPDATAB = true;
                    ToastUtil.toastMsg(getApplicationContext(),duiXianInfo.MESSAGE);
                    finish();
                }else {
                    ToastUtil.toastMsg(getApplicationContext(),duiXianInfo.MESSAGE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                isWork = false;
                // A null response means no HTTP reply arrived; otherwise 4xx and 5xx codes each
                // get their own message, and any other code gets a generic one.
                if (response==null){
                    ToastUtil.toastMsg(getApplicationContext(),"网络连接异常");
                }else {
                    int i = response.code();
                    if (i >= 400&&i<500) {
                        ToastUtil.toastMsg(getApplicationContext(),"地址错误");
                    } else if (i >= 500) {
                        ToastUtil.toastMsg(getApplicationContext(),"服务异常");
                    }else {
                        ToastUtil.toastMsg(getApplicationContext(),"网络异常");
                    }
                }
            }
        });
    }
}
