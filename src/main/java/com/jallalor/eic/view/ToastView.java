/*
 * Shows a short toast, and silently skips a null context or text.
 */
package com.jallalor.eic.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间的提示
 */
public class ToastView {

	public static void setToast(Context context, String text) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
