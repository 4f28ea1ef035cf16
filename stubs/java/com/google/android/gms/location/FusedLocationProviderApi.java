// Stand-in for Google Play services' fused location (Play services need the Play services app of a phone): the last location is read from the location setting.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Null without a connected client or without the system properties location_lat and
     * location_lng, as a phone gives null before its first fix.
     */
    public Location getLastLocation(GoogleApiClient client) {
        String latitude = System.getProperty("location_lat");
        String longitude = System.getProperty("location_lng");
        if (client == null || !client.isConnected() || latitude == null || longitude == null) {
            return null;
        }
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
