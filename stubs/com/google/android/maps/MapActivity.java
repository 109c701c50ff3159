/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), a map renderer that no
 * package registry serves. Only the members the app calls, plus what they need to work: the view
 * keeps its centre, zoom and overlays, draws the overlay items plainly and hands touches to the
 * overlays.
 */
package com.google.android.maps;

import android.app.Activity;

/** Base class of a screen that shows a MapView. */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
