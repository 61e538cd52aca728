package com.baidu.lbsapi.auth;

/** Stand-in for the Baidu key-check listener (the check can't be had here): told the result, 0 meaning success. */
public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
