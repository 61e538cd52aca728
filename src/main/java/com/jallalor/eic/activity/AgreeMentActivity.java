/*
 * Loads the agreement page from Config.SERVER_URL_AGREEMENT into a WebView with JavaScript on, and
 * closes when the linear_set_agree_rege row is tapped.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallalor.eic.utils.Config;

/**
 * 注册时查看的用户协议
 */
public class AgreeMentActivity extends BaseActivity implements View.OnClickListener {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agree_ment);

		findViewById(R.id.linear_set_agree_rege).setOnClickListener(this);
		WebView webView_set_agreement = (WebView) findViewById(R.id.webView_set_agreement);
		webView_set_agreement.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// handing them to a browser.
		webView_set_agreement.setWebViewClient(new WebViewClient());
		webView_set_agreement.loadUrl(Config.SERVER_URL_AGREEMENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_set_agree_rege:
			finish();
			break;

		default:
			break;
		}
	}
}
