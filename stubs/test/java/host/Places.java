// Host stand-in data: the places of places.csv, which the weather server and the geocoder
// stand-ins answer from.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Places {

	public static final class Place {
		public final String name, state, subLocality, humidity, weatherText, sunrise, sunset;
		public final double latitude, longitude;
		public final int temperature, weatherIcon;

		Place(String[] f) {
			name = f[0];
			state = f[1];
			subLocality = f[2];
			latitude = Double.parseDouble(f[3]);
			longitude = Double.parseDouble(f[4]);
			temperature = Integer.parseInt(f[5]);
			humidity = f[6];
			weatherText = f[7];
			weatherIcon = Integer.parseInt(f[8]);
			sunrise = f[9];
			sunset = f[10];
		}
	}

	private static List<Place> all;

	private Places() {
	}

	public static synchronized List<Place> all() {
		if (all == null) {
			List<Place> places = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					Places.class.getResourceAsStream("/places.csv"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.isEmpty() && !line.startsWith("#")) {
						places.add(new Place(line.split(";", -1)));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			all = places;
		}
		return all;
	}

	public static Place named(String name) {
		for (Place place : all()) {
			if (place.name.equals(name)) {
				return place;
			}
		}
		throw new IllegalArgumentException("no place " + name);
	}

	/** The place nearest to the given coordinates, on an equirectangular projection. */
	public static Place nearest(double latitude, double longitude) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place place : all()) {
			double dx = (place.longitude - longitude) * Math.cos(Math.toRadians(latitude));
			double dy = place.latitude - latitude;
			double distance = dx * dx + dy * dy;
			if (distance < bestDistance) {
				best = place;
				bestDistance = distance;
			}
		}
		return best;
	}
}
