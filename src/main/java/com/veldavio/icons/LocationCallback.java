/*
 * One-method callback that receives a location result.
 */
package com.veldavio.icons;

/**
 * Receives the result of LocationHelper.requestLocation on the main thread.
 */
public interface LocationCallback {
	void onLocationResult(LocationResult result);
}
