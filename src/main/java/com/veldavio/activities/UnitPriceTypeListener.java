/*
 * Passes the chosen id to the activity's dispatchFooterAction, and only after that closes the
 * dialog.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class UnitPriceTypeListener implements DialogListener {
	final UnitPriceCompareActivity activity;

	UnitPriceTypeListener(UnitPriceCompareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        activity.dispatchFooterAction(id);
        dialog.dismiss();
	}
}
