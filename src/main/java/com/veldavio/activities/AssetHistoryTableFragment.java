package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.chart.ChartViewFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The "line tab": the selected group's balance series as a line chart. */
public class AssetHistoryTableFragment extends Fragment {
    /** For the framework, which re-creates the fragment after a restart; onAttach sets the host. */
    public AssetHistoryTableFragment() {
    }

    AssetHistoryTableFragment(AssetHistorySheetActivity activity) {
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
        // Null when the framework re-creates the fragment before the host has loaded; the load
        // then replaces it.
        if (activity.histories == null) return null;
        AssetHistoryHolder holder = (AssetHistoryHolder) activity.histories.get(activity.currentGroup);
        // Row 0 of entries is the header. Its first cell is dropped, and the rest become column
        // titles.
        List titleList = new ArrayList((Collection) holder.entries.get(0));
        titleList.remove(0);
        String[] rowTitles = new String[holder.sheets.size()];
        // Data row i sits at entries row i+1, so entries needs one more row than sheets.
        for (int i = 0; i < rowTitles.length; i++)
            rowTitles[i] = (String) ((List) holder.entries.get(i + 1)).get(0);
        return ChartViewFactory.create(activity, titleList, rowTitles, holder.sheets, 12);
    }

    AssetHistorySheetActivity activity;
}
