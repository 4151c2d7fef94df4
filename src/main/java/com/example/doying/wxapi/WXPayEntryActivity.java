/*
 * Receives WeChat payment results. onCreate and onNewIntent pass the Intent to
 * IWXAPI.handleIntent, which calls back onResp on this handler. On success, onResp reads the
 * PayBean stored on MyApplication and, by its payWay code, opens a follow-up screen or sets a
 * static flag. Cancel and error results show a toast. Every branch of onResp finishes the
 * activity.
 */
package com.example.doying.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dd369.doying.activity.MyCordActivity;
import com.dd369.doying.activity.OrderPayResultActivity;
import com.dd369.doying.activity.YYOrderActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.pay.PaySuccessList;
import com.example.doying.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

	private MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccesslist);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		app = (MyApplication) getApplication();
        // The api must exist before this call, because handleIntent dispatches the response to
        // onResp.
        api.handleIntent(getIntent(), this);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest payment Intent instead of the
		// launching one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
			int rc = resp.errCode;
			
			// 成功
			if (rc == 0) {
				Toast.makeText(getApplicationContext(), "支付成功(PAY SUCCESS)", Toast.LENGTH_SHORT).show();
				
				PayBean p = app.getPayBean();
				if(p != null){
				// Routing by payWay: 112 copies order fields into a CodeBean for MyCordActivity,
				// 999 opens PaySuccessList with the order id and sets DAIZHIFU, 888 only sets
				// WXZDPAY, and any other value opens OrderPayResultActivity.
				int pay = p.payWay;
				// 按支付来源分别处理
				if(112 == pay){
					CodeBean b = new CodeBean();
					b.count = p.count;
					b.order_id = p.order_id;
					b.order_name = p.order_name;
					b.unit_price = p.unit_price;
					
					Intent it = new Intent(WXPayEntryActivity.this,MyCordActivity.class);
					it.putExtra("codebean", b);
					startActivity(it);
				}else if(999 == pay){
					String oid = p.order_id;
					Intent intent = new Intent(WXPayEntryActivity.this,PaySuccessList.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderid", oid);
					intent.putExtras(bundle);
					startActivity(intent);
					MyApplication.DAIZHIFU = true;
				}else if(888 == pay){
					MyApplication application = (MyApplication) WXPayEntryActivity.this.getApplication();
					MyApplication.WXZDPAY = true;
				}else{
					
					Intent it = new Intent(WXPayEntryActivity.this,OrderPayResultActivity.class);
					startActivity(it);
				}
				}

				// These static flags are set on every success, including when no PayBean is stored
				// and no screen was opened.
				YYOrderActivity.ref = true;
				MyApplication.bsjRecharge = true;
				MyApplication.CZFALG = true;
				finish();
			} else if(-2 == rc) // 取消
			{
				Toast.makeText(getApplicationContext(), "支付取消(PAY CANCEL)", Toast.LENGTH_SHORT).show();
				finish();
			}
			else//错误
			{
				String msg = resp.errStr;
				// A null errStr falls back to a fixed signature-error message.
				if(msg == null){
					Toast.makeText(getApplicationContext(), "签名错误", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}else{
			// Responses that are not payment results close the activity without a message.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
