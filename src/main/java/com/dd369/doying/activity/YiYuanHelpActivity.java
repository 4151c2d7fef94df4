/*
 * Shows a fixed help screen as an expandable list. initData fills fData with four question strings
 * and cData with four answers, and the adapter shows each question as a group whose only child is
 * its answer. Questions and answers are paired by index, so cData needs an entry for every
 * position in fData. initData must run before setAdapter, because the adapter reads both lists
 * directly.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class YiYuanHelpActivity extends Activity {
	private ArrayList<String> fData = new ArrayList<String>();
	/**
	 * Holds the answer for the group at the same index. getChild and getChildView both index it by
	 * groupPosition, not childPosition.
	 */
	private ArrayList<String> cData = new ArrayList<String>();
	
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	
	@ViewInject(R.id.yy_help_explist)
	private ExpandableListView list;
	
	private BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answers cannot be selected or clicked as list items.
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		// Inflates a new row on every call and ignores convertView, so no row is reused. Inflating
		// with a null parent means the root's XML layout params are not applied.
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_yy_help_title, null);
			TextView t = (TextView) view.findViewById(R.id.itemText);
			t.setText(fData.get(groupPosition));

			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public int getGroupCount() {

			return fData.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return fData.get(groupPosition);

		}

		// each question has exactly one answer
		@Override
		public int getChildrenCount(int groupPosition) {

			return 1;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_yy_help_content, null);
			TextView t = (TextView) view.findViewById(R.id.itemText_content);
			t.setText(cData.get(groupPosition));
			return view;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// childPosition is always 0 because each group has one child, so every child reports
			// id 0.
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cData.get(groupPosition);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yy_help);
		ViewUtils.inject(this);
		person_title_text.setText(getResources().getString(R.string.yy_duobao_help));
		initData();
		list.setAdapter(adapter);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		fData.add("1.怎样参加暂不开放?");
		fData.add("2.暂不开放是怎么计算幸运号码的?");
		fData.add("3.幸运号码的计算结果可信吗?");
		fData.add("4.怎样查看是否中奖？如何领奖？");
		
		cData.add("使用多赢帐号登录，就可以参加暂不开放了\n参与方式:\na.在暂不开放专区选择喜欢的商品,选择要参与的人次并支付;\nb.每人次获得一个duobno号码,然后duobno.");
		cData.add("a.商品的最后一个号码分配完毕后，将公示该商品的最后20%个参与时间;b.将这20%个时间的数值进行求和（得出数值A）（每个时间按时、分、秒、毫秒的顺序组合，如20:15:25.362则为201525362.\nc.取最近一天的上证指数的后五位数（一个五位数值B）;\nd.（数值A+数值B）除以该商品总需人次得到的余数 + 原始数 10000001，得到最终幸运号码，拥有该幸运号码者，直接获得该商品");
		cData.add("a.开奖结果需要取最近一天的上证指数的后五位数（一个五位数值）;\nb.引入“上证指数”开奖结果是为了保证幸运号码计算结果的绝对公平公正。因为幸运号码肯定是未知的，您可以绝对相信计算结果真实、可信.");
		cData.add("a.个人中心有您的duobno记录，中奖纪录，点击对应的记录，即可知道该期duobno的获得者;\nb.获奖，将收到商家的通知.");
	}

}
