/*
 * Plain record of one combo entry, with counts and money all held as strings.
 */
package com.belrelor.keepcar.model;

public class ComboInfo {
	public String id;
	public String infoId;
	public String serName;
	public String serCode;
	public String totleCount;
	public String surplusCount;
	public String enableMoney;
	public String comboType;	
}
