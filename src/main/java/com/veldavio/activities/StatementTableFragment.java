package com.veldavio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.chart.ChartViewFactory;

public class StatementTableFragment extends Fragment {
	final IncomeExpenseStatementActivity activity;
	StatementTableFragment(final IncomeExpenseStatementActivity activity) {
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The table is built from the activity's periods list as it stands when the view is
		// created.
		return ChartViewFactory.createStatementTable(activity,activity.periods,12);
	}
}
