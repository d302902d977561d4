/*
 * Plain data holder for a car series: its id, name and status, all kept as strings and reached
 * through getters and setters. CarSeriesAdapter shows the name.
 */
package com.belrelor.keepcar.model;

/**
 * 车辆车系
 */
public class CarSeries {

	private String status; // 状况,1为可服务
	private String carId; // 车系id
	private String name; // 车系名称

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
