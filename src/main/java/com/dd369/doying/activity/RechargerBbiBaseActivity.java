/*
 * Base activity for a bank-card payment flow. Clicking a view bound to uppayRechargerBbi shows a
 * progress dialog and runs runnable on a new thread; runnable fetches a transaction number using
 * the static RechargeBbi order fields and posts it to mHandler. handleMessage then dismisses the
 * dialog and either shows a network-error dialog or passes the number, with mMode "00", to the
 * subclass's doStartUnionPayPlugin. The payment result comes back through onActivityResult as a
 * "pay_result" extra and is shown in a dialog. Resume and pause are also reported to
 * MobclickAgent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class RechargerBbiBaseActivity extends Activity implements Handler.Callback, Runnable {

	public static final String LOG_TAG = "PayDemo";
	private Context mContext = null;
	private Handler mHandler = null;
	private ProgressDialog mLoadingDialog = null;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private String mMode = "00";
	private int mGoodsIdx = 0;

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

	public View.OnClickListener uppayRechargerBbi = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			mContext = RechargerBbiBaseActivity.this;
			// The handler is created on the click (UI) thread, so handleMessage runs there. It
			// must exist before the thread starts, because runnable posts to it.
			mHandler = new Handler(RechargerBbiBaseActivity.this);
			Log.e("PayDemo", " " + v.getTag());
			mLoadingDialog = ProgressDialog.show(RechargerBbiBaseActivity.this,
					"", "正在接入银联中,请稍候...", true);
			new Thread(runnable).start();
		}
	};


	public abstract void doStartUnionPayPlugin(Activity activity, String tn,
											   String mode);


	@Override
	public boolean handleMessage(Message msg) {

		Log.e("PayDemo", " " + msg.obj);
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// A null or empty number means the request or JSON parsing failed, since runnable sends tn
		// even when an exception left it null.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}
		// Returning false lets the Handler's own handleMessage run as well; the plain Handler
		// built in the click listener does nothing there.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (data == null) {
			return;
		}
		// A pay_result other than the three known values leaves msg empty, so the dialog is shown
		// with empty content.
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		AlertCommDialog dialog = new AlertCommDialog(this);
		dialog.setContent(msg);
		dialog.setTitle("支付结果通知");
		dialog.show();
	}

	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String tn = null;
			HttpURLConnection conn = null;
			try {
				// RechargeBbi.ABPS, ORDER_ID and TOTAL_RMB must be set before the click. The reply
				// is expected to be a JSON object with a "TN" field, and the connect timeout is 12
				// seconds.
				String url = "http://www.shop.example/mobile/new/cart_tn_mobile.jsp?" + "ABPS=" + RechargeBbi.ABPS + "&ORDER_ID=" + RechargeBbi.ORDER_ID + "&TOTAL_RMB=" + RechargeBbi.TOTAL_RMB;
				URL url1 = new URL(url);
				conn = (HttpURLConnection) url1
						.openConnection();
				conn.setConnectTimeout(12 * 1000);
				conn.setRequestMethod("GET");
				InputStream inStream = conn.getInputStream();
				byte[] buffer = readStream(inStream);
				String strdata = new String(buffer);
				JSONObject jsonObject = new JSONObject(strdata);
				tn = jsonObject.getString("TN");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A message is always sent, with tn left null on any failure, so the loading dialog is
			// always dismissed.
			Message msg = mHandler.obtainMessage();
			msg.obj = tn;
			mHandler.sendMessage(msg);
		}
	};


	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. The
	 * caller decodes the bytes with the platform default charset.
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
}
