/*
 * One plate-and-car record for a customer, with brand, model, colour and type as strings; toString
 * lists all nine fields in declaration order.
 */
package com.belrelor.keepcar.model;

public class PlateCarMsg{

	public String pcId;
	public String custId;
	public String plateNumber;
	public String carId;
	public String carName;
	public String brandId;
	public String brandName;
	public String color;
	public String carType;
	
	@Override
	public String toString() {
		return "PlateCarMsg [pcId=" + pcId + ", custId=" + custId
				+ ", plateNumber=" + plateNumber + ", carId=" + carId
				+ ", carName=" + carName + ", brandId=" + brandId
				+ ", brandName=" + brandName + ", color=" + color
				+ ", carType=" + carType + "]";
	}
}
