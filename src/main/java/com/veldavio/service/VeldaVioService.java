/*
 * Started service that runs one short task per start command, chosen by the intent action, and
 * then stops itself. Actions come from the boot alarm, scheduled-transaction alarms and
 * notifications, the home-screen widget buttons and a backup timer. Each branch hands its work to
 * SystemEngine, AutoBackupController or an activity. Nothing binds to it, and it is not restarted
 * after being killed.
 */
package com.veldavio.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.veldavio.activities.RecordControllerActivity;
import com.veldavio.activities.RecordEditMode;
import com.veldavio.activities.ScheduledTransActivity;
import com.veldavio.data.AutoBackupController;
import com.veldavio.data.DisplayCycler;
import com.veldavio.data.SystemEngine;

public class VeldaVioService extends Service {

    @Override
    public IBinder onBind(final Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.v("VeldaVioTag/VeldaVioService",
            "onStartCommand() called with intent=" + intent + ", flags=" + flags
                + ", startId=" + startId);

        // A null intent carries no action, so the service just stops.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        final SystemEngine engine = SystemEngine.getInstance(this);

        String action = intent.getAction();
        if ("com.veldavio.boot_completed".equals(action)) {
            engine.getProfileStore().updateStatus(0);
            AutoBackupController updator = AutoBackupController.getInstance(this);
            updator.runDueBackup(0);
        } else if ("com.veldavio.scheduled_alarm".equals(action)) {
            // A missing extra gives -1, which is passed on unchanged.
            int stId = intent.getIntExtra("com.veldavio.scheduled.trigger.st_id", -1);
            engine.getProfileStore().updateScheduledStatus(2, stId);
        } else if ("com.veldavio.scheduled_notify".equals(action)) {
            Intent notifyIntent = new Intent(this, ScheduledTransActivity.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP clears
            // any activities above an existing instance.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(notifyIntent);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted, not only the one that was tapped.
            nm.cancelAll();
        } else if ("com.veldavio.widget.btn_next".equals(action)) {
            DisplayCycler cycler = engine.getReportCache();
            cycler.next();
        } else if ("com.veldavio.widget.btn_add".equals(action)) {
            DisplayCycler cycler = engine.getReportCache();
            final Intent i = new Intent(this, RecordControllerActivity.class);
            i.putExtra("open-mode", RecordEditMode.ADD_REC);
            // The editor receives the display mode as its ordinal, so reordering that enum changes
            // which target a widget add opens.
            i.putExtra("target-id", cycler.getDisplayMode().ordinal());
            i.putExtra("multi-add", true);
            i.putExtra("from-widget", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if ("com.veldavio.backup_timer".equals(action)) {
            AutoBackupController updator = AutoBackupController.getInstance(this);
            updator.runDueBackup(2);
        }

        // Unknown actions also reach this point and only stop the service.
        stopSelf();
        return Service.START_NOT_STICKY;
    }
}
