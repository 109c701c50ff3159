/*
 * Opens the action dialog for the chosen index, then closes this choice dialog; the index goes to
 * showActionDialog unchanged.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class SearchResultChoiceListener implements DialogListener {
	final SearchResultActivity activity;
	
	SearchResultChoiceListener(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		this.activity.showActionDialog(which);
		dialog.dismiss();
	}
}
