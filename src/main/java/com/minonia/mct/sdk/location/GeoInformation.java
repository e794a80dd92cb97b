package com.minonia.mct.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Where the phone is, for the data collection: update reads the newest last-known location of the
 * enabled location providers (no new fix is requested). Latitude and longitude stay 0 while the
 * app may not read the location or no provider knows one.
 */
public class GeoInformation {
	private final Context context;
	private double latitude;
	private double longitude;

	public GeoInformation(Context context) {
		this.context = context;
	}

	public final void update() {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// the provider needs a permission the app lacks
			} catch (IllegalArgumentException e) {
				// the provider went away
			}
		}
		if (newest != null) {
			latitude = newest.getLatitude();
			longitude = newest.getLongitude();
		}
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}
}
