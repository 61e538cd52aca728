/*
 * Builds the form parameters for the app's HTTP calls. Each static method returns a new loopj
 * RequestParams holding a service code and a user name, plus any values specific to that call.
 */
package com.jallalor.eic.utils;

import android.util.Log;

import com.loopj.android.http.RequestParams;

// 工具类,传入的service和参数值
public class PostParams {

	public PostParams() {
		super();
	}

	public static RequestParams paramsPush(String service, String user) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USERNAME", user);
		return params;
	}
	/**
	 * The three switch ints are sent as decimal text, and the finished params are written to the
	 * log.
	 */
	public static RequestParams paramsSetPush(String service, String user, int truboSwitch, int fireUpSwitch, int fireDownSwitch) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USERNAME", user);
		params.add("TRUBOSWITCH", truboSwitch+"");
		params.add("FIREUPSWITCH", fireUpSwitch+"");
		params.add("FIREDOWNSWITCH", fireDownSwitch+"");
		Log.i("==PostParams", "==params=="+params);
		return params;
	}
	/**
	 * Login uses the keys USER and PWD, unlike the other builders, which send USERNAME.
	 */
	public static RequestParams paramsLogin(String service, String user, String password) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USER", user);
		params.add("PWD", password);
		return params;
	}

	/**
	 * msgId and count go out as decimal strings.
	 */
	public static RequestParams paramsMessage(String service, String userName, int msgId,
			int count) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USERNAME", userName);
		params.add("MSGID", msgId+"");
		params.add("COUNT", count+"");
		return params;
	}
}
