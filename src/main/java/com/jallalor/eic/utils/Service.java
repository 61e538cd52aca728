/*
 * Holds the request codes as string constants, one per server operation named in their comments.
 * Every value is plain decimal text except SERVICE_ALLMILES_KM and SERVICE_ALLMILES_FUEL, which
 * append "@1" and "@2" to the code of SERVICE_ALLMILES. Values are not unique: "4", "5" and "6"
 * each belong to two constants, the car brand, line and model ones and the push history, set and
 * get ones. Code that compares these strings therefore can't tell such pairs apart.
 */
package com.jallalor.eic.utils;

/**
 *保存着所有service内容
 */
public class Service {
	/**
	 * Constants are declared out of numeric order, for example 32 after 33 and 41 after 56. Scan
	 * the whole class before choosing a new value.
	 */
	public static final String SERVICE = "1";
	// 用户注册
	public static final String SERVICE_REGISTER = "2";
	// 汽车品牌
	public static final String SERVICE_CAR_BRAND = "4";
	// 汽车车系
	public static final String SERVICE_CAR_LINE = "5";
	// 汽车型号
	public static final String SERVICE_CAR_MODEL = "6";
	// 忘记密码
	public static final String SERVICE_FORGETPASSWORD = "9";
	// 录单历史
	public static final String SERVICE_MANAGER_RECORD = "13";
	// 录单回放
	public static final String SERVICE_MANAGER_REPLAY = "14";
	// 当前电量
	public static final String SERVICE_BATTERY = "15";
	// 当前油量
	public static final String SERVICE_OILREMAIN = "16";
	// 平均车速
	public static final String SERVICE_AVERAGESPEED = "18";
	// 最新位置
	public static final String SERVICE_LASTPOSITION = "19";
	//路线管理
	public static final String SERVICE_ROUTEMANAGER_MONITOR = "23";
	// 行驶轨迹
	public static final String SERVICE_RECORD = "25";
	// 安全历史数据查询
	public static final String SERVICE_SAFEHISTORY = "26";
	// 百公里数据查询
	public static final String SERVICE_ALLMILES = "29";
	// 百公里数据查询--里程（分享柱状图）
	public static final String SERVICE_ALLMILES_KM = "29@1";
	// 百公里数据查询--油耗（分享柱状图）
	public static final String SERVICE_ALLMILES_FUEL = "29@2";
	// 百公里油耗
	public static final String SERVICE_HUNDRED = "30";
	// 转速
	public static final String SERVICE_RPM = "31";
	// 车辆信息查询
	public static final String SERVICE_FIXCARINFO = "33";
	// 个人信息修改
	public static final String SERVICE_USERINFOR = "32";
	// 车主信息
	public static final String SERVICE_CARPEOPLE = "34";
	// 修复车辆信息
	public static final String SERVICE_FIXCARPEOPLE = "35";
	// 安全查询
	public static final String SERVICE_SAFE = "36";
	// 综合查询
	public static final String SERVICE_STATISTICAL = "37";
	// 天电池电压查询
	public static final String SERVICE_BATTERYDAY = "38";
	// 本月油耗
	public static final String SERVICE_OILREMAINDAY = "39";
	//汽车品系
	public static final String SERVICE_CARPINPAI="55";
	//汽车排量
	public static final String SERVICE_CARPAILIANG="56";
	//录单管理查询
	public static final String SERVICE_MANAGERRECORDQUERY="41";
	//录单管理启停发动机操作
	public static final String SERVICE_MANAGERRECORDFADONG="42";
	//油耗历史
	public static final String SERVICE_OILPRICEHISTORY="51";
	//获取推送的设置信息
	public static final String SERVICE_PUSH_SET_GETINFO="6";
	//推送的设置
	public static final String SERVICE_PUSH_SET_SETINFO="5";
	//推送历史消息的id
	public static final String SERVICE_PUSH_MESSAGE_ID="7";
	//推送历史消息
	public static final String SERVICE_PUSH_HISTORY_MESSAGE="4";
	//清空推送历史消息
	public static final String SERVICE_PUSH_HISTORY_MESSAGE_CLEAR="3";
	//录单管理获取车型
	public static final String SERVICE_SETCARINFOCARNUM="43";
	//录单管理获取车系
	public static final String SERVICE_SETCARINFOCARCARTYPE="44";
	//录单管理获取预约人
	public static final String SERVICE_SETCARPEOPLEUSER="45";
	//录单管理获取预约人姓名
	public static final String SERVICE_SETCARPEOPLENAME="46";
	//录单管理获取预约人号码
	public static final String SERVICE_SETCARPEOPLEPHONE="47";
	//录单管理获取预约人地址
	public static final String SERVICE_SETCARPEOPLEADDRESS="48";
	//获取综合安全今日驾驶历史记录
	public static final String SERVICE_SAFETODAY="49";
	//录单管理获取该车耗油量
	public static final String SERVICE_SETCARPEOPLEOILHISTROY="50";
	//录单管理获取性别
	public static final String SERVICE_SETCARPEOPLESEX="52";
	//快速登陆
	public static final String SERVICE_REGISTER_FAST="54";

	//重置蓝牙
	public static final String SERVICE_PHONE_RESET = "66";
	// 忘记Sn
	public static final String  SERVICE_FORGET_SN ="64";
	// 重置蓝牙验证码
	public static final String  SERVICE_GET_PHONECODE ="61";

	/**
	 * Codes 61 to 70 are all used by the constants around here, so the next value not used in this
	 * class is 71.
	 */
	public static final String SERVICE_SET_VIN="69";

	// 重置蓝牙
	public static final String SERVICE_SN_BOUND_RESET = "65";
	//设置新的密码
	public static final String SERVICE_FIND_PASSWORD="67";
	//验证手机与验证码
	public static final String SERVICE_VERIFY_PHONECODE="62";
	//初次绑定车万能码
	public static final String SERVICE_SN_BOUND_FIRST = "68";
	//个人中心绑定车辆
	public static final String SERVICE_REGEIST_PHONE="63";
	//获取验证码
	public static final String SERVICE_PHONE_RESET_CODE = "70";
}
