/*
 * Holds one current device position for its callers: the constructor subscribes this listener to
 * the network provider, then the passive one, and keeps the first last known position either
 * returns. Each later update overwrites it. Callers test canGetLocation before reading coordinates
 * and call stopUsingGPS to unsubscribe.
 */
package com.callafen.wetterlive;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Gives the device's last known position, from the network provider or else the passive one, and
 * keeps listening to both until stopUsingGPS.
 */
public class AppLocationManager implements LocationListener {

	private LocationManager locationManager;
	private Location locatie;

	public AppLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			try {
				// Zero time and zero distance ask for every update. An exception, such as a
				// missing permission, skips only this provider, so the other one is still tried.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				if (locatie == null) {
					locatie = locationManager.getLastKnownLocation(provider);
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean canGetLocation() {
		return locatie != null;
	}

	/**
	 * Throws on a null position, so callers guard with canGetLocation.
	 */
	public double getLatitude() {
		return locatie.getLatitude();
	}

	public double getLongitude() {
		return locatie.getLongitude();
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location loc) {
		locatie = loc;
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
