/*
 * Integer codes for request results (timeout, success, unknown user, password mismatch, response
 * 9999) and for showing or hiding a dialog; all seven values differ, so one switch can tell them
 * apart.
 */
package com.jallalor.eic.utils;

/**
 * 类HandlerInteger.java的实现描述：配合hander判断对话框的显示隐藏
 */
public class HandlerInteger {
public static final int TIMEOUT = 10;//请求超时
    public static final int SUCCESS = 0;//请求成功
    public static final int USER_NOTEXISTS = 1;//用户未注册
    public static final int USER_PASSWORD = 2;//账号和密码不匹配
    public static final int DIALOG_SHOW = 4;//对话框显示
    public static final int DIALOG_DISMISS = 5;//对话框隐藏
    public static final int NET_REPONSE_NINEFOUR = 9; //网络请求的接收码为9999
}
