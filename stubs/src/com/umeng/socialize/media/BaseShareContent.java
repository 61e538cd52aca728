package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's share content: the title, text and link to share to one
 * platform.
 */
public abstract class BaseShareContent {
	private String title, content, targetUrl;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public String getShareContent() {
		return content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/** The stand-in ignores the image. */
	public void setShareImage(UMImage image) {
	}
}
