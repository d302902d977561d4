/*
 * Carries a reply's return code and message as two public strings.
 */
package com.belrelor.keepcar.model;

public class BaseReturn {
	
	public String returnCode;
	public String returnMsg;
	
}
