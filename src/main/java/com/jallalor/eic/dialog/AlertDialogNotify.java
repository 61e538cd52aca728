/*
 * Wraps a non-cancelable AlertDialog whose only button resets the play image and seek bar that the
 * caller passes in. The caller supplies the message and the two views, then calls creatDialog.
 */
package com.jallalor.eic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jallalor.eic.activity.R;

/**
 * 轨迹回放的通知框：确定后回放按钮恢复成“播放”，进度回到开头
 */
public class AlertDialogNotify {
	private Context context;
	private String message;
	private ImageView imageView_play;
	private SeekBar seekBar;

	public AlertDialogNotify(Context context, String message, ImageView imageView_play, SeekBar seekBar) {
		this.context = context;
		this.message = message;
		this.imageView_play = imageView_play;
		this.seekBar = seekBar;
	}

	public void creatDialog() {
		// With setCancelable(false) the back key cannot close it, so the reset in the button
		// always runs before the dialog goes away.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageView_play.setImageResource(R.drawable.replay_play);
						seekBar.setProgress(0);
						dialog.dismiss();
					}
				}).show();
	}
}
