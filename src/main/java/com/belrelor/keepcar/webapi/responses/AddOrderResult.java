package com.belrelor.keepcar.webapi.responses;

import com.belrelor.keepcar.model.OrderInfoMsg;

/**
 * Same returnCode/returnMsg pair as HttpResult, plus the newly created order in result.
 */
public class AddOrderResult {

    /**
     * returnCode : 返回状态码
     * returnMsg : 返回说明
     * result : 新增的订单信息
     */
    public String returnCode;
    public String returnMsg;
    public OrderInfoMsg result;

}
