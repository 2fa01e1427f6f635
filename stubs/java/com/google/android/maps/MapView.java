/*
 * Stand-in for the Google Maps add-on's MapView, which no registry serves and whose tile renderer
 * is not rebuilt: a plain background with the overlays' markers on it. A tap becomes a GeoPoint,
 * reckoned from the centre and the zoom level (256 pixels span the world at zoom 0), and goes to
 * each overlay.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    GeoPoint center = new GeoPoint(0, 0);

    int zoomLevel = 1;

    private final MapController controller = new MapController(this);

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xdd, 0xe8, 0xd0));
    }

    public void setBuiltInZoomControls(final boolean on) {
        // no zoom controls on the stand-in
    }

    public MapController getController() {
        return this.controller;
    }

    public List<Overlay> getOverlays() {
        return this.overlays;
    }

    public GeoPoint getMapCenter() {
        return this.center;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    /**
     * Microdegrees per pixel at the current zoom level.
     */
    private double microdegreesPerPixel() {
        return 360e6 / (256 * Math.pow(2, this.zoomLevel));
    }

    GeoPoint fromPixels(final float x, final float y) {
        final double scale = microdegreesPerPixel();
        return new GeoPoint((int) (this.center.getLatitudeE6() - (y - getHeight() / 2f) * scale),
                (int) (this.center.getLongitudeE6() + (x - getWidth() / 2f) * scale));
    }

    Point toPixels(final GeoPoint point) {
        final double scale = microdegreesPerPixel();
        return new Point((int) (getWidth() / 2f + (point.getLongitudeE6() - this.center.getLongitudeE6()) / scale),
                (int) (getHeight() / 2f - (point.getLatitudeE6() - this.center.getLatitudeE6()) / scale));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final GeoPoint point = fromPixels(event.getX(), event.getY());
            for (final Overlay overlay : this.overlays) {
                overlay.onTap(point, this);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (final Overlay overlay : this.overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
