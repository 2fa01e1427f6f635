/*
 * Stand-in for the Google Maps add-on's MapController, which no registry serves: moves the centre
 * and sets the zoom of its MapView.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(final MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(final int zoomLevel) {
        this.mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
        this.mapView.invalidate();
        return this.mapView.zoomLevel;
    }

    public void setCenter(final GeoPoint point) {
        this.mapView.center = point;
        this.mapView.invalidate();
    }
}
