package com.veldavio.data;

/**
 * Per-major budget. StatsEngine.refresh recomputes spent for each period.
 */
public class BudgetItem {
	public long budget;
	public long spent;
	public boolean limitOn;
	public boolean checked;
}
