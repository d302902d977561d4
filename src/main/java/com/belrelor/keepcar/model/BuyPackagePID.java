/*
 * Holds a package pid together with a reply's return code and message.
 */
package com.belrelor.keepcar.model;

public class BuyPackagePID {

	public String pid;
	public String returnCode;
	public String returnMsg;

}
