/*
 * Runs a room/table booking screen with a date field, two spinners (time of day and room vs.
 * table) and four size tabs, where each tab shows a FoodRoom fragment built from its 1-based type.
 * The chosen date and the spinner codes are kept in public static fields (date, dateymd,
 * TIMECHOOSE, FZCHOOSE, DUID, MOBILE), so they can be read without a reference to the activity. A
 * change of date or of a spinner code calls setCurPoint with flag 1, which removes the shown
 * fragment and adds a fresh one for the same tab. onCreate resets the static state, and getMobile
 * fills MOBILE in the background until it succeeds or onDestroy stops it.
 */
package com.dd369.doying.bsj.jiudian;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.domain.BsjDirInfo;
import com.dd369.doying.domain.BsjDirListInfo;
import com.dd369.doying.domain.SaveTimeBean;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.CustomerSpinner;
import com.dd369.doying.utils.TimeUtils;
import com.dd369.doying.utils.Utils;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimeListener;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimePicker;
import com.example.doying.R;
import com.lzy.okgo.OkGo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class Dingfang_Activity extends FragmentActivity implements OnClickListener {
	
	
	/**
	 * Spinner item lists, static so they outlive the activity; they are cleared in onCreate, on
	 * the back button and on the back key so entries do not pile up across launches.
	 */
	public static ArrayList<String> timeList = new ArrayList<String>();			
	public static ArrayList<String> fdList = new ArrayList<String>();			
	public static String spinnerTime;													
	public static String spinnerFd;														
	/**
	 * Time spinner code: 1 for 早上, 2 for 中午, 3 for 晚上 and 4 for anything else; onCreate replaces
	 * this initial 3 with 4.
	 */
	public static String TIMECHOOSE="3";									
    /**
     * 1 for 房间, 0 for any other seating choice.
     */
    public static String FZCHOOSE="1";	
    public static String dates;																
    private static StringBuffer sb;													
    /**
     * date holds the yyyy-MM-dd form used to detect a changed pick, and dateymd holds the yyyyMMdd
     * form of the same day.
     */
    public static String date;																	//日历选择控件返回 日期
    public static String dateymd;																	//日历选择控件返回 日期
	private EditText choose;											
	private FragmentManager fragmentManager;									
	private TextView top_text_center,action_edit,person_search_tv;
	private ImageButton top_back;
	private Date minDate;			
	private TextView small_view,middle_view,				
	big_view,special_view;												
	private LinearLayout typechoose_child;		
	private LinearLayout fangjian_choice;			
	/**
	 * Index of the selected tab, whose TextView is kept disabled; onCreate replaces the start
	 * value 4 with 0.
	 */
	private int mCurSel=4;																//选中按钮id
	private TextView[] mTextViews;
	private int mViewCount;
	public static String DUID="";
	 public static String MOBILE="";
	private FoodRoom smallRoompage,middleRoompage,											
	                         bigRoompage,specialRoompage;
	private int curPos=0;
	private CustomerSpinner timespinner,fdspinner;		
	private ArrayAdapter<String> timeAdapter;	
	private ArrayAdapter<String> fdAdapter;			
	public static SaveTimeBean mSaveTimeBean;								//保存订餐,吃餐时间
	/**
	 * Posts the delayed getMobile retries on the thread that created it; onDestroy empties its
	 * queue.
	 */
	private Handler handlerMsg=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingfang_activity);
		
		// 4 matches 夜市, the first entry of timeList, so if the spinner reports its initial item
		// the code stays the same and no reload happens.
		TIMECHOOSE="4";
		FZCHOOSE="1";
		
		top_back =(ImageButton)findViewById(R.id.top_back);
        top_text_center = (TextView)findViewById(R.id.top_text_center);
        action_edit = (TextView)findViewById(R.id.action_edit);
        
        
        top_text_center.setText("预约房/台");
        action_edit.setText("我的预定");
        action_edit.setVisibility(View.VISIBLE);
		
		Intent intent=getIntent();
		DUID = intent.getStringExtra("duoduoId");
		// Cleared before refilling; because the lists are static, a second launch would otherwise
		// show every entry twice.
		timeList.clear();
		fdList.clear();
		MOBILE="";
		mSaveTimeBean=null;
		// timeListInit fills fdList and dtListInit fills timeList, so each list gets its own
		// entries despite the names.
		timeListInit();
		dtListInit();
		
        
        minDate=new Date();
        
        top_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				timeList.clear();
				fdList.clear();	
				
				finish();
			}
		});
		
		
		action_edit.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				// When Utils.isLoading returns true the bookings list opens; otherwise login
				// starts with request code 300, which onActivityResult handles.
				boolean load = Utils.isLoading(getApplicationContext());					
				if(load){
					Intent intent = new Intent(Dingfang_Activity.this,
							MyBookFoodActivity.class);
					intent.putExtra("duoduoId", DUID);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Dingfang_Activity.this,
							LoginActivity.class);
					startActivityForResult(intent, 300);
				}
				
			}
		});
		
		choose = (EditText)findViewById(R.id.choose);
		
		// Both formats use the current moment, so choose, date and dateymd start on the same day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
		String dateNow = dateFormat.format(new Date());
		choose.setText(dateNow);    
    	date = dateNow.toString();
    	dateymd = dateFormat1.format(new Date());
		
		
		
	
		
		fragmentManager = getSupportFragmentManager();
		initView();																	
		
		typechoose_child = (LinearLayout)findViewById(R.id.typechoose_child);		
		fangjian_choice=(LinearLayout)findViewById(R.id.fangjian_choice);			
		// fangjian_choice must have at least mViewCount children, each a TextView; tag i is the
		// index that onClick later passes to setCurPoint.
		mViewCount = typechoose_child.getChildCount();
		mTextViews = new TextView[mViewCount];									
		for( int i= 0; i< mViewCount; i++){							
			mTextViews[i] = (TextView) fangjian_choice.getChildAt(i);
			mTextViews[i].setEnabled(true);						
			mTextViews[i].setOnClickListener(this);
			mTextViews[i].setTag(Integer.valueOf(i));			
		}
		// The first tab is preselected directly: it is disabled, its text is white and its
		// fragment is added.
		mCurSel=0;
		mTextViews[mCurSel].setEnabled(false);						
		small_view.setTextColor(Color.WHITE);
		setTabSelection(mCurSel);			
		
        
		
		timespinner=(CustomerSpinner)findViewById(R.id.timespinner);						 
		fdspinner=(CustomerSpinner)findViewById(R.id.fdspinner);						 
		
		timespinner.setList(timeList);
		fdspinner.setList(fdList);
		
		
		timeAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeList);
		timespinner.setAdapter(timeAdapter);
		timespinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				
				spinnerTime = parent.getItemAtPosition(position).toString();
				
				// The old code is kept so the tab reloads only when the mapped code changes; e.g.
				// moving from 夜市 to 晚上 turns 4 into 3 and rebuilds the current tab.
				String temp=TIMECHOOSE;
				
				if("早上".equals(spinnerTime)){
					TIMECHOOSE="1";
				} else if("中午".equals(spinnerTime)){
					TIMECHOOSE="2";
				} else if("晚上".equals(spinnerTime)){
					TIMECHOOSE="3";
				}else{
					TIMECHOOSE="4";
				}
				
				if(!temp.equals(TIMECHOOSE)){
					// Flag 1 gets past the same-tab guard in setCurPoint, so the current tab's
					// fragment is recreated.
					setCurPoint(mCurSel,1);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	
		
		
		
	
		
		
		
		fdAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fdList);
		fdspinner.setAdapter(fdAdapter);
		fdspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				
				spinnerFd = parent.getItemAtPosition(position).toString();
				String temp=FZCHOOSE;
				
				// Any item other than 房间 (here only 桌子) maps to 0.
				if("房间".equals(spinnerFd)){
					FZCHOOSE="1";
				} else{
					FZCHOOSE="0";
				}
				
				if(!FZCHOOSE.equals(temp)){
					setCurPoint(mCurSel,1);
				}
				
			}

			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		
		choose.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				(new SlideDateTimePicker.Builder(getSupportFragmentManager()))
			    .setListener(slistener)
			    .setInitialDate(new Date())
			    .setMinDate(new Date())
			    .setMaxDate(TimeUtils.get2Date(new Date()))
			    .setInitialDate(minDate)
			    .build()
			    .show();

			}
		});
		
		
		getMobile();
		
	}
	

	

	private SlideDateTimeListener slistener=new SlideDateTimeListener(){

		@Override
		public void onDateTimeSet(Date date) { 
			// dateymd is updated on every pick, but the tab reloads only when the yyyy-MM-dd text
			// differs from the stored date.
			String curdate=TimeUtils.date2Str(date, "yyyy-MM-dd");
			dateymd=TimeUtils.date2Str(date, "yyyyMMdd");
			
			// The string concatenation turns a null date into "null", so the comparison cannot
			// throw.
			if(!((""+Dingfang_Activity.date).equals(curdate))){
				Dingfang_Activity.date=curdate;
				choose.setText(Dingfang_Activity.date);
				setCurPoint(mCurSel,1);
			}
		}
		
		@Override
		public void onDateTimeCancel(){

		}
	};

	

	@Override
	protected void onResume() {
		
		super.onResume();
	

	
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}


	private void initView(){
	
		small_view=(TextView)findViewById(R.id.small_view);
		middle_view=(TextView)findViewById(R.id.middle_view);
		big_view=(TextView)findViewById(R.id.big_view);
		special_view=(TextView)findViewById(R.id.special_view);
		
		small_view.setOnClickListener(this);
		middle_view.setOnClickListener(this);
		big_view.setOnClickListener(this);
		special_view.setOnClickListener(this);
		
	}
	
	/**
	 * The insertion order is the spinner order, so 夜市 is the default item.
	 */
	public void dtListInit(){
		
		timeList.add("夜市");	
		timeList.add("晚上");		
		timeList.add("中午");		
		timeList.add("早上");		
	}
	
	public void timeListInit(){
		fdList.add("房间");	
		fdList.add("桌子");
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the shared lists like the back button does, then passes the key on
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) { 
			timeList.clear();
			fdList.clear();	
	
			
	 	}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onStop() {
		
		super.onStop();
	}
	@Override
    public void onDestroy() {
    	super.onDestroy();
		// The tag matches the one set in getMobile, so a pending request is dropped; removing the
		// handler callbacks stops any queued retry.
		OkGo.getInstance().cancelTag("BsjFoodYdRoomActivity_getMobile");
		if(handlerMsg!=null) handlerMsg.removeCallbacksAndMessages(null);
    }



	@Override
	public void onClick(View v) {
		
		// Every view routed here must carry an Integer tag; flag 0 means tapping the already
		// selected tab does nothing.
		int inde=(Integer) v.getTag();
		setCurPoint(inde,0);
		
	}	

	private void setCurPoint(int index,int flag){
		// An index out of range is ignored, and so is the same tab with flag 0; flag 1 lets the
		// same index through so it is rebuilt.
		if(index<0||index>mViewCount-1 || (mCurSel==index && flag==0)){
			return;
		}
		
		// When mCurSel is above 4 there is no previous tab to re-enable, so only the new one is
		// disabled.
		if(mCurSel>4){

			mTextViews[index].setEnabled(false);		
		} else {

			mTextViews[mCurSel].setEnabled(true);
			mTextViews[index].setEnabled(false);		
		}
		mCurSel=index;
		// e.g. index 2 makes big_view white and the rest black, then setTabSelection(2) adds
		// FoodRoom.newInstance(3) to big_show; any index of 3 or more takes the last branch.
		if(index==0){
			small_view.setTextColor(Color.WHITE);
			middle_view.setTextColor(Color.BLACK);
			big_view.setTextColor(Color.BLACK);
			special_view.setTextColor(Color.BLACK);

			setTabSelection(0);
			
		} else if(index==1){
			
			small_view.setTextColor(Color.BLACK);
			middle_view.setTextColor(Color.WHITE);
			big_view.setTextColor(Color.BLACK);
			special_view.setTextColor(Color.BLACK);
		
			setTabSelection(1);
		} else if(index==2){
			
			small_view.setTextColor(Color.BLACK);
			middle_view.setTextColor(Color.BLACK);
			big_view.setTextColor(Color.WHITE);
			special_view.setTextColor(Color.BLACK);
		
			setTabSelection(2);
			
		} else {
			
			small_view.setTextColor(Color.BLACK);
			middle_view.setTextColor(Color.BLACK);
			big_view.setTextColor(Color.BLACK);
			special_view.setTextColor(Color.WHITE);
			
			setTabSelection(3);
		}
	}
	

	private void setTabSelection(int i) {
		// One transaction removes every existing page and adds a new instance, so each call gives
		// a fresh fragment instead of reusing the old one.
		FragmentTransaction transaction = fragmentManager.beginTransaction();	
		hideFragments(transaction);											
		switch (i) {
		case 0:
			smallRoompage=FoodRoom.newInstance(1);
			transaction.add(R.id.small_show,smallRoompage);
			break;

		case 1:
			middleRoompage=FoodRoom.newInstance(2);
			transaction.add(R.id.middle_show,middleRoompage);
			break;

		case 2:
			bigRoompage=FoodRoom.newInstance(3);
			transaction.add(R.id.big_show,bigRoompage);
			break;
	
		case 3:
			specialRoompage=FoodRoom.newInstance(4);
			transaction.add(R.id.special_show,specialRoompage);
			break;
		
		default:
			break;
		}

		transaction.commit();
	}
	
	private void hideFragments(FragmentTransaction transaction) {

		if(smallRoompage!=null){
			transaction.remove(smallRoompage);
		}

		if(middleRoompage!=null){
			transaction.remove(middleRoompage);
		}
		
		if(bigRoompage!=null){
			transaction.remove(bigRoompage);
		}
		
		if(specialRoompage!=null){
			transaction.remove(specialRoompage);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		
		// 300 is the login request started from action_edit; only result code 2 opens the bookings
		// screen, and any other result keeps the user here.
		if(requestCode==300 && resultCode==2){
			Intent intent = new Intent(Dingfang_Activity.this,
					MyBookFoodActivity.class);
			intent.putExtra("duoduoId", DUID);
			startActivity(intent);
		}
	}
	
	// Loads the merchant's mobile number; retries every 20 s until it succeeds
	private void getMobile(){
		OkGo.get ("http://www.booking-service.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId="+DUID)
		.tag ("BsjFoodYdRoomActivity_getMobile")
		.execute (new JsonCommCallback<BsjDirListInfo> () {

			@Override
			public void onSuccess (BsjDirListInfo bsjDirListInfo, Call call, Response response) {

				// "0002" is treated as success, and MOBILE comes from the first root entry, so
				// root must be non-empty in that case; any other state retries after 20000 ms.
				String state = bsjDirListInfo.STATE;
				if("0002".equals (state)) {
					BsjDirInfo bean = bsjDirListInfo.root.get (0);
					MOBILE=bean.MOBILE_DL;
				} else {
					handlerMsg.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getMobile();
						}
					}, 20000);
				}
			}
			
			@Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                
                // Network errors also retry after 20000 ms, so the chain ends only on success or
                // when onDestroy clears the handler and cancels the tag.
                handlerMsg.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getMobile();
					}
				}, 20000);
            }

		});
	}
}
