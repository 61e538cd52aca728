/*
 * Serializable pair of a place text and an int pointWhere; pointWhere reads 0 until it is set,
 * while placeinfo stays null.
 */
package com.jallalor.eic.infor;

import java.io.Serializable;

public class CommonPlaceSetSerialzable implements Serializable{
	private String placeinfo;
	private int pointWhere;
	public String getPlaceinfo() {
		return placeinfo;
	}

	public void setPlaceinfo(String placeinfo) {
		this.placeinfo = placeinfo;
	}

	public int getPointWhere() {
		return pointWhere;
	}

	public void setPointWhere(int pointWhere) {
		this.pointWhere = pointWhere;
	}

	
}
