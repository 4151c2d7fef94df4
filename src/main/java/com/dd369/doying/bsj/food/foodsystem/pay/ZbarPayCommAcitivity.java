/*
 * Scans a code with the ZBar camera view and, if the decoded text is made only of ASCII letters
 * and digits, returns it to the calling activity as the "result" extra with RESULT_OK, then
 * closes. The camera opens and the scan frame appears in onStart. Recognition begins in onResume,
 * and the camera is released in onStop, so scanning runs only while the screen is visible. Text
 * that fails the pattern shows a toast and restarts recognition, so the user can keep scanning
 * without leaving the screen.
 */
package com.dd369.doying.bsj.food.foodsystem.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ZbarPayCommAcitivity extends FragmentActivity implements QRCodeView.Delegate{
	@ViewInject(R.id.zbarview) 
	private ZBarView mQRCodeView;
	@ViewInject(R.id.top_back) private ImageButton top_back;
	@ViewInject(R.id.top_text_center) private TextView top_text_center;
	/**
	 * String.matches tests the whole string, so "ABC123" passes while "abc-123", "12 34" and an
	 * empty string fail.
	 */
	private String splitStr = "[a-zA-Z0-9]+";

	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsj_food_zbar_pay_comm);
        ViewUtils.inject(this);
		// 初始化ZBarView控件，监听二维码扫描结果
        mQRCodeView.setDelegate(this);
		// 将顶部标题显示为自定义的名字
		top_text_center.setText("扫码支付");
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    @Override
    protected void onStart() {
        super.onStart();
        //打开摄像头开始预览，但是并未开始识别
        mQRCodeView.startCamera();
        //显示扫描框
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开始识别
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mQRCodeView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQRCodeView.onDestroy();
    }

    /**
     * Called through the delegate set in onCreate each time the view decodes something.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
    	//如果二维码值不符合字母加上数字就提示二维码不符合规则
		if(result!=null && result.matches(splitStr)){
			// Recognition is stopped before finishing, so no second result is handled while the
			// activity closes.
			mQRCodeView.stopSpotAndHiddenRect();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", result);
			setResult(RESULT_OK, resultIntent);
			finish();
        	// finish only schedules the close, so this vibration still runs after it.
        	vibrate();
		}else{
			ToastUtil.toastMsg(getApplicationContext(), "二维码信息不符合规则");
			// Restarts recognition so the next code in view is read after a rejected one.
			mQRCodeView.startSpot();
		}
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
		ToastUtil.toastMsg(getApplicationContext(), "打开相机出错");
    }

    private void vibrate() {
        // Vibrates for 200 milliseconds as feedback for an accepted scan.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
