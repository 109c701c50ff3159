/*
 * Carries the outcome of one location request as a status code plus a latitude and longitude; all
 * three are set by the constructor and stay public and writable.
 */
package com.veldavio.icons;

/**
 * One answer to a location request. Coordinates are WGS-84 degrees and are meaningful only when
 * status is STATUS_OK (0).
 */
public class LocationResult {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAILED = 1;

	public int status;
	public double latitude;
	public double longitude;

	public LocationResult(int status, double latitude, double longitude) {
		this.status = status;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
