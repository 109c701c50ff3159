/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom, position.bearing);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, Float.NaN);
    }
}
