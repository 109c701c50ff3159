/*
 * Builds the search condition from the intent extras, counts its matches and derives the page
 * count rounding up, e.g. 41 items give 3 pages and 0 give 0, then posts
 * SearchResultShowFirstPageTask to the UI thread.
 */
package com.veldavio.activities;

import com.veldavio.data.DataBaseHelper;

class SearchResultLoadTask implements Runnable {
	SearchResultLoadTask(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	final SearchResultActivity activity;
	
	@Override
	public void run() {
		// Get search condition and item count
		DataBaseHelper dbh = DataBaseHelper.getInstance(activity);
		this.activity.searchCondition = dbh.buildSearch(this.activity.getIntent().getExtras());
		this.activity.totalItems = dbh.countSearch(this.activity.searchCondition);
		// 20 items per page
		this.activity.pageCount = (this.activity.totalItems + 20 - 1) / 20;
		
		this.activity.runOnUiThread(new SearchResultShowFirstPageTask(this));
	}
}
