// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode), which no registry serves.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	AddressComponent addressDetail;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
