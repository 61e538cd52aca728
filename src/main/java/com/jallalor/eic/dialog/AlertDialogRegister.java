/*
 * Shows a tap-to-close dialog from alertdialog_register, filling its five text views with the
 * title and four lines given to the constructor.
 */
package com.jallalor.eic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 注册提醒：一个标题和四条说明，点一下关闭
 */
public class AlertDialogRegister {
	private Context context;
	private String[] texts;

	public AlertDialogRegister(Context context, String title, String text1, String text2, String text3, String text4) {
		this.context = context;
		// Index 0 is the title and 1 to 4 are the lines, matching the order of the ids array in
		// creatDialog.
		this.texts = new String[] { title, text1, text2, text3, text4 };
	}

	public void creatDialog() {
		final Dialog dialog = new Dialog(context, R.style.promptDialog);
		View view = View.inflate(context, R.layout.alertdialog_register, null);
		int[] ids = { R.id.textView_alertdialog_register, R.id.textView_alertdialog_register_1,
				R.id.textView_alertdialog_register_2, R.id.textView_alertdialog_register_3,
				R.id.textView_alertdialog_register_4 };
		for (int i = 0; i < ids.length; i++) {
			((TextView) view.findViewById(ids[i])).setText(texts[i]);
		}
		// The listener sits on the whole inflated view, so a tap anywhere in the content closes
		// the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
