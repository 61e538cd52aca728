/*
 * Shows a title-less screen whose only content is a WebView that DateNow.setWebStyle sets up with
 * a fixed home page.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.share.DateNow;

public class JinbenTengActivity  extends BaseActivity{
	private WebView webView_set_jinben;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jinben_teng);
		webView_set_jinben = (WebView) findViewById(R.id.webView_set_jinben);
		//设置WebView
		DateNow.setWebStyle(webView_set_jinben, "http://home.example/");
	}
}
