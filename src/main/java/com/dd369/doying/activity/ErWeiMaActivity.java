package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;

/**
 * 扫一扫 (after login): scans a code with the camera and opens what it names. A product link
 * (productBrief/&lt;id&gt;/, the app's share link) opens the product page, any other web address
 * opens in AWebViewActivity; other text is shown and scanning goes on.
 */
public class ErWeiMaActivity extends FragmentActivity implements QRCodeView.Delegate {
	private ZBarView mQRCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima_scan);
		mQRCodeView = (ZBarView) findViewById(R.id.erweima_zbarview);
		ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
		TextView top_text_center = (TextView) findViewById(R.id.top_text_center);
		top_text_center.setText("扫一扫");
		mQRCodeView.setDelegate(this);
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
		mQRCodeView.startCamera();
		mQRCodeView.startSpot();
	}

	@Override
	protected void onStop() {
		mQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mQRCodeView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		int i = result == null ? -1 : result.indexOf("/productBrief/");
		if (i >= 0) {
			// The id is the path part after productBrief/, with or without a closing slash.
			String productId = result.substring(i + "/productBrief/".length()).split("/")[0];
			Intent intent = new Intent(this, ProductDetailsActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
			finish();
		} else if (result != null && result.startsWith("http")) {
			Intent intent = new Intent(this, AWebViewActivity.class);
			intent.putExtra("urlData", result);
			startActivity(intent);
			finish();
		} else {
			ToastUtil.toastMsg(getApplicationContext(), "" + result);
			mQRCodeView.startSpot();
		}
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		ToastUtil.toastMsg(getApplicationContext(), "打开相机出错");
	}
}
