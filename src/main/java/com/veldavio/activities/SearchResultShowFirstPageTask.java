/*
 * On the UI thread, updates the result count, then shows page 0 with its first flag true.
 */
package com.veldavio.activities;

class SearchResultShowFirstPageTask implements Runnable {
	SearchResultShowFirstPageTask(SearchResultLoadTask task) {
		this.task = task;
	}
	
	final SearchResultLoadTask task;
	
	@Override
	public void run() {
		this.task.activity.updateResultCount();
		this.task.activity.showPage(0, true, false);
	}
}
