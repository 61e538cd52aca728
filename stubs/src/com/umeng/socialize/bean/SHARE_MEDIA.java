package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (the SDK can't be had here): the platforms the
 * app shares to, each with the name the share chooser shows.
 */
public enum SHARE_MEDIA {
	/**
	 * This stub has just five platforms; the SDK's enum lists many more.
	 */
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), SMS("短信");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
