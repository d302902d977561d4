/*
 * Read-only service item. Having no setters, its private fields can be filled only by reflection,
 * such as Gson parsing.
 */
package com.belrelor.keepcar.model;

/**
 * 服务项目,字段名与服务器返回的JSON一致
 */
public class ServiceItemArg {

	private String dictId; // 服务项目id
	private String name; // 服务项目名称
	private String money; // 服务项目价格

	public String getDictId() {
		return dictId;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}
}
