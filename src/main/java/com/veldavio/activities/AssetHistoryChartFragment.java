package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.widget.GridTableView;

/** The "table tab": the selected group's history as a table of text rows. */
public class AssetHistoryChartFragment extends Fragment {
    /** For the framework, which re-creates the fragment after a restart; onAttach sets the host. */
    public AssetHistoryChartFragment() {
    }

    AssetHistoryChartFragment(AssetHistorySheetActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AssetHistorySheetActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the history of the currently selected group. It is rebuilt each time the view is
        // created.
        // Null when the framework re-creates the fragment before the host has loaded; the load
        // then replaces it.
        if (activity.histories == null) return null;
        AssetHistoryHolder holder = (AssetHistoryHolder) activity.histories.get(activity.currentGroup);
        return new GridTableView(activity, holder.entries, 120);
    }

    AssetHistorySheetActivity activity;
}
