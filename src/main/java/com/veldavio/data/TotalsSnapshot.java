package com.veldavio.data;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Partial sums added into StatsEngine totals. budgetTotals maps Integer major ids to Long
 * amounts.
 */
public class TotalsSnapshot {
	Bundle dailyBundle;
	Bundle weeklyBundle;
	Bundle monthlyBundle;
	Bundle allBundle;
	Map budgetTotals;
	Map balanceTotals;
	long monthlyBalance;
	long weeklyBalance;
	long monthlyTotal;
	long weeklyTotal;
	long dailyTotal;
	
	TotalsSnapshot() {
		this.budgetTotals = new HashMap();
		this.balanceTotals = new HashMap();
		this.monthlyBalance = 0L;
		this.weeklyBalance = 0L;
		this.monthlyTotal = 0L;
		this.weeklyTotal = 0L;
		this.dailyTotal = 0L;
	}
}
