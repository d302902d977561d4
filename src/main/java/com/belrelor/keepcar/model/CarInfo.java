/*
 * Wraps a reply code and message with a list of PlateCarMsg records.
 */
package com.belrelor.keepcar.model;

import java.util.List;

public class CarInfo {

	public String returnCode;
	public String returnMsg;
	public List<PlateCarMsg> result;

}
