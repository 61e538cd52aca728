package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's UMSocialService (the share service can't be had here). It
 * keeps the content set for each platform; openShare offers the configured platforms whose
 * handler was added and whose client is installed, and sharing hands the text to that client
 * through an Android intent (SMS: ACTION_SENDTO smsto: with sms_body).
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> offered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA m : config.getPlatforms()) {
			UMSsoHandler h = UMSsoHandler.getHandler(m);
			if (h != null && h.isClientInstalled()) offered.add(m);
		}
		String[] names = new String[offered.size()];
		for (int i = 0; i < names.length; i++) names[i] = offered.get(i).toString();
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, offered.get(which));
			}
		}).show();
	}

	/** Shares the content kept for the platform to its client; false when there is nothing to share. */
	public boolean postShare(Activity activity, SHARE_MEDIA platform) {
		BaseShareContent c = contents.get(platform);
		UMSsoHandler h = UMSsoHandler.getHandler(platform);
		if (c == null || h == null) return false;
		String text = c.getShareContent();
		Intent intent;
		if (platform == SHARE_MEDIA.SMS) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else {
			// This stub hands every app plain text through an ACTION_SEND intent aimed at its
			// package, while the SDK passes the content to each platform through that platform's
			// own API.
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(h.getClientPackage());
			if (c.getTitle() != null) intent.putExtra(Intent.EXTRA_SUBJECT, c.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, c.getTargetUrl() == null ? text : text + " " + c.getTargetUrl());
		}
		activity.startActivity(intent);
		if (config.isShowToast()) Toast.makeText(activity, platform + "分享已发出", Toast.LENGTH_SHORT).show();
		return true;
	}
}
