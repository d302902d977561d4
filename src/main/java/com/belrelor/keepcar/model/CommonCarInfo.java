/*
 * Holds a reply code and message plus a list of the customer's plate and car records.
 */
package com.belrelor.keepcar.model;

import java.util.List;

public class CommonCarInfo {

	public String returnCode;
	public String returnMsg;

	/**
	 * Separate from the top-level PlateCarMsg even though the fields match, and has no toString.
	 */
	public class PlateCarMsg {

		public String pcId;
		public String custId;
		public String plateNumber;
		public String carId;
		public String carName;
		public String brandId;
		public String brandName;
		public String color;
		public String carType;
	}

	public List<PlateCarMsg> result;

}
