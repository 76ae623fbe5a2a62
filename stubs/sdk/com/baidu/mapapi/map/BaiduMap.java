// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves.
// It records the overlays added and the map status (centre, zoom); getOverlays/getCenter/getZoom read them.
// A long press on its MapView reaches the long-click listener with the point under the finger.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private LatLng center;
	private float zoom = 12;
	private OnMapLongClickListener longClickListener;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void clear() {
		overlays.clear();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** The stand-in map loads at once: the callback follows on the main looper. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * A long press dx, dy pixels from the view's centre, which shows the map's centre. The scale is
	 * plain: 360 degrees over 256 pixels at zoom 0, halved at each level.
	 */
	void longPress(float dx, float dy) {
		if (longClickListener == null) {
			return;
		}
		double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
		LatLng from = center != null ? center : new LatLng(0, 0);
		longClickListener.onMapLongClick(new LatLng(from.latitude - dy * degreesPerPixel, from.longitude + dx * degreesPerPixel));
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public LatLng getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}
}
