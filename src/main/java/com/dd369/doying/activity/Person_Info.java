/*
 * Shows the personal-profile menu, where each row opens a separate screen: profile details, two
 * password screens, email and the address list. onCreate finds each row and attaches a click
 * listener that starts its activity, and the title button finishes this screen. onResume and
 * onPause report the page to the analytics agent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

public class Person_Info extends Activity {
    private ImageView person_title_return;
    private TextView person_title_text;
    private RelativeLayout info_change,password_change,email_change;
    private RelativeLayout address_manger,password2_change;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_change);
        person_title_return=(ImageView)findViewById(R.id.person_title_return);
        person_title_text=(TextView)findViewById(R.id.person_title_text);
        person_title_text.setText("个人资料");
        person_title_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // address_manger is looked up here, but its listener is attached last; the lookup only has
        // to happen before that call.
        info_change=(RelativeLayout)findViewById(R.id.info_change);
        address_manger=(RelativeLayout)findViewById(R.id.address_manger);
        info_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplication(),SelfinfoActivity.class);
                startActivity(intent);
            }
        });
        password_change=(RelativeLayout)findViewById(R.id.password_change);
        password_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplication(),PWDEditActivity.class);
                startActivity(intent);
            }
        });
        password2_change=(RelativeLayout)findViewById(R.id.password2_change);
        password2_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               Intent intent=new Intent(getApplication(),PWD2EditActivity.class);
                startActivity(intent);
            }
        });
        email_change=(RelativeLayout)findViewById(R.id.email_change);
        email_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplication(),EmailEditActivity.class);
                startActivity(intent);
            }
        });
        address_manger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one sends the extra flag with value 0 and builds its
                // intent from the activity rather than the application.
                Intent intent=new Intent(Person_Info.this,AddressListActivity.class);
                intent.putExtra("flag", 0);
                Person_Info.this.startActivity(intent);
            }

        });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent can measure how long this screen
        // stays visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
