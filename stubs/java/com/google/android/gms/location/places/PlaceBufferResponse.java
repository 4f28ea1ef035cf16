// Stand-in for Google Places' result buffer (Places needs Google's servers and the Play services app): the places found by a look-up.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public Place get(int index) {
        return places.get(index);
    }

    /**
     * A phone frees the buffer's shared memory here; this one only empties it.
     */
    public void release() {
        places.clear();
    }
}
