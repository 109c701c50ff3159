/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), a map renderer that no
 * package registry serves. Only the members the app calls, plus what they need to work: the view
 * keeps its centre, zoom and overlays, draws the overlay items plainly and hands touches to the
 * overlays.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items that share one marker. Subclasses hand out their items through size() and
 * createItem(int); populate() takes a fresh copy of them for drawing.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> shown = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected final void populate() {
        shown.clear();
        final int n = size();
        for (int i = 0; i < n; ++i) {
            shown.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    @Override
    void draw(Canvas canvas, MapView mapView) {
        if (defaultMarker == null) {
            return;
        }
        // Unlike the real overlay, items are drawn with no shadow, and tapping one calls nothing,
        // since this stub has no onTap.
        for (Item item : shown) {
            float[] p = mapView.toPixels(item.point);
            canvas.save();
            canvas.translate(p[0], p[1]);
            // The marker's bounds are relative to the item's point.
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}
