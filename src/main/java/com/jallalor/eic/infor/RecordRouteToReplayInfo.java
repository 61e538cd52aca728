/*
 * Serializable summary of one trip, kept entirely as strings: start and end time, duration,
 * average speed, plus the jijiasu and jijiansu values. Because every field is text, any arithmetic
 * needs the reader to parse it, and nothing here checks the format.
 */
package com.jallalor.eic.infor;

import java.io.Serializable;

public class RecordRouteToReplayInfo implements Serializable {
	private String starttime; // 行程开始时间
	private String endtime; // 行程结束时间
	private String daisutime; // 历时
	private String averagespeed;// 平均行驶速度
	/**
	 * Like the other fields, jijiasu and jijiansu are plain Strings with no unit or format fixed
	 * by this class.
	 */
	private String jijiasu;
	private String jijiansu;
	public String getJijiasu() {
		return jijiasu;
	}

	public void setJijiasu(String jijiasu) {
		this.jijiasu = jijiasu;
	}

	public String getJijiansu() {
		return jijiansu;
	}

	public void setJijiansu(String jijiansu) {
		this.jijiansu = jijiansu;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDaisutime() {
		return daisutime;
	}

	public void setDaisutime(String daisutime) {
		this.daisutime = daisutime;
	}

	public String getAveragespeed() {
		return averagespeed;
	}

	public void setAveragespeed(String averagespeed) {
		this.averagespeed = averagespeed;
	}
}
