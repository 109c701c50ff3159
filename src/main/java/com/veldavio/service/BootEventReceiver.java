/*
 * Reacts to boot-completed and media-mounted broadcasts by scheduling a one-shot wake-up alarm
 * that starts VeldaVioService with the boot_completed action three minutes later. The time of the
 * last accepted event is kept in preferences, so repeated broadcasts within five minutes schedule
 * nothing new.
 */
package com.veldavio.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldavio.data.PrefsHelper;

import java.util.Calendar;

public class BootEventReceiver extends BroadcastReceiver {

    private void scheduleBootCheck(Context context) {
        Intent service = new Intent(context, VeldaVioService.class);
        service.setAction("com.veldavio.boot_completed");
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time, so a
        // later set() replaces a still-pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getService(
                context,
                0,
                service,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, 180);

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        } else {
            Log.e("VeldaVioTag/BootEventReceiver", "ALARM_SERVICE is null");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("VeldaVioTag/BootEventReceiver", "receive action:" + action);

        // Ignore repeated boot events arriving within five minutes of the last one
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || (Intent.ACTION_MEDIA_MOUNTED.equals(action))) {
            long now = System.currentTimeMillis();
            long lastDetectTime = (Long) PrefsHelper.get(context,
                    "sp_boot_detect_last_time",
                    0L);
            long interval = now - lastDetectTime;
            // A zero or negative interval means the clock moved back. The first event ever passes
            // because the default 0 makes the interval the whole epoch time. Example: last event
            // at 10:00:00 and now 10:02:00 gives 120000 ms, which is ignored.
            if (interval <= 0L || interval >= 300L * 1000L) {
                Log.d("VeldaVioTag/BootEventReceiver", "BOOT event detected");
                scheduleBootCheck(context);
                // This is stored even when the alarm service was missing and nothing was
                // scheduled.
                PrefsHelper.put(context,
                        "sp_boot_detect_last_time",
                        now);
            }
        }
    }
}
