package com.veldavio.data;

/**
 * Stored as ordinal in the database; reordering changes saved periods.
 */
public enum BudgetPeriod {
	WEEKLY,
	// value 0
	MONTHLY,
	// value 1
	DAILY;
	// value 2
}
