package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng social SDK's SMS handler: the phone's own messaging sends the text. */
public class SmsHandler extends UMSsoHandler {
	public SmsHandler() {
		super(null, null, null);
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SMS;
	}

	@Override
	public String getClientPackage() {
		return null;
	}
}
