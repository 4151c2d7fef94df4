/*
 * Shows the More tab: a title bar with the logo hidden and the tab_more string as its text, and a
 * help row that opens YiYuanHelpActivity.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.activity.YiYuanHelpActivity;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class YYMoreFragment extends Fragment implements View.OnClickListener{
		 public static final String BUNDLE_FLAG = "title";//Fragment在Activity中的标记
		 @ViewInject(R.id.action_bar_logo)
	 	private ImageView action_bar_logo;			//logo
		 @ViewInject(R.id.action_bar_text)
	 	private TextView action_bar_text;			//title
		 @ViewInject(R.id.yy_duobao_help)
		 private RelativeLayout yy_duobao_help;			//帮助
		 
	 /**
	  * The fields are filled by ViewUtils.inject, so the title setup and click wiring must come
	  * after it.
	  */
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        getArguments();
	    	View view = inflater.inflate(R.layout.fragment_yy_more, container, false);
	    	ViewUtils.inject(this, view);		//使用xUtils注解功能
	    	action_bar_logo.setVisibility(View.GONE);
	    	action_bar_text.setText(getResources().getString(R.string.tab_more));
	    	action_bar_text.setVisibility(View.VISIBLE);
	    	
	    	yy_duobao_help.setOnClickListener(this);
	        return view;
	    }
	 
	 	/**
	 	 * The fragment is the help row's click listener; clicks from any other id do nothing.
	 	 */
	 	@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.yy_duobao_help:		//跳转到帮助页面
				Intent it = new Intent(getActivity(), YiYuanHelpActivity.class);
				startActivity(it);
				break;
				
			default:
				break;
			}
			
		}
	 
	    /**
	     * Creates the fragment with the title stored in its arguments under BUNDLE_FLAG.
	     */
	    public static YYMoreFragment newInstance(int title) {
	        Bundle args = new Bundle();
	        args.putInt(BUNDLE_FLAG, title);
	        YYMoreFragment fragment = new YYMoreFragment();
	        fragment.setArguments(args);
	        return fragment;
	    }

	}
