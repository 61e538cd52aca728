/*
 * Builds one set of share payloads from a link, two text fragments and an entry-point flag,
 * registers a handler for each platform on a single static service, and opens the share panel.
 * setShareContent runs strictly in sequence: each platform gets a handler added to the SDK, then a
 * content object with the title string, an image chosen by where, the joined text and the link,
 * which is passed to mController. The list of platforms to show is chosen last, from which clients
 * are installed, so every handler must exist before that check. Because mController is static,
 * each call sets its media again on the same shared controller.
 */
package com.jallalor.eic.share;

import android.app.Activity;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.utils.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享内容的设置
 * 需要在activity中调用
 *
 */
public class ShareContent {
	
	// 初始化分享内容的控制器
	public final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	// 微信开发平台申请的应用ID
	public static String weixinAppId = "YOUR_WEIXIN_APP_ID";
	// 微信开发平台申请的应用密钥
	public static String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
	//腾讯开放平台申请的应用ID
	public static String qqAppId = "YOUR_QQ_APP_ID";
	//腾讯开放平台申请的应用密钥
	public static String qqAppKey = "YOUR_QQ_APP_KEY";
	
	
	/**
	 * 设置分享内容
	 * @param activity Activity   需要分享的内容调用界面的Activity
	 * @param stringShare String  需要分享的详细内容的连接地址（Web地址）
	 * @param contentText  String  需要分享的车结果内容station_pass  进气重量  actual_idle_load_rate idle_exhaust_val
	 * @param resultText String  需要分享的检测结果内容  gradebar_degree  整车评分
	 * @param where  integer      需要分享的内容从哪里点的分享（主页面或者车况里面点击的分享）
	 */
	public static void setShareContent(Activity activity,String stringShare,String contentText,String resultText,int where) {

		// Runs first, so the SDK's toast messages are off for everything this call sets up
		// afterwards.
		mController.getConfig().closeToast();
		// 设置微信好友分享内容
		// 微信图文分享必须设置一个url
		UMWXHandler wxHandler = new UMWXHandler(activity, weixinAppId, weixinAppSecret);
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享标题
		weixinContent.setTitle(activity.getResources().getString(R.string.share_title));
		// 设置分享图片
		if(where == Config.SHAREPOSITION){
			weixinContent.setShareImage(new UMImage(activity, R.drawable.main_share_position));
		}else{
			weixinContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
		}
		// The body is contentText followed directly by resultText with no separator, e.g. "A" and
		// "B" give "AB"; every platform except SMS uses the same join.
		weixinContent.setShareContent(contentText+resultText);
		// 设置点击分享内容的跳转链接
		weixinContent.setTargetUrl(stringShare);
		// 设置分享内容
		mController.setShareMedia(weixinContent);

        //设置朋友圈分享的内容
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, weixinAppId, weixinAppSecret);
        // A second WeChat handler is flagged for the Moments target, so the two WeChat
        // destinations are registered separately with the same credentials.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(activity.getResources().getString(R.string.share_title));
		if(where == Config.SHAREPOSITION){
			circleMedia.setShareImage(new UMImage(activity, R.drawable.main_share_position));
		}else{
			circleMedia.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
		}
		circleMedia.setShareContent(contentText+resultText);
        mController.setShareMedia(circleMedia);
		// 设置朋友圈分享的内容跳转url
		circleMedia.setTargetUrl(stringShare);
        
		// QQ空间分享配置 与 QQ平台分享配置
		// 添加QQ支持,并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qqAppId, qqAppKey);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, qqAppId, qqAppKey);
		qZoneSsoHandler.isClientInstalled();
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone=new QZoneShareContent();
		qzone.setTitle(activity.getResources().getString(R.string.share_title));
		if(where == Config.SHAREPOSITION){
			qzone.setShareImage(new UMImage(activity, R.drawable.main_share_position));
		}else{
			qzone.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
		}
		qzone.setShareContent(contentText+resultText);
		qzone.setTargetUrl(stringShare);
		mController.setShareMedia(qzone);
		
		//QQ平台
		QQShareContent qqShareContent = new QQShareContent();
		if(where == Config.SHAREPOSITION){
			qqShareContent.setShareImage(new UMImage(activity, R.drawable.main_share_position));
		}else{
			qqShareContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
		}
		qqShareContent.setTitle(activity.getResources().getString(R.string.share_title));
		qqShareContent.setShareContent(contentText+resultText);
		qqShareContent.setTargetUrl(stringShare);
		mController.setShareMedia(qqShareContent);
		
		//SMS短信平台
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		SmsShareContent sms = new SmsShareContent();
		// The SMS body is a single string: title, contentText, resultText, link and the
		// share_sms_name string, joined in that order with no separators; no image or separate
		// target URL is set.
		sms.setShareContent(activity.getResources().getString(R.string.share_title)+contentText+resultText+stringShare+activity.getResources().getString(R.string.share_sms_name));
		mController.setShareMedia(sms);
		// 根据已安装的客户端设置分享列表中显示的平台
		if(wxHandler.isClientInstalled() && qqSsoHandler.isClientInstalled()){
			mController.getConfig().setPlatforms(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
		}else if(wxHandler.isClientInstalled()){
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
		}else if(qqSsoHandler.isClientInstalled()){
			mController.getConfig().setPlatforms(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS);
		}else{
			mController.getConfig().setPlatforms( SHARE_MEDIA.SMS);
		}
		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(activity, false);	
	}
}
