package com.jallalor.eic.infor;

/**
 * 路线记录的总计：行程时间、里程、油耗、急加速、怠速时间、急减速和油费
 */
public class ManagerRecordTotalInfo {
	private double temp1;// 总行程时间
	private double temp2;// 总里程
	private double temp3;// 总油耗
	private double temp4;// 急加速次数
	private int temp5;// 总怠速时间
	private int temp6;// 急减速次数
	private double temp10;// 总油费

	public double getTemp1() {
		return temp1;
	}

	public void setTemp1(double temp1) {
		this.temp1 = temp1;
	}

	public double getTemp2() {
		return temp2;
	}

	public void setTemp2(double temp2) {
		this.temp2 = temp2;
	}

	public double getTemp3() {
		return temp3;
	}

	public void setTemp3(double temp3) {
		this.temp3 = temp3;
	}

	public void setTemp4(double temp4) {
		this.temp4 = temp4;
	}

	public int getTemp5() {
		return temp5;
	}

	public void setTemp5(int temp5) {
		this.temp5 = temp5;
	}

	public void setTemp6(int temp6) {
		this.temp6 = temp6;
	}

	public double getTemp10() {
		return temp10;
	}

	public void setTemp10(double temp10) {
		this.temp10 = temp10;
	}
}
