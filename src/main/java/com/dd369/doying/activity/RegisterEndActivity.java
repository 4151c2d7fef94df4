/*
 * Shows the result of a successful registration and closes itself after a 10-second countdown. The
 * screen receives the "ddid" and "mobile" extras and displays them as colored HTML text. The back
 * arrow, the login button, the hardware back key and the end of the countdown all leave the same
 * way: each sets result code 4, passes the two values back and finishes. The timer is built first
 * in onCreate and started only after the listeners are set up.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/*
 * 
 * 注册成功
 */
public class RegisterEndActivity extends Activity{

    @ViewInject(R.id.bt_back)
    private ImageView bt_back;

    @ViewInject(R.id.but_login)
    private Button but_login;

    @ViewInject(R.id.tv_duoduoid)
    private TextView tv_duoduoid;

    @ViewInject( R.id.tv_time_min )
    private TextView tv_time_min;

    private  String ddid = "";
    private  String mb = "";

    private TimeCount mTiemTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_end);
        ViewUtils.inject(this);
        // With 1000 ms ticks, each onTick shows the remaining whole seconds by integer division.
        // For example, 9400 ms left shows 9秒.
        mTiemTimeCount=new TimeCount(10*1000,1000);
        Intent itent=this.getIntent();
        // If an extra is absent, getStringExtra returns null, and the concatenation below then
        // renders the text "null".
        ddid=itent.getStringExtra("ddid");
        mb=itent.getStringExtra("mobile");
        String html="<font color='#ff999999'>多赢码: </font><font color='red'> "+ddid+"</font><font color='#ff999999'>(可用于登录)</font><br/><font color='#ff999999'>手机号码: </font><font color='red'> "+mb+"</font>";
        Spanned htlText4 = Html.fromHtml(html);
        tv_duoduoid.setText(htlText4);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The timer is cancelled before finishing so that a later onFinish cannot call
                // setResult and finish a second time.
                if(mTiemTimeCount!=null){
                    mTiemTimeCount.cancel();
                }
                Intent i = new Intent();
                i.putExtra("ddid", ddid);
                i.putExtra("mobile", mb);
                // Result code 4 is what RegisterNewActivity.onActivityResult checks, together with
                // request code 22, before it forwards the data and closes itself.
                setResult(4,i);
                RegisterEndActivity.this.finish();
            }
        });
        but_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mTiemTimeCount!=null){
                    mTiemTimeCount.cancel();
                }
                Intent i = new Intent();
                i.putExtra("ddid", ddid);
                i.putExtra("mobile", mb);
                setResult(4,i);
                RegisterEndActivity.this.finish();
            }
        });
        mTiemTimeCount.start();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key takes this path; super.onKeyDown is still called afterwards for every
        // key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        if(mTiemTimeCount!=null){
            mTiemTimeCount.cancel();
        }
            Intent i = new Intent();
            i.putExtra("ddid", ddid);
            i.putExtra("mobile", mb);
            setResult(4,i);
            RegisterEndActivity.this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The null check on tv_time_min gates the automatic return. It sends the same result
            // and extras as the buttons, so the caller cannot tell a timeout from a tap.
            if(tv_time_min!=null){
                Intent i = new Intent();
                i.putExtra("ddid", ddid);
                i.putExtra("mobile", mb);
                setResult(4,i);
                RegisterEndActivity.this.finish();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if(tv_time_min!=null){
                tv_time_min.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }
}
