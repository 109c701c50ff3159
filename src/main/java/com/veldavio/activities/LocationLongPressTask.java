/*
 * Runs after the overlay's long-press delay. If the press is still held, it clears the flag and
 * converts the press point from pixels to a map position.
 */
package com.veldavio.activities;

import com.google.android.maps.GeoPoint;

// press and hold to achieve user intention to pick a location
class LocationLongPressTask implements Runnable {
    final LocationOverlay overlay;
    LocationLongPressTask(final LocationOverlay overlay) {
        this.overlay=overlay;
    }
    
    @Override
    public void run() {
        if(overlay.pressed) {
            overlay.pressed=false;
            GeoPoint geoPoint=overlay.activity.mapView.getProjection()
                    .fromPixels(overlay.downX,overlay.downY);
            // GeoPoint holds micro-degrees, so 31230000 divided by 1,000,000 gives 31.23 degrees;
            // longitude goes first.
            overlay.activity.locationHelper.confirmSetLocation((double)geoPoint.getLongitudeE6()/1000000.0,
                    (double)geoPoint.getLatitudeE6()/1000000.0);
        }
    }
}
