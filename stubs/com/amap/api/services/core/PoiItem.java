/*
 * Stand-in for the AMap search SDK (com.amap.api.services), a server-backed service that no package
 * registry serves. Only the members the app calls; reverse geocoding hands on to the platform's
 * android.location.Geocoder instead of the AMap servers.
 */
package com.amap.api.services.core;

/** A named place found near a point. */
public class PoiItem {
    private final String title;

    public PoiItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
