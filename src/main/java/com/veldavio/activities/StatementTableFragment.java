/*
 * Shows the host statement activity's periods as a table from the chart factory, with 12 as the
 * last argument. The constructor sets the host, and onAttach sets it again when the framework
 * re-creates the fragment, before onCreateView needs it.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.chart.ChartViewFactory;

public class StatementTableFragment extends Fragment {
	IncomeExpenseStatementActivity activity;
	/** For the framework, which re-creates the fragment after a restart; onAttach sets the host. */
	public StatementTableFragment() {
	}

	StatementTableFragment(final IncomeExpenseStatementActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (IncomeExpenseStatementActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return ChartViewFactory.createStatementTable(activity,activity.periods,12);
	}
}
