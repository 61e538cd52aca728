package com.umeng.socialize.sso;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's platform handler: it ignores the app id and key it is given,
 * is added to the share service with addToSocialSDK, and tells whether the platform's client app
 * is installed on the device.
 */
public abstract class UMSsoHandler {
	private static final Map<SHARE_MEDIA, UMSsoHandler> added = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

	protected final Context context;

	protected UMSsoHandler(Context context, String appId, String appKey) {
		this.context = context;
	}

	/** The platform this handler shares to. */
	public abstract SHARE_MEDIA getPlatform();

	/** The package of the platform's client app, or null when the phone itself does the sharing. */
	public abstract String getClientPackage();

	public void addToSocialSDK() {
		synchronized (added) {
			added.put(getPlatform(), this);
		}
	}

	public boolean isClientInstalled() {
		String pkg = getClientPackage();
		if (pkg == null) return true;
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The handler last added for the platform, or null. */
	public static UMSsoHandler getHandler(SHARE_MEDIA platform) {
		synchronized (added) {
			return added.get(platform);
		}
	}
}
