/*
 * Runs phone-number registration as a chain of HTTP calls through NetUtils. Each reply arrives on
 * a Handler as a message whose what is 200, 400 or 500 and whose obj is the parsed bean. The code
 * button and the submit button both begin with the customer-id check handled by hd1, and butType
 * decides how hd1 continues. "key" requests an SMS code (hd2) and starts a 180-second countdown on
 * the button. "sub" optionally checks the referrer code (hd3) and then posts the registration
 * (hd4), which opens RegisterEndActivity with request code 22. While a chain runs, isWork blocks
 * both buttons and the shared dialog ld stays visible. Each terminal handler branch dismisses ld
 * and clears isWork.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.BaseStr;
import com.dd369.doying.domain.RegisterBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;

/*
 * 1、提交注册将于注册码的基本步骤是：
   2、判断CUSTOMER_ID是否存在
   3、判断推荐人多赢码是否存在
   4、进行注册
 */
public class RegisterNewActivity extends FragmentActivity{

    @ViewInject(R.id.bt_back)
    private TextView bt_back;

    @ViewInject(R.id.but_regist)
    private Button but_regist;

    @ViewInject(R.id.username_regist)
    private ClearEditText username_regist;//用户名输入框

    @ViewInject(R.id.pwd_regist)
    private ClearEditText pwd_regist;//密码输入框

    @ViewInject(R.id.qpwd_regist)
    private ClearEditText qpwd_regist;//确认密码输入框

    @ViewInject(R.id.yzm_regist)
    private ClearEditText yzm_regist;

    @ViewInject(R.id.ddid_regist)
    private ClearEditText ddid_regist;//多赢码输入框

    @ViewInject( R.id.bt_yzm )
    private Button bt_yzm;

    @ViewInject( R.id.cus_regist_name )
    private ClearEditText cus_regist_name;

    private TimeCount mTiemTimeCount;

    /**
     * Requires exactly 11 digits: a leading 1, then 3–9, then nine more digits. For example,
     * 13812345678 matches, while 12812345678 and a 10-digit number do not.
     */
    String splitMb="^1[3-9][0-9]\\d{8}$";//验证手机号码

    /**
     * Requires exactly six digits, so "12345" and "1234567" both fail.
     */
    String splitYZM = "^\\d{6}$";//验证6位验证码

    String splitEmail = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$"; //邮箱格式

    /**
     * String.matches needs the whole input to fit, so the password must be 6–16 letters, digits or
     * underscores. For example, "abc12" (5 characters) fails, and so does any password containing
     * a hyphen or an inner space.
     */
    private String splitPwd = "[\\w]{6,16}";

    private LoadingDialog ld;

    private String duoduoId;
    private String customerId;
    private String password;
    private String sendNumber;
    private String mncname;//用户姓名

    /**
     * hd1 reads this to choose which send-code action to request after the customer-id check
     * succeeds.
     */
    private String eop = "";//EMAIL OR PHONE

    private String cidTemp = "";//手机号码或邮箱临时值

    /**
     * Set by whichever button started the chain. It decides whether hd1 continues toward the SMS
     * request or toward registration.
     */
    private String butType = "";//key 验证码按钮  sub 注册按钮

    /**
     * When this is "noddid", hd1 skips the referrer check and goes straight to subState.
     */
    private String subddid = "";//未填写多赢码时为 noddid

    private String ddid = "";//提交的多赢码

    /**
     * Set to true when a request chain starts and back to false when a handler ends it. While it
     * is true, both buttons only show a 网络忙 toast.
     */
    private boolean isWork =false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_new1);
        ViewUtils.inject(this);

        // An IOException while opening or reading the asset is only printed, and the rest of
        // onCreate still runs.
        try {
            InputStream is = getAssets().open("user.json");
            int len = is.available();
            byte[] buf = new byte[len];
            is.read(buf);
            is.close();
            String stream = new String(buf);
            Gson gson = new Gson();
            BaseStr user = gson.fromJson(stream, BaseStr.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RegisterNewActivity.this.finish();
            }
        });
        bt_yzm.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View arg0 ) {
                if (isWork) {
                    ToastUtil.toastMsg(getApplicationContext(),"网络忙");
                }else{
                    // The button is disabled at once so repeated taps cannot start a second
                    // request. It is re-enabled on invalid input or by the handlers.
                    bt_yzm.setEnabled(false);
                    String mb = username_regist.getText().toString()+"";
                    mb=mb.trim();
                    butType = "key";
                    if(mb.matches(splitMb)){//验证手机号码
                        eop = "phone";
                        // cIdState and the send-code URL in hd1 both read the number from cidTemp,
                        // not from the input field.
                        cidTemp = mb;
                        isWork = true;
                        bt_yzm.setEnabled(false);
                        if(ld==null){
                            ld = new LoadingDialog(RegisterNewActivity.this, R.layout.view_tips_loading2);
                            ld.setCanceledOnTouchOutside(false);
                        }
                        ld.show();
                        // getKey runs cIdState, which, with butType "key", sends the customer-id
                        // check whose reply lands in hd1.
                        getKey();
                    }
                    else {//手机号码格式不正确
                        cidTemp = "";
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"请输入正确的手机号码");
                        bt_yzm.setEnabled(true);
                    }
                }

            }
        } );

        but_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isWork) {
                    ToastUtil.toastMsg(getApplicationContext(),"网络忙");
                }else{
                    // Every failed check below re-enables the button and returns before isWork is
                    // set, so a validation error never locks the form.
                    but_regist.setEnabled(false);
                    butType = "sub";
                    String cid = username_regist.getText().toString()+"";//手机(邮箱)
                    cid=cid.trim();
                    if(!cid.matches(splitMb)){
                        ToastUtil.toastMsg(getApplicationContext(),"请输入正确的手机号码");
                        but_regist.setEnabled(true);
                        return;
                    }
                    String yzm = yzm_regist.getText().toString()+"";//验证码
                    yzm=yzm.trim();
                    if(!yzm.matches(splitYZM)){
                        ToastUtil.toastMsg(getApplicationContext(),"请输入6位验证码");
                        but_regist.setEnabled(true);
                        return;
                    }

                    // The name is trimmed but not validated, so an empty value is accepted.
                    String nname = cus_regist_name.getText().toString()+"";
                    nname=nname.trim();

                    String pwd = pwd_regist.getText().toString()+"";//密码
                    pwd=pwd.trim();
                    if(!pwd.matches(splitPwd)){
                        ToastUtil.toastMsg(getApplicationContext(),"请输入6-16位密码");
                        but_regist.setEnabled(true);
                        return;
                    }

                    String pwd2 = qpwd_regist.getText().toString()+"";//确认密码
                    pwd2=pwd2.trim();
                    // Both entries are trimmed before comparison, so leading or trailing spaces do
                    // not cause a mismatch.
                    if(!pwd.equals(pwd2)){
                        ToastUtil.toastMsg(getApplicationContext(),"两次密码不一致");
                        but_regist.setEnabled(true);
                        return;
                    }

                    String cusddid = ddid_regist.getText().toString()+"";//邀请人多赢码
                    cusddid=cusddid.trim();

                    // The handlers build later requests from these fields, so they must be filled
                    // before subNoddid starts the chain.
                    ddid = cusddid;
                    duoduoId = ddid;
                    customerId = cid;
                    password = pwd;
                    sendNumber = yzm;
                    mncname = nname;

                    if(ld==null){
                        ld = new LoadingDialog(RegisterNewActivity.this, R.layout.view_tips_loading2);
                        ld.setCanceledOnTouchOutside(false);
                    }
                    ld.show();
                    isWork = true;
                    // A blank referrer field gives subddid "noddid", so registration is posted
                    // directly. A value such as "12345" gives subddid "", so hd3 must confirm the
                    // code first.
                    if(ddid==null || "".equals(ddid)){
                        subddid = "noddid";
                    }else {
                        subddid = "";
                    }
                    subNoddid();
                }

            }
        });
    }//oncreate 结束

    /**
     * Handles the customer-id check. State 0004 (invalid name) and 0005 (already registered) stop
     * the chain. State 0002 keeps ld showing and isWork true because another request follows. Any
     * other state resets the form.
     */
    private Handler hd1 = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;

            switch (code) {
                case 200:
                    BaseList base = (BaseList) msg.obj;
                    String state = base.STATE;
                    if("0004".equals(state)){//用户名不合法
                        if(ld!=null&&ld.isShowing()){
                            ld.dismiss();
                        }
                        isWork = false;
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"用户名不合法");
                        bt_yzm.setEnabled(true);
                        but_regist.setEnabled(true);
                    }else if("0005".equals(state)){//账号已被注册
                        if(ld!=null&&ld.isShowing()){
                            ld.dismiss();
                        }
                        isWork = false;
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"账号已被注册");
                        bt_yzm.setEnabled(true);
                        but_regist.setEnabled(true);
                    }else if("0002".equals(state)){//可以成功注册
                        // A submit chain goes on to the referrer check or the final POST,
                        // depending on whether a referrer was entered.
                        if("sub".equals(butType)){
                            if("noddid".equals(subddid)){//未填写多赢码时直接提交
                                subState();
                            }else{//已填写多赢码时校验多赢码
                                ddidState();
                            }
                        }else if("key".equals(butType)){//发送验证码
                            // The send-code request reuses cidTemp, and its reply goes to hd2.
                            if("phone".equals(eop)){//手机
                                String url = "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?action=checkSendMobile&customerId="+cidTemp;
                                phone2emailYZM(url);
                            }else if("email".equals(eop)){
                                String url = "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?action=checkSendEmail&customerId="+cidTemp;
                                phone2emailYZM(url);
                            }else{
                                bt_yzm.setEnabled(true);
                                but_regist.setEnabled(true);
                            }
                        }
                    }else{
                        bt_yzm.setEnabled(true);
                        if(ld!=null&&ld.isShowing()){
                            ld.dismiss();
                        }
                        isWork = false;
                        bt_yzm.setEnabled(true);
                        but_regist.setEnabled(true);
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"操作失败");
                    }
                    break;
                // Codes 400 and 500 end the chain like a failed state: the dialog is closed, both
                // buttons are re-enabled and isWork is cleared.
                case 400:
                    if(ld!=null&&ld.isShowing()){
                        ld.dismiss();
                    }
                    isWork = false;
                    bt_yzm.setEnabled(true);
                    but_regist.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"网络异常");
                    break;
                case 500:
                    if(ld!=null&&ld.isShowing()){
                        ld.dismiss();
                    }
                    isWork = false;
                    bt_yzm.setEnabled(true);
                    but_regist.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"服务异常");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Handles the send-code reply. Every outcome ends the chain, so the dialog is dismissed before
     * the switch and isWork is cleared after it.
     */
    private Handler hd2 = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;

            if(ld!=null&&ld.isShowing()){
                ld.dismiss();
            }

            switch (code) {
                case 200:
                    BaseList base = (BaseList) msg.obj;
                    String state = base.STATE;
                    if("0002".equals(state)){//发送验证码成功
                        // 180*1000 ms with one-second ticks keeps bt_yzm disabled and counting
                        // down. bt_yzm is re-enabled only in onFinish.
                        mTiemTimeCount=new TimeCount(180*1000,1000);
                        mTiemTimeCount.start();
                    }else{
                        // Only a failed reply re-enables bt_yzm, so the user can ask again at
                        // once.
                        bt_yzm.setEnabled(true);
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"获取失败,重试");
                    }
                    break;
                case 400:
                    bt_yzm.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"网络异常");
                    break;
                case 500:
                    bt_yzm.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"服务异常");
                    break;
                default:
                    break;
            }
            isWork = false;
        }
    };
    /**
     * Handles the referrer-code check. On 0002 the chain goes on to subState with the dialog still
     * showing; any other result stops it and re-enables only the submit button.
     */
    private Handler hd3 = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;

            switch (code) {
                case 200:
                    BaseList base = (BaseList) msg.obj;
                    String state = base.STATE;
                    if("0002".equals(state)){//多赢码存在
                        subState();
                    }else{//多赢码不存在
                        if(ld!=null&&ld.isShowing()){
                            ld.dismiss();
                        }
                        isWork = false;
                        but_regist.setEnabled(true);
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"介绍人多赢码不存在");
                    }
                    break;
                case 400:
                    if(ld!=null&&ld.isShowing()){
                        ld.dismiss();
                    }
                    isWork = false;
                    but_regist.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"网络异常");
                    break;
                case 500:
                    if(ld!=null&&ld.isShowing()){
                        ld.dismiss();
                    }
                    isWork = false;
                    but_regist.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"服务异常");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the registration POST, which is the last step. The dialog is dismissed and isWork is
     * cleared for every result code.
     */
    private Handler hd4 = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;

            if(ld!=null&&ld.isShowing()){
                ld.dismiss();
            }

            switch (code) {
                case 200:
                    RegisterBean rBean = (RegisterBean) msg.obj;
                    String state = rBean.STATE;
                    // On success, but_regist stays disabled. The code and mobile number taken from
                    // the response are passed to the end screen, and its result returns to
                    // onActivityResult under request code 22.
                    if("0002".equals(state)){
                        String ddid = rBean.DUODUO_ID;//多赢码
                        String mb = rBean.MOBLE;
                        Intent intent = new Intent(RegisterNewActivity.this,RegisterEndActivity.class);
                        intent.putExtra("ddid", ddid);
                        intent.putExtra("mobile", mb);
                        RegisterNewActivity.this.startActivityForResult(intent,22);
                    }else{
                        ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"注册失败");
                        but_regist.setEnabled(true);
                    }
                    break;
                case 400:
                    but_regist.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"网络异常");
                    break;
                case 500:
                    but_regist.setEnabled(true);
                    ToastUtil.toastMsg(RegisterNewActivity.this.getApplicationContext(),"服务异常");
                    break;
                default:
                    break;
            }
            isWork = false;
        }
    };

    /**
     * butType must already be "sub" or "key". For "sub" the check uses the submitted customerId;
     * for "key" it uses cidTemp. Any other value sends no request.
     */
    private void cIdState(){//判断CUSTOMER_ID是否存在
        if("sub".equals(butType))
            NetUtils.getHttp(null, "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?action=checkCustomerId&customerId="+customerId, hd1, BaseList.class);
        else if("key".equals(butType))
            NetUtils.getHttp(null, "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?action=checkCustomerId&customerId="+cidTemp, hd1, BaseList.class);
    }
    private void phone2emailYZM(String url){//手机号码获取验证码
        NetUtils.getHttp(null, url, hd2, BaseList.class);
    }
    private void getKey(){//获取验证码
        cIdState();
    }
    private void subNoddid() {//提交注册 判断用户名是否存在
        cIdState();
    }
    /**
     * ddid holds the trimmed referrer code saved by the submit button.
     */
    private void ddidState(){//判断多赢码是否存在
        NetUtils.getHttp(null, "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?action=checkduoduoId&duoduoId="+ddid, hd3, BaseList.class);
    }
    /**
     * The form body is encoded as GBK. duoduoId is an empty string when no referrer was entered.
     */
    private void subState(){//提交注册
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("customerId", customerId);
        params.addBodyParameter("password", password);
        params.addBodyParameter("sendNumber", sendNumber);
        params.addBodyParameter("duoduoId", duoduoId);
        NetUtils.postHttp(null,  "http://www.mall.example/mobile/new/register_vip_new_mobile.jsp?action=register", params, hd4, RegisterBean.class );
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so that no further ticks touch bt_yzm after the activity is
        // destroyed.
        if(mTiemTimeCount!=null){
            mTiemTimeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only request 22 with result 4 is forwarded. The end screen's data, with "ddid" and
        // "mobile", goes unchanged to this activity's caller, and the form then closes. Any other
        // result leaves the form open.
        if(resultCode==4&&requestCode==22){
            setResult(4,data);
            RegisterNewActivity.this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the timer runs out, the button's text becomes 重新获取 and the button is enabled
            // again.
            if(bt_yzm!=null){
                bt_yzm.setText("重新获取");
                bt_yzm.setEnabled(true);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick disables the button again and shows the whole seconds left. For example,
            // 179500 ms shows 179秒.
            if(bt_yzm!=null){
                bt_yzm.setEnabled(false);
                bt_yzm.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }
}
