/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), a map renderer that no
 * package registry serves. Only the members the app calls, plus what they need to work: the view
 * keeps its centre, zoom and overlays, draws the overlay items plainly and hands touches to the
 * overlays.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over the map that may also take touches. */
public abstract class Overlay {
    /** Return true to consume the event. */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    /**
     * Unlike the real public draw(Canvas, MapView, boolean), app subclasses cannot override this.
     */
    void draw(Canvas canvas, MapView mapView) {
    }
}
