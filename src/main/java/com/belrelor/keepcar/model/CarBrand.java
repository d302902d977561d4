/*
 * Plain data holder for a car brand: its index letter, brand id and name, all strings, read and
 * written only through getters and setters.
 */
package com.belrelor.keepcar.model;

/**
 * 车辆品牌
 */
public class CarBrand {

	private String id; // 品牌拼音首字母,即索引
	private String brandId; // 品牌id
	private String name; // 品牌名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
