/*
 * Keeps an in-memory map from account id to AccountInfo, filled once at construction from
 * queryAccountBalances. Callers add to changeAmount through addBalances or set it back to zero
 * with resetBalances. updateAccount writes to the database first and changes the map and refreshes
 * engine.reportCache only when that save succeeds. getAccounts hands out the live internal map, so
 * callers see and share every later change.
 */
package com.veldavio.data;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AccountCache {
	private Map accounts;
	final SystemEngine engine;
	
	AccountCache(SystemEngine engine) {
		this.engine = engine;
		loadAccounts();
	}
	
	private void loadAccounts() {
		DataBaseHelper db = DataBaseHelper.getInstance(this.engine.context);
		this.accounts = new HashMap();
		Cursor result = db.queryAccountBalances();
		// The loop reads the current row without moving to the first one, so queryAccountBalances
		// must return a cursor already on its first row; columns 0 to 6 map in order to the id and
		// the AccountInfo fields.
		while (!result.isAfterLast()) {
			AccountInfo info = new AccountInfo();
			int id = result.getInt(0);
			info.startAmount = result.getLong(1);
			info.date = new DateTime(result.getString(2));
			info.checked = DataBaseHelper.intToBool(result.getInt(3));
			info.limitAmount = result.getLong(4);
			info.changeAmount = result.getLong(5);
			info.overLimit = DataBaseHelper.intToBool(result.getInt(6));
			// A repeated id in the result replaces the entry stored before it.
			this.accounts.put(Integer.valueOf(id), info);
			result.moveToNext();
		}
		result.close();
	}
	
	final void removeAccount(int accountId) {
		this.accounts.remove(Integer.valueOf(accountId));
	}
	
	final void resetBalances() {
		for (Integer id : (Set<Integer>) this.accounts.keySet()) {
			((AccountInfo) this.accounts.get(id)).changeAmount = 0L;
		}
	}
	
	public AccountInfo getAccountInfo(int accountId) {
		return (AccountInfo) this.accounts.get(Integer.valueOf(accountId));
	}
	
	public Map getAccounts() {
		return this.accounts;
	}
	
	public void addBalances(Map balances) {
		// Ids with no cached account are skipped; each value is a Long added to changeAmount, e.g.
		// 500 added to -200 gives 300.
		for (Integer id : (Set<Integer>) balances.keySet()) {
			AccountInfo account = (AccountInfo) this.accounts.get(Integer.valueOf(id));
			if (account != null) {
				account.changeAmount += ((Long) balances.get(id)).longValue();
			}
		}
	}

	/**
	 * A null account removes the cached entry after a successful save; a failed save leaves both
	 * this map and the report cache as they were.
	 */
	public boolean updateAccount(int accountId, AccountInfo account) {
		DataBaseHelper db = DataBaseHelper.getInstance(this.engine.context);
		boolean ret = db.saveAccountBalance(accountId, account);
		if (ret) {
			if (account != null) {
				this.accounts.put(Integer.valueOf(accountId), account);
			} else {
				this.accounts.remove(Integer.valueOf(accountId));
			}
			this.engine.reportCache.refresh();
		}
		return ret;
	}
}
