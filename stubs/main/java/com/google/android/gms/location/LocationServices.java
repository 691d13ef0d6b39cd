// Stand-in for the location client's fused location API (not served): hands on to Android's
// LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}

	public static final class FusedLocationProviderApi {

		/** The newest location that any provider of LocationManager knows, or null. */
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = client.getLocationManager();
			Location newest = null;
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			return newest;
		}

		/** Updates come from the provider for the request's priority, at its interval. */
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			// Any priority but high accuracy uses the network provider; the real API fuses
			// sources.
			String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			android.location.LocationListener updates = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			client.getLocationManager().requestLocationUpdates(provider, request.getInterval(), 0f,
					updates, Looper.getMainLooper());
			client.addLocationListener(updates);
		}
	}
}
