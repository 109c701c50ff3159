package com.veldavio.activities;

import com.veldavio.data.AutoBackupController;
import com.veldavio.data.SystemEngine;

class MainRefreshTask implements Runnable {
    final AppMainActivity activity;

    MainRefreshTask(AppMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs a due automatic backup first, then the schedules with trigger 1 (app open).
     */
    public void run() {
        AutoBackupController.getInstance(activity).runDueBackup(1);
        SystemEngine.getInstance(activity).getProfileStore().updateStatus(1);
    }
}
