/*
 * Coordinate checks: values of 181 or more count as invalid, and values within 0.00001 count as
 * equal.
 */
package com.veldavio.data;

public class GeoUtil {
	public static boolean isValidCoordinate(double v) {
		return v < 181.0;
	}
	
	public static boolean isSameCoordinate(double v1, double v2) {
		return Math.abs(v1 - v2) < 0.00001;
	}
}
