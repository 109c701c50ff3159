/*
 * Stand-in for the AMap search SDK (com.amap.api.services), a server-backed service that no package
 * registry serves. Only the members the app calls; reverse geocoding hands on to the platform's
 * android.location.Geocoder instead of the AMap servers.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through android.location.Geocoder. The query point is taken as WGS-84 ("gps").
 * Each address becomes a PoiItem titled by its feature name, else its first address line;
 * addresses with coordinates farther than the query radius are left out. Blocks; call it off the
 * main thread.
 */
public class GeocodeSearch {
    private static final int MAX_RESULTS = 10;

    private final Context context;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (!Geocoder.isPresent()) {
            throw new AMapException("no geocoder on this device");
        }
        final LatLonPoint point = query.getPoint();
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(point.getLatitude(), point.getLongitude(), MAX_RESULTS);
        } catch (IOException e) {
            throw new AMapException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new AMapException(e.getMessage());
        }

        final List<PoiItem> pois = new ArrayList<PoiItem>();
        if (addresses != null) {
            final float[] distance = new float[1];
            for (Address addr : addresses) {
                if (addr.hasLatitude() && addr.hasLongitude()) {
                    Location.distanceBetween(point.getLatitude(), point.getLongitude(),
                            addr.getLatitude(), addr.getLongitude(), distance);
                    if (distance[0] > query.getRadius()) {
                        continue;
                    }
                }
                String title = addr.getFeatureName();
                if (title == null && addr.getMaxAddressLineIndex() >= 0) {
                    title = addr.getAddressLine(0);
                }
                if (title != null) {
                    pois.add(new PoiItem(title));
                }
            }
        }
        return new RegeocodeAddress(pois);
    }
}
