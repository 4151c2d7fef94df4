/*
 * Lets the user cash out part of the balance passed in the "yue" extra. onCreate shows the
 * balance, derives the largest whole-hundred amount allowed, and wires the button whose handler
 * checks the typed amount before calling duixianInfo. duixianInfo sends a GET with the user id and
 * the amount text, and both of its callbacks close the loading dialog and clear isWork, the flag
 * that blocks a second request while one is pending.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

public class DuiXianActivity1 extends Activity {
	@ViewInject(R.id.top_back)
	private ImageButton top_back;// 回退
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;// 中心文字
	@ViewInject(R.id.top_text_c1)
	private TextView top_text_c1;// 返回
	@ViewInject(R.id.et_jine)
	private EditText et_jine;// 金额输入框
	@ViewInject(R.id.tv_dya_money)
	private TextView tv_dya_money;// 余额显示
	@ViewInject(R.id.tv_yue)
	private TextView tv_yue;// 可兑换
	@ViewInject(R.id.tv_duixian)
	private Button tv_duixian;// 兑现
	private LoadingDialog pd;// 请求等待
	
	/**
	 * Amount text exactly as typed; this string, not the parsed number, is what gets sent.
	 */
	private String qian;
	/**
	 * Upper limit for one cash-out, a non-negative multiple of 100 set in onCreate.
	 */
	private int hab = 0;
	private boolean isWork = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duixian_new);
		// 绑定注解
		ViewUtils.inject(this);
		top_text_center.setText("A币兑现");// 命名
		top_text_c1.setText("返回");// 命名
		et_jine.setFocusable(true);// 打开焦点
		// 返回上一层
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 返回上一层
			}
		});
		// 返回上一层
		top_text_c1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 返回上一层
			}
		});

		// 可兑换金额取余额中100的整数倍
		Double yue = getIntent().getDoubleExtra("yue", 0);
		tv_dya_money.setText("余额:" + yue);
		// The cast truncates the quotient before multiplying, so 350.5 gives 3.505, then 3, then
		// 300; a balance of -150 gives -100, which the check below raises to 0.
		hab = (int) (yue / 100.0) * 100;
		if (hab <= 0) {
			hab = 0;
		}
		tv_yue.setText("可兑换:" + hab);
		// 兑现申请 请求接口
		tv_duixian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isWork){
					ToastUtil.toastMsg(getApplicationContext(), "网络忙");
					return;
				}
				qian = et_jine.getText().toString();// 兑现金额
				if (TextUtils.isEmpty(qian)) {
					ToastUtil.toastMsg(getApplicationContext(), "请输入兑现金额");
					return;
				}
				double money = 0;
				try {
					money = Double.valueOf(qian);// 金额
				} catch (Exception e) {
					ToastUtil.toastMsg(getApplicationContext(), "输入金额有误");
					return;
				}
				// The checks run in this order, so with a limit of 300 an input of 250 fails the
				// multiple-of-100 test, 0 passes that test but fails the minimum, and a limit of 0
				// rejects every positive amount here.
				if (money > hab) {
					ToastUtil.toastMsg(getApplicationContext(), "输入金额超出最高兑现金额");
					return;
				}
				if (money % 100 != 0) {
					ToastUtil.toastMsg(getApplicationContext(), "兑现金额必须是100的倍数");
					return;
				}
				if (money < 100) {
					ToastUtil.toastMsg(getApplicationContext(), "兑现金额最低100");
					return;
				}
				// Built once and reused; being non-cancelable, it stays up until a callback
				// dismisses it.
				if (pd == null) {
					pd = new LoadingDialog(DuiXianActivity1.this, R.layout.view_tips_loading2);
					pd.setCancelable(false);
				}
				pd.show();
				
				// Set before the request so a repeated tap is refused until onSuccess or onError
				// clears it.
				isWork = true;
				duixianInfo(qian);

			}
		});
	}

	private void duixianInfo(String money) {
		String ddid = Utils.getdym(getApplicationContext());
		
		OkGo.get("http://www.shop.example/mobile/new/my_index_mobile.jsp?action=abiduixian")
		.params("duoduoId",ddid)
		.params("get_money", money)
		.execute(new JsonCommCallback<BaseList>() {
			
			@Override
			public void onSuccess(BaseList duiXianInfo, Call call, Response response) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				isWork = false;
				// Only state "0002" counts as success: two static flags on MyApplication are
				// raised and the screen closes, while any other state just shows the server
				// message.
				if("0002".equals(duiXianInfo.STATE)) {
					
					MyApplication.ABICHANGE = true;
					MyApplication.UPDATAB = true;

					ToastUtil.toastMsg(getApplicationContext(),duiXianInfo.MESSAGE);
					finish();
				}else{
					ToastUtil.toastMsg(getApplicationContext(),duiXianInfo.MESSAGE);
				}
				
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if (pd != null && pd.isShowing()) {// 判断 是否已经弹出对话框
					pd.dismiss();// 关闭对话框
				}
				isWork = false;
				// 无响应时按网络异常处理
				int code = response != null ? response.code() : 0;
				// 4xx maps to an address error, 500 and above to a service error, and anything
				// else, including the 0 used when there is no response, to a network error.
				if(code >= 400 && code < 500){
					ToastUtil.toastMsg(getApplicationContext(), "地址错误");
				}else if(code >= 500){
					ToastUtil.toastMsg(getApplicationContext(), "服务异常");
				}else{
					ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				}
			}
		});
	}

}
