/*
 * Presents a two-level category browser for the category id passed in the starting intent. getfl2
 * fetches the second-level list, marks its first item as selected, and posts message 0 to handler,
 * which calls getfl3 to fetch that item's children into the third-level list. Tapping a
 * second-level row reloads the third level for that row. Tapping a third-level row opens a product
 * list, and the "flag2" extra decides which activity. Every request is tagged with this activity
 * so onDestroy can cancel it, and getfl3 uses a sequence counter so only the newest child response
 * is applied.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class EJFLActivity extends Activity{
	
	/**
	 * Category id from the "catory" extra; it is sent as the id parameter on the first
	 * second-level load and on each retry.
	 */
	private String type ="";
private ImageView person_title_return;
private TextView category_wap_name;
private ListView secondCateList;
private ListView thirdCateList;
/**
 * fl2list backs adapter and fl3list backs adapter1; a successful response replaces each list whole
 * instead of changing it in place.
 */
private ArrayList<FLInfo> fl2list=new ArrayList<FLInfo>();
private ArrayList<FLInfo> fl3list=new ArrayList<FLInfo>();
/**
 * Holds the highlighted second-level item; adapter shows the marker for any row whose item this
 * list contains, as judged by FLInfo.equals.
 */
private  ArrayList<FLInfo> fl2listselect=new ArrayList<FLInfo>();
private String url;
/**
 * KIND_ID of the first second-level item, set just before message 0 is sent and read by handler to
 * load that item's children.
 */
private String fid = "";
/**
 * Raised by one on each getfl3 call. Example: tapping A and then B gives seq 1 and 2, so if A's
 * reply arrives last, 1 != 2 and it is dropped.
 */
private int fl3Seq = 0;
private TextView scfl_ejtshi;


/**
 * Value of the "flag2" extra; when it equals "ecode", third-level taps open ProductEListActivity
 * instead of ProductListActivity.
 */
private String typeFlag = "";
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_fl223);
	person_title_return=(ImageView) findViewById(R.id.person_title_return);
	category_wap_name=(TextView) findViewById(R.id.category_wap_name);
	secondCateList=(ListView) findViewById(R.id.secondCateList);
	thirdCateList=(ListView) findViewById(R.id.thirdCateList);
	scfl_ejtshi = ((TextView) findViewById(R.id.scfl_ejtshi));
	Intent intent=getIntent();
	this.typeFlag = intent.getStringExtra("flag2");
	String name=intent.getStringExtra("name");
	type =intent.getStringExtra("catory");

	
	category_wap_name.setText(name);
	
	url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=kind_list";
	// The literal is the receiver, so a missing "flag2" extra (null) simply compares unequal.
	if(new String("ecode").equals(typeFlag))
	{
		url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=kind_list";
	}
	
	// Registers with the application-wide instance, the same one whose exit() the menu's confirm
	// button calls.
	MyApplication.getInstance().addActivity(this);
	
	person_title_return.setOnClickListener(new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			EJFLActivity.this.finish();
		}
		
	});
	
	// Both adapters are field initializers, so they already exist when onCreate runs even though
	// they are declared lower down.
	secondCateList.setAdapter(adapter);
    secondCateList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
 
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Any exception here is swallowed; a null KIND_ID fails at trim() before clear(), so
			// the current selection stays as it was.
			try {
				Adapter listAdapter  = parent.getAdapter();
				FLInfo fi=(FLInfo) listAdapter.getItem(position);
				String sid=fi.KIND_ID.trim();
				// Clearing first keeps the selection to a single row, and notifying redraws the
				// markers before the children arrive.
				fl2listselect.clear();
				fl2listselect.add(fi);
				adapter.notifyDataSetChanged();
				// pid=2 with the tapped row's id asks for that row's children.
				getfl3(url+"&id="+sid+"&pid=2");


			}catch (Exception e) {}
			} 
		
			
	});
	thirdCateList.setAdapter(adapter1);
	thirdCateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter listAdapter=parent.getAdapter();
			
			
			FLInfo fi=(FLInfo) listAdapter.getItem(position);
			String pid=fi.KIND_ID.trim();
			
			String name=fi.KIND_NAME.trim();
			
			// Both branches pass the same two extras; only the target activity differs.
			if(new String("ecode").equals(typeFlag)){
				Intent intent = new Intent(EJFLActivity.this, ProductEListActivity.class);
				intent.putExtra("catgrayId", pid);
				intent.putExtra("titleName", name);
				startActivity(intent);
			}else {
				Intent intent = new Intent(EJFLActivity.this, ProductListActivity.class);
				intent.putExtra("catgrayId", pid);
				intent.putExtra("titleName", name);
				startActivity(intent);
			}

		}
		

	});
	// First load; scfl_ejtshi serves as both the loading indicator and the retry button, and a
	// retry repeats this same request.
	getfl2(url+"&id="+type);
	scfl_ejtshi.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getfl2(url+"&id=" +type);
		}
	});

}
@Override
protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	
}

@Override
protected void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
	
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	
	// Both entries share group Menu.FIRST and are ordered 1 and 2.
	menu.addSubMenu(Menu.FIRST, R.id.action_exit, 1,
			R.string.exitapp);
	menu.addSubMenu(Menu.FIRST, R.id.action_shouye, 2,
			R.string.app_shouye);
	
	return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.action_exit:
		// Exit confirmation; both buttons share listener1, which tells them apart by the which
		// argument.
		AlertDialog isExit = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
		isExit.setTitle("系统提示");
		isExit.setMessage("确定要退出吗");
		isExit.setButton("确定", listener1);
		isExit.setButton2("取消", listener1);
		isExit.show();
		break;
	case R.id.action_shouye:
		Intent intent = new Intent(this,IndexMainActivity.class);
		// CLEAR_TOP finishes the activities above IndexMainActivity when it is already on the back
		// stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		break;
		}
	return super.onOptionsItemSelected(item);
}
DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Positive button: closes the app through the application instance. The negative button
		// does nothing here because the dialog closes itself.
		case AlertDialog.BUTTON1: // "确认"按钮退出程序
			MyApplication.getInstance().exit();
			break;
		case AlertDialog.BUTTON2: // "取消"第二个按钮取消对话框
			break;
		default:
			break;
		}
	}
};

private void getfl2(String urls){
	
	// Shown and disabled while loading so it cannot start a second request. Only the exception and
	// network-error paths enable it again.
	scfl_ejtshi.setVisibility(View.VISIBLE);
	
	scfl_ejtshi.setText("正在加载...");
	scfl_ejtshi.setEnabled(false);

	final Response.Listener<String> listener=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			
			try {
			Gson gson=new Gson();
			
			FLListInfo fllist=gson.fromJson(response.trim(), FLListInfo.class);
			String state=fllist.STATE.trim();
			
			// Only state "0002" is handled as success; any other state shows the server MESSAGE
			// and leaves the lists unchanged.
			if("0002".equals(state)){
				fl2list = fllist.root;
				// An empty root skips the default selection and the child load, so the third list
				// keeps whatever it held.
				if(fl2list.size() > 0) {
					FLInfo   flinfo=fl2list.get(0);
					fid=flinfo.KIND_ID.trim();
					// getfl3 runs later, when handler processes message 0 on the thread that built
					// it, which is the thread the activity was created on.
					Message message=handler.obtainMessage(0);
					handler.sendMessage(message);
					fl2listselect.add(flinfo);
				}
				adapter.notifyDataSetChanged();
					
			}else {
				Toast.makeText(EJFLActivity.this.getBaseContext(), fllist.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
			}
			// Hidden after both success and a non-success state. A parse failure or a null STATE
			// goes to the catch, which leaves it visible as a retry button.
			scfl_ejtshi.setVisibility(View.GONE);
			}catch (Exception e) {
				scfl_ejtshi.setText("获取数据异常,点击重试");
				scfl_ejtshi.setEnabled(true);
			}
	}};
	
	Response.ErrorListener errorListener=new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(EJFLActivity.this.getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
			scfl_ejtshi.setText("连接服务失败,点击重试");
			scfl_ejtshi.setEnabled(true);
			
		}
	};
	
	// The three-argument StringRequest is a GET; tagging it with this activity lets onDestroy
	// cancel it.
	StringRequest request =new StringRequest(urls,listener,errorListener);
	RequestManager.addRequest(request, this);
	
}
private Handler handler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 0:
			// Loads the third level for the default selection stored in fid.
			getfl3(url+"&id="+fid+"&pid=2");
			
			break;

	}
}};
	
public void getfl3(String urls){
	
	// The counter is captured per call so each response can tell whether a newer getfl3 call has
	// been made since.
	final int seq = ++fl3Seq;
	Response.Listener<String> listener1=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
			Gson gson=new Gson();
			// The check runs before parsing, so a stale reply is neither parsed nor toasted.
			if(seq != fl3Seq) return;
			FLListInfo fllist1=gson.fromJson(response.trim(), FLListInfo.class);
			String state=fllist1.STATE.trim();
	
			if("0002".equals(state)){
				// Old children stay on screen until a newer successful reply replaces them.
				fl3list = fllist1.root;
				adapter1.notifyDataSetChanged();
			}else {
				Toast.makeText(EJFLActivity.this.getBaseContext(), fllist1.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
			}
			
			}catch (Exception e) {
				Toast.makeText(EJFLActivity.this.getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
	}};
	
	Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(EJFLActivity.this.getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
			
		}
	};
	
	StringRequest request =new StringRequest(urls,listener1,errorListener);
	RequestManager.addRequest(request, this);
	
}


/**
 * Second-level rows use item_fl2 and show the second_selected marker for the selected item.
 */
private BaseAdapter adapter = new BaseAdapter() {
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return fl2list.get(position);
	}
	
	@Override
	public int getCount() {
		return fl2list.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(EJFLActivity.this.getBaseContext(), R.layout.item_fl2, null);
		}
		FLInfo flinfo=fl2list.get(position);
		String name=flinfo.KIND_NAME;
		ImageView v = (ImageView) convertView.findViewById(R.id.second_selected);
		TextView t = (TextView) convertView.findViewById(R.id.second_name);
		// Visibility is set in both branches because a recycled convertView can still carry the
		// marker state from its previous row.
		if(fl2listselect.contains(flinfo)){
			v.setVisibility(View.VISIBLE);
		}else {
			v.setVisibility(View.GONE);
		}
		t.setText(name);
		

		return convertView;
	}
};

/**
 * Third-level rows show only KIND_NAME in item_fl3.
 */
private BaseAdapter adapter1=new BaseAdapter() {
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return fl3list.get(position);
	}
	
	@Override
	public int getCount() {
		return fl3list.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(EJFLActivity.this.getBaseContext(), R.layout.item_fl3, null);
		}
		FLInfo flinfo=fl3list.get(position);
		String name=flinfo.KIND_NAME;
		TextView t = (TextView) convertView.findViewById(R.id.third_name);
		t.setText(name);

		return convertView;
	}
};

@Override
protected void onDestroy() {
	super.onDestroy();
	// Drops pending requests tagged with this activity so their callbacks cannot update views
	// after destruction.
	RequestManager.cancelAll(this);
  }


}
