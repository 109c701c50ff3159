/*
 * Runs on the UI thread after a page load: closes and clears the progress dialog, which must still
 * be set, then passes the cursor, position and flags to updatePages.
 */
package com.veldavio.activities;

import android.database.Cursor;

class SearchPageShowTask implements Runnable {
	SearchPageShowTask(SearchPageLoadTask task, int position,
			Cursor c, boolean refreshAll, boolean isNext) {
		this.task = task;
		this.position = position;
		this.cursor = c;
		this.refreshAll = refreshAll;
		this.isNext = isNext;
	}
	
	final SearchPageLoadTask task;
	
	private final int position;
	private final Cursor cursor;
	private final boolean refreshAll;
	private final boolean isNext;

	@Override
	public void run() {
		this.task.activity.progressDialog.dismiss();
		this.task.activity.progressDialog = null;
		
		this.task.activity.updatePages(this.position, this.cursor, this.refreshAll, this.isNext);
	}
}
