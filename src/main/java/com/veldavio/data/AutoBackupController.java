/*
 * Keeps the automatic backup schedule as a singleton holding a backup type and the next due time,
 * both mirrored in preferences through PrefsHelper. Type 0 schedules weekly, 2 cancels the alarm,
 * and any other value schedules monthly. Each type change clears the stored time and calls
 * scheduleBackup. scheduleBackup computes the next 10:30 slot and arms an RTC_WAKEUP alarm that
 * starts VeldaVioService with the backup timer action. runDueBackup starts an AutoBackupTask once
 * a non-zero stored time has passed, then re-arms the alarm.
 */
package com.veldavio.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldavio.service.VeldaVioService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutoBackupController {
	private static AutoBackupController instance = null;
	Context context;
	private int backupType;
	private long nextBackupTime;

	private AutoBackupController(Context context) {
		this.context = context;
		this.backupType = (Integer)PrefsHelper.get(context, "sp_auto_backup_type", 0);
		this.nextBackupTime = (Long)PrefsHelper.get(context, "sp_auto_backup_next_time", 0L);
	}

	public static synchronized AutoBackupController getInstance(Context context) {
		if (instance == null) {
			// The application context is kept because the instance lives as long as the process.
			instance = new AutoBackupController(context.getApplicationContext());
		}
		
		return instance;
	}
	
	private void resetNextTime() {
		nextBackupTime = 0L;
		PrefsHelper.put(context, "sp_auto_backup_next_time", 0L);		
	}
	
	private void scheduleBackup() {
		Intent intent = new Intent(this.context, VeldaVioService.class);
		intent.setAction("com.veldavio.backup_timer");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// set replaces the earlier alarm and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 													
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		if (backupType == 2) {
			am.cancel(pendingIntent);
		} else {
			long nextTime;
			Calendar calendar = Calendar.getInstance();
			
			// Weekly: from a Wednesday, adding a week and then setting the first day of the week
			// lands at the start of next week, which depends on locale. Monthly: March 20 becomes
			// April 1.
			if (backupType == 0) {
				calendar.add(Calendar.WEEK_OF_YEAR, 1);
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			} else {
				calendar.add(Calendar.MONTH, 1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			}
			
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			nextTime = calendar.getTimeInMillis();
			
			// a stored time that is still ahead and not later than the new one is kept
			if (nextTime < nextBackupTime || nextBackupTime <= System.currentTimeMillis()) {
				// After resetNextTime the stored value is 0, which is never later than now, so the
				// new slot is always taken.
				nextBackupTime = nextTime;
				PrefsHelper.put(context, "sp_auto_backup_next_time", nextBackupTime);
			} else {
				nextTime = nextBackupTime;
				Log.d("VeldaVioTag/AutoBackupController", "next backup time not changed.");
			}

			// log it
			SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			calendar.setTimeInMillis(nextTime);
			Log.d("VeldaVioTag/AutoBackupController", "next backup time is " + f.format(calendar.getTime()));
			// The alarm fires 30 seconds after the slot so that runDueBackup sees now at or past
			// nextBackupTime.
			am.set(AlarmManager.RTC_WAKEUP, nextTime + 30 * 1000L, pendingIntent);			
		}	
	}
	
	/**
	 * Unlike setBackupType, this recomputes the schedule even when the type is already weekly.
	 */
	public void resetBackupType() {
		backupType = 0;
		PrefsHelper.put(context, "sp_auto_backup_type", backupType);
		resetNextTime();
		scheduleBackup();
	}
	
	public void setBackupType(int type) {
		if (type != this.backupType) {
			Log.d("VeldaVioTag/AutoBackupController", "updateConfig, type=" + type);
			PrefsHelper.put(context, "sp_auto_backup_type", type);
			this.backupType = type;
			resetNextTime();
			scheduleBackup();
		}
	}
	
	public int getBackupType() {
		return this.backupType;
	}
	
	public void runDueBackup(int deadline) {		
		if (backupType == 2)
			return;
		
		long now = System.currentTimeMillis();
		
		// A stored time of 0 means no pending slot, so a freshly reset schedule never triggers a
		// backup.
		if (now >= nextBackupTime && nextBackupTime != 0) {
			new AutoBackupTask(this).execute(0);
			resetNextTime();
		}
		
		// This runs whether or not a backup started, so every call re-arms the alarm.
		scheduleBackup();
	}
}
