/*
 * Loads block position of the search results, e.g. 2 asks for up to 100 rows from offset 200, and
 * posts the cursor to the UI thread in a SearchPageShowTask; a refresh also recomputes per-account
 * expense and income sums.
 */
package com.veldavio.activities;

import android.database.Cursor;

import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DataType;

class SearchPageLoadTask implements Runnable {
	SearchPageLoadTask(SearchResultActivity activity, int position,
			boolean first, int retainInCoord, boolean isNext) {
		this.activity = activity;
		this.position = position;
		this.refresh = first;
		this.positionCoord = retainInCoord;
		this.isNext = isNext;
	}
	
	final SearchResultActivity activity;
	
	private final int position;
	private final boolean refresh;
	private final int positionCoord;
	private final boolean isNext;

	@Override
	public void run() {
		DataBaseHelper helper = DataBaseHelper.getInstance(activity);
		// Rows are loaded in blocks of 100
		Cursor c = helper.queryPage(activity.searchCondition, this.position * 100, 100);
		
		// The sums are stored on the activity before the show task is posted, so they are ready
		// when it runs.
		if (this.refresh) {
			this.activity.expenseSums = helper.sumByAccount(activity.searchCondition, DataType.REC_EXPENSE);
			this.activity.incomeSums = helper.sumByAccount(activity.searchCondition, DataType.REC_INCOME);
		}
		
		this.activity.runOnUiThread(new SearchPageShowTask(this, this.positionCoord, c, this.refresh, this.isNext));
	}
}
