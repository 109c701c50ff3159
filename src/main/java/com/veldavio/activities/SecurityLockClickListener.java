/*
 * Opens the security level dialog on any click on the view it is attached to.
 */
package com.veldavio.activities;

import android.view.View;

class SecurityLockClickListener implements View.OnClickListener {
	final SecurityActivity activity;
	
	SecurityLockClickListener(SecurityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.showLevelDialog();
	}
}
