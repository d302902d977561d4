/*
 * Holds a reply code and message and one customer record in result. The record mixes strings with
 * boxed Integer and Double fields, which stay null when not set.
 */
package com.belrelor.keepcar.model;

public class Login {
	public String returnCode;
	public String returnMsg;

	public class CustomerMsg {
		public String custId;
		public String custName;// 用户名
		public String mobile;
		public Double balance;
		public String nickName;
		public String sex;
		public Integer age;
		public Integer captcha;
		public String position;
		public Integer allWash;
		public Integer partWash;
		public Integer highWax;
		public Integer commWax;
		public Integer awardCount;
		public String referCode;// 推荐码
		public String wechatNumber;
		public String memberLevel;
		public String washFavorite;
		public String plateNumbers;// 车牌号

	}

	public CustomerMsg result;
}
