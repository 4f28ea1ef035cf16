/*
 * Two callbacks for a place entry, one for selecting it and one for calling it, each given the
 * position and the Place.Result.
 */
package com.peltatra.pro.listeners;

import com.peltatra.pro.models.Place;

public interface OnContactPlaceClickListener {
    void onContactPlaceClick(int position, Place.Result item);
    void onContactPlaceCallClick(int position, Place.Result item);
}
