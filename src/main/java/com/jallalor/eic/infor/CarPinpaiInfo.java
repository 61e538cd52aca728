/*
 * Holds three strings, a pinpai plus a pailiang and its pailiangId, each behind a plain getter and
 * setter; implementing Serializable lets an instance be written with Java serialization.
 */
package com.jallalor.eic.infor;

import java.io.Serializable;

public class CarPinpaiInfo implements Serializable {
	private String pinpai;
	private String pailiang;
	private String pailiangId;
	public String getPinpai() {
		return pinpai;
	}
	public void setPinpai(String pinpai) {
		this.pinpai = pinpai;
	}
	public String getPailiang() {
		return pailiang;
	}
	public void setPailiang(String pailiang) {
		this.pailiang = pailiang;
	}
	public String getPailiangId() {
		return pailiangId;
	}
	public void setPailiangId(String pailiangId) {
		this.pailiangId = pailiangId;
	}
	
}
