/*
 * Declares seven private string fields: plate number, add time, car name, gender, user name,
 * telephone and device.
 */
package com.jallalor.eic.infor;

public class LoginToMainInfo {
    private String licensePlateNum;
	private String addTime;
	private String carName;
	private String gender;
	private String userName;
    private String telephone;
    private String device;
}
