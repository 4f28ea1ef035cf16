// Stand-in for Google Places' place (Places needs Google's servers and the Play services app): a place found by the Places Details web call.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getName();

    CharSequence getPhoneNumber();
}
