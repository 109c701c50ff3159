/*
 * Stand-in for the AMap search SDK (com.amap.api.services), a server-backed service that no package
 * registry serves. Only the members the app calls; reverse geocoding hands on to the platform's
 * android.location.Geocoder instead of the AMap servers.
 */
package com.amap.api.services.core;

/** A failed search. */
public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
