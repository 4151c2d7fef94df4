/*
 * Fetches a payment transaction number from the server, hands it to the subclass's
 * doStartUnionPayPlugin, and then reports the result the plugin returns. A click on the uppay
 * listener, or a call to excuppay, creates mHandler on the calling thread, shows the loading
 * dialog and starts runnable on a new thread. runnable performs an HTTP GET built from
 * SubmitActivity's static order fields and reads the "TN" value from the JSON reply. It posts that
 * value to mHandler, or null on any failure. handleMessage runs back on the handler's thread,
 * dismisses the dialog, and either shows an error or starts the plugin. onActivityResult then
 * reads "pay_result" and shows the matching dialog.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.dd369.doying.pay.PaySuccessList;
import com.dd369.doying.ui.LoadingDialog;
import com.example.doying.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The class is abstract and declares Runnable without defining run(), so a concrete subclass must
 * supply run() as well as doStartUnionPayPlugin. Implementing Callback lets the activity serve as
 * its own Handler callback.
 */
public abstract class UnionBaseActivity extends Activity implements Callback,
		Runnable {

	public static final String LOG_TAG = "PayDemo";

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * handleMessage calls this only when the server returned a non-empty transaction number; it
	 * passes mMode as the mode.
	 */
	abstract public void doStartUnionPayPlugin(Activity activity, String tn,
			String mode);

	private Context mContext = null;
	private Handler mHandler = null;

	private int mGoodsIdx = 0;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Passed unchanged to doStartUnionPayPlugin; nothing in this class reassigns it.
	 */
	private String mMode = "00";
	private LoadingDialog loadingDialog;

	/**
	 * 向服务器获取交易流水号后启动银联支付
	 * 调用前需先设置 SubmitActivity.ABPS、SubmitActivity.ORDER_ID、SubmitActivity.TOTAL_RMB
	 */
	 public OnClickListener uppay=new  OnClickListener() {
         @Override
		public void onClick(View v) {
        	 mContext = UnionBaseActivity.this;
 			// The Handler is created here on the UI thread, so handleMessage runs there. runnable
 			// dereferences mHandler, so it must be assigned before the thread starts.
 			mHandler = new Handler(UnionBaseActivity.this);
 			Log.e(LOG_TAG, " " + v.getTag());
 			// The dialog is built once and reused for later payments. Outside touches cannot
 			// cancel it, so handleMessage is what dismisses it.
 			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(UnionBaseActivity.this, R.layout.view_tips_loading2);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
 			new Thread(runnable).start();
            }
    	};
    	/**
    	 * Same flow as the uppay listener but without a view, for starting payment from code. It
    	 * must run on a thread with a Looper, because it constructs a Handler there.
    	 */
    	public void excuppay() {
    	     			mContext = UnionBaseActivity.this;
    	 			mHandler = new Handler(UnionBaseActivity.this);
    	 			if (loadingDialog == null) {
    					loadingDialog = new LoadingDialog(UnionBaseActivity.this, R.layout.view_tips_loading2);
    					loadingDialog.setCanceledOnTouchOutside(false);
    				}
    				loadingDialog.show();
    	 			new Thread(runnable).start();
    	            }
    	 Runnable runnable = new Runnable() {
								public void run() {					
									String serverTn= null;
									SharedPreferences sp=getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
									sp.getString("CUSTOMER_ID", "");
									sp.getString("DUODUO_ID", "0");//如果记录不存在时，则取"0"
									InputStream is = null;
									HttpURLConnection conn = null;
									try {		
										// The SubmitActivity fields are read when the background
										// thread runs, not when payment was requested, so they
										// must not change in between.
										String path = "http://pay.shop.example/mobile/new/cart_tn_mobile.jsp?ABPS="+SubmitActivity.ABPS+"&ORDER_ID="+SubmitActivity.ORDER_ID+"&TOTAL_RMB="+((SubmitActivity.TOTAL_RMB));
									URL url = new URL(path);
										conn = (HttpURLConnection)url.openConnection();
										conn.setConnectTimeout(12000);//实际上就是连接不上服务器，超时的话
										conn.setRequestMethod("GET");
										is = conn.getInputStream();
										byte[] data = readStream(is);
										String json = new String(data);
										// Any failure in this block (network error, a body that is
										// not JSON, or a missing "TN" key) is caught below and
										// leaves serverTn null.
										JSONObject jo = new JSONObject(json);
										String tn = jo.getString("TN");
										serverTn=tn;
									
									} catch (Exception e) {	
										e.printStackTrace();
									} finally {
										if (is != null) {
											try {
												is.close();
											} catch (Exception e) {
											}
										}
										if (conn != null) {
											conn.disconnect();
										}
									}
									// A message is sent after both success and failure, so
									// handleMessage always gets to dismiss the loading dialog; a
									// null obj means failure.
									Message msg = mHandler.obtainMessage();
									msg.obj = serverTn;
									mHandler.sendMessage(msg);
		}

		
	};
    	   	

	@Override
	public boolean handleMessage(Message msg) {
		// 银联支付控件
		Log.e(LOG_TAG, " " + msg.obj);
		// 关闭loading框
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// An empty transaction number is treated the same as a failed request.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}

		// Returning false lets Handler.dispatchMessage go on to call the Handler's own
		// handleMessage, which does nothing for a plain Handler.
		return false;
	}

	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No dialog is shown when the returning screen supplies no Intent.
		if (data == null) {
			return;
		}

		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// Compared case-insensitively. Any value other than success, fail or cancel shows nothing.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(UnionBaseActivity.this, PaySuccessList.class);
							// This code does not check requestCode, so the result for request code
							// 20 also comes back through this same method.
							startActivityForResult(intent, 20);	
						}
					});
			builder.create().show();
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns the whole body. For example, a 2500-byte reply takes reads of 1024, 1024 and 452
	 * bytes.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();
		return bout.toByteArray();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
