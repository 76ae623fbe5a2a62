// Stand-in for the Baidu Map SDK's GeoCoder (com.baidu.mapapi.search.geocode), which no registry serves.
// Without a real geocoder, a reverse lookup answers (on the main looper) with the coordinates as the street
// and empty city, district and street number.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
		result.addressDetail.city = "";
		result.addressDetail.district = "";
		result.addressDetail.street = option.location.latitude + "," + option.location.longitude;
		result.addressDetail.streetNumber = "";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
