/*
 * Shows ten merchant-category tiles and opens BSJListNActivity for whichever tile is tapped.
 * onCreate inflates the layout, looks up the header views and the ten LinearLayout tiles, and sets
 * the header text. It then calls initview, which attaches one click listener to each tile. Each
 * listener starts BSJListNActivity with two String extras: "bsjtype", the category code, and
 * "name", the tile's label. The header back button only finishes this activity.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.bsj.BSJListNActivity;
import com.example.doying.R;

/*
 *商家分类 
 */
public class ShopTypeClassifyActivity extends Activity{

	private ImageButton top_back;
	private TextView top_text_center,top_text_c1;
	/**
	 * Each tile must exist in shop_type_classify_new. Otherwise its field stays null and the
	 * matching setOnClickListener call in initview throws a NullPointerException.
	 */
	private LinearLayout shop_type_one,shop_type_two,shop_type_three,shop_type_four,shop_type_five,
	shop_type_six,shop_type_seven,shop_type_eight,shop_type_nine,shop_type_ten;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_type_classify_new);
		top_back=(ImageButton)findViewById(R.id.top_back);
		top_text_center = (TextView) findViewById(R.id.top_text_center);
		top_text_c1 = (TextView) findViewById(R.id.top_text_c1);
		shop_type_one = (LinearLayout) findViewById(R.id.shop_type_one);
		shop_type_two = (LinearLayout) findViewById(R.id.shop_type_two);
		shop_type_three = (LinearLayout) findViewById(R.id.shop_type_three);
		shop_type_four = (LinearLayout) findViewById(R.id.shop_type_four);
		shop_type_five = (LinearLayout) findViewById(R.id.shop_type_five);
		shop_type_six = (LinearLayout) findViewById(R.id.shop_type_six);
		shop_type_seven = (LinearLayout) findViewById(R.id.shop_type_seven);
		shop_type_eight = (LinearLayout) findViewById(R.id.shop_type_eight);
		shop_type_nine = (LinearLayout) findViewById(R.id.shop_type_nine);
		shop_type_ten = (LinearLayout) findViewById(R.id.shop_type_ten);
		
		top_text_center.setText("商家分类");
		top_text_c1.setText("返回");
		// initview must run after the findViewById calls above, because it dereferences every tile
		// field.
		initview();
	 
		top_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Finishing sets no result, so the launching screen gets none back.
				ShopTypeClassifyActivity.this.finish();
			}
		});

	}
	/**
	 * The category codes do not follow tile order. For example, the fourth tile sends "11" and the
	 * tenth sends "1". Across all ten tiles the codes are 1–7 and 9–11, so no tile sends "8".
	 * Codes are put as String extras, so the receiving screen must read them with getStringExtra;
	 * getIntExtra would return its default.
	 */
	private void initview(){
		shop_type_one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//美容美体
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				// The Intent is built with the application context, but startActivity is called on
				// this activity, so the list screen opens in this activity's task.
				intent.putExtra("bsjtype", "2");
				intent.putExtra("name", "美容美体");
				startActivity(intent);
			}
		});
		shop_type_two.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//餐饮美食
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "3");
				intent.putExtra("name", "餐饮美食");
				startActivity(intent);
			}
		});
		shop_type_three.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//酒店旅游
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "4");
				intent.putExtra("name", "酒店旅游");
				startActivity(intent);
			}
		});
		shop_type_four.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//金融理财
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "11");
				intent.putExtra("name", "金融理财");
				startActivity(intent);
			}
		});
		shop_type_five.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//保健养生
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "6");
				intent.putExtra("name", "保健养生");
				startActivity(intent);
			}
		});
		shop_type_six.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//乐购乐购
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "7");
				intent.putExtra("name", "乐购乐购");
				startActivity(intent);
			}
		});
		shop_type_seven.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//休闲娱乐
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "5");
				intent.putExtra("name", "休闲娱乐");
				startActivity(intent);
			}
		});
		shop_type_eight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//生活服务
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "10");
				intent.putExtra("name", "生活服务");
				startActivity(intent);
					
			}
		});
		shop_type_nine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//居家家饰
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				intent.putExtra("bsjtype", "9");
				intent.putExtra("name", "居家家饰");
				startActivity(intent);
			}
		});   
		   
		shop_type_ten.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//其他
				Intent intent=new Intent(getApplicationContext(),BSJListNActivity.class);
				// The catch-all tile sends the lowest code, "1".
				intent.putExtra("bsjtype", "1");
				intent.putExtra("name", "其他");
				startActivity(intent);
			}
		});
	
	}

}
