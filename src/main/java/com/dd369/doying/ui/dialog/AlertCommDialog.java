/*
 * Wraps an AlertDialog.Builder around one inflated layout with a title, message and OK/cancel
 * buttons. init builds the view and click handlers once. Setters fill texts, hide buttons and
 * store callbacks, and show creates a fresh AlertDialog from the builder on each call. Cancel
 * always dismisses before its callback, while OK dismisses only when disflag is true.
 */
package com.dd369.doying.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.doying.R;

/**
 * 提示框
 * 
 */
public class AlertCommDialog {

	Activity activity = null;
	AlertDialog.Builder builder;
	AlertDialog dialog;
	View v = null;
	TextView title;
	TextView content;
	Button bok;
	Button bcancl;
	OnclickOk onclickOk;
	OnclickCan onclickCan;

	/**
	 * When false, OK runs its callback but leaves the dialog showing; cancel ignores this flag.
	 */
	private boolean disflag = true;

	public AlertCommDialog(Activity activity) {
		this.activity = activity;
		init();
	}

	@SuppressLint("InflateParams")
	public void init() {
		this.builder = new AlertDialog.Builder(activity);
		v = LayoutInflater.from(activity).inflate(
				R.layout.dialog_comm_arlert, null);
		title = (TextView) v.findViewById(R.id.comm_alert_title_text);
		content = (TextView) v.findViewById(R.id.comm_alert_content);
		bok = (Button) v.findViewById(R.id.comm_alert_ok);
		bcancl = (Button) v.findViewById(R.id.comm_alert_cancel);
		bok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (disflag) {
					// dialog stays null until show has run.
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				if (onclickOk != null) {
					onclickOk.event();
				}
			}
		});
		bcancl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (onclickCan != null) {
					onclickCan.event();
				}
			}
		});
		builder.setView(v);
	}

	public void setTitle(String titles) {
		// Null or empty text is ignored, keeping whatever the layout already shows.
		if (titles != null && !"".equals(titles)) {
			if (title != null) {
				title.setText(titles);
			}
		}
	}

	public void setContent(String con) {
		if (con != null && !"".equals(con)) {
			if (content != null) {
				content.setText(con);
			}
		}
	}

	/**
	 * Unlike the String overload, this accepts empty text, which clears the message.
	 */
	public void setContent(CharSequence message) {
		if (message != null) {
			if (content != null) {
				content.setText(message);
			}
		}
	}

	public void setBok(String boks) {
		if (boks != null && !"".equals(boks)) {
			if (bok != null) {
				bok.setText(boks);
			}
		}
	}

	public void setBcancl(String bac) {
		if (bac != null && !"".equals(bac)) {
			if (bcancl != null) {
				bcancl.setText(bac);
			}
		}
	}

	public void setCanVisibale() {
		bcancl.setVisibility(View.GONE);
	}

	public void setOKVisibale() {
		bok.setVisibility(View.GONE);
	}

	/**
	 * Affects only dialogs created by later show calls.
	 */
	public void setCancelable(boolean flag) {
		builder.setCancelable(flag);
	}

	public void setEventOk(OnclickOk ok) {
		this.onclickOk = ok;
	}

	public void setEventCancl(OnclickCan cancl) {
		this.onclickCan = cancl;
	}

	public AlertDialog show() {
		// The same view is reused across calls and a view can have only one parent, so it is
		// detached from the previous dialog first.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// Each call replaces the field, so setDismiss and the button handlers act on the latest
		// dialog.
		dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public void setDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setDisflag(boolean disflag) {
		this.disflag = disflag;
	}
	
	public interface OnclickOk {
		void event();
	}

	public interface OnclickCan {
		void event();
	}

}
