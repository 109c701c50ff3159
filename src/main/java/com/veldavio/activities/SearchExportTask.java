/*
 * Exports the current search condition to CSV lines, then posts them to the UI thread as a
 * SearchExportResultTask, where null means failure.
 */
package com.veldavio.activities;

import com.veldavio.data.DataBaseHelper;

import java.util.List;

class SearchExportTask implements Runnable {
	SearchExportTask(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	final SearchResultActivity activity;
	
	@Override
	public void run() {
		List lines = DataBaseHelper.getInstance(this.activity).exportCsv(this.activity.searchCondition);
		this.activity.runOnUiThread(new SearchExportResultTask(this, lines));
	}
}
