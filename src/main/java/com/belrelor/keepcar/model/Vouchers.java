/*
 * Holds one purchased card with its money, status, dates and validity, plus the ComboInfo entries
 * it contains.
 */
package com.belrelor.keepcar.model;

import java.util.List;

public class Vouchers {

	public String id;
	public String money;
	public String status;
	public String payOrder;
	public String buyDate;
	public String dueDate;
	public String validMonth;
	public String cardName;
	public String payDate;
	public List<ComboInfo> comboInfo;

}
