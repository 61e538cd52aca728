/*
 * Holds the string result codes the server returns, the share and server URLs, record-type
 * indices, query time suffixes and timing values. It also has setNetReturnToast, which builds a
 * lookup from result code to the message shown to the user. Codes are strings, so callers compare
 * them with equals or use them as map keys. The map is rebuilt on every call, and only the message
 * for the catch-all error code changes with the argument.
 */
package com.jallalor.eic.utils;

import java.util.HashMap;
import java.util.Map;

public class Config 
{
	/**
	 * Several codes end up with the same text in setNetReturnToast; for example,
	 * REGISTER_DEVICECODE and FAIL_DEVICECODE both map to the device check-code error.
	 */
	public static final String SUCCESS = "1000";	//成功
	public static final String FAILURE_USER = "1001";	//账号不存在
	public static final String FAILURE_PASSWORD = "1002";	//密码输入错误
	public static final String SEX_MAN = "1003";	//性别，先生
	public static final String SEX_WOMAN = "1004";	//性别，女士
	public static final String REGISTER_HAVEDEVICE = "1005";	//已有本厂设备
	public static final String REGISTER_NODEVICE = "1006";	//不是本厂设备
	public static final String SEX_OTHER = "1007";		//性别，该字段不赋值将为未设置
	public static final String REGISTER_USER = "1010";		//该用户名已被使用
	public static final String REGISTER_SNEXISTS = "1011";		//该SN已被注册
	public static final String REGISTER_PNOTNULL = "1012";		//字段不能为空
	public static final String REGISTER_DEVICECODE = "1013";		//设备校验码错误
	public static final String REGISTER_PHONE = "1014";		//手机号错误
	public static final String REGISTER_NETWORKNOTUSE = "1015";		//运维服务器不可用
	public static final String REGISTER_SNNOTEXISTS = "1016";		//SN不存在
	public static final String REGISTER_SNDEVICE = "1017";		//输入的SN与校验码不符合
	public static final String QUERYSTATISTICS = "1304";		//没有查询到数据
	public static final String SAFE_TODAY_COUNT = "0";		//安防次数
	public static final String FAIL_OTHER = "9999";		//其他错误
	public static final String FAIL_DEVICECODE = "1019";	//设备校验码错误
	public static final String FAIL_NO_GPS_DATA = "1604";	//没有gps数据
	public static final String SHARE_CONTENT_STRING_BAR="https://service.example:8080/4s_web/histogram.jsp";		//分享柱状图
	public static final String SHARE_CONTENT_STRING_STR="https://service.example:8080/4s_web/statistics.jsp";		//分享行驶记录
	public static final String SHARE_CONTENT_STRING_REPALY="https://service.example:8080/4s_web/replay.jsp";		//分享轨迹回放
	public static final String REPLAY_TRACK = "-1";		//回放轨迹（分享图片）
	public static final String START_CAR ="0";
	public static final String STOP_CAR = "1";
	public static final String SET_SAFE = "1208";
	public static final String REMBER_PASSWORD = "YES";	
	public static final int SHAREPOSITION=1;
	public static final int SHAREOTHER=2;
	/**
	 * Plain record indices run from 0 to 9, while the animation indices run from 0 to 6 and
	 * diverge after 2. The same item can therefore have two numbers: total fuel is 5 here and 4 in
	 * the animation set, so the two sets cannot stand in for each other.
	 */
	public static final int RECORD_BATTERY =0;			//电池电压
	public static final int RECORD_BATTERY_ANIMATION =0;			//电池电压（动画）
	public static final int RECORD_OILREMAIN =1;		//剩余油量
	public static final int RECORD_OILREMAIN_ANIMATION =1;		//剩余油量（动画）
	public static final int RECORD_TROUBLEWARN=2;			//故障预警数	
	public static final int RECORD_TROUBLEWARN_ANIMATION=2;			//故障预警数（动画）
	public static final int RECORD_RANAGE=3;				//续航里程
	public static final int RECORD_ALLMILES_ANIMATION = 3;			//总里程（动画）
	public static final int RECORD_ALLMILES=4;													//总里程
	public static final int RECORD_ALLFUEL =5;												//总油耗
	public static final int RECORD_ALLFUEL_ANIMATION =4;											//总油耗（动画）
	public static final int RECORD_HUNDREDMILES=6;		//百公里加速时间
	public static final int RECORD_HUNDREDMILES_ANIMATION=5;		//百公里加速时间（动画）
	public static final int RECORD_AVERAGESPEED=8;			//平均车速
	public static final int RECORD_AVERAGESPEED_ANIMATION =6;											//平均车速（动画）
	public static final int RECORD_FUELMONEY =7;		//加油费用
	public static final int RECORD_MAXSPEED=9;				//最大车速
	
	public static final int THICKLINE =7;											//线条粗细					
	/**
	 * Both suffixes begin with a space so they can be appended straight to a date string, giving a
	 * query range from the first to the last second of that day.
	 */
	public static final String STARTTIME=" 00:00:00";				//加查询时间
	public static final String ENDTIME=" 23:59:59";
	public static final int REQUESTTIME=10000;
	public static final int CURTIME=1000;
	public static final String SERVICE_JINBENTENG = "https://portal.example/";	
	public static final String SERVER_URL ="https://service.example:5566";
	public static final String SERVER_PUSH_URL = "https://service.example:5567";
	public static final String SERVER_URL_AGREEMENT = "https://service.example:8080/ce_web/article.html";
	public static final String SERVER_APK = "https://service.example:8080/4s_web/GetVersionServlet";
	public static final String COUNT="0";
	
	/**
	 * Returns a new HashMap on each call, so a caller can change it without affecting other
	 * callers. judge picks the text for FAIL_OTHER: 0 and 1 give a no-driving-data message and 2
	 * gives an empty string. Any other value leaves FAIL_OTHER out, so get returns null for it.
	 * Codes with no entry here, such as SUCCESS or the sex and device-ownership codes, also return
	 * null.
	 */
	public static final Map<String,String> setNetReturnToast(int judge)
	{
		Map<String,String> toasts = new HashMap<String,String>();
		if(judge==0)
			toasts.put(FAIL_OTHER,"查询时间内无行驶数据");
		else if(judge==1)
			toasts.put(FAIL_OTHER,"无行驶数据");
		else if(judge==2)
			toasts.put(FAIL_OTHER,"");		//其他错误
		toasts.put(FAILURE_USER,"账号不存在");								//操作失败返回值对应的Toast提示
		toasts.put(FAILURE_PASSWORD,"密码输入错误");
		toasts.put(REGISTER_USER,"该用户名已被使用");
		toasts.put(REGISTER_SNEXISTS,"该SN已被注册");
		toasts.put(REGISTER_PNOTNULL,"字段不能为空");
		toasts.put(REGISTER_DEVICECODE,"设备校验码错误");
		toasts.put(REGISTER_PHONE,"手机号错误");
		toasts.put(REGISTER_NETWORKNOTUSE,"运维服务器不可用");
		toasts.put(REGISTER_SNNOTEXISTS,"SN不存在");
		toasts.put(REGISTER_SNDEVICE,"设备校验码和SN不匹配");
		// Codes with no named constant are keyed by literal strings, so these must match the
		// server's codes character for character.
		toasts.put("1018","手机号不能为空");
		toasts.put(FAIL_DEVICECODE,"设备校验码错误");
		toasts.put("1021","该手机号已经被注册");
		toasts.put(QUERYSTATISTICS,"查询日期内无行驶数据");
		toasts.put("1404","修改用户名错误");
		toasts.put("1405","更新昵称错误");
		toasts.put("1406","更新用户电话错误");
		toasts.put("1407","更新用户地址错误");
		toasts.put("1408","保存历史油价错误");
		toasts.put("1500","手机校验码错误");
		toasts.put("1501","手机校验码超时");
		toasts.put("1601","重新绑定SN错误");
		// FAIL_NO_GPS_DATA shares the message that judge 1 gives FAIL_OTHER.
		toasts.put(FAIL_NO_GPS_DATA,"无行驶数据");
		return toasts;
	}
}
