// Stand-in for Google Places' place (Places needs Google's servers and the Play services app): a place put into Places by the start or a test.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getName();
}
