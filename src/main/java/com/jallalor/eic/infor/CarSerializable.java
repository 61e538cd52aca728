/*
 * Serializable holder for four car strings (model, brand, line and model code). Each is read and
 * written only through its own getter and setter, with no checks, so any of them may be null until
 * it is set.
 */
package com.jallalor.eic.infor;

import java.io.Serializable;

public class CarSerializable implements Serializable {
	private String carModel;
    private String carBrand;
    private String carLine;
    private String carModelCode;

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarLine() {
		return carLine;
	}

	public void setCarLine(String carLine) {
		this.carLine = carLine;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCarModelCode() {
		return carModelCode;
	}

	public void setCarModelCode(String carModelCode) {
		this.carModelCode = carModelCode;
	}
		
}
