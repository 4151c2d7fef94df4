/*
 * Shows a fixed grid of ten product category tiles and turns a tap on any tile into a launch of
 * EJFLActivity. Each tile's listener sends its own hard-coded "catory" code and Chinese display
 * name as "name", plus the "flag" extra this screen received, forwarded unchanged as "flag2". The
 * header gets a fixed title and back label, and the back button finishes the screen. An options
 * menu entry jumps to IndexMainActivity, and onResume/onPause report session time to Umeng
 * analytics.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.FLInfo;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ScspActivity_new extends Activity {
	
	/**
	 * One tile per category; onCreate gives each its own listener carrying that category's code
	 * and name.
	 */
	private LinearLayout shop_type_one,shop_type_two,shop_type_three,shop_type_four,shop_type_five,shop_type_six,shop_type_seven,shop_type_eight,shop_type_nine,shop_type_ten;
	private ArrayList<FLInfo> data=new ArrayList<FLInfo>();
	private TextView scfl_jztshi;
	private String url="";
	private String type="";
	private ImageView pro_sharde;
	private TextView top_text_center,top_text_c1;
	private ImageButton top_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenlei1_new);
		
		top_back=(ImageButton)findViewById(R.id.top_back);
		top_text_center=(TextView) findViewById(R.id.top_text_center);
		top_text_c1=(TextView) findViewById(R.id.top_text_c1);
		pro_sharde=(ImageView)findViewById(R.id.pro_sharde);
		
		shop_type_one=(LinearLayout) findViewById(R.id.shop_type_one);
		shop_type_two=(LinearLayout) findViewById(R.id.shop_type_two);
		shop_type_three=(LinearLayout) findViewById(R.id.shop_type_three);
		shop_type_four=(LinearLayout) findViewById(R.id.shop_type_four);
		shop_type_five=(LinearLayout) findViewById(R.id.shop_type_five);
		shop_type_six=(LinearLayout) findViewById(R.id.shop_type_six);
		shop_type_seven=(LinearLayout) findViewById(R.id.shop_type_seven);
		shop_type_eight=(LinearLayout) findViewById(R.id.shop_type_eight);
		shop_type_nine=(LinearLayout) findViewById(R.id.shop_type_nine);
		shop_type_ten=(LinearLayout) findViewById(R.id.shop_type_ten);
		
		top_text_center.setText("商品分类");
		top_text_c1.setText("返回");
		
		scfl_jztshi=(TextView) findViewById(R.id.scfl_jztshi);
		
		// Null when the starting intent has no "flag" extra; it is read once here, and every tile
		// listener later passes whatever it holds, null included, as "flag2".
		type=getIntent().getStringExtra("flag");
		
		// Only closes this screen, returning to the activity below it in the task.
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Hands this activity to the application object's addActivity on every creation.
		MyApplication.getInstance().addActivity(this);
		
		// Tile listeners differ only in the "catory" code and "name" they send; for example,
		// tapping the first tile starts EJFLActivity with catory "858", name 厨房用品 and flag2 equal
		// to the received flag.
		shop_type_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "858");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "厨房用品");
				startActivity(intent);
			}

		});
		shop_type_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "857");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "家居家纺");
				startActivity(intent);
			}

		});
		shop_type_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "855");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "家电数码");
				startActivity(intent);
			}

		});
		shop_type_four.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "860");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "服饰鞋包");
				startActivity(intent);
			}

		});
		shop_type_five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "856");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "护肤美妆");
				startActivity(intent);
			}

		});
		shop_type_six.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "859");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "母婴玩具");
				startActivity(intent);
			}

		});
		shop_type_seven.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "861");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "食品酒水");
				startActivity(intent);
			}

		});
		shop_type_eight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "862");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "户外运动");
				startActivity(intent);
			}

		});
		// The last two tiles use four-digit codes, 1571 and 1557; all codes are sent as strings,
		// not numbers.
		shop_type_nine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "1571");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "保健用品");
				startActivity(intent);
			}

		});
		shop_type_ten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),EJFLActivity.class);
				intent.putExtra("catory", "1557");
				intent.putExtra("flag2", type);
				intent.putExtra("name", "生活用品");
				startActivity(intent);
			}

		});
		
		url = "http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=kind_list";
		// equals is called on the literal, so a null type simply fails the test instead of
		// throwing.
		if("ecode".equals(type)){
			url = "http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=kind_list";//e码专区
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  //统计时长
		
	}
	@Override
    protected void onPause() {
        super.onPause();
        // Must pair with the onResume call so Umeng can close the session it started timing.
        MobclickAgent.onPause(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the home entry as a submenu in group 2 with order 1; its item id R.id.action_shouye
		// is what onOptionsItemSelected matches.
		menu.addSubMenu(2, R.id.action_shouye, 1,R.string.app_shouye);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.action_shouye:// 主页
			Intent intent = new Intent(this,IndexMainActivity.class);
			// CLEAR_TOP makes Android finish the activities above an existing IndexMainActivity in
			// the task, this one included, rather than stacking a new copy on top of them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Every selection, matched or not, still reaches the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
