// Stand-in for Google Maps' marker image (maps need the Play services app of a phone): a bitmap, or none for the default pin.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Null for a default pin.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
