/*
 * Shows a shop's description, passed in the "shopinfo" extra, under a fixed title with the share
 * icon hidden. onCreate signals Umeng push start-up, and onResume and onPause report the page to
 * MobclickAgent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ShopSelfInfoActivity extends Activity {
    private TextView shelfinfo;
    private TextView person_title_text;
    private ImageView shopreturn_back;
    private ImageView pro_sharde;//商家单品顶部分享图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置窗口进入effect
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf2info);
        PushAgent.getInstance(this).onAppStart();
        shopreturn_back = (ImageView) findViewById(R.id.person_title_return);
        shelfinfo = (TextView) findViewById(R.id.shelfinfo);
        person_title_text = (TextView) findViewById(R.id.person_title_text);
        pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
        //初始化数据
        person_title_text.setText("商家信息");
        pro_sharde.setVisibility(View.GONE);

        /**
         * 返回
         */
        shopreturn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取传递过来的商家介绍信息
        Intent intent = getIntent();
        String shopi=  intent.getStringExtra("shopinfo");
        // Null, empty or whitespace-only text counts as missing and shows the fallback message;
        // otherwise the trimmed text is shown.
        if(shopi!=null&&!"".equals(shopi.trim())){
            shelfinfo.setText(shopi.trim());
        }else{
            shelfinfo.setText("暂无商家信息");
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so analytics measure the time this screen
        // spends in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
