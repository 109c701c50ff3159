/*
 * Stand-in for the AMap search SDK (com.amap.api.services), a server-backed service that no package
 * registry serves. Only the members the app calls; reverse geocoding hands on to the platform's
 * android.location.Geocoder instead of the AMap servers.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/** The answer to a RegeocodeQuery: the places found near the point. */
public class RegeocodeAddress {
    private final List<PoiItem> pois;

    RegeocodeAddress(List<PoiItem> pois) {
        this.pois = pois;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
