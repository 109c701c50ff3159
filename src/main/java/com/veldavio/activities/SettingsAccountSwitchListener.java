/*
 * Switches the current account to the one picked in a dialog, where index is the currently
 * selected item and accounts lists the items in dialog order.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.AccountList;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.util.List;

class SettingsAccountSwitchListener implements DialogListener {
	SettingsAccountSwitchListener(SettingsActivity activity, int index,
			AccountList accountList, List accounts) {
		this.activity = activity;
		this.index = index;
		this.accountList = accountList;
		this.accounts = accounts;
	}
	
	final SettingsActivity activity;
	
	private final int index;
	private final AccountList accountList;
	private final List accounts;
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		// Picking the current item only closes the dialog.
		if (this.index != which) {
			// On success the list redraws and stats are refreshed; a false return shows a database
			// error toast instead.
			if (this.accountList.setCurrentAccount(((Account) this.accounts.get(which)).id)) {
				this.activity.adapter.notifyDataSetChanged();
				// Reload information
				SystemEngine.getInstance(this.activity).getStatsEngine().refresh(false, true);
			} else {
				Toast.makeText(this.activity, this.activity.getText(R.string.g_err_database), Toast.LENGTH_LONG).show();
			}
		}
		
		dialog.dismiss();
	}
}
