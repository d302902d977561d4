/*
 * Reuses DictMsg entries, each an id and a name, for the payment options.
 */
package com.belrelor.keepcar.webapi.responses;

import java.util.List;

/**
 * 支付方式的接口
 */
public class PayModeResult {

    public String  returnCode;
    public String returnMsg;
    public List<DictMsg> result;
}
