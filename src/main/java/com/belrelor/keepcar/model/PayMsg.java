/*
 * Holds payment request parameters: app id, timestamp, nonce string, prepay id and signature.
 */
package com.belrelor.keepcar.model;

public class PayMsg {

	public String appId;
	public String timestamp;
	public String nonceStr;
	public String prepayId;
	public String sign;

}
