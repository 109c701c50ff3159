/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** A change of the camera; a null target or NaN zoom/bearing keeps the current value. */
public class CameraUpdate {
    final LatLng target;
    final float zoom;
    final float bearing;

    CameraUpdate(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
