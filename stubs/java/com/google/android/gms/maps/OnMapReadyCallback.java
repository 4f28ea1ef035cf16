// Stand-in for Google Maps' callback (maps need the Play services app of a phone).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
