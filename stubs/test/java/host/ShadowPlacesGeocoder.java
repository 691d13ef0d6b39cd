// Host stand-in for the geocoder: a Robolectric shadow of Geocoder's forward lookup, registered for
// every run in robolectric.properties, answering from places.csv.
package host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

	/** The places whose name contains the text, ignoring case, at most maxResults; a blank text names none. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Places.Place place : Places.all()) {
			if (found.size() < maxResults && !locationName.trim().isEmpty()
					&& place.name.toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))) {
				Address address = new Address(Locale.getDefault());
				address.setFeatureName(place.name);
				address.setSubLocality(place.subLocality.isEmpty() ? null : place.subLocality);
				address.setAddressLine(0, place.name + ", " + place.state);
				address.setLatitude(place.latitude);
				address.setLongitude(place.longitude);
				found.add(address);
			}
		}
		return found;
	}
}
