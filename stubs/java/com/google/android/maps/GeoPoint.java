/*
 * Stand-in for the Google Maps add-on's GeoPoint, which no registry serves: a position in
 * microdegrees. Only the members the app calls.
 */
package com.google.android.maps;

public class GeoPoint {

    private final int latitudeE6;

    private final int longitudeE6;

    public GeoPoint(final int latitudeE6, final int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return this.latitudeE6;
    }

    public int getLongitudeE6() {
        return this.longitudeE6;
    }
}
