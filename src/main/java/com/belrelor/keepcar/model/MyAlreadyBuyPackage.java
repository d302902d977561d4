/*
 * Puts one purchase record and one combo entry in a single flat object. Fields from id_1 to reId
 * match HaveBuyPackage.ComboBuyRecords, fields from id_2 on match ComboInfo, and the two ids are
 * kept apart by their suffixes.
 */
package com.belrelor.keepcar.model;

public class MyAlreadyBuyPackage {
	public String id_1;
	public String custId;
	public String money;
	public String status;
	public String payOrder;
	public String buyDate;
	public String dueDate;
	public String validMonth;
	public String packId;
	public String packInfo;
	public String reId;
	public String id_2;
	public String infoId;
	public String serName;
	public String serCode;
	public String totleCount;
	public String surplusCount;
	public String enableMoney;
	public String comboType;
}
