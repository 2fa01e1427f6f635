/*
 * Stand-in for the Google Maps add-on's OverlayItem, which no registry serves: a point with a
 * title and a snippet.
 */
package com.google.android.maps;

public class OverlayItem {

    private final GeoPoint point;

    public OverlayItem(final GeoPoint point, final String title, final String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return this.point;
    }
}
