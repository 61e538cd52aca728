/*
 * Shows a spinning wait dialog held in a static field, so only one is ever tracked. show closes
 * any previous dialog before building a new one, and dismissDialog closes and forgets it.
 */
package com.jallalor.eic.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 转圈的等待框；同一时间只有一个，dismissDialog 在没有显示时什么也不做
 */
public class CustomProgress extends Dialog {
	/**
	 * Holds the dialog made by the last show, or null after dismissDialog.
	 */
	private static CustomProgress customProgress;

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param message 提示文字，空时只转圈
	 * @param cancelable 能否用返回键关闭
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Closing the previous dialog first means two calls to show never leave an untracked
		// dialog on screen.
		dismissDialog();
		customProgress = new CustomProgress(context, R.style.Custom_Progress);
		customProgress.setContentView(R.layout.progress_custom);
		TextView textView = (TextView) customProgress.findViewById(R.id.message);
		if (message == null || message.length() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(message);
		}
		customProgress.setCancelable(cancelable);
		customProgress.setCanceledOnTouchOutside(false);
		customProgress.setOnCancelListener(cancelListener);
		customProgress.findViewById(R.id.spinnerImageView).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.spinner));
		customProgress.show();
		return customProgress;
	}

	public static void dismissDialog() {
		if (customProgress != null) {
			if (customProgress.isShowing()) {
				customProgress.dismiss();
			}
			// Cleared even when the dialog was already hidden, so a second call does nothing.
			customProgress = null;
		}
	}
}
