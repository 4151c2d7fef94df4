/*
 * Dialog subclass whose nested Builder turns a caller's view into a dialog in one of four
 * placements. These are 90% width centred, full width centred, full width at the bottom, or full
 * width at an offset from the top. Each placement method creates a new dialog with the Dialog
 * style and sizes its window from MyApplication.width. It leaves the dialog cancelable by outside
 * touch. The text and listener setters only store values and return the builder for chaining; the
 * placement methods build from the view passed in.
 */
package com.dd369.doying.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dd369.doying.app.MyApplication;
import com.example.doying.R;

@SuppressLint("InflateParams")
public class ListDialog extends Dialog {

	public ListDialog(Context context) {
		super(context);
	}

	public ListDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses cancel rather than dismiss, so any OnCancelListener also fires before the dialog
	 * closes.
	 */
	public void disMiss() {
		this.cancel();
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String positive;
		private String negative;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private LayoutInflater mInflater;

		public Builder(Context context) {
			this.mContext = context;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
		}

		/**
		 * Reads the string resource at call time; toString drops any styling it carries.
		 */
		public Builder setMessage(int id) {
			this.mMessage = mContext.getText(id).toString();
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setTitle(int id) {
			this.mTitle = mContext.getText(id).toString();
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		@SuppressWarnings("unused")
		public Builder setContentView(View v) {
			return this;
		}

		public Builder setPositiveButton(int id, final DialogInterface.OnClickListener listener) {
			this.positive = mContext.getText(id).toString();
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
				final DialogInterface.OnClickListener listener) {
			this.positive = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int id, final DialogInterface.OnClickListener listener) {
			this.negative = mContext.getText(id).toString();
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				final DialogInterface.OnClickListener listener) {
			this.negative = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Window width is 90% of MyApplication.width, truncated to int: 1080 gives 972, and 1001
		 * gives 900.
		 */
		public ListDialog listDialog(View view) {
			final ListDialog dialog = new ListDialog(mContext, R.style.Dialog);
			dialog.addContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();

			window.setLayout((int) (MyApplication.width * 0.9),
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(view);
			// setCanceledOnTouchOutside(true) turns cancelable back on, so the back key and
			// outside touches both cancel the dialog despite this line.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(true);

			return dialog;
		}
		
		// 全宽居中显示
		public ListDialog listDialog2(View view) {
			final ListDialog dialog = new ListDialog(mContext, R.style.Dialog);
			dialog.addContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();

			window.setLayout(MyApplication.width,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(true);

			return dialog;
		}

		// 在父布局下面显示的居中
		public ListDialog listDialog1(View view) {
			final ListDialog dialog = new ListDialog(mContext, R.style.Dialog);
			dialog.addContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();

			window.setLayout(MyApplication.width,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(true);

			return dialog;
		}

		// 根据父view下面的x，y坐标的显示
		public ListDialog listDialog3(View view, int x, int y) {
			final ListDialog dialog = new ListDialog(mContext, R.style.Dialog);
			dialog.addContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();

			int width = MyApplication.width;
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = x;// 新位置X坐标
			lp.y = y;// 新位置Y坐标
			lp.width = width;// 宽度
			lp.height = height;// 高度

			window.setGravity(Gravity.TOP);
			window.setAttributes(lp);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(true);

			return dialog;
		}
	}
}
