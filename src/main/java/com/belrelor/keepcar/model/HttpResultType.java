package com.belrelor.keepcar.model;

/**
 * Outcome of an HTTP request; the two timeout kinds stay separate.
 */
public enum HttpResultType {
	
	/** 请求执行成功	 */
	Succeeded,
	
	/**
	 * 请求超时
	 */
	ConnectTimeOut,
	/**
	 * 请求超时
	 */
	RequestTimeOut,

	/**
	 * 网络不可用
	 */
	UnknownHost,

	/**
	 * 其它异常
	 */
	Others
	
}
