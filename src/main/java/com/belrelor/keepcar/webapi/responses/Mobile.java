/*
 * Maps the SMS send reply, which uses code and msg rather than returnCode and returnMsg.
 */
package com.belrelor.keepcar.webapi.responses;

/**
 * 验证码返回值
 */
public class Mobile {
    public String code;
    public String msg;
    public String smsid;

    @Override
    public String toString() {
        return "Mobile [code=" + code + ", msg=" + msg + ", smsid=" + smsid + "]";
    }
}
