/*
 * Shows the app's share panel: postShare builds a CustomShareBoard around one Umeng social
 * controller and pops it up at the bottom of the given activity's window.
 */
package com.jallalor.eic.utils;

import android.app.Activity;
import android.view.Gravity;

import com.jallalor.eic.share.CustomShareBoard;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * @category 关于分享工具类 
 */
public class ShareContentInfo {

	/**
	 * Created once when the class loads and handed to every share board, so all shares go through
	 * this single controller.
	 */
	private final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * @param context 上下文
	 */
	public static void postShare(Activity context) {

		CustomShareBoard shareBoard = new CustomShareBoard(context, mController);

		// Anchored to the decor view with zero offsets, so the board appears at the bottom of the
		// whole window.
		shareBoard.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

}
