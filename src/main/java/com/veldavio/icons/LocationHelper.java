/*
 * Serves location requests from one shared helper per application context. The first
 * requestLocation registers for updates from every enabled provider and starts a timeout. Later
 * callers only join the pending list. Whichever comes first, a fix or the timeout, goes through
 * finish: it unregisters, caches a successful fix and delivers the result once to every pending
 * callback. getLastKnownLocation is separate and only reads the providers' stored fixes.
 */
package com.veldavio.icons;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Device location over android.location.LocationManager. One shared instance: requests from
 * several screens wait for the same fix, which every pending callback then gets once, on the main
 * thread. A request with no fix within FIX_TIMEOUT_MS is answered with a failure status.
 */
public class LocationHelper implements LocationListener {
	/**
	 * Both providers are registered when enabled; getLastKnownLocation picks between their fixes
	 * by time, not by this order.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };
	/**
	 * 30 seconds without any fix ends the round with a failure result.
	 */
	private static final long FIX_TIMEOUT_MS = 30000L;

	/**
	 * Replaced by getInstance when a different application context is seen; the old instance's
	 * pending requests stay with it.
	 */
	private static LocationHelper instance;

	private final Context appContext;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationCallback> pending = new ArrayList<LocationCallback>();
	/**
	 * Runs finish with a failed status if no fix arrives in time.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finish(new LocationResult(LocationResult.STATUS_FAILED, 182.0, 182.0));
		}
	};
	/**
	 * True while registered with at least one provider. It also marks that a timeout is posted.
	 */
	private boolean listening = false;
	private LocationResult cached = null;

	private LocationHelper(Context context) {
		this.appContext = context;
		this.manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationHelper getInstance(Context context) {
		// Keyed on the application context, which changes only when a new application starts.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new LocationHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Asks for a fix. Returns false when none can be asked for (no enabled provider, no
	 * permission); otherwise cb (which may be null: then only the cache is updated) gets one
	 * result later.
	 */
	public boolean requestLocation(LocationCallback cb) {
		// While a round is running, new callers only join the pending list and no second timeout
		// is posted.
		if (!listening) {
			for (String provider : PROVIDERS) {
				try {
					if (manager != null && manager.isProviderEnabled(provider)) {
						// A minimum time and distance of 0, with updates delivered on the main
						// looper; the first fix from either provider ends the round.
						manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
						listening = true;
					}
				} catch (SecurityException e) {
					// no permission for this provider
				} catch (IllegalArgumentException e) {
					// provider absent on this device
				}
			}
			// No provider could be registered, so no timeout is posted and cb is not kept.
			if (!listening) {
				return false;
			}
			handler.postDelayed(timeout, FIX_TIMEOUT_MS);
		}
		// A null cb is still added; finish skips it.
		pending.add(cb);
		return true;
	}

	/**
	 * The last fix this helper obtained, or null.
	 */
	public LocationResult getCachedLocation() {
		return cached;
	}

	/**
	 * The device's last known fix over the providers, newest first by time, or null.
	 */
	public LocationResult getLastKnownLocation() {
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location loc = manager == null ? null : manager.getLastKnownLocation(provider);
				// Keeps the newest fix by its timestamp across both providers.
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// provider absent on this device
			}
		}
		return best == null ? null
				: new LocationResult(LocationResult.STATUS_OK, best.getLatitude(), best.getLongitude());
	}

	private void finish(LocationResult result) {
		// Ends the pending timeout when a fix arrives first; when the timeout itself calls finish
		// this has no effect.
		handler.removeCallbacks(timeout);
		if (listening) {
			// Unregisters this listener from every provider at once.
			manager.removeUpdates(this);
			listening = false;
		}
		// A failed result never replaces a good cached fix.
		if (result.status == LocationResult.STATUS_OK) {
			cached = result;
		}
		// The list is copied and cleared first, so a callback that calls requestLocation starts a
		// new round instead of being answered by this one.
		List<LocationCallback> callbacks = new ArrayList<LocationCallback>(pending);
		pending.clear();
		for (LocationCallback cb : callbacks) {
			if (cb != null) {
				cb.onLocationResult(result);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Ignores fixes that arrive after finish has already ended the round.
		if (listening) {
			finish(new LocationResult(LocationResult.STATUS_OK, location.getLatitude(),
					location.getLongitude()));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
