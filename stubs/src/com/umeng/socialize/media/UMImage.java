package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's UMImage: an image to share, given as a drawable resource.
 * Nothing reads the image, so the stand-in keeps nothing of it.
 */
public class UMImage {
	public UMImage(Context context, int resId) {
	}
}
