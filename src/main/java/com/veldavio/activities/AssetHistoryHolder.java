/*
 * Holds two lists, entries and sheets, that start empty, for one AssetHistorySheetActivity.
 */
package com.veldavio.activities;

import java.util.ArrayList;
import java.util.List;

class AssetHistoryHolder {
	final AssetHistorySheetActivity activity;
	List entries;
	List sheets;

	public AssetHistoryHolder(AssetHistorySheetActivity activity) {
		this.activity = activity;
		entries = new ArrayList();
		sheets = new ArrayList();
	}
}
