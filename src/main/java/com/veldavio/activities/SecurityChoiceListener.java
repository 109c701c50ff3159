/*
 * Closes the dialog, stores the chosen index directly as the security level and refreshes the
 * screen, so item order must match level numbers.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class SecurityChoiceListener implements DialogListener {
	final SecurityActivity activity;
	
	SecurityChoiceListener(SecurityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		dialog.dismiss();
		this.activity.securityLevel = which;
		this.activity.refreshSecurityLevel();
	}
}
