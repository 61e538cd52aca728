package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's share configuration: which platforms the chooser lists, in
 * order, and whether a result toast is shown.
 */
public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private boolean toast = true;

	public void closeToast() {
		toast = false;
	}

	public boolean isShowToast() {
		return toast;
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}
}
