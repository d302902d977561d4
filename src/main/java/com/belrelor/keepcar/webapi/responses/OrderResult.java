/*
 * Maps a reply that returns a list of orders; toString shows only the code and message, so the
 * order list never appears in that text.
 */
package com.belrelor.keepcar.webapi.responses;

import com.belrelor.keepcar.model.OrderInfoMsg;

import java.util.List;

public class OrderResult {

    /**
     * returnCode : 返回状态码
     * returnMsg : 返回说明
     * result : 订单列表
     */
    public String returnCode;
    public String returnMsg;
    public List<OrderInfoMsg> result;

    @Override
    public String toString() {
        return "Result [code=" + returnCode + ", msg=" + returnMsg + " ]";
    }

}
