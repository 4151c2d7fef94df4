/*
 * A menu screen titled 我的拓展 with four rows. Three rows open PersonExpandAgentActivity, each
 * passing a "type" code and a display "name" that tell that screen which list to show: "1" with
 * 代理商, "2" with 宝商家, "3" with 经销商. The fourth row opens PersonSupplierActivity with no extras.
 * Views are bound by ViewUtils.inject from the @ViewInject annotations, and the top back button
 * closes the screen.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PersonExpandActivity extends Activity{
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.rl_person_expand_agent)
    private RelativeLayout rl_person_expand_agent;
    @ViewInject(R.id.tv_personexpand_agent)
    private TextView tv_personexpand_agent;
    @ViewInject(R.id.rl_person_expand_shop)
    private RelativeLayout rl_person_expand_shop;
    @ViewInject(R.id.tv_personexpand_bsj)
    private TextView tv_personexpand_bsj;
    @ViewInject(R.id.rl_person_expand_dealer)
    private RelativeLayout rl_person_expand_dealer;
    @ViewInject(R.id.tv_personexpand_dealer)
    private TextView tv_personexpand_dealer;
    @ViewInject(R.id.rl_person_expand_supplier)
    private RelativeLayout rl_person_expand_supplier;
    @ViewInject(R.id.tv_personexpand_supplier)
    private TextView tv_personexpand_supplier;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personexpand);
        // Fills every @ViewInject field, so it must precede the first use of any of them below.
        ViewUtils.inject(this);
        top_text_center.setText("我的拓展");
        top_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Row for type "1"; PersonExpandAgentActivity receives this code together with its label
        // in the "name" extra.
        rl_person_expand_agent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row is disabled while its intent is built and started, then enabled again
                // in the same click.
                rl_person_expand_agent.setEnabled(false);
                Intent intent=new Intent(PersonExpandActivity.this,PersonExpandAgentActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("name", "代理商");
                startActivity(intent);
                rl_person_expand_agent.setEnabled(true);
            }
        });
        // Row for type "2", labelled 宝商家.
        rl_person_expand_shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_person_expand_shop.setEnabled(false);
                Intent intent=new Intent(PersonExpandActivity.this,PersonExpandAgentActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("name", "宝商家");
                startActivity(intent);
                rl_person_expand_shop.setEnabled(true);
            }
        });
        // Row for type "3", labelled 经销商.
        rl_person_expand_dealer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_person_expand_dealer.setEnabled(false);
                Intent intent=new Intent(PersonExpandActivity.this,PersonExpandAgentActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("name", "经销商");
                startActivity(intent);
                rl_person_expand_dealer.setEnabled(true);
            }
        });
        // Unlike the other three rows, this one targets a separate activity and passes neither
        // type nor name.
        rl_person_expand_supplier.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_person_expand_supplier.setEnabled(false);
                Intent intent=new Intent(PersonExpandActivity.this,PersonSupplierActivity.class);
                startActivity(intent);
                rl_person_expand_supplier.setEnabled(true);
            }
        });
    }
}
