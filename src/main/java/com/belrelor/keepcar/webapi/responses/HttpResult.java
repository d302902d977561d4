/*
 * Carries the status code and message shared by server replies, and formats both into a readable
 * string.
 */
package com.belrelor.keepcar.webapi.responses;

public class HttpResult {

    /**
     * returnCode : 返回状态码
     * returnMsg : 返回说明
     */
    public String returnCode;
    public String returnMsg;

    @Override
    public String toString() {
        return "Result [code=" + returnCode + ", msg=" + returnMsg + " ]";
    }

}
