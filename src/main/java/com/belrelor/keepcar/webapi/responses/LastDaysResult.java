package com.belrelor.keepcar.webapi.responses;

/*
历史天数
 */
public class LastDaysResult {

    /**
     * returnCode : 结果码
     * returnMsg : 结果信息
     * days : 天数
     */

    public String returnCode;
    public String returnMsg;
    /**
     * days is a String; convert it before doing any arithmetic.
     */
    public String days;
}
