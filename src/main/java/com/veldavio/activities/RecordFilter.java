/*
 * Holds the data type and record id tied to a search result activity.
 */
package com.veldavio.activities;

import com.veldavio.data.DataType;

class RecordFilter {
	RecordFilter(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	final SearchResultActivity activity;
	
	DataType type;
	long id;
}
