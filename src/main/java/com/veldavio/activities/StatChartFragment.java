package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StatChartFragment extends Fragment {

    ExpOrIncCateStatActivity activity;

    /** For the framework, which re-creates the fragment after a restart; onAttach sets the host. */
    public StatChartFragment() {
    }

    StatChartFragment(ExpOrIncCateStatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ExpOrIncCateStatActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Charts the items that StatisticsLoadResultRunnable cached for the current statType.
        List<TimedItem> items = activity.resultsByType.get(activity.statType);
        // Null when the framework re-creates the fragment before the host has loaded; the load
        // then replaces it.
        if (items == null) return null;
        return activity.createChartView(items);
    }
}
