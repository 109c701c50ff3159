/*
 * Shows the summary view that the host statement activity builds, so its content comes from the
 * activity. The host is set by the constructor, or by onAttach, which runs before onCreateView
 * after the framework re-creates the fragment.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StatementViewFragment extends Fragment {
	IncomeExpenseStatementActivity activity;
	/** For the framework, which re-creates the fragment after a restart; onAttach sets the host. */
	public StatementViewFragment() {
	}

	StatementViewFragment(final IncomeExpenseStatementActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (IncomeExpenseStatementActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return activity.createSummaryView();
	}
}
