/*
 * Maps the voucher reply; the vouchers arrive under list, not under result as in the other
 * replies.
 */
package com.belrelor.keepcar.webapi.responses;

import com.belrelor.keepcar.model.Vouchers;

import java.util.List;

/**
 * 接口返回的代金券列表
 */
public class VoucherResult {

    public String returnCode;
    public List<Vouchers> list;
    public String returnMsg;
}
