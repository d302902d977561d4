/*
 * Holds a reply code and message plus a list of address entries, each with detail text,
 * coordinates as strings and an isUpDown string.
 */
package com.belrelor.keepcar.model;

import java.util.List;

public class CommonAddressInfo {

	public String returnCode;
	public String returnMsg;
	
	public class AddressMsg{
		
		public String selectAddress;
		public String custId;
		public String addrId;
		public String addressDetail;
		public String lng;
		public String lat;
		public String isUpDown;
		
	}
	
	public List<AddressMsg> result;
		
}
