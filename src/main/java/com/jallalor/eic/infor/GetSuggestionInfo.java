/*
 * Serializable record of three strings (key, city and direct) with plain accessors;
 * SuggestionInfoSerialzable holds a list of these.
 */
package com.jallalor.eic.infor;

import java.io.Serializable;

public class GetSuggestionInfo implements Serializable {
	private String key;
	private String city;
	private String direct;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getDirect() {
		return direct;
	}
	public void setDirect(String direct) {
		this.direct = direct;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
