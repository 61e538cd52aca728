/*
 * Holds the string keys and preference file names used with SharedPreferences for the username and
 * for saved places, plus two int codes naming which screen to show.
 */
package com.jallalor.eic.sharepreference;

/**
 * Each saved place uses a group of four constants: a file name ending in _PRE and three keys in
 * that file for the text, latitude and longitude. SharePreferenceUtils.setNavRoadNowPlace writes
 * the start-place group this way.
 */
public class SharePreferenceArguments {
	//保存用户名
	public static final String SAVE_USERNAME = "username";
	//保存常用地址中，公司的edittextd地址
	public static final String ROADNAV_COMMON_COMPANY_PLACE_EDI = "companyplace_info";
	//保存常用地址中，公司的地址纬度
	public static final String ROADNAV_COMMON_COMPANY_PLACE_LAT = "companyplace_lat";
	//保存常用地址中，公司的地址经度
	public static final String ROADNAV_COMMON_COMPANY_PLACE_LON = "companyplace_lon";
	//保存公司地址的文件名
	public static final String ROADNAV_COMMON_COMPANY_PLACE_PRE = "companyplace"; 
	//保存常用地址中，我的位置的edittextd地址
	public static final String ROADNAV_COMMON_ME_PLACE_EDI = "meplace_info";
	//保存常用地址中，我的位置的地址纬度
	public static final String ROADNAV_COMMON_ME_PLACE_LAT = "meplace_lat";
	//保存常用地址中，我的位置的地址经度
	public static final String ROADNAV_COMMON_ME_PLACE_LON = "meplace_lon";
	//保存我的位置的文件名
	public static final String ROADNAV_COMMON_ME_PLACE_PRE = "meplace"; 
	//保存路径规划起点的文字
	public static final String ROADNAV_START_PLACE_EDI = "startplace_info";
	//保存路径规划起点的纬度
	public static final String ROADNAV_START_PLACE_LAT = "startplace_lat";
	//保存路径规划起点的经度
	public static final String ROADNAV_START_PLACE_LON = "startplace_lon";
	//保存路径规划起点的信息文件名
	public static final String ROADNAV_START_PLACE_PRE = "startplace"; 	
	//保存历史记录
	public static final String ROADNAV_COMMON_HISTORY = "";
	
	//保存历史记录中的字符串
	public static final String ROADNAV_COMMON_HISTORY_STRING = "";
	
	/**
	 * 常量值
	 */
	public static final int SHOW_FRAGMENT_MAIN = 0;
	public static final int SHOW_FRAGMENT_ROADNAV = 1;
}
