/*
 * Holds one day's weather, wind, temperature, date and day and night picture URLs.
 */
package com.belrelor.keepcar.model;

public class WeatherMsg {

	
	public String weather;
	public String wind;
	public String temperature;
	public String date;
	public String dayPictureUrl;
	public String nightPictureUrl;

}
