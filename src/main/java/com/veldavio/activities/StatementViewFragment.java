package com.veldavio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StatementViewFragment extends Fragment {
	final IncomeExpenseStatementActivity activity;
	StatementViewFragment(final IncomeExpenseStatementActivity activity) {
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity builds the summary view itself; this fragment only hosts it.
		return activity.createSummaryView();
	}
}
