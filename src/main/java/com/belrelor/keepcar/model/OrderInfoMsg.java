/*
 * Serializable record of one order. It holds customer, car, address, service, payment, worker and
 * store details as strings, before and after lists of strings, and a list of status entries with
 * their creation dates.
 */
package com.belrelor.keepcar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfoMsg implements Serializable {

	public String orderId;
	public String orderNo;
	public String custId;
	public String custName;
	public String mobile;
	public String brandId;
	public String brandName;
	public String carId;
	public String carName;
	public String color;
	public String plateNumber;
	public String address;
	public String addressDetail;
	public String isUpDown;
	public String serviceTypeName;
	public String serviceType;
	public String payType;
	public String payTypeName;
	public String money;
	public String orderStatus;
	public String orderDate;
	public String payDate;
	public String payStatus;
	public String washWorker;
	public String washWorkerName;
	public String beginDate;
	public String endDate;
	public String serviceStoreId;
	public String serviceStoreName;
	public String starNumber;
	public String comment;
	/**
	 * Declared as ArrayList, a Serializable concrete type, while orderFollowList is declared only
	 * as List.
	 */
	public ArrayList<String> beforeList;
	public ArrayList<String> afterList;
	public String startServiceDate;
	public String endServiceDate;
	public List<OrderFollowList> orderFollowList;

	/**
	 * Non-static inner class: serializing an entry also writes the enclosing OrderInfoMsg, which
	 * is Serializable too.
	 */
	public class OrderFollowList implements Serializable {
		public String orderStatus;
		public String createDate;

		private static final long serialVersionUID = 3876075288288408531L;
		
	}

	private static final long serialVersionUID = -4255328732682482384L;

}
