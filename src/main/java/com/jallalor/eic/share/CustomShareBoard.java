/*
 * Popup panel anchored as a full-width, content-height window. The caller must already have set
 * the share content on the given UMSocialService. Each platform button routes through onClick to
 * postShare for the matching SHARE_MEDIA and then closes the panel.
 */
package com.jallalor.eic.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallalor.eic.activity.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 底部的分享面板：点一个平台，就把已设置的分享内容分享到那个平台
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private UMSocialService controller;

	public CustomShareBoard(Activity activity, UMSocialService controller) {
		// The final true makes the popup focusable, so it takes key and touch focus while shown.
		super(View.inflate(activity, R.layout.custom_board, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.controller = controller;
		// All five buttons share this one listener, and onClick tells them apart by view id.
		for (int id : new int[] { R.id.wechat, R.id.wechat_circle, R.id.qq, R.id.qzone, R.id.sms }) {
			getContentView().findViewById(id).setOnClickListener(this);
		}
		// 点面板外面关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside touches dismiss the window only when a background drawable is set, which is why
		// the transparent drawable is set first.
		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform;
		switch (v.getId()) {
		case R.id.wechat:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.wechat_circle:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.qq:
			platform = SHARE_MEDIA.QQ;
			break;
		case R.id.qzone:
			platform = SHARE_MEDIA.QZONE;
			break;
		// Every id not matched above, in practice R.id.sms, falls through to SMS.
		default:
			platform = SHARE_MEDIA.SMS;
			break;
		}
		controller.postShare(activity, platform);
		// The panel is dismissed right after the share request is handed off, whatever its
		// outcome.
		dismiss();
	}
}
