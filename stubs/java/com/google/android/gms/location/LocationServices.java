// Stand-in for Google Play services' location (Play services need the Play services app of a phone): the location is a setting, the system properties location_lat and location_lng.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    /**
     * Sets the device's location for every later getLastLocation; the same as setting the system
     * properties location_lat and location_lng.
     */
    public static void setLastLocation(double latitude, double longitude) {
        System.setProperty("location_lat", String.valueOf(latitude));
        System.setProperty("location_lng", String.valueOf(longitude));
    }
}
