/*
 * Handles a choice in the language dialog. When the chosen index differs from the ordinal of the
 * stored locale, it saves the matching LocaleOption, tells the Umeng analytics agent that the
 * process is ending, and then kills its own process.
 */
package com.veldavio.activities;

import android.os.Process;

import com.veldavio.data.LocaleOption;
import com.veldavio.data.MyApplication;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;
import com.umeng.analytics.MobclickAgent;

class LanguageDialogListener implements DialogListener {
	final SettingsActivity activity;
	
	LanguageDialogListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        dialog.dismiss();
        // Dialog ids must follow LocaleOption order. Picking the current language only closes the
        // dialog.
        if (id != ((MyApplication) activity.getApplication()).getLocale().ordinal()) {
            ((MyApplication) activity.getApplication()).saveLocale(LocaleOption.values()[id]);
            MobclickAgent.onKillProcess(activity);
            Process.killProcess(Process.myPid());
        }
	}
}
