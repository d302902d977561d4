/*
 * Serializable page of purchasable packages with record and page totals. Each PackageType holds
 * prices, validity and cash, plus a list of PackageCount entries giving a count per service type.
 */
package com.belrelor.keepcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 当前可购买的套餐列表
 * 
 */
public class NowHaveSetMealList implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 8243325520621666398L;

	public String RecTotal; // 总记录总数
	public String PageTotal; // 总页数

	public class PackageType implements Serializable {

		private static final long serialVersionUID = 5908048510087922112L;
		public String packId;
		public String packCode;
		public String packName;
		public String packPrice;
		public String originalPrice;
		public String validMonth;
		public String cash;

		/**
		 * Non-static inner classes hold a reference to their enclosing instance, so serializing
		 * one also writes its outer object; every level therefore implements Serializable.
		 */
		public class PackageCount implements Serializable {

			private static final long serialVersionUID = -5928494487288667129L;
			public String packCountId;
			public String packId;
			public String count;
			public String serviceTypeId;
			public String serviceTypeName;
		}

		public List<PackageCount> countList;
	}

	/**
	 * An array here, unlike the List used for countList.
	 */
	public PackageType[] list;
}
