/*
 * Runs VeldaVioService once per action with an explicit intent and checks what each action leaves
 * behind: a started activity, cleared notifications or a rescheduled alarm.
 */
package com.veldavio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.activities.RecordControllerActivity;
import com.veldavio.activities.RecordEditMode;
import com.veldavio.activities.ScheduledTransActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The service's other actions; its boot check and schedule alarm are in ScheduledTransManagerTest. */
public class ScheduleServiceTest extends AppTestBase {

    private static void run(String action) {
        // The explicit component lets the intent reach the service whatever its action; the
        // stop-self check shows each action is handled within one start command.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VeldaVioService.class);
        VeldaVioService s = Robolectric.buildService(VeldaVioService.class, intent.setAction(action))
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void notificationTapWidgetAddAndBackupTimer() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so the scheduled_notify action can be seen clearing it.
        nm.notify(0, new Notification.Builder(app).setSmallIcon(R.drawable.app_icon).build());

        run("com.veldavio.scheduled_notify");
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduledTransActivity.class.getName(), list.getComponent().getClassName());
        // The service starts the list from a context that is not an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, shadowOf(nm).size());

        run("com.veldavio.widget.btn_add");
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordControllerActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(RecordEditMode.ADD_REC, add.getSerializableExtra("open-mode"));
        // The widget add action's target is the report cache's display mode ordinal here, not a
        // quick-add action.
        assertEquals(engine().getReportCache().getDisplayMode().ordinal(), add.getIntExtra("target-id", -1));
        assertTrue(add.getBooleanExtra("multi-add", false) && add.getBooleanExtra("from-widget", false));

        run("com.veldavio.backup_timer");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Handling the backup timer sets the next backup alarm.
        assertEquals("com.veldavio.backup_timer", shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
                .getSavedIntent().getAction());
    }
}
