/*
 * Wraps Android SharedPreferences to save and read small app settings: the routing start place,
 * the screen to open, the logged-in user, the device sn, per-device message flags and times,
 * message time options, car model, login details and visitor state. Each setter opens a named
 * preference file, writes through an Editor and calls commit, which writes synchronously; its
 * result is ignored. Each getter reads the same file and key and returns a fixed default when
 * nothing was stored. Several values are keyed by the sn string itself, so each device keeps its
 * own value.
 */
package com.jallalor.eic.sharepreference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.utils.JudgeTemp;

import java.util.HashMap;
import java.util.Map;

public class SharePreferenceUtils {
	
	
	/**
	 * Does nothing when myLatLng is null, so an earlier start place stays stored. The coordinates
	 * are saved as text by string concatenation, e.g. latitude 39.9 becomes "39.9", so a reader
	 * must parse them back.
	 */
	public static void setNavRoadNowPlace(String myLocation,LatLng myLatLng,Context context){
		if(myLatLng!=null){
			SharedPreferences userSharedPreferences = context.getSharedPreferences(SharePreferenceArguments.ROADNAV_START_PLACE_PRE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userSharedPreferences.edit();
			editor.putString(SharePreferenceArguments.ROADNAV_START_PLACE_EDI, myLocation);
			editor.putString(SharePreferenceArguments.ROADNAV_START_PLACE_LAT,myLatLng.latitude+"");
			editor.putString(SharePreferenceArguments.ROADNAV_START_PLACE_LON,myLatLng.longitude+"");
			editor.commit();
		}
	}
	/**
	 * 存储activity的类型
	 */
	public static void setShowFragment(Context context,int showFragment){
		// Writes the same file and key as setIntentToMainOrRoadnav, so the two setters overwrite
		// each other, and getIntentToMainOrRoadnav reads whichever ran last.
		SharedPreferences userSharedPreferences = context.getSharedPreferences("fragment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putInt("fragment_show", showFragment);
		editor.commit();
	}
	
	/**
	 * 登陆成功后，调用此方法保存用户名
	 * @param context
	 * @param userName  用户名
	 */
	@SuppressLint("InlinedApi")
	public static void setUsername(Context context,String userName){
		// The name is kept in the "user" file, not in the "login" file that setLoginNameAndPwd
		// writes, so getUsername does not see names stored there.
		SharedPreferences userSharedPreferences = context.getSharedPreferences("user", 32);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("username", userName);
		editor.commit();
	}
	
	
	@SuppressLint("InlinedApi")
	public static String getUsername(Context context){
		//此处需判断账号是否为空
		SharedPreferences userSharedPreferences = context.getSharedPreferences("user", 32);
		// Returns null when no name was saved, so callers must check before use.
		return userSharedPreferences.getString("username", null);
		 
	}
	
	@SuppressLint("InlinedApi")
	public static void setSn(Context context,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("sn", 32);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("snname", sn);
		editor.commit();
	}
	
	@SuppressLint("InlinedApi")
	public static String getSn(Context context){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("sn", 32);
		// Returns null until setSn has been called.
		return userSharedPreferences.getString("snname", null);
	}
	
	/**
	 * 设置设备号，当有此参数时，是否接受消息
	 * @param context
	 * @param openorclose
	 * @param sn
	 */
	@SuppressLint("InlinedApi")
	public static void setMessagePush(Context context,boolean openorclose,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("message", 32);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		// The key is the sn itself, so each device gets its own flag within the one "message"
		// file.
		editor.putBoolean(sn, openorclose);
		editor.commit();
	}
	
	/**
	 * 获得该设备号是否接受消息
	 * @param context
	 * @param sn
	 * @return
	 */
	@SuppressLint("InlinedApi")
	public static boolean getMessagePush(Context context,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("message", 32);
		// Defaults to true: a device whose flag was never written is treated as accepting
		// messages.
		return userSharedPreferences.getBoolean(sn, true);
	}
	
	/**
	 * 设置消息的时间段
	 */
	@SuppressLint("InlinedApi")
	public static void setMessagePush(Context context,int night,int startcar,int stopcar){
		// This overload shares its name with the per-device setMessagePush but writes to a
		// separate "messageset" file, so the two never collide.
		SharedPreferences userSharedPreferences = context.getSharedPreferences("messageset", 32);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putInt("messagenight", night);
		editor.putInt("messagestart",startcar);
		editor.putInt("messagestop",stopcar);
		editor.commit();
	}
	
	

	/**
	 * 获得消息的时间段
	 */
	@SuppressLint("InlinedApi")
	public static Map<String, Integer> getMessageSetPush(Context context){
		// Always returns all three keys; any value that was never saved comes back as 1.
		Map<String, Integer> messagemap = new HashMap<String, Integer>();
		SharedPreferences userSharedPreferences = context.getSharedPreferences("messageset", 32);
		messagemap.put("messagenight", userSharedPreferences.getInt("messagenight", 1));
		messagemap.put("messagestart",userSharedPreferences.getInt("messagestart", 1));
		messagemap.put("messagestop", userSharedPreferences.getInt("messagestop", 1));
		return messagemap;
	}
	
	
	
	/**
	 * 保存车型
	 * @param context
	 * @param model
	 */
	public static void setCarModel(Context context,String model){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("model", 32);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("carmodel", model);
		editor.commit();
	}
	
	/**
	 * 获得车型
	 * @param context
	 * @return
	 */
	public static String getCarModel(Context context){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("model", 32);
		// Returns null until setCarModel has run.
		return userSharedPreferences.getString("carmodel", null);
	}
	
	public static void setIntentToMainOrRoadnav(Context context,int showFragment){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("fragment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putInt("fragment_show", showFragment);
		editor.commit();
	}
	public static int getIntentToMainOrRoadnav(Context context){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("fragment", Context.MODE_PRIVATE);
		// Falls back to JudgeTemp.INTENT_MAIN when no screen choice has been stored.
		return userSharedPreferences.getInt("fragment_show",JudgeTemp.INTENT_MAIN);
	}
	
	/**
	 *保存消息是用于登陆车小秘和验车的
	 * @param context
	 * @param hasNewMessage
	 */
	public static void setMessageNew(Context context,boolean hasNewMessage,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("newmessage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		// Keyed by sn like the push flags, but kept in the separate "newmessage" file.
		editor.putBoolean(sn, hasNewMessage);
		editor.commit();
	}
	
	/**
	 * 获得检测消息验车小秘和验车的
	 *@param context
	 *@param sn
	 */
	public static boolean getMessageNew(Context context,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("newmessage", Context.MODE_PRIVATE);
		// Defaults to false, so a device that was never marked reports no new message.
		return userSharedPreferences.getBoolean(sn, false);
	}
	
	/**
	 * 保存启动app时候的时间 格式：2016-01-10 00:00:00
	 * @param context
	 * @param messagetime
	 */
	public static void setMessageTime(Context context,String messagetime,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("messagetime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString(sn, messagetime);
		editor.commit();
	}
	/**
	 * 获得保存的时间
	 * @param context
	 * @return
	 */
	public static String getMessageTime(Context context,String sn){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("messagetime", Context.MODE_PRIVATE);
		// When no time was stored for this sn, the fixed fallback string is returned instead of
		// null.
		return userSharedPreferences.getString(sn, "2015-01-00 00:00:00");
	}
	
	/**
	 * 存储登陆的账号和密码
	 * @param context
	 * @param userName
	 * @param password
	 */
	public static void setLoginNameAndPwd(Context context, String userName,String password) {
		SharedPreferences userSharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("username",userName);
		editor.putString("password",password);
		editor.commit();
	}
	/**
	 * 保存访客状态
	 * @param context
	 * @param vistor
	 */
	public static void setVistor(Context context,int vistor){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("vistor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putInt("vistorname", vistor);
		editor.commit();
	}
	
	public static int getVistor(Context context){
		SharedPreferences userSharedPreferences = context.getSharedPreferences("vistor", Context.MODE_PRIVATE);
		// Falls back to JudgeTemp.NORMAL when no visitor state was saved.
		return userSharedPreferences.getInt("vistorname", JudgeTemp.NORMAL);
	}
}
