/*
 * Every field, the creation time included, is a string. Any date formatting or parsing therefore
 * happens where the record is filled or read. The class only stores six values through getters and
 * setters.
 */
package com.belrelor.keepcar.model;

/**
 * 崩溃报告,对应数据库的crash表
 */
public class CrashReport {

	private String exceptionType; // 异常类型
	private String message; // 异常信息
	private String stackTrace; // 堆栈信息
	private String version; // 版本号
	private String phoneInfo; // 手机信息
	private String createTime; // 创建时间

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPhoneInfo() {
		return phoneInfo;
	}

	public void setPhoneInfo(String phoneInfo) {
		this.phoneInfo = phoneInfo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
