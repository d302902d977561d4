/*
 * Holds a code, message and smsid; toString lists all three.
 */
package com.belrelor.keepcar.model;

public class Mobile {

	public String code;
	public String msg;
	public String smsid;

	@Override
	public String toString() {
		return "Mobile [code=" + code + ", msg=" + msg + ", smsid=" + smsid
				+ "]";
	}

}
