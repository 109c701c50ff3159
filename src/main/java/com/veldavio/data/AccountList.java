/*
 * Loads every row of queryCurrencies into a list kept in query order and into an id-keyed map,
 * then reads the current id from queryPrimaryCurrency. setCurrentAccount persists the new id
 * before it changes the value held here.
 */
package com.veldavio.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountList {
	final SystemEngine manager;
	private List accounts;
	private Map accountsById;
	private int currentId;
	
	public AccountList(SystemEngine mgr) {
		this.manager = mgr;
		this.accounts = new ArrayList();
		this.accountsById = new HashMap();
		Cursor result = DataBaseHelper.getInstance(mgr.context).queryCurrencies();
		while (!result.isAfterLast()) {
			Account account = new Account();
			account.id = result.getInt(0);
			account.name = result.getString(1);
			this.accounts.add(account);
			this.accountsById.put(account.id, account);
			result.moveToNext();
		}
		result.close();
		result = DataBaseHelper.getInstance(mgr.context).queryPrimaryCurrency();
		// Column 0 is read with no move, so queryPrimaryCurrency must hand back a cursor on its
		// first row.
		this.currentId = result.getInt(0);
		result.close();
	}
	
	public Account getCurrentAccount() {
		return (Account) this.accountsById.get(this.currentId);
	}
	
	public boolean setCurrentAccount(int accountId) {
		DataBaseHelper db = DataBaseHelper.getInstance(this.manager.context);
		boolean ret = db.savePrimaryCurrency(accountId);
		if (ret) {
			this.currentId = accountId;
		}
		return ret;
	}
	
	public Account getAccount(int accountId) {
		return (Account) this.accountsById.get(accountId);
	}
	
	public List getAccounts() {
		return this.accounts;
	}
	
	public boolean isCurrentAccount(int accountId) {
		// Looks the id up through the engine rather than this list's map, then compares that
		// entry's account id with the current id.
		return this.manager.getAccount(accountId).account.id == this.currentId;
	}
}
