/*
 * Singleton that routes database change notices by table name. addListener creates a per-table
 * DbChangeListeners on demand under the map lock. notifyDbChange looks that list up under the lock
 * and dispatches outside it, so listeners run holding only their table's lock. notifyAllTables
 * signals six fixed table names in turn.
 */
package com.veldavio.data;

import android.util.Log;

import java.util.HashMap;

public class NotifyCenter {
	private static NotifyCenter instance = null;
	private HashMap listeners = new HashMap();

	private NotifyCenter() {
	}
	
	public static synchronized NotifyCenter getInstance() {
		if (instance == null) {
			instance = new NotifyCenter();
		}
				
		return instance;
	}
	
	public void notifyDbChange(String tableName) {	
		Log.i("VeldaVioTag/NotifyCenter", "notifyDBChange:table=" + tableName);
		DbChangeListeners tableListeners;
		// Read under the same map lock that addListener writes under.
		synchronized(listeners) {
			tableListeners = (DbChangeListeners) listeners.get(tableName);
		}
		
		// A table with no registered listeners is ignored.
		if (tableListeners != null) {
			tableListeners.dispatch(true);
		}
	}
	
	public void addListener(String tableName, OnChangedListener listener) {
		DbChangeListeners tableListeners;
		
		synchronized(listeners) {
			tableListeners = (DbChangeListeners) listeners.get(tableName);
			if (tableListeners == null) {
				tableListeners = new DbChangeListeners();
				listeners.put(tableName, tableListeners);
			}
		}
		
		// Added outside the map lock; DbChangeListeners synchronizes its own list.
		tableListeners.addListener(listener);
	}
	
	public void notifyAllTables() {
		notifyDbChange("table_user_general_info");
		notifyDbChange("table_expense_trans");
		notifyDbChange("table_income_trans");
		notifyDbChange("table_transfer_trans");
		notifyDbChange("table_all_trans");
		notifyDbChange("table_template");
	}

	public void removeListener(String tableName, OnChangedListener listener) {
		synchronized(listeners) {
			// An unknown table is a no-op, and a table's list stays in the map even after its last
			// listener is removed.
			if ((DbChangeListeners) listeners.get(tableName) != null)
				((DbChangeListeners) listeners.get(tableName)).removeListener(listener);
		}
	}	
}
