/*
 * Maps the server time reply; currTime stays a string, so parsing is left to the caller, and
 * toString omits it.
 */
package com.belrelor.keepcar.webapi.responses;

/**
 * 服务器返回的时间
 */
public class ServerDateResult {

    /**
     * returnCode : 返回状态码
     * returnMsg : 返回说明
     * currTime : 服务器当前时间
     */
    public String returnCode;
    public String returnMsg;
    public String currTime;


    @Override
    public String toString() {
        return "Result [code=" + returnCode + ", msg=" + returnMsg + " ]";
    }

}
