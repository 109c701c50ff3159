/*
 * Runs one backup on a background thread: doInBackground picks an unused file name in the app data
 * directory, makes sure the directory exists and asks SystemEngine to write the backup there. The
 * result is the chosen file name, or null when no name was free or the write failed. Back on the
 * main thread, onPostExecute posts a notification only for a non-null result, and tapping it opens
 * AppMainActivity as a launcher start.
 */
package com.veldavio.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.veldavio.R;
import com.veldavio.activities.AppMainActivity;

import java.io.File;

class AutoBackupTask extends AsyncTask {
	final AutoBackupController owner;
	
	AutoBackupTask(AutoBackupController c) {
		this.owner = c;
	}
	
	/**
	 * Returns file if unused, else tries nameBase_0 to nameBase_9 before the last dot, such as
	 * "b.db" to "b_0.db". Gives null when all ten exist. A name without a dot throws.
	 */
	private String uniqueFileName(String dir, String file) {
		if (new File(dir, file).exists()) {
			int pos = file.lastIndexOf(".");
			String nameBase = file.substring(0, pos);
			String nameSuffix = file.substring(pos);
			for (int i = 0; i < 10; i++) {
				file = nameBase + "_" + i + nameSuffix;
				if (!new File(dir, file).exists()) {
					return file;
				}
			}
			return null;
		}
		return file;
	}
	
	private void showNotification(String title, String detail) {
		Intent intent = new Intent(this.owner.context, AppMainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and updates it instead
		// of creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(this.owner.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this.owner.context).setContentTitle(title)
				.setContentText(detail).setContentIntent(contentIntent).build();
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_ALL;
		// Auto-cancel removes the notification once tapped, and the fixed id 1 passed to notify
		// makes each new backup notice replace the previous one.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.app_icon;
		((NotificationManager) this.owner.context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(1, notification);
	}
	
	protected String doBackup(Integer... params) {
		String path = VeldaVioUtils.getAppDataPath();
		String file = uniqueFileName(path, VeldaVioUtils.generateBackupFileName());
		if (file == null) {
			Log.e("VeldaVioTag/AutoBackupController", "Can not find suitable name for backup");
		} else {
			VeldaVioUtils.ensureAppDir();
			SystemEngine mgr = SystemEngine.getInstance(this.owner.context);
			// path and file are joined with no separator in between, so getAppDataPath must return
			// a path that already ends with one.
			boolean ret = mgr.backupToFile(path + file);
			Log.d("VeldaVioTag/AutoBackupController", "Auto backup, file:" + file + ", ret=" + ret);
			if (!ret) {
				// Clearing file on failure makes the result null, so no notification is shown.
				file = null;
			}
		}
		return file;
	}
	protected void onBackupFinished(String result) {
		super.onPostExecute(result);
		if (result != null) {
			showNotification(this.owner.context.getString(R.string.auto_backup_notification_title), this.owner.context.getString(R.string.auto_backup_notification_detail));
		}
	}
	
	protected Object doInBackground(Object[] params) {
		// AsyncTask passes an Object array; copying it into an Integer array matches doBackup's
		// typed varargs.
		return doBackup(java.util.Arrays.copyOf(params, params.length, Integer[].class));
	}
	
	protected void onPostExecute(Object result) {
		onBackupFinished((String) result);
	}
}
