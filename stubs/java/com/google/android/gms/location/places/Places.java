// Stand-in for Google Places (Places needs Google's servers and the Play services app): holds the places the start or a test put into it.
package com.google.android.gms.location.places;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Places {

    private static final Map<String, Place> PLACES = new HashMap<>();

    private Places() {
    }

    /**
     * The options are not used here; the app passes null.
     */
    public static GeoDataClient getGeoDataClient(Context context, Object options) {
        return new GeoDataClient();
    }

    public static synchronized void putPlace(String placeId, final String name) {
        PLACES.put(placeId, new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }
        });
    }

    public static synchronized void clear() {
        PLACES.clear();
    }

    static synchronized Place find(String placeId) {
        return PLACES.get(placeId);
    }
}
