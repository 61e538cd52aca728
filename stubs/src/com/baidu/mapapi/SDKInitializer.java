package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK can't be had here): it keeps the
 * application context, from which BitmapDescriptorFactory loads resources.
 */
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
