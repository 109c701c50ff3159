/*
 * Clears longClickPending when the choice dialog closes, which lets SearchResultGestureListener
 * accept page swipes again.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogDismissListener;

class SearchResultDismissListener implements DialogDismissListener {
	final SearchResultActivity activity;
	
	SearchResultDismissListener(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(ChoiceDialog dialog) {
		this.activity.longClickPending = false;
	}
}
