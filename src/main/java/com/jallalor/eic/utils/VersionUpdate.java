/*
 * Splits the server's text into notes and a package address in the constructor, then lets
 * checkUpdateInfo's dialog lead either to goOn or to download. download shows a progress dialog
 * and runs save on a new thread. Every view change from that thread is posted through handler to
 * the main thread. The cancelled flag is shared three ways: the cancel button sets it, and both
 * the copy loop and the final callback read it. goOn is the one way back into the start screen's
 * flow after a refusal, a cancel or a failed download.
 */
package com.jallalor.eic.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.StartActivity;
import com.jallalor.eic.view.ToastView;

/**
 * 版本更新：versionData 是服务器给的新版本说明，最后一行是安装包的网址。
 * 选择更新就下载安装包并打开安装；启动页（from 为 0）上选择以后再说、取消或下载失败时继续进入应用
 */
public class VersionUpdate {
	private Context context;
	private String notes;
	private String url;
	private int from;
	private Dialog loadDialog;
	private ProgressBar progressBar;
	/**
	 * The cancel button sets this on the main thread and the worker thread reads it, so it is
	 * volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Tied to the main looper, so runnables posted from the download thread touch dialogs and the
	 * progress bar on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public VersionUpdate(Context context, String versionData, int from) {
		this.context = context;
		this.from = from;
		// With no newline lastIndexOf gives -1, so notes and url are both the whole text; for
		// "a\nb\nc " line is 3, notes are "a\nb" and url is "c".
		int line = versionData.lastIndexOf('\n');
		notes = line < 0 ? versionData : versionData.substring(0, line);
		url = versionData.substring(line + 1).trim();
	}

	/** 显示新版本的说明 */
	public void checkUpdateInfo() {
		final Dialog dialog = new Dialog(context, R.style.promptDialog);
		dialog.setContentView(R.layout.dialog_update);
		// The back key cannot close it, so one of the two buttons must be pressed and goOn is not
		// skipped.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.textView_update_content)).setText(notes);
		dialog.findViewById(R.id.imageView_update_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download();
			}
		});
		dialog.findViewById(R.id.imageView_update_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goOn();
			}
		});
		dialog.show();
	}

	/** 启动页上不更新时，接着进入引导页或登录页 */
	private void goOn() {
		// Only the start screen (from 0) carries on; for other callers the dialog simply closes,
		// and the instanceof check keeps any other context from being cast.
		if (from == 0 && context instanceof StartActivity) {
			((StartActivity) context).setIntent();
		}
	}

	/** 显示下载进度，在工作线程里下载 */
	private void download() {
		loadDialog = new Dialog(context, R.style.promptDialog);
		loadDialog.setContentView(R.layout.load);
		loadDialog.setCancelable(false);
		progressBar = (ProgressBar) loadDialog.findViewById(R.id.progress_load);
		loadDialog.findViewById(R.id.linear_load_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				loadDialog.dismiss();
				goOn();
			}
		});
		loadDialog.show();
		// The file name is fixed, so each download overwrites the last one in the app's external
		// files directory.
		final File file = new File(context.getExternalFilesDir(null), "update.apk");
		new Thread() {
			@Override
			public void run() {
				final boolean done = save(file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// After a cancel the button has already called goOn, so the result is
						// dropped rather than continuing twice or installing.
						if (cancelled) {
							return;
						}
						loadDialog.dismiss();
						if (done) {
							install(file);
						} else {
							ToastView.setToast(context, context.getString(R.string.toast_version_fail));
							goOn();
						}
					}
				});
			}
		}.start();
	}

	/** 把安装包存进 file；失败或取消时返回 false */
	private boolean save(File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Config.REQUESTTIME);
			connection.setReadTimeout(Config.REQUESTTIME);
			// Any status but 200 counts as failure before the file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length, and the progress value then stays -1.
			final int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int count = 0, shown = -1;
				// The loop ends when read returns -1 at the end of the stream, or once cancelled
				// is seen between buffers.
				for (int n; (n = in.read(buffer)) > 0 && !cancelled;) {
					out.write(buffer, 0, n);
					count += n;
					// The multiplication is done as a long so large files cannot overflow:
					// 2,500,000 of 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50.
					final int progress = length > 0 ? (int) (count * 100L / length) : -1;
					// A post is made only when the whole percentage changes, at most about 101 of
					// them, not one per 4 KB buffer.
					if (progress != shown) {
						shown = progress;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// A cancel during the copy leaves a partial file and reports false.
			return !cancelled;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 打开下载好的安装包 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because context need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
