/*
 * Stand-in for the Google Maps add-on's ItemizedOverlay, which no registry serves: a list of items
 * that populate() reads from the subclass, each drawn with the marker at its point.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;

    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(final Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /**
     * Sets the marker's bounds so that its bottom centre lies on the item's point.
     */
    protected static Drawable boundCenterBottom(final Drawable marker) {
        final int width = marker.getIntrinsicWidth();
        marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
        return marker;
    }

    protected final void populate() {
        this.items.clear();
        for (int i = 0; i < size(); i++) {
            this.items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * The point of the first item, or null when there is none.
     */
    public GeoPoint getCenter() {
        return this.items.isEmpty() ? null : this.items.get(0).getPoint();
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        for (final Item item : this.items) {
            final Point pixel = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(pixel.x, pixel.y);
            this.defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}
