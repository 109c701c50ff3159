/*
 * Moves the search results to a typed page, or shows a toast and keeps the dialog open if it is
 * outside 1 to pageCount.
 */
package com.veldavio.activities;

import android.widget.EditText;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class SearchGoToPageListener implements DialogListener {
	final SearchResultActivity activity;
	
	private final EditText input;
	
	SearchGoToPageListener(SearchResultActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		// Unparsable text leaves -1, which the range check rejects like 0.
		int pageToGo = -1;
		try {
			pageToGo = Integer.parseInt(this.input.getText().toString());
		} catch (NumberFormatException e) {
		}
		
		if (pageToGo < 1 || pageToGo > this.activity.pageCount) {
			Toast.makeText(this.activity, R.string.err_invalid_goto_page, Toast.LENGTH_SHORT).show();
		} else {
			// Input is 1-based and showPage is 0-based: with 5 pages, typing 5 shows page 4.
			this.activity.showPage(pageToGo - 1, false, false);
			dialog.dismiss();
		}
	}
}
