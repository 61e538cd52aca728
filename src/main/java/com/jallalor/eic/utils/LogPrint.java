/*
 * printLog returns false while LOG is 1; printLogTest always returns true.
 */
package com.jallalor.eic.utils;

public class LogPrint {
	private static int LOG = 1; // 1 时不打印日志

	/**
	 * 正式使用
	 */
	public static boolean printLog() {
		if (LOG == 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 非正式使用
	 */
	public static boolean printLogTest() {
		return true;
	}
}
