/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
