// Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location), which no registry serves.
// The device's position is taken from the System properties xiaoliang.latitude / xiaoliang.longitude
// (defaults 39.915, 116.404) and handed to the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				BDLocation location = new BDLocation();
				location.setLatitude(Double.parseDouble(System.getProperty("xiaoliang.latitude", "39.915")));
				location.setLongitude(Double.parseDouble(System.getProperty("xiaoliang.longitude", "116.404")));
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		mainHandler.post(deliver);
	}

	public void requestLocation() {
		if (started) {
			mainHandler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}
}
