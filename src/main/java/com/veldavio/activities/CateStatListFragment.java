package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.chart.ChartViewFactory;

import java.util.List;

/**
 * Shows the category statistics chart for the host activity and keeps a direct reference to that
 * host.
 */
public class CateStatListFragment extends Fragment {
	ExpOrIncCateStatActivity host;

	/** For the framework, which re-creates the fragment after a restart; onAttach sets the host. */
	public CateStatListFragment() {
	}

	CateStatListFragment(ExpOrIncCateStatActivity host) {
		this.host = host;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.host = (ExpOrIncCateStatActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host's data for its current statType is looked up each time the view is built, so
		// the chart follows later type changes.
		List data = (List) host.resultsByType.get(host.statType);
		// Null when the framework re-creates the fragment before the host has loaded; the load
		// then replaces it.
		if (data == null) return null;
		return ChartViewFactory.createCateStatView(getActivity(),data);
	}
}
