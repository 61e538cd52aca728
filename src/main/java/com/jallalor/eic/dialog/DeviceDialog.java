/*
 * Keeps at most one device prompt in a static field. showDialog dismisses any earlier prompt,
 * builds a new non-cancelable dialog and gives all three buttons to the caller's listener. That
 * listener has to call dismissDialog itself.
 */
package com.jallalor.eic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.utils.JudgeTemp;

/**
 * 没有绑定设备（mode 0）或没有设置车型（mode 1）时的提示框。
 * 取消、购买、绑定三个按钮交给调用者的监听处理，由它关闭
 */
public class DeviceDialog {
	/**
	 * Static, so it keeps its dialog, and that dialog's context, until dismissDialog clears it.
	 */
	private static Dialog dialog;

	/**
	 * @param cancelText 取消按钮的文字，null 用默认
	 * @param boundText 绑定（设置）按钮的文字，null 用默认
	 * @param title 标题，null 用默认
	 * @param mode 0 没有设备（可以购买），1 没有车型
	 */
	public static void showDialog(Context context, String cancelText, String boundText, String title, int mode,
			View.OnClickListener listener) {
		dismissDialog();
		dialog = new Dialog(context, R.style.promptDialog);
		dialog.setContentView(R.layout.dialog_device);
		// The back key cannot close it, so one of the buttons has to lead to dismissDialog.
		dialog.setCancelable(false);
		if (title != null) {
			((TextView) dialog.findViewById(R.id.textView_dialog_one)).setText(title);
		}
		// 没有车型时不用购买设备
		dialog.findViewById(R.id.linear_dialog_other).setVisibility(mode == JudgeTemp.DIALOG_MODE_CHOOSE ? View.GONE : View.VISIBLE);
		Button cancel = (Button) dialog.findViewById(R.id.button_cancle);
		Button finish = (Button) dialog.findViewById(R.id.button_finish);
		if (cancelText != null) {
			cancel.setText(cancelText);
		}
		if (boundText != null) {
			finish.setText(boundText);
		}
		// One listener serves all three buttons and has to tell them apart by view id.
		cancel.setOnClickListener(listener);
		finish.setOnClickListener(listener);
		dialog.findViewById(R.id.button_buy_device).setOnClickListener(listener);
		dialog.show();
	}

	/** 没有显示时什么也不做 */
	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
