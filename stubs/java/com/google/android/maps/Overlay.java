/*
 * Stand-in for the Google Maps add-on's Overlay, which no registry serves: something drawn over
 * the map that may take taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
    }

    public boolean onTap(final GeoPoint point, final MapView mapView) {
        return false;
    }
}
