/*
 * Totals for one budget period, with budgets mapping major ids to BudgetItem entries.
 */
package com.veldavio.data;

import java.util.Map;

public class BudgetSummary {
	public BudgetPeriod period;
	public long budget;
	public long balance;
	public boolean checked;
	public boolean overLimit;
	
	public boolean hasLimit;
	public Map budgets;
}
