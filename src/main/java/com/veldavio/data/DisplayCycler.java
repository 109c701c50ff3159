/*
 * Builds the rotating list of entries that widgets cycle through and turns the current one into
 * display text. rebuildItems collects, in this order, accounts flagged overLimit, one total-budget
 * entry when the summary is over limit, and each checked per-major budget, sorted by id within
 * each group. next only advances the index and redraws widgets. buildDisplay wraps the index into
 * range, saves it to shared preferences and formats the chosen entry from the current StatsEngine
 * summary. Display mode and the balance flag come from the database and are written back through
 * setDisplayMode.
 */
package com.veldavio.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.veldavio.R;
import com.veldavio.widget.VeldaVioWidgetProvider;
import com.veldavio.widget.QuickAddAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisplayCycler {
	final SystemEngine manager;
	private List items;
	private QuickAddAction displayMode;
	private boolean showBalance;
	private int currentIndex;
	
	DisplayCycler(SystemEngine mgr) {
		this.manager = mgr;
		this.items = null;
		DataBaseHelper db = DataBaseHelper.getInstance(mgr.context);
		Cursor result = db.queryWidgetSettings();
		// The stored mode is an ordinal into QuickAddAction.values(); the cursor is read without
		// moving, so queryWidgetSettings must return it on its first row.
		this.displayMode = QuickAddAction.values()[result.getInt(0)];
		this.showBalance = DataBaseHelper.intToBool(result.getInt(1));
		result.close();
		// The restored index may not fit the list built next; buildDisplay brings it into range
		// later, because the item count can change between runs.
		this.currentIndex = loadIndex();
		rebuildItems();
	}
	
	private void saveIndex(int index) {
		SharedPreferences prefs = this.manager.context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("current_mass_info_index", index);
		editor.commit();
	}
	
	private int loadIndex() {
		return this.manager.context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("current_mass_info_index", 0);
	}
	
	/**
	 * Item type 2 is an over-limit account, 0 the total budget and 1 a checked major budget, with
	 * -1 as the total's id; buildDisplay switches on these codes.
	 */
	private void rebuildItems() {
		List keys;
		
		this.items = new ArrayList();
		keys = new ArrayList(this.manager.budgetManager.getAccounts().keySet());
		Collections.sort(keys);
		for (Object obj : keys) {
			int accountId = ((Integer) obj).intValue();
			if (this.manager.budgetManager.getAccountInfo(accountId).overLimit) {
				this.items.add(new DisplayItem(this, 2, accountId));
			}
		}
		BudgetSummary summary = this.manager.statsEngine.toSummary();
		if (summary.overLimit) {
			this.items.add(new DisplayItem(this, 0, -1));
		}
		keys = new ArrayList(summary.budgets.keySet());
		Collections.sort(keys);
		for (Object obj : keys) {
			int majorId = ((Integer) obj).intValue();
			if (((BudgetItem) summary.budgets.get(majorId)).checked) {
				this.items.add(new DisplayItem(this, 1, majorId));
			}
		}
	}
	
	final void refresh() {
		rebuildItems();
		// Rebuilding before updateAll makes the widgets redraw from the new item list.
		VeldaVioWidgetProvider.updateAll(this.manager.context);
	}
	
	public QuickAddAction getDisplayMode() {
		return this.displayMode;
	}
	
	/**
	 * Settings are saved first; the fields change and widgets redraw only when the save succeeds
	 * and at least one value actually differs.
	 */
	public boolean setDisplayMode(QuickAddAction mode, boolean showBalance) {
		boolean updated = false;
		DataBaseHelper db = DataBaseHelper.getInstance(this.manager.context);
		boolean ret = db.saveWidgetSettings(mode, showBalance);
		if (ret) {
			if (this.displayMode != mode) {
				this.displayMode = mode;
				updated = true;
			}
			if (this.showBalance != showBalance) {
				this.showBalance = showBalance;
				updated = true;
			}
			if (updated) {
				VeldaVioWidgetProvider.updateAll(this.manager.context);
			}
		}
		return ret;
	}
	
	public boolean isShowBalance() {
		return this.showBalance;
	}
	
	public void next() {
		// The index may run past the end here; buildDisplay takes it modulo the size, so with 3
		// items an index of 3 shows item 0.
		this.currentIndex++;
		VeldaVioWidgetProvider.updateAll(this.manager.context);
	}
	
	public DisplayText buildDisplay() {
		DisplayText info;
		
		if (this.items.size() == 0) {
			// An empty list returns null before the index is touched or saved.
			return null;
		}
		// A negative index, such as one read from preferences, is set to 0 first because Java's %
		// keeps the sign.
		if (this.currentIndex < 0) {
			this.currentIndex = 0;
		}
		this.currentIndex %= this.items.size();
		saveIndex(this.currentIndex);
		DisplayItem item = (DisplayItem) this.items.get(this.currentIndex);
		info = new DisplayText();
		// Types 0 and 1 format amounts with the current account's name.
		Account account = this.manager.accountManager.getCurrentAccount();
		BudgetSummary summary = this.manager.statsEngine.toSummary();
		long amount;
		switch (item.type) {
		case 0:
			info.title = this.manager.context.getText(R.string.total_budget).toString();
			// Remaining total is budget minus balance, e.g. 1000 - 1200 = -200; above zero takes
			// the first color, zero or below the second.
			amount = summary.budget - summary.balance;
			info.detail = this.manager.context.getText(R.string.g_budget_title) + " " + account.formatAmount(amount);
			if (amount > 0) {
				info.color = -2500327;
			} else {
				info.color = -61696;
			}
			break;
		case 1:
			info.title = this.manager.getMajor(item.targetId).name;
			BudgetItem budget = (BudgetItem) summary.budgets.get(Integer.valueOf(item.targetId));
			// Remaining per-major amount is budget minus spent, e.g. 300 - 450 = -150, which takes
			// the second color.
			amount = budget.budget - budget.spent;
			info.detail = this.manager.context.getText(R.string.g_budget_title) + " " + account.formatAmount(amount);
			if (amount > 0) {
				info.color = -2500327;
			} else {
				info.color = -61696;
			}
			break;
		case 2:
			info.title = this.manager.getAccount(item.targetId).name;
			AccountInfo accountInfo = this.manager.budgetManager.getAccountInfo(item.targetId);
			// Balance is startAmount plus changeAmount, formatted with this account's own name
			// rather than the current account's.
			amount = accountInfo.startAmount + accountInfo.changeAmount;
			info.detail = this.manager.context.getText(R.string.g_balance_title) + " " + this.manager.getAccount(item.targetId).account.formatAmount(amount);
			// The second color applies only when checked is set and the balance is at or below
			// limitAmount, e.g. limit 100 with balance 100.
			if (accountInfo.checked && accountInfo.limitAmount >= amount) {
				info.color = -61696;
			} else {
				info.color = -2500327;
			}
			break;
		}
		return info;
	}
}
