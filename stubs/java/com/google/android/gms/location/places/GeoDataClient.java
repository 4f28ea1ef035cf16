// Stand-in for Google Places' data client (Places needs Google's servers and the Play services app): looks places up through Places.
package com.google.android.gms.location.places;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GeoDataClient {

    GeoDataClient() {
    }

    /**
     * Fails when any id is unknown, as the service does.
     */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String placeId : placeIds) {
            Place place = Places.find(placeId);
            if (place == null) {
                return Task.forException(new IllegalArgumentException("Unknown place id: " + placeId));
            }
            found.add(place);
        }
        return Task.forResult(new PlaceBufferResponse(found));
    }
}
