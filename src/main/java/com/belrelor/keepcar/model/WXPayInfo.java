/*
 * Wraps a reply code and message with the PayMsg payment parameters.
 */
package com.belrelor.keepcar.model;

public class WXPayInfo {

	public String returnCode;
	public String returnMsg;
	public PayMsg result;
}
