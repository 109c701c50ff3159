/*
 * Runs the nearby-address search on a worker thread: the AMap reverse geocoder first, the platform
 * Geocoder only when that returns null, then hands the list to the dialog through its handler.
 */
package com.veldavio.widget;

import java.util.List;

class NearbyAddressTask implements Runnable {
    final LocationInfoDialog owner;

    private final double latitude;
    private final double longitude;

    /**
     * 构造异步对象
     * 
     * @param latitude 纬度
     * @param longitude 经度
     */
    NearbyAddressTask(final LocationInfoDialog owner, final double latitude, final double longitude) {
        super();
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        List nearByResults = this.owner.searchPoiAmap(this.latitude, this.longitude);
        if (nearByResults == null) {
            nearByResults = this.owner.searchFrameworkGeocoder(this.latitude, this.longitude);
        }

        // Written before the message is sent, so applyNearbyResults sees it; null means both
        // searches failed.
        this.owner.nearbyResults = nearByResults;
        this.owner.handler.sendEmptyMessage(LocationInfoDialog.MSG_NEARBY_ADDRESS);
    }
}
