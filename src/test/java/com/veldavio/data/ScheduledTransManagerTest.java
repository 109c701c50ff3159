/*
 * Drives scheduled-transaction processing end to end under Robolectric. Each test stores schedules
 * in the database and resets the singletons so the app loads them as on a fresh start. It then
 * starts processing through the main activity, a boot broadcast or a media-mounted event. Alarms
 * are found in the shadow AlarmManager by their intent action and fired by rebuilding
 * VeldaVioService with the saved intent. Results are read back through row counts, the
 * notification shadow and the alarms left.
 */
package com.veldavio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.activities.AppMainActivity;
import com.veldavio.service.BootEventReceiver;
import com.veldavio.service.VeldaVioService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Due processing at app open, at the alarm and after boot (the boot receiver and service). */
public class ScheduledTransManagerTest extends AppTestBase {

    private static Calendar daysFromNow(int days, int minutes) {
        return daysFrom(Calendar.getInstance(), days, minutes);
    }

    private static Calendar daysFrom(Calendar from, int days, int minutes) {
        // Works on a clone so the caller's calendar stays as it was; the first test keeps using
        // next after deriving the start date from it.
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    /** Stores a daily expense schedule as an earlier run of the app left it. */
    private static ScheduledRecord store(Calendar start, ScheduleMode mode, int repeat, int reminder,
            long cents) {
        // The record always repeats by day, whatever mode is passed; asserting the save stops the
        // test at the real cause rather than at a later count.
        ScheduledRecord r = scheduledExpense(start, RepeatUnit.DAY, mode, repeat, reminder, cents);
        assertTrue(DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveScheduledTrans(r));
        return r;
    }

    private static List<ScheduledAlarm> alarms(String action) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keeps only alarms whose PendingIntent carries this action, so boot, schedule and
            // backup alarms can be counted apart.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                found.add(a);
            }
        }
        return found;
    }

    private static void fire(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Recreates the service from the alarm's own saved intent and runs one onCreate and one
        // onStartCommand; the stop-self check shows the work finished within that call.
        VeldaVioService s = Robolectric.buildService(VeldaVioService.class, intent).create()
                .startCommand(0, 1).get();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    private static String title(ShadowNotificationManager nm) {
        return nm.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void appOpenInsertsThreeMissedDaysOnceWithOneNotificationAndOneAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar next = daysFromNow(0, 10);
        // The start lies three days before next, which is ten minutes ahead. The daily occurrences
        // at -3, -2 and -1 days are past and the one at next is not, so exactly three rows are
        // due.
        ScheduledRecord r = store(daysFrom(next, -3, 0), ScheduleMode.INSERT_THEN_NOTIFY, 1, 0, 700);
        resetSingletons();

        Robolectric.buildActivity(AppMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(3, count("EXPENSES_RECORD WHERE user_id=1 AND amount=700"));
        assertEquals(3, count("EXPENSES_RECORD WHERE user_id=1 AND datetime < julianday('now')"));
        // The stored start date is moved on to next, the first occurrence not yet due.
        assertTrue(DateTime.isSameDateTime(toDateTime(next),
                engine().getProfileStore().findScheduledById(r.id).startDate));
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.size());
        assertEquals(app.getString(R.string.notification_title_inserted), title(nm));
        assertEquals(VeldaVioService.class.getName(), shadowOf(nm.getNotification(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        List<ScheduledAlarm> alarms = alarms("com.veldavio.scheduled_alarm");
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        // The alarm is expected at second 1 of the due minute; comparing whole seconds ignores
        // next's milliseconds.
        next.set(Calendar.SECOND, 1);
        assertEquals(next.getTimeInMillis() / 1000, alarms.get(0).getTriggerAtMs() / 1000);
        assertEquals(r.id, shadowOf(alarms.get(0).operation).getSavedIntent()
                .getIntExtra("com.veldavio.scheduled.trigger.st_id", -1));

        // Firing now, ten minutes before the due time, must insert nothing more and leave one
        // alarm rather than add a second.
        fire(alarms.get(0));
        assertEquals(3, count("EXPENSES_RECORD WHERE user_id=1"));
        assertEquals(1, alarms("com.veldavio.scheduled_alarm").size());
    }

    @Test
    public void bootEventLeadsToDelayedCheckAtMostEveryFiveMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar at = daysFromNow(0, 5);
        // missed starts a day before at and only notifies; once started two hours ago and only
        // inserts; reminded starts two days ahead with a reminder value of 3. Only once inserts a
        // row.
        ScheduledRecord missed = store(daysFrom(at, -1, 0), ScheduleMode.NOTIFY_ONLY, 0, 0, 100);
        ScheduledRecord once = store(daysFromNow(0, -120), ScheduleMode.INSERT_ONLY, 0, 0, 200);
        ScheduledRecord reminded = store(daysFromNow(2, 0), ScheduleMode.INSERT_ONLY, 1, 3, 300);
        resetSingletons();

        long now = System.currentTimeMillis();
        // The boot broadcast does not process schedules itself: it sets a boot_completed alarm
        // about 180000 ms (three minutes) later, checked with 5 seconds of slack.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> boot = alarms("com.veldavio.boot_completed");
        assertEquals(1, boot.size());
        assertTrue(Math.abs(boot.get(0).getTriggerAtMs() - now - 180000) < 5000);
        fire(boot.get(0));

        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1"));
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1 AND amount=200"));
        // After the run, once holds repeat_base_num -1, and reminded is marked as reminded
        // although its start is two days away.
        assertEquals(1, count("SCHEDULED_TRANSACTION WHERE repeat_base_num=-1 AND _id=" + once.id));
        assertEquals(1, count("SCHEDULED_TRANSACTION WHERE reminder_sent=1 AND _id=" + reminded.id));
        NotificationManager manager = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        assertEquals(1, nm.size());
        assertEquals(app.getString(R.string.notification_title_missed), title(nm));
        // The next schedule alarm is for missed, at its start plus one day, which is the earliest
        // occurrence still ahead; the backup timer is set in the same pass.
        ScheduledAlarm alarm = alarms("com.veldavio.scheduled_alarm").get(0);
        at.set(Calendar.SECOND, 1);
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(missed.id, shadowOf(alarm.operation).getSavedIntent()
                .getIntExtra("com.veldavio.scheduled.trigger.st_id", -1));
        assertEquals(1, alarms("com.veldavio.backup_timer").size());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(boot.get(0).operation);
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        assertEquals(BootEventReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(mounted, 0).get(0).activityInfo.name);
        // Robolectric registers manifest receivers without their data scheme, so this one is
        // resolved through the package manager and delivered by hand.
        new BootEventReceiver().onReceive(app, mounted);
        // A mount this soon after the boot check schedules no alarm. Once sp_boot_detect_last_time
        // is set to exactly 300000 ms ago, the next mount schedules one.
        assertEquals(0, alarms("com.veldavio.boot_completed").size());
        PrefsHelper.put(app, "sp_boot_detect_last_time", now - 300000);
        new BootEventReceiver().onReceive(app, mounted);
        assertEquals(1, alarms("com.veldavio.boot_completed").size());

        manager.cancelAll();
        // With notifications cleared, updateStatus(100) posts nothing and updateStatus(1) reposts
        // one. A second updateStatus(1) after clearing posts none, and none of these calls adds an
        // expense.
        engine().getProfileStore().updateStatus(100);
        assertEquals(0, nm.size());
        engine().getProfileStore().updateStatus(1);
        assertEquals(1, nm.size());
        manager.cancelAll();
        engine().getProfileStore().updateStatus(1);
        assertEquals(0, nm.size());
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1"));
    }
}
