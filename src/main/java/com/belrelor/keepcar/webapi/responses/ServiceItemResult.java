/*
 * Maps a reply listing service items, alongside the usual code and message fields.
 */
package com.belrelor.keepcar.webapi.responses;

import com.belrelor.keepcar.model.ServiceItemArg;

import java.util.List;

public class ServiceItemResult {
    public String returnCode;
    public String returnMsg;
    public List<ServiceItemArg> result;

}
