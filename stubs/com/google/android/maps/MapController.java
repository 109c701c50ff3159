/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), a map renderer that no
 * package registry serves. Only the members the app calls, plus what they need to work: the view
 * keeps its centre, zoom and overlays, draws the overlay items plainly and hands touches to the
 * overlays.
 */
package com.google.android.maps;

/** Moves and zooms a MapView. */
public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public int setZoom(int zoomLevel) {
        view.zoom = Math.max(1, Math.min(21, zoomLevel));
        view.invalidate();
        return view.zoom;
    }

    /** Centres the map on the point (at once: this stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        view.center = point;
        view.invalidate();
    }
}
