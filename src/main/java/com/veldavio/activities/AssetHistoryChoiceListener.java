/*
 * Closes the choice dialog, then passes the sheet the option id found at the chosen index in ids,
 * so ids must follow the dialog's item order.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class AssetHistoryChoiceListener implements DialogListener {
	final AssetHistorySheetActivity activity;
	
	AssetHistoryChoiceListener(AssetHistorySheetActivity activity, int[] ids) {
		this.activity = activity;
		this.ids = ids;
	}
	
	private final int[] ids;
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		dialog.dismiss();
		this.activity.selectOption(this.ids[which]);
	}
}
