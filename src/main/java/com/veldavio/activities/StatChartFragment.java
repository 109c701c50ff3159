package com.veldavio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StatChartFragment extends Fragment {

    final ExpOrIncCateStatActivity activity;

    StatChartFragment(ExpOrIncCateStatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Charts the items that StatisticsLoadResultRunnable cached for the current statType.
        List<TimedItem> items = activity.resultsByType.get(activity.statType);
        return activity.createChartView(items);
    }
}
