package com.belrelor.keepcar.webapi.responses;

/**
 * 服务器返回的字典表
 */
public class DictMsg {
    /**
     * dictId : 字典ID
     * name : 名称
     */
    public String dictId;
    /**
     * dictId is a String, not a number, so compare ids with equals.
     */
    public String name;
}
