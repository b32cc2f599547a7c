// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), written from the app's callers.
// It reports the device's last known position from Android's LocationManager (GPS, else network).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Once started, reports the device's position to the registered listeners on the main thread, then
 * again every scan span. A device without a fix (or without the location permission) reports
 * nothing.
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {

		@Override
		public void run() {
			if (!started)
				return;
			Location location = lastKnownLocation();
			if (location != null) {
				BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(bdLocation);
			}
			if (started && option.getScanSpan() >= 1000)
				handler.postDelayed(this, option.getScanSpan());
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private Location lastKnownLocation() {
		Location location = null;
		if (option.isOpenGps())
			location = lastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = lastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location;
	}

	private Location lastKnownLocation(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager == null ? null : manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// no location permission: no fix
			return null;
		} catch (IllegalArgumentException e) {
			// the device has no such provider
			return null;
		}
	}
}
