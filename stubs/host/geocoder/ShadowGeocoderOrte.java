/*
 * Stand-in for the device's geocoding service, which the host (Robolectric) does not answer for
 * Geocoder.getFromLocationName(name, max). It looks the name up in the place list orte.json beside
 * it: every place whose name contains the search (ignoring case), up to max, as an Address with the
 * place on line 0 and the state and country on line 1. Registered in robolectric.properties.
 */
package geocoder;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoderOrte {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		if (locationName == null) {
			throw new IllegalArgumentException("locationName == null");
		}
		List<Address> gevonden = new ArrayList<>();
		String zoek = locationName.trim().toLowerCase(Locale.GERMANY);
		if (zoek.isEmpty()) {
			return gevonden;
		}
		try (InputStream in = ShadowGeocoderOrte.class.getResourceAsStream("orte.json")) {
			JSONArray orte = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < orte.length() && gevonden.size() < maxResults; i++) {
				JSONObject ort = orte.getJSONObject(i);
				if (ort.getString("ort").toLowerCase(Locale.GERMANY).contains(zoek)) {
					Address adres = new Address(Locale.GERMANY);
					adres.setAddressLine(0, ort.getString("ort"));
					adres.setAddressLine(1, ort.getString("land") + ", Deutschland");
					adres.setLocality(ort.getString("ort"));
					adres.setLatitude(ort.getDouble("lat"));
					adres.setLongitude(ort.getDouble("lon"));
					gevonden.add(adres);
				}
			}
		} catch (JSONException e) {
			throw new IOException("place list unreadable", e);
		}
		return gevonden;
	}
}
