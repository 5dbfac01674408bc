/*
 * Feeds one fixed location into the system GPS test provider on a repeating message loop. start()
 * needs selectedPosition to be set first: it registers and enables the test provider, builds a
 * Location from that position and posts message 1. Each handled message pushes the location again
 * and posts itself 500 ms later. stop() only clears the running flag, so the provider is disabled
 * and removed on the next handled message, up to 500 ms later, and the loop then ends.
 */
package com.welvavan.gametoolsdwaf.mapgps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.reflect.Method;

/**
 * 模拟 GPS 坐标
 * 
 */
class MockGpsHandler extends Handler {

	final MapViewActivity activity;
	private boolean running = false;
	private Location mockLocation = null;
	private LocationManager locationManager = null;
	private Method makeCompleteMethod = null;

	MockGpsHandler(MapViewActivity activity) {
		this.activity = activity;
	}

	private void disableTestProvider() {
		locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 向系统推送经纬度
	 */
	private void pushMockLocation() {

		if (MapViewActivity.selectedPosition != null) {
			// The fix time is renewed on every push and set 100 ms ahead of the current clock.
			mockLocation.setTime(System.currentTimeMillis() + 100);

			// start() looks makeComplete up by reflection and leaves this null when the lookup
			// fails; errors from invoking it are ignored.
			if (makeCompleteMethod != null) {
				try {
					makeCompleteMethod.invoke(mockLocation);
				} catch (Exception e) {
				}
			}

			locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null,
					SystemClock.elapsedRealtime());

			locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation);
		}

	}

	public void stop() {
		running = false;
	}

	public void start() {
		running = true;

		try {
			makeCompleteMethod = Location.class.getMethod("makeComplete");
		} catch (Exception e) {
			makeCompleteMethod = null;
		}

		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		locationManager.addTestProvider(LocationManager.GPS_PROVIDER, true, true, true, false, true, true, true,
				Criteria.POWER_MEDIUM, Criteria.ACCURACY_FINE);

		locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);

		mockLocation = new Location(LocationManager.GPS_PROVIDER);

		mockLocation.setSpeed(0);
		mockLocation.setBearing(0);
		mockLocation.setAltitude(0);
		// start() requires selectedPosition to be non-null.
		mockLocation.setLatitude(MapViewActivity.selectedPosition.latitude);
		mockLocation.setLongitude(MapViewActivity.selectedPosition.longitude);
		mockLocation.setAccuracy(1);

		sendMessageDelayed(obtainMessage(1), 500);
	}

	@Override
	public void handleMessage(Message msg) {

		if (!running) {
			// Nothing is posted again on this branch, so the provider is removed once and the loop
			// stops.
			disableTestProvider();
		} else {
			if (msg.what != 1) {
				super.handleMessage(msg);
			}
			pushMockLocation();
			sendMessageDelayed(obtainMessage(1), 500);

		}
	}

}
