/*
 * toGcj02 adds a latitude offset and a longitude offset. Each comes from a polynomial-plus-sine
 * formula around 105E, 35N and is converted from metres to degrees with the ellipsoid's curvature
 * radii at that latitude. toWgs84 has no closed form and instead iterates toGcj02 until the image
 * matches the given point.
 */
package com.veldavio.icons;

/**
 * Conversion between WGS-84 (GPS) and GCJ-02 (the offset datum of maps of mainland China), with
 * the published offset formula on the Krasovsky 1940 ellipsoid. Points outside China are left
 * unchanged. Both methods take (lon, lat) and return {lon, lat}.
 */
public final class CoordinateTransform {
	/** Krasovsky 1940 semi-major axis in metres. */
	private static final double A = 6378245.0;
	/** Krasovsky 1940 first eccentricity squared. */
	private static final double EE = 0.00669342162296594323;
	/** toWgs84 stops once a step is below this many degrees. */
	private static final double EPSILON = 1e-10;
	/**
	 * If the iteration has not converged by then, toWgs84 returns its last estimate.
	 */
	private static final int MAX_ITERATIONS = 30;

	private CoordinateTransform() {
	}

	private static boolean outOfChina(double lon, double lat) {
		// A rough rectangle in degrees, not a border test.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double offsetLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Same inputs as offsetLat. At the centre, x = y = 0, this gives 300, later treated as metres
	 * along the parallel.
	 */
	private static double offsetLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * WGS-84 to GCJ-02.
	 */
	public static double[] toGcj02(double lon, double lat) {
		if (outOfChina(lon, lat)) {
			return new double[] { lon, lat };
		}
		double dLat = offsetLat(lon - 105.0, lat - 35.0);
		double dLon = offsetLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		// magic becomes 1 - e² sin² of the latitude, the term both curvature radii share.
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// magic * sqrtMagic is magic to the power 1.5, so the divisor is pi times the meridian
		// radius a(1 - e²)/magic^1.5. Metres times 180 over pi times that radius gives degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		// a/sqrtMagic is the prime vertical radius. Times the cosine of the latitude it gives the
		// radius of the parallel, which turns east-west metres into degrees.
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lon + dLon, lat + dLat };
	}

	/**
	 * GCJ-02 to WGS-84: finds the point whose toGcj02 image is the given one, by fixed-point
	 * iteration from the given point.
	 */
	public static double[] toWgs84(double lon, double lat) {
		if (outOfChina(lon, lat)) {
			return new double[] { lon, lat };
		}
		double wLon = lon;
		double wLat = lat;
		// The GCJ point itself is the first guess. Each step moves the guess back by how far its
		// image missed the target.
		for (int i = 0; i < MAX_ITERATIONS; ++i) {
			double[] g = toGcj02(wLon, wLat);
			double dLon = g[0] - lon;
			double dLat = g[1] - lat;
			wLon -= dLon;
			wLat -= dLat;
			// The correction is applied before this check, so the returned point includes the last
			// small step.
			if (Math.abs(dLon) < EPSILON && Math.abs(dLat) < EPSILON) {
				break;
			}
		}
		return new double[] { wLon, wLat };
	}
}
