/*
 * Lets the signed-in user send part of their e-point balance to another account, identified either
 * by an account code or by an 11-digit mobile number. On create, on refresh and after each
 * successful send, getABE posts a balance request. Its reply, handled by hd1, fills the balance
 * label and sets alle, the upper limit for amounts. Submit checks the input. A mobile number is
 * first resolved through getdym and hd2 into one code, which goes to confirmation, or into several
 * codes shown in a pick list; any other input goes straight to the rdialog confirmation.
 * Confirming calls sendebi, whose reply hd3 reports. Two flags keep requests from overlapping:
 * abld covers balance requests and isWork covers lookups and transfers. All requests share the
 * single loading dialog ld.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.ABEInfo;
import com.dd369.doying.domain.ABEListInfo;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.DDIDInfo;
import com.dd369.doying.domain.SendEBInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 转移e币页面
 */
public class SendEjfenActivity extends Activity 
{
	/**
	 * True while a number lookup or transfer request is pending; set just before getdym or sendebi
	 * and cleared by hd2 or hd3, so repeated taps cannot start a second request.
	 */
	private boolean isWork =false;
	/**
	 * True while a balance request is pending; set right before getABE and cleared at the end of
	 * hd1 whatever the reply was.
	 */
	private boolean abld;
	/**
	 * Created lazily on first use and reused by every request path, so each handler only needs to
	 * dismiss it.
	 */
	private LoadingDialog ld;
	/**
	 * Trimmed phone number kept at lookup time, because hd2 runs later and needs it to label the
	 * confirmation and the pick-list title.
	 */
	private String mphone;
	/**
	 * Amount text kept at lookup time for the same reason; hd2 and the pick-list OK button pass it
	 * to rdialog.
	 */
	private String inputM;
   @ViewInject(R.id.top_text_center) private TextView top_text_center;
   @ViewInject(R.id.top_back) private ImageButton top_back;//头部返回
   @ViewInject(R.id.Ebiyue) private TextView Ebiyue;//e币余额
   @ViewInject(R.id.eb_send_person) private ClearEditText eb_send_person;//接受人;
   @ViewInject(R.id.eb_send_person_num) private ClearEditText eb_send_person_num;//转移数目;
   @ViewInject(R.id.top_refrush) private ImageButton top_refrush;//刷新
   @ViewInject(R.id.submitted) private Button submitted;//提交
   @ViewInject(R.id.cleared) private Button cleared;//清空
   private ListDialog listDialog;
   private AlertDialog dialogKey;
   /**
    * Last balance parsed in hd1. It stays 0.0 until a load succeeds, so every positive amount
    * fails the b>alle check before then.
    */
   private double alle=0.0;
   
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saveejifen_custom);
		ViewUtils.inject(this);
		top_text_center.setText("转送e点");
		// Loads the balance on first display, using the same guard and loading dialog as the
		// refresh button.
		if(!abld)
		{
			if(ld ==null)
			{
				 ld=new LoadingDialog(SendEjfenActivity.this, R.layout.view_tips_loading2);
		    }
			ld.setCanceledOnTouchOutside(false);
			ld.show();
			abld = true;
            getABE();
		}
		top_refrush.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(!abld)
				{
					if(ld ==null)
					{
						 ld=new LoadingDialog(SendEjfenActivity.this, R.layout.view_tips_loading2);
				    }
					ld.setCanceledOnTouchOutside(false);
					ld.show();
					abld = true;
		            getABE();
				}else
				{
					ToastUtil.toastMsg(getApplicationContext(), "正在获取");
				}
			}
		});
		submitted.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				 // Disabled at once so a double tap cannot run the checks twice; every early
				 // return below enables it again.
				 submitted.setEnabled(false);
				 String phone = eb_send_person.getText().toString();
                 String numeb = eb_send_person_num.getText().toString();
                 if(phone ==null ||"".equals(phone.trim()))
                 {
                	 ToastUtil.toastMsg(getApplicationContext(), "请输入手机号码或者多赢码");
                	 submitted.setEnabled(true);
                	 return ;
                 }
                 if(numeb ==null ||"".equals(numeb.trim()))
                 {
                	 ToastUtil.toastMsg(getApplicationContext(), "请输入转送e点数量");
                	 submitted.setEnabled(true);
                	 return ;
                 }
                 // An amount that is not a number becomes -1 so the range check rejects it.
                 // Examples: "abc" gives -1 and is rejected; "12.5" with alle 10 is rejected; "5"
                 // with alle 10 passes.
                 double b;
                 try {
                	 b = Double.valueOf(numeb);
                 } catch (NumberFormatException e) {
                	 b = -1;
                 }
                 if(b<=0 || b>alle)
                 {
                	 ToastUtil.toastMsg(getApplicationContext(), "请确认e点数量填写是否正确");
                	 submitted.setEnabled(true);
                	 return ;
                 }
                 // Compares the input with the user's own code and mobile number, so sending to
                 // oneself is refused whichever form is typed.
                 String ddid = Utils.getdym(getApplicationContext());
                 String mb =Utils.getmb(getApplicationContext());
                 if(ddid.equals(phone.trim()) || mb.equals(phone.trim()))
                 {
                	 ToastUtil.toastMsg(getApplicationContext(), "无法为自己转送");
                	 submitted.setEnabled(true);
                	 return ;
                 }
                 // Only 5 to 11 trimmed characters pass. For example, "1234" is rejected and
                 // "12345" goes on to the pattern check.
                 int l = phone.trim().length();
                 if(l<5 ||l>11)
                 {
                	 ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码或者多赢码");
                	 submitted.setEnabled(true);
                	 return ;
                 }
                 // The pattern is a 1, then a digit from 3 to 9, then nine more digits, 11 digits
                 // in all. "13812345678" goes to lookup; a shorter code, or an 11-digit value not
                 // starting this way, goes straight to confirmation as the recipient.
                 if(phone.trim().matches("^1[3-9][0-9]\\d{8}$"))//正确
                 {
                	 // If a request is already pending, the tap only re-enables the button.
                	 // Otherwise the button stays disabled until hd2 enables it.
                	 if(!isWork)
                	 {
                    	 mphone = phone.trim();
                    	 inputM = numeb;
                    	 isWork = true;
                    	 if(ld ==null)
                  		 {
                  			 ld=new LoadingDialog(SendEjfenActivity.this, R.layout.view_tips_loading2);
                  	     }
                  		 ld.setCanceledOnTouchOutside(false);
                  		 ld.show();
                  		 getdym(phone.trim());
                	 }else{
                		 submitted.setEnabled(true);
                	 }
                 }else{//多赢支付直接弹出确认对话框。
                	// No label is passed, so the confirmation shows only the typed value. The
                	// button is re-enabled at once because no request has started.
                	rdialog(numeb, phone.trim(),"");
                	submitted.setEnabled(true);
                 }
			}
		});
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
                   finish();
			}
		});
		cleared.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				eb_send_person.setText("");
                eb_send_person_num.setText("");
			}
		});
		
	}
	/**
	 * 为转送e币后刷新您的e币余额等
	 */
	private Handler hd1 = new Handler()
	{
		// The handler treats what 200 as a reply carrying an ABEListInfo in obj, and 400 and 500
		// as network and data errors. On the success state it shows TOTAL_EJIFEN from the first
		// root entry; "120.50" becomes the label "120.50 e点" and sets alle to 120.5. If the text
		// does not parse, the exception is swallowed and alle keeps its earlier value.
		public void handleMessage(android.os.Message msg) 
		{
			int code = msg.what;
			if(ld !=null && ld.isShowing())
			{
				ld.dismiss();
			}
			switch (code) 
			{
			case 200:
				ABEListInfo list =(ABEListInfo) msg.obj;
				String state = list.STATE;
				if("0002".equals(state))
				{
					ArrayList<ABEInfo> listb = list.root;
					ABEInfo info = listb.get(0);
					String ejf = info.TOTAL_EJIFEN;
					Ebiyue.setText(ejf+" e点");
					try {
						alle = Double.valueOf(ejf);
					} catch (Exception e) {
					}
				}else{
					ToastUtil.toastMsg(getApplicationContext(), "e点获取失败");
				}
				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
				
			case 500:
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			default:
				break;
			}
			// Cleared after every branch so the refresh button works again even after a failed
			// load.
			abld = false;
			
		};
	};
	/**
	 * Posts the user's own code with GBK-encoded parameters; the reply reaches hd1 parsed as
	 * ABEListInfo.
	 */
	private void getABE()
	{
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("duoduoId", Utils.getdym(getApplicationContext()));
		NetUtils.postHttp(null, "http://www.shop.example/mobile/new/my_index_mobile.jsp?action=abe", params, hd1, ABEListInfo.class);
	}
	private Handler hd2 = new Handler()
	{
		// Handles the phone-number lookup reply. It clears isWork and re-enables submit before the
		// switch. On the success state the matched codes are kept in dymList. One match opens
		// rdialog with that VAL, labelled with the phone. More than one opens the pick list. An
		// empty list does nothing. Any other state reports the number as not registered.
		public void handleMessage(android.os.Message msg) 
		{
			int code = msg.what;
			if(ld !=null && ld.isShowing())
			{
				ld.dismiss();
			}
			isWork = false;
			submitted.setEnabled(true);
			switch (code) 
			{
			case 200:
				DDIDInfo list =(DDIDInfo) msg.obj;
				String state = list.getSTATE();
				if("0002".equals(state))
				{
					dymList = list.getRoot();
					int size = dymList.size();
					if(size ==1)
					{
						SendEBInfo info = dymList.get(0);
						rdialog(inputM,info.getVAL(),mphone);
					}else if(size >1)
					{
						popdybDialog();
					}
				}else{
				   if(ld !=null && ld.isShowing())
				   {
					 ld.dismiss();
				    }
				   isWork = false;
				   ToastUtil.toastMsg(getApplicationContext(), "手机号码没有注册");
				}
				break;
			case 400:
				if(ld !=null && ld.isShowing())
				{
					ld.dismiss();
				}
				isWork = false;
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
				
			case 500:
				if(ld !=null && ld.isShowing())
				{
					ld.dismiss();
				}
				isWork = false;
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			default:
				break;
			}
			
		};
	};
	/**
	  * 获取该手机号所属于的多赢码
	  */
	 private void getdym(String input)
	 {
		 RequestParams params = new RequestParams("GBK");
		 params.addBodyParameter("duoduoId", Utils.getdym(getApplicationContext()));
		 params.addBodyParameter("inputValue", input);
		 NetUtils.postHttp(null, "http://www.shop.example/mobile/dybadmin_mobile.jsp?action=e_duoduoId", params, hd2, DDIDInfo.class);
	 }
	 private TextView title,tv;
	 private View titleView;
	 private View footView;
	 private ListView listview;
	 /**
	  * Creates the adapter once, then on each call resets the selection to row 0, rebinds it to
	  * the list just inflated, and replaces its rows with dymList. It must run after popdybDialog
	  * has assigned listview, titleView, footView and listDialog, because refreshHeight reads all
	  * of them.
	  */
	 private void initBuilds() {
		if (tcAdapter == null) {
			tcAdapter = new TCadapter(new ArrayList<SendEBInfo>());
		}
		tcAdapter.setSelectItem(0);
		listview.setAdapter(tcAdapter);
		tcAdapter.data.clear();
		tcAdapter.data.addAll(dymList);
		refreshHeight();
	 }
	    /**
	     * Adds up the measured height of every row, plus the title, the footer and the top of the
	     * visible window frame. If the total reaches MyApplication.height, the dialog is capped at
	     * that height minus twice the footer so the list scrolls; otherwise it wraps its content.
	     * Example: with 20 rows of 100, title 60, footer 80, top 50 and h 1280, the total is 2190,
	     * so p.height = 1280 - 160 = 1120.
	     */
	    public void refreshHeight() {
			int count = 0;
			int totalHeight = 0;
			ListAdapter listAdapter = listview.getAdapter();
			while (count < listAdapter.getCount()) {
				View listItem = listAdapter.getView(count, null, listview);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				count++;
			}
			 Rect rectangle= new Rect();
			 Window window= getWindow();
			 window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			 int th = titleView.getMeasuredHeight();
			 int th1 = footView.getMeasuredHeight();
			 int height = totalHeight+th1+th+rectangle.top;
			 WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();
				int h =MyApplication.height;
				if(height>h  || height==h)
				{
					p.height =h-th1*2;
				}else
				{
					p.height =WindowManager.LayoutParams.WRAP_CONTENT;
				}	
			  listDialog.getWindow().setAttributes(p);
	    }
	private TCadapter tcAdapter;
	private ArrayList<SendEBInfo> dymList;
	 /**
	  * Builds the pick list for a phone number that matches several codes. titleView and tv are
	  * found by the same id. Tapping a row moves the radio mark, OK opens rdialog for the selected
	  * row, and cancel only closes the dialog. The dialog is shown before initBuilds so that
	  * sizing works on its window.
	  */
	 private void popdybDialog()
	 {
		  ListDialog.Builder builder = new ListDialog.Builder(SendEjfenActivity.this);
		  View dialogView = LayoutInflater.from(SendEjfenActivity.this).inflate(R.layout.listview_dialog_cus,null);  
		  listview =(ListView) dialogView.findViewById(R.id.buildings_listview);
		  titleView = dialogView.findViewById(R.id.title_view_text);
		  tv = (TextView) dialogView.findViewById(R.id.title_view_text);
		  footView = dialogView.findViewById(R.id.include_dialog_button_item);
		  Button btsub = (Button) dialogView.findViewById(R.id.dialog_button_ok);
		  Button  btno = (Button) dialogView.findViewById(R.id.dialog_button_no);
		  
		  tv.setText(mphone+"对应多个多赢码。请选择");
		  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
					tcAdapter.setSelectItem(position);
					tcAdapter.notifyDataSetChanged();
				}
			});
		  btsub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// initBuilds resets the selection to 0, so pressing OK without tapping a row
				// chooses the first code.
				int i = tcAdapter.getPosition();
				SendEBInfo bean =tcAdapter.data.get(i);
				String val = bean.getVAL();
				rdialog(inputM,val,mphone);
			}
		});
		  btno.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					if(listDialog !=null && listDialog.isShowing())
					{
						 listDialog.disMiss();
					}
				}
			});
	      listDialog = builder.listDialog(dialogView);
	      listDialog.setCanceledOnTouchOutside(false);
	      listDialog.show();
	      initBuilds();
	 }
	 
	/**
     *
     * 自定义适配器
     */
	class TCadapter extends BaseAdapter<SendEBInfo>
	{    
		public TCadapter(List<SendEBInfo> data) {
			super(data);
		}
		public int position =0;
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHodlert h;
			if(convertView==null)
			{
				h = new ViewHodlert();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_item_list, parent, false);
				h.text = (TextView) convertView.findViewById(R.id.dialog_item_text_dir);
				h.butt = (RadioButton) convertView.findViewById(R.id.dialog_item_radiob_dir);
				convertView.setTag(h);
			}else
			{
				h =(ViewHodlert) convertView.getTag();
			}
			String n ="";
			String dyb="";
			SendEBInfo bean = data.get(position);
			n =bean.getTEXT();
			dyb =bean.getVAL();
			h.text.setText(n+"("+dyb+")");
			// The parameter hides the field, so this.position is the selected index. Both branches
			// set the checked state because recycled row views keep their old state.
			if(this.position ==position)
			{
				h.butt.setChecked(true);
			}else
			{
				h.butt.setChecked(false);
			}
			return convertView;
		}
		public void setSelectItem(int i)
		{
			position = i;
		}
		public int getPosition()
		{
			return position;
		}
	}
	class ViewHodlert
	{
		RadioButton butt;
		TextView text;
	}
	/**
	 * Posts the user's own code, the recipient code and the amount text; the reply reaches hd3
	 * parsed as BaseList.
	 */
	private void sendebi(String inputDuoduoid,String inputMoney,String pwd2)
	{
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("duoduoId", Utils.getdym(getApplicationContext()));
		params.addBodyParameter("inputDuoduoid", inputDuoduoid);
		params.addBodyParameter("inputMoney", inputMoney);
		NetUtils.postHttp(null, "http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=songejifen", params, hd3, BaseList.class);
	}
	/**
	  * 请求成功后转送e币
	  */
	 private Handler hd3 = new Handler()
	 {
		// On the success state it clears both inputs, reloads the balance unless a load is already
		// pending, and sets two MyApplication flags. isWork is cleared after every branch so a new
		// transfer can start.
		public void handleMessage(android.os.Message msg)
		{
			int code = msg.what;
			if(ld !=null && ld.isShowing())
			{
				ld.dismiss();
			}
			switch (code) 
			{
			case 200:
				BaseList list =(BaseList) msg.obj;
				String state = list.STATE;
				if("0002".equals(state))
				{
					ToastUtil.toastMsg(getApplicationContext(), "转送成功");
					eb_send_person.setText("");
					eb_send_person_num.setText("");
					if(!abld)
					{
						if(ld ==null)
						{
							 ld=new LoadingDialog(SendEjfenActivity.this, R.layout.view_tips_loading2);
					    }
						ld.setCanceledOnTouchOutside(false);
						ld.show();
						abld = true;
			            getABE();
					}
					MyApplication.UPDATAB = true;
					MyApplication.EJFFLAG =true;
				}else{
					ToastUtil.toastMsg(getApplicationContext(), "转送失败");
				}
				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
				
			case 500:
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			default:
				break;
			}
			isWork = false;
		 };
	};	
	// 弹出二级密码输入框
	private ClearEditText pwdtv;
	/**
	 * Password dialog: OK with an empty entry only shows a toast. Otherwise it closes itself and
	 * any open pick list, then sends the transfer if none is pending.
	 */
	private void popPDialog(final String inputDuoduoid,final String inputMoney) 
	{
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_cus_pwd, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		title = (TextView)v.findViewById(R.id.title_view_text);
		pwdtv = (ClearEditText)v.findViewById(R.id.et_cus_erji_pwd);
		final Button btsub1 = (Button) v.findViewById(R.id.dialog_button_ok);
		Button  btno1 = (Button) v.findViewById(R.id.dialog_button_no);
		title.setText("二级密码验证");
		btsub1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				   String p = pwdtv.getText().toString();
				   if(p ==null || "".equals(p.trim()))
				   {
					   ToastUtil.toastMsg(getApplicationContext(), "请输入密码");
					   return;
				   }
				   if(dialogKey !=null && dialogKey.isShowing())
				   {
					  dialogKey.dismiss();
				   }
				   if(listDialog !=null && listDialog.isShowing())
				   {
					   listDialog.disMiss();
				   }
				  if(!isWork)
				  {
					  isWork =true;
					  if(ld ==null)
					  {
						  ld=new LoadingDialog(SendEjfenActivity.this, R.layout.view_tips_loading2);
					  }
					  ld.setCanceledOnTouchOutside(false);
					  ld.show();
					  sendebi(inputDuoduoid, inputMoney, p);
				  }
			}
		});
		btno1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				 if(dialogKey !=null && dialogKey.isShowing())
				 {
					  dialogKey.dismiss();
				 }
			}
		});
		builder.setView(v);
		dialogKey = builder.create();
		dialogKey.show();
		dialogKey.setCanceledOnTouchOutside(false);
	}
	/**
	  * 请求成功后转送e币
	  */
	 private void rdialog(final String ebi,final String m,String p)
	 {
		 String tr="";
		 tr=m;
		 if(p !=null && !"".equals(p))
		 {
			 tr=p+"("+m+")";
		 }
		 AlertCommDialog dialog = new AlertCommDialog(SendEjfenActivity.this);
		 dialog.setContent("转送"+ebi+"e点到"+tr);
		 dialog.setEventOk(new AlertCommDialog.OnclickOk()
		 {
				@Override
				public void event() {// 处理成功事件
					if(listDialog !=null && listDialog.isShowing())
					{
						 listDialog.disMiss();
					}
					if(!isWork)
					{
						isWork = true;
						if(ld==null)
						{
							ld=new LoadingDialog(SendEjfenActivity.this, R.layout.view_tips_loading2);
						}
						ld.setCanceledOnTouchOutside(false);
						ld.show();
						sendebi(m,ebi,"");
					}
				}
		 });
		 dialog.show();
	 }
	/**
	 * Removes messages already queued on all three handlers so they are not handled after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(hd1 !=null)
		{
			hd1.removeCallbacksAndMessages(null);
		}
		if(hd2 !=null)
		{
			 hd2.removeCallbacksAndMessages(null);
        }
		if(hd3 !=null)
		{
			 hd3.removeCallbacksAndMessages(null);
        }
	}
}
