package com.veldavio.activities;

import com.veldavio.data.AutoBackupController;
import com.veldavio.data.SystemEngine;

class MainRefreshTask implements Runnable {
    final AppMainActivity activity;

    MainRefreshTask(AppMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs a due automatic backup first, then sets the profile store to profile 1.
     */
    public void run() {
        AutoBackupController.getInstance(activity).runDueBackup(1);
        SystemEngine.getInstance(activity).getProfileStore().setProfile(1);
    }
}
