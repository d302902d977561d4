/*
 * Holds one page of purchase records with its reply code and message. RecTotal and PageTotal carry
 * the record and page totals as strings, and each record keeps its own list of ComboInfo entries.
 */
package com.belrelor.keepcar.model;

import java.util.List;

public class HaveBuyPackage {
	public String returnCode;
	public String returnMsg;
	public String RecTotal;// 总记录数
	public String PageTotal;// 总页数

	public class ComboBuyRecords {

		public String id;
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
		
		public List<ComboInfo> comboInfo;
	}

	public List<ComboBuyRecords> list;
}
