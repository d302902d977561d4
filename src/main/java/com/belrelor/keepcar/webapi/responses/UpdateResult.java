/*
 * Maps the version update reply, with the download url, remark and version string.
 */
package com.belrelor.keepcar.webapi.responses;

/**
 * 更新的返回值
 */
public class UpdateResult {
    public String returnCode;
    public String returnMsg;
    public String url;
    public String remark;
    public String version;

}
