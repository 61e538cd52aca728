package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Stand-in for the Umeng WeChat callback activity (WeChat can't be had here). WeChat would start
 * it with a share result; with no WeChat API there is nothing to hand on, so it closes again.
 */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWXHandler();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	public void onReq(BaseReq req) {
	}

	protected void handleIntent(Intent intent) {
		finish();
	}

	protected IWXAPI getWXApi() {
		return null;
	}

	protected void initWXHandler() {
	}
}
