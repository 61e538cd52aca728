/*
 * Activity that receives WeChat SDK callbacks; each of its four overrides only calls the matching
 * method of WXCallbackActivity, so it behaves exactly as the inherited class.
 */
package com.jallalor.eic.activity.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	protected IWXAPI getWXApi() {
		return super.getWXApi();
	}

	@Override
	protected void initWXHandler() {
		super.initWXHandler();
	}
	
	
}
