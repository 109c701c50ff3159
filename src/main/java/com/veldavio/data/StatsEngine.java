/*
 * Keeps the spending totals for the current day, week and month, the weekly and monthly balance
 * sums, and per-major budgets with their spent amounts, all loaded from the database when it is
 * built. refresh compares the stored day id with the current period ids and re-sums from the
 * database only the periods that have rolled over. It then saves the sums and tells the widgets.
 * save writes a new budget setup, adopts it and forces a full refresh. toSummary hands the state
 * out, including the live budgets map. Ids are ints year*10000 + month*100 + day, snapped to a
 * period's first day so equal periods give equal ids.
 */
package com.veldavio.data;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.veldavio.widget.VeldaVioWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds day, week and month totals plus per-major budgets, stamped with the day id they were
 * computed for.
 */
public class StatsEngine {
	private long dailyTotal;
	private long weeklyTotal;
	/**
	 * The configured budget period. It is loaded from its stored ordinal and replaced by save.
	 */
	BudgetPeriod period;
	/**
	 * The day id of the last refresh. Weekly and monthly checks snap it with toPeriodId instead of
	 * storing separate ids.
	 */
	int periodId;
	/**
	 * Zero or less means no overall limit; checked and overLimit are then always kept false.
	 */
	private long limitAmount;
	private long monthlyTotal;
	private boolean checked;
	private boolean overLimit;
	private long weeklyBalance;
	private long monthlyBalance;
	/**
	 * Integer major id to BudgetItem. The map is handed out by toSummary and replaced by save, so
	 * other code may hold it.
	 */
	private Map budgets;
	/**
	 * Supplies the context for database and widget calls, and reportCache for save.
	 */
	final SystemEngine engine;
	
	StatsEngine(SystemEngine f) {
		this.engine = f;
		this.loadState();
	}
	
	private int currentPeriodId(BudgetPeriod budgetPeriod) {
		// Calendar.getInstance gives the current date, so this is today's day snapped to the start
		// of the given period.
		return calcPeriodId(budgetPeriod, Calendar.getInstance());
	}
	
	/**
	 * Ids encode year*10000 + month*100 + day, with month 1-based. The decoded day is moved to its
	 * period start, so it compares directly with currentPeriodId.
	 */
	int toPeriodId(BudgetPeriod budgetPeriod, int id) {
		int year = id / 10000;
		int month = id % 10000 / 100;
		int day = id % 100;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		// Example: a MONTHLY request for any day of a month returns the id of day 1 of that month.
		return calcPeriodId(budgetPeriod, c);
	}
	
	/**
	 * Mutates c. Weekly snaps to the first day of the week, monthly to day 1, and daily keeps the
	 * day.
	 */
	private int calcPeriodId(BudgetPeriod budgetPeriod, Calendar c) {
		// computes the calendar fields before they are adjusted below
		c.get(Calendar.YEAR);
		// The snapped day can fall in the previous month or year. The id then carries that month's
		// and year's numbers.
		if (budgetPeriod == BudgetPeriod.WEEKLY) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		} else if (budgetPeriod == BudgetPeriod.MONTHLY) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		// Calendar months are 0-based, hence the +1 to match the id format.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}
	
	void removeBudget(int majorId) {
		// Only the in-memory entry is removed; nothing is written to the database here.
		this.budgets.remove(majorId);
	}
	
	/**
	 * Adds the snapshot to running totals. Major ids without a budget here are ignored.
	 */
	void accumulateTotals(TotalsSnapshot totals) {
		this.dailyTotal += totals.dailyTotal;
		this.weeklyTotal += totals.weeklyTotal;
		this.monthlyTotal += totals.monthlyTotal;
		this.weeklyBalance += totals.weeklyBalance;
		this.monthlyBalance += totals.monthlyBalance;
		// Keys are boxed Integer major ids and values boxed Long amounts, so the lookup below
		// boxes majorId again.
		for (Object obj : totals.budgetTotals.keySet()) {
			int majorId = ((Integer) obj).intValue();
			BudgetItem budget = (BudgetItem) this.budgets.get(majorId);
			if (budget != null) {
				budget.spent += ((Long) totals.budgetTotals.get(Integer.valueOf(majorId))).longValue();
			}
		}
	}
	
	/**
	 * Start is 00:00 of the id's day, end is 23:59 of the period's last day. An id of zero or
	 * below is logged and gives null.
	 */
	final Bundle getPeriodBundle(BudgetPeriod budgetPeriod, int id) {
		// A zero or negative id cannot be decoded into a date, so callers must handle the null.
		if (id <= 0) {
			Log.e("SystemEngine", "getPeriodDate() period_id=" + id);
			return null;
		}
		Bundle out = new Bundle();
		int year = id / 10000;
		int month = id % 10000 / 100;
		int day = id % 100;
		// The start is taken straight from the id, so ids already snapped by calcPeriodId give the
		// period's first day at 00:00.
		out.putString("com.veldavio.date_start", new DateTime(year, month, day, 0, 0).formatDateTime());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		// computes the calendar fields before they are adjusted below
		c.get(Calendar.DAY_OF_MONTH);
		// For DAILY neither branch runs, so the end is the same day at 23:59.
		if (budgetPeriod == BudgetPeriod.WEEKLY) {
			c.set(Calendar.DAY_OF_WEEK, VeldaVioUtils.toWeekdayIndex(c.getFirstDayOfWeek()));
		} else if (budgetPeriod == BudgetPeriod.MONTHLY) {
			// First of month, one month forward, one day back gives the last day: 31, 30, or 28/29
			// in February.
			c.set(Calendar.DAY_OF_MONTH, 1);
			// Example: from day 15 of a 30-day month, day 1, then the next month's day 1, then one
			// day back gives day 30.
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		out.putString("com.veldavio.date_end", new DateTime(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 23, 59).formatDateTime());
		return out;
	}
	
	/**
	 * The general-info cursor is read without moving, so it must already be on its row.
	 */
	private void loadState() {
		BudgetItem budget;
		int id;
		
		DataBaseHelper db = DataBaseHelper.getInstance(this.engine.context);
		// Columns are read by index: 0 period ordinal, 1 day id, 2 limit, 3 to 5 totals, 6 and 7
		// flags, 8 and 9 balances.
		Cursor result = db.queryGeneralInfo();
		// Period is stored as its enum ordinal.
		this.period = BudgetPeriod.values()[result.getInt(0)];
		this.periodId = result.getInt(1);
		this.limitAmount = result.getLong(2);
		this.dailyTotal = result.getLong(3);
		this.weeklyTotal = result.getLong(4);
		this.monthlyTotal = result.getLong(5);
		this.weeklyBalance = result.getLong(8);
		this.monthlyBalance = result.getLong(9);
		// The checked and over-limit flags are kept only when a positive limit exists.
		if (this.limitAmount > 0) {
			this.checked = DataBaseHelper.intToBool(result.getInt(6));
			this.overLimit = DataBaseHelper.intToBool(result.getInt(7));
		} else {
			this.overLimit = false;
			this.checked = false;
		}
		result.close();
		this.budgets = new HashMap();
		result = db.queryBudgets();
		// The loop reads before it moves, so the budgets cursor must come positioned on its first
		// row. Columns are major id, budget, spent, limit flag and checked flag.
		while (!result.isAfterLast()) {
			budget = new BudgetItem();
			id = result.getInt(0);
			budget.budget = result.getLong(1);
			budget.spent = result.getLong(2);
			budget.limitOn = DataBaseHelper.intToBool(result.getInt(3));
			budget.checked = DataBaseHelper.intToBool(result.getInt(4));
			// The int id is boxed to an Integer key, matching the boxed lookups used elsewhere.
			this.budgets.put(id, budget);
			result.moveToNext();
		}
		result.close();
	}
	
	/**
	 * Zeroes totals and spent amounts but keeps limits and periodId.
	 */
	final void resetTotals() {
		// Only memory is changed; the zeroed values reach the database only through a later
		// savePeriodSums.
		this.dailyTotal = 0L;
		this.weeklyTotal = 0L;
		this.monthlyBalance = 0L;
		this.weeklyBalance = 0L;
		this.monthlyTotal = 0L;
		for (Object obj : this.budgets.keySet()) {
			int majorId = ((Integer) obj).intValue();
			((BudgetItem) this.budgets.get(majorId)).spent = 0L;
		}
	}
	
	public long getDailyTotal() {
		return this.dailyTotal;
	}
	
	/**
	 * On success the summary becomes engine state and a forced refresh recomputes every total.
	 */
	public boolean save(BudgetSummary summary) {
		DataBaseHelper db = DataBaseHelper.getInstance(this.engine.context);
		// Without a limit, amount and flags are cleared before saving.
		if (!summary.hasLimit) {
			summary.budget = 0L;
			summary.checked = false;
			summary.overLimit = false;
		}
		// Majors budgeted now but missing from the summary are passed as deletions.
		List deleted = new ArrayList();
		for (Object obj : this.budgets.keySet()) {
			int majorId = ((Integer) obj).intValue();
			if (!summary.budgets.containsKey(majorId)) {
				deleted.add(majorId);
			}
		}
		// The engine's fields change only when the database save reports success; on failure the
		// state stays as it was.
		boolean ret = db.saveBudget(summary, deleted);
		if (ret) {
			this.period = summary.period;
			this.limitAmount = summary.budget;
			if (this.limitAmount > 0) {
				this.checked = summary.checked;
				this.overLimit = summary.overLimit;
			} else {
				this.overLimit = false;
				this.checked = false;
			}
			// The summary's map is adopted, not copied.
			this.budgets = summary.budgets;
			// Forced so that every total and each budget's spent amount is recomputed under the
			// new period. calledByWidget is false, so the widgets are updated too.
			refresh(false, true);
			// Runs after the refresh, so the report cache sees the new budget state.
			this.engine.reportCache.refresh();
		}
		return ret;
	}
	/**
	 * True when date falls in the same budget period as the stored day id.
	 */
	public boolean isCurrentPeriod(DateTime date) {
		// Starts from the current date and time and replaces only the year, month and day with the
		// date's.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, date.getYear());
		c.set(Calendar.MONTH, date.getMonth() - 1);
		c.set(Calendar.DAY_OF_MONTH, date.getDay());
		// Example: with MONTHLY, any date in the same month as the stored day id gives the same
		// day-1 id, so the result is true.
		return calcPeriodId(period, c) == toPeriodId(period, this.periodId);
	}
	
	/**
	 * Each total is recomputed only when its period has changed since periodId, or when forced.
	 * Always returns true.
	 */
	public boolean refresh(boolean calledByWidget, boolean forceRefresh) {
		Map totals;
		Long value;
		boolean updated = false;
		DataBaseHelper db = DataBaseHelper.getInstance(this.engine.context);
		// Example: if the stored day id is yesterday and the week and month are the same, only the
		// daily total and, for a DAILY budget period, the budget spending are re-summed.
		int id = currentPeriodId(BudgetPeriod.DAILY);
		if (toPeriodId(BudgetPeriod.DAILY, this.periodId) != id || forceRefresh) {
			this.dailyTotal = db.sumExpenses(getPeriodBundle(BudgetPeriod.DAILY, id), false);
			updated = true;
		}
		id = currentPeriodId(BudgetPeriod.WEEKLY);
		if (toPeriodId(BudgetPeriod.WEEKLY, this.periodId) != id || forceRefresh) {
			this.weeklyTotal = db.sumExpenses(getPeriodBundle(BudgetPeriod.WEEKLY, id), false);
			// The second sum uses the true flag, stored as the balance.
			this.weeklyBalance = db.sumExpenses(getPeriodBundle(BudgetPeriod.WEEKLY, id), true);
			updated = true;
		}
		id = currentPeriodId(BudgetPeriod.MONTHLY);
		if (toPeriodId(BudgetPeriod.MONTHLY, this.periodId) != id || forceRefresh) {
			this.monthlyTotal = db.sumExpenses(getPeriodBundle(BudgetPeriod.MONTHLY, id), false);
			this.monthlyBalance = db.sumExpenses(getPeriodBundle(BudgetPeriod.MONTHLY, id), true);
			updated = true;
		}
		// Budget spending follows the configured period. Majors with no expenses get 0.
		id = currentPeriodId(this.period);
		if (toPeriodId(this.period, this.periodId) != id || forceRefresh) {
			// The map holds summed amounts by major id for the configured period. The loop then
			// overwrites every budget's spent amount.
			totals = db.sumByMajorType(getPeriodBundle(this.period, id));
			for (Object obj : this.budgets.keySet()) {
				int majorId = ((Integer) obj).intValue();
				value = (Long) totals.get(Integer.valueOf(majorId));
				if (value == null) {
					value = Long.valueOf(0L);
				}
				((BudgetItem) this.budgets.get(majorId)).spent = value.longValue();
			}
			updated = true;
		}
		if (updated) {
			// Stores today's day id, so the next call sees no change until the date moves.
			this.periodId = currentPeriodId(BudgetPeriod.DAILY);
			// Persisted so that the next StatsEngine built from the database starts from these
			// sums and this day id.
			db.savePeriodSums(this.periodId, this.dailyTotal, this.weeklyTotal, this.monthlyTotal, this.weeklyBalance, this.monthlyBalance, this.budgets);
			// The widget is not notified when it made the call itself.
			if (!calledByWidget) {
				VeldaVioWidgetProvider.updateAll(this.engine.context);
			}
		}
		return true;
	}
	
	public long getWeeklyTotal() {
		return this.weeklyTotal;
	}
	
	public long getMonthlyTotal() {
		return this.monthlyTotal;
	}
	
	public BudgetSummary toSummary() {
		BudgetSummary summary = new BudgetSummary();
		summary.period = this.period;
		// With no positive limit, budget, balance and the flags are left at their defaults in the
		// new summary.
		if (this.limitAmount > 0) {
			summary.hasLimit = true;
			summary.budget = this.limitAmount;
			// Only WEEKLY uses the weekly balance; MONTHLY and DAILY both use the monthly balance.
			if (this.period == BudgetPeriod.WEEKLY) {
				summary.balance = this.weeklyBalance;
			} else {
				summary.balance = this.monthlyBalance;
			}
			summary.checked = this.checked;
			summary.overLimit = this.overLimit;
		} else {
			summary.hasLimit = false;
		}
		// Shared map, not a copy.
		summary.budgets = this.budgets;
		return summary;
	}
}
