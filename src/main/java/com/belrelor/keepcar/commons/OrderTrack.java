/*
 * Plain data holder for one tracked order: user name, order number, service item, appointment time
 * and order state, all strings. The fields are public and also have matching getters and setters,
 * so either route reads or changes the same value.
 */
package com.belrelor.keepcar.commons;

public class OrderTrack {

	public String username;
	public String order_number;
	public String service_item;// 服务项目
	public String appointment;// 预约时间
	public String iv_order_state;// 订单状态

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getService_item() {
		return service_item;
	}

	public void setService_item(String service_item) {
		this.service_item = service_item;
	}

	public String getAppointment() {
		return appointment;
	}

	public void setAppointment(String appointment) {
		this.appointment = appointment;
	}

	public String getIv_order_state() {
		return iv_order_state;
	}

	public void setIv_order_state(String iv_order_state) {
		this.iv_order_state = iv_order_state;
	}

	/**
	 * Leaves out username, so two orders from different users with equal other fields print the
	 * same text.
	 */
	@Override
	public String toString() {
		return "OrderTrack [order_number=" + order_number + ", service_item="
				+ service_item + ", appointment=" + appointment
				+ ", iv_order_state=" + iv_order_state + "]";
	}
	
	
}
