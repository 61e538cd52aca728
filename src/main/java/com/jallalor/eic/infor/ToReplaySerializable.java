package com.jallalor.eic.infor;

import java.io.Serializable;

/**
 * All nine values are Strings and start null. No serialVersionUID is declared, so Java derives one
 * from the class shape. Adding, removing or retyping fields makes previously serialized copies
 * fail to deserialize.
 */
public class ToReplaySerializable implements Serializable{
	private String idTime;
	private String drive;
	private String startTime;
	private String averdSpeed;
	private String oil;
	private String endTime;
	private String oilMoney;
	private String hundredOil;
	public String getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * @return the drive
	 */
	public String getDrive() {
		return drive;
	}
	/**
	 * @param drive the drive to set
	 */
	public void setDrive(String drive) {
		this.drive = drive;
	}
	public String getUserTime() {
		return userTime;
	}
	/**
	 * @param userTime the userTime to set
	 */
	public void setUserTime(String userTime) {
		this.userTime = userTime;
	}
	/**
	 * Declared after its accessors, but it is still an ordinary field and is serialized with the
	 * others.
	 */
	private String userTime;
	/**
	 * @return the idTime
	 */
	public String getIdTime() {
		return idTime;
	}
	/**
	 * @param idTime the idTime to set
	 */
	public void setIdTime(String idTime) {
		this.idTime = idTime;
	}
	/**
	 * @return the averdSpeed
	 */
	public String getAverdSpeed() {
		return averdSpeed;
	}
	/**
	 * @param averdSpeed the averdSpeed to set
	 */
	public void setAverdSpeed(String averdSpeed) {
		this.averdSpeed = averdSpeed;
	}
	/**
	 * @return the oil
	 */
	public String getOil() {
		return oil;
	}
	/**
	 * @param oil the oil to set
	 */
	public void setOil(String oil) {
		this.oil = oil;
	}
	/**
	 * @return the oilMoney
	 */
	public String getOilMoney() {
		return oilMoney;
	}
	/**
	 * @param oilMoney the oilMoney to set
	 */
	public void setOilMoney(String oilMoney) {
		this.oilMoney = oilMoney;
	}
	/**
	 * @return the hundredOil
	 */
	public String getHundredOil() {
		return hundredOil;
	}
	/**
	 * @param hundredOil the hundredOil to set
	 */
	public void setHundredOil(String hundredOil) {
		this.hundredOil = hundredOil;
	}
	
}
