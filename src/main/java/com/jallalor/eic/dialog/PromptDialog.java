/*
 * Holds two helpers. showDialog keeps one yes/no prompt in a static field, replacing any earlier
 * one, and hands both buttons to the caller's listener, which closes the prompt through
 * dismissDialog. showRouteDialog builds a separate throwaway dialog that the field never tracks.
 */
package com.jallalor.eic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.eic.activity.R;

/**
 * 提示框：一句话和“否”“是”两个按钮（按钮交给调用者的监听处理，由它关闭）；
 * 以及显示急加速、急减速次数的路线框
 */
public class PromptDialog {
	private static Dialog dialog;

	public static void showDialog(Context context, String message, String noText, String yesText,
			View.OnClickListener listener) {
		dismissDialog();
		dialog = new Dialog(context, R.style.promptDialog);
		dialog.setContentView(R.layout.dialog_prompt);
		// Touches outside do not close it, but the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.textView_prompt_words)).setText(message);
		Button no = (Button) dialog.findViewById(R.id.button_prompt_no);
		Button yes = (Button) dialog.findViewById(R.id.button_prompt_yes);
		// The texts are set exactly as given. Unlike DeviceDialog, there is no default when one is
		// null.
		no.setText(noText);
		yes.setText(yesText);
		no.setOnClickListener(listener);
		yes.setOnClickListener(listener);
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

	/** 急加速、急减速及百公里的次数，点一下关闭 */
	public static void showRouteDialog(Context context, String up, String down, String upHundred,
			String downHundred) {
		// A local dialog rather than the static field, so it neither dismisses nor is dismissed by
		// the prompt.
		final Dialog routeDialog = new Dialog(context, R.style.promptDialog);
		View view = View.inflate(context, R.layout.dialog_route_updown, null);
		((TextView) view.findViewById(R.id.textView_up)).setText(up);
		((TextView) view.findViewById(R.id.textView_down)).setText(down);
		((TextView) view.findViewById(R.id.textView_uphundred)).setText(upHundred);
		((TextView) view.findViewById(R.id.textView_downhundred)).setText(downHundred);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				routeDialog.dismiss();
			}
		});
		routeDialog.setContentView(view);
		routeDialog.show();
	}
}
