/*
 * Static helpers that show Android Toast messages. They vary the duration, the placement (gravity
 * with pixel offsets, centred, or fractional margins) and the view (the default text or an
 * inflated custom layout). Each call builds and shows a new Toast and keeps no state. Only
 * toastMsg and toastCusMsg check for a null context.
 */
package com.dd369.doying.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duoying.sysuitils.ScreenUtils;
import com.example.doying.R;

public class ToastUtil {
	public static void toastshow(Context context, String showString,int x,int y) {

		Toast toast = Toast.makeText(context, showString, Toast.LENGTH_LONG);
		// 设置toast 在屏幕上的位置: 左上角，x，y为偏移量
		toast.setGravity(Gravity.TOP|Gravity.LEFT, x, y);
		toast.show();
	}
	
	public static void toastshow(Context context, String showString) {
		Toast toast = Toast.makeText(context, showString, Toast.LENGTH_SHORT);
		// 设置toast 在屏幕上的位置: 居中
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void toastMsg(Context context, String msg) {
		// With a null context, nothing is shown and no exception is raised.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void toastshow1(Context context, String showText) {
		Toast toast = Toast.makeText(context, showText, Toast.LENGTH_SHORT);
		// Inflated with no parent, so the XML root's layout params are not applied; they are set
		// explicitly below.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_dialog,
				null);
		LinearLayout toast_linear = (LinearLayout) view
				.findViewById(R.id.toast_linear);
		TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
		// The 240 by 90 size is scaled by ScreenUtils.getDensity; a density of 2 gives 480 by 180
		// pixels.
		LinearLayout.LayoutParams mjLayoutParams = new LinearLayout.LayoutParams(
				(int) (ScreenUtils.getDensity(context) * 240),
				(int) (ScreenUtils.getDensity(context) * 90));
		toast_text.setLayoutParams(mjLayoutParams);
		view.setLayoutParams(mjLayoutParams);

		toast_text.setText(showText);
		// setView replaces the default text view built by makeText, so showText appears only
		// through toast_text.
		toast.setView(view);
		// 设置toast 在屏幕上的位置: 居中
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void toastshow(Context context, float x_margin,
			float y_margin, String showString) {

		Toast toast = Toast.makeText(context, showString, Toast.LENGTH_LONG);
		// 通过边距设置toast 在屏幕上的位置
		toast.setMargin(x_margin, y_margin);
		toast.show();
	}
	
	public static void show(Context context,String info){
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	
	public static void show(Context context,int info){
		// This overload passes a string resource id, which Toast resolves itself.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 自定义toast的样式
	 * @param context
	 * @param msg
	 */
	public static void toastCusMsg(Context context,String msg){
		if(context != null){
			// Built with the constructor rather than makeText, so a view must be set before show.
			Toast toast = new Toast(context);
			View v = LayoutInflater.from(context).inflate(
					R.layout.toast_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.toast_msg);
			tv.setText(msg);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
