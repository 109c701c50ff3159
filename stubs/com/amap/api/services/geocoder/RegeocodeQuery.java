/*
 * Stand-in for the AMap search SDK (com.amap.api.services), a server-backed service that no package
 * registry serves. Only the members the app calls; reverse geocoding hands on to the platform's
 * android.location.Geocoder instead of the AMap servers.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** A reverse-geocoding request: point, search radius in metres and coordinate type ("gps"). */
public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        // The app passes only "gps" (WGS-84), the datum the platform Geocoder takes.
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
