/*
 * Holds a location as a coordinate pair and address text, all public and set together by the
 * constructor.
 */
package com.veldavio.widget;

/**
 * Location held by a LocationButton: WGS-84 degrees (182 = unset) and the address text.
 */
public class LocationValue {
	public double latitude;
	public double longitude;
	public String address;

	public LocationValue(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}
}
