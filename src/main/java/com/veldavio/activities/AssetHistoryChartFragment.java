package com.veldavio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.widget.GridTableView;

public class AssetHistoryChartFragment extends Fragment {
    AssetHistoryChartFragment(AssetHistorySheetActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the history of the currently selected group. It is rebuilt each time the view is
        // created.
        AssetHistoryHolder holder = (AssetHistoryHolder) activity.histories.get(activity.currentGroup);
        return new GridTableView(activity, holder.entries, 120);
    }

    final AssetHistorySheetActivity activity;
}
