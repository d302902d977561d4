/*
 * Maps the weather reply, with the weather data held in a single WeatherMsg.
 */
package com.belrelor.keepcar.webapi.responses;

import com.belrelor.keepcar.model.WeatherMsg;

/**
 * 天气
 */
public class WeatherResult {
    public String returnCode;
    public String returnMsg;
    public WeatherMsg result;

}
