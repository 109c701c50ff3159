/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), a map renderer that no
 * package registry serves. Only the members the app calls, plus what they need to work: the view
 * keeps its centre, zoom and overlays, draws the overlay items plainly and hands touches to the
 * overlays.
 */
package com.google.android.maps;

/** A point in millionths of a degree. */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
