// Stand-in for Google Maps' marker (maps need the Play services app of a phone): a pin kept by the map, with its info window state.
package com.google.android.gms.maps.model;

public final class Marker {

    private static Marker shownInfoWindow;

    private final MarkerOptions options;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /**
     * As on a map, one info window shows at a time: showing this one hides the last.
     */
    public void showInfoWindow() {
        shownInfoWindow = this;
    }

    public void hideInfoWindow() {
        if (shownInfoWindow == this) {
            shownInfoWindow = null;
        }
    }

    public boolean isInfoWindowShown() {
        return shownInfoWindow == this;
    }
}
