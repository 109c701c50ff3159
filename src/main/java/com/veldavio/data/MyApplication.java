/*
 * Application subclass that, on start, applies the saved language and restores the app lock from
 * preferences. It then registers a ScreenOffReceiver for screen-off broadcasts. The lock config, a
 * password plus a SecurityLevel, is written by saveLockConfig and read back in restoreLockState.
 * requestLock turns the lock on only while a config exists. The locale is stored as a LocaleOption
 * ordinal and re-applied on every configuration change, which also refreshes widgets.
 */
package com.veldavio.data;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.veldavio.widget.VeldaVioWidgetProvider;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {
	private AppSession lockConfig = null;
	private boolean lockActive = false;
	private boolean lockEnabled = false;
	private ScreenOffReceiver screenReceiver = null; 

	public void saveLockConfig(AppSession o) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Passing null stores an empty password and leaves the level untouched. restoreLockState
		// treats an empty password as no lock.
		if (o != null) {
			map.put("sp_local_grid_passwd", o.password);
			// The level is saved by ordinal, so reordering SecurityLevel changes what stored
			// values mean.
			map.put("local_passwd_level", o.level.ordinal());
		}
		else {
			map.put("sp_local_grid_passwd", "");
		}
		PrefsHelper.putAll(this, map);
		lockConfig = o;
	}
	
	public void saveLocale(LocaleOption l) {
		PrefsHelper.put(this, "locale_id", l.ordinal());
	}	
	
	public void requestLock(boolean b) {  
		// For example, requestLock(true) with no saved config leaves the lock inactive.
		boolean effective = b && lockConfig != null;
		Log.d("VeldaVioTag/MyApplication", "requestLock:" + b + ", finally set:" + effective);
		lockActive = effective;
	}
	
	public boolean isLockActive() {
		return lockActive;
	}
	
	public void setLockEnabled(boolean b) {
		lockEnabled = b;
	}	
	
	public boolean isLockEnabled() {
		return lockEnabled;
	}
	
	public AppSession getLockConfig() {
		return lockConfig;
	}
	
	public LocaleOption getLocale() {
		int n = (Integer)PrefsHelper.get(this, "locale_id", 0);
		// A stored number outside the enum range would throw ArrayIndexOutOfBoundsException here.
		return LocaleOption.values()[n];
	}
		
	public void applyLocale() {
		LocaleOption option = getLocale();
		Locale lo = null;
		
		switch(option) {
			case ZH:
				lo = Locale.SIMPLIFIED_CHINESE;
				break;
			case EN:
				lo = Locale.ENGLISH;
				break;
			// Any other option leaves the resources on the system locale.
			default:
				break;
		}
		
		if (lo != null) {
			Configuration config = new Configuration();
			config.locale = lo;
			Resources res = getBaseContext().getResources();
			res.updateConfiguration(config, null);
		}
		
		// Widgets are refreshed on every call, even when no locale was applied.
		VeldaVioWidgetProvider.updateAll(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change reloads resources with system values, so the chosen locale is
		// applied again.
		applyLocale();
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		applyLocale();
		// On startup the lock is active whenever a password is stored.
		restoreLockState();

		/**statistics start
		 *enable encryption
		 */
		AnalyticsConfig.enableEncrypt(true);
		/** disables automatic activity duration tracking.
		 */
		MobclickAgent.openActivityDurationTrack(false);
		//statistics end
	}
	
	@Override
    public void onTerminate() {
        super.onTerminate();
        // The receiver registered in restoreLockState is released here and the reference cleared.
        if (screenReceiver != null) {
        	unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }	
	
	private void restoreLockState() {
		AppSession session = null;
		String str = (String)PrefsHelper.get(this, "sp_local_grid_passwd", "");
		
		if (str != null && str.length() > 0) {
			session = new AppSession();
			session.password = str;
			int n = (Integer)PrefsHelper.get(this, "local_passwd_level", 0);
			session.level = SecurityLevel.values()[n];
		}
		
		lockConfig = session;
		requestLock(lockConfig != null);
		screenReceiver = new ScreenOffReceiver(this);
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
	}
}
