/*
 * Shows one message with a confirm button that closes the dialog. Build it with a context and
 * text, then call creatDialog.
 */
package com.jallalor.eic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 提醒框：一句话和“确定”按钮
 */
public class ReminderDialog {
	private Context context;
	private String message;

	public ReminderDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void creatDialog() {
		// Each call makes a new dialog and keeps no reference, so calling twice shows two dialogs.
		final Dialog dialog = new Dialog(context, R.style.promptDialog);
		dialog.setContentView(R.layout.dialog_reminder);
		((TextView) dialog.findViewById(R.id.textView_dialog_reminder)).setText(message);
		dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
