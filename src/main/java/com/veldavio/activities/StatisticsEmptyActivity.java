/*
 * Sets the statistics_empty layout and an action bar with the empty-result title and a back
 * button.
 */
package com.veldavio.activities;

import android.os.Bundle;

import com.veldavio.R;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;

/**
 * Says that no record or account matches the chosen statistics conditions. The report screens
 * open it in their own place when they find nothing to show; back returns to the statistics tab.
 */
public class StatisticsEmptyActivity extends BaseActivity implements BackPressListener {
    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_empty);
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionbar);
        actionBar.setTitle(getText(R.string.stat_empty_title));
        // The activity is its own back listener, so the button ends up in onBack, which finishes
        // it.
        actionBar.setBackButton(true, this);
    }
}
