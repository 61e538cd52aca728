/*
 * Plain holder for the totals of a set of route records: trip time, mileage, fuel use,
 * hard-acceleration and hard-braking counts, idle time and fuel cost. It only stores what callers
 * set; it computes nothing.
 */
package com.jallalor.eic.infor;

/**
 * 路线记录的总计：行程时间、里程、油耗、急加速、怠速时间、急减速和油费
 */
public class ManagerRecordTotalInfo {
	private double totalTime;// 总行程时间
	private double totalMileage;// 总里程
	private double totalOil;// 总油耗
	/**
	 * Stored as a double although it counts events, while the hard-braking count beside it is an
	 * int.
	 */
	private double totalFastUp;// 急加速次数
	private int totalIdleTime;// 总怠速时间
	private int totalFastDown;// 急减速次数
	private double totalOilPrice;// 总油费

	public double getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(double totalTime) {
		this.totalTime = totalTime;
	}

	public double getTotalMileage() {
		return totalMileage;
	}

	public void setTotalMileage(double totalMileage) {
		this.totalMileage = totalMileage;
	}

	public double getTotalOil() {
		return totalOil;
	}

	public void setTotalOil(double totalOil) {
		this.totalOil = totalOil;
	}

	public void setTotalFastUp(double totalFastUp) {
		this.totalFastUp = totalFastUp;
	}

	public int getTotalIdleTime() {
		return totalIdleTime;
	}

	public void setTotalIdleTime(int totalIdleTime) {
		this.totalIdleTime = totalIdleTime;
	}

	public void setTotalFastDown(int totalFastDown) {
		this.totalFastDown = totalFastDown;
	}

	public double getTotalOilPrice() {
		return totalOilPrice;
	}

	public void setTotalOilPrice(double totalOilPrice) {
		this.totalOilPrice = totalOilPrice;
	}
}
