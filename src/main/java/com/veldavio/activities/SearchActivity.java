/*
 * Collects search criteria and starts SearchResultActivity with them as Intent extras. A
 * multi-choice widget sets which record kinds (expense, income, transfer) are searched, and each
 * change rebuilds the advanced filter section through onChecked. A period spinner fills startDate
 * and endDate through onItemClick, and the two date buttons open pickers for adjusting them by
 * hand. The search button runs validateInput and, only if it passes, startSearch, which turns the
 * checked kinds, the dates and each filter section's editors into extras.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.DataType;
import com.veldavio.data.DateTime;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.BooleanArrayCallback;
import com.veldavio.widget.EditorConfig;
import com.veldavio.widget.EditorType;
import com.veldavio.widget.KindSectionView;
import com.veldavio.widget.MultiChoiceTextView;
import com.veldavio.widget.OnItemClickListener;
import com.veldavio.widget.SpinnerModeTextView;
import com.veldavio.widget.TitledChoice;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity 
       extends BaseActivity
       implements 
           BooleanArrayCallback, 
           OnItemClickListener, 
           View.OnClickListener,
           BackPressListener {
    /**
     * Three flags in the order expense, income, transfer; the same array is handed to the
     * multi-choice widget and read by validateInput, onChecked and startSearch.
     */
    private boolean[] rangeChecks;
    DateTime startDate;
    DateTime endDate;
    Button startDateButton;
    Button endDateButton;
    private ViewGroup advancedContainer;
    
    /********************************************************
     * Override from Activity
     *******************************************************/
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);
        
        initActionBar();
        initViews();
    }
    
    /******************************************************************
     * Private Methods 
     ******************************************************************/
    
    private void initActionBar() {
        ActionBarView actionbar = (ActionBarView)findViewById(R.id.actionbar);
        actionbar.setTitle(getText(R.string.search));
        actionbar.setBackButton(true, this);
    }

    private void initViews() {
        initRangeView();
        initDateViews();
 
        findViewById(R.id.btn_search).setOnClickListener(this);
        advancedContainer = (ViewGroup)findViewById(R.id.ll_advance);
        // Builds the initial filter section from the default range; advancedContainer must be
        // bound first because onChecked clears it.
        onChecked(rangeChecks);
    }
    
    private void initRangeView() {
        // All three kinds start checked.
        rangeChecks = new boolean[] {true, true, true};
        
        MultiChoiceTextView choiceText = 
            (MultiChoiceTextView)findViewById(R.id.mct_searchrange);
        choiceText.setChoicesFromResources(
            R.string.search_range_title,
            R.string.search_range_prompt,
            R.array.search_range,
            rangeChecks);
        choiceText.setOnSelectedChoiceChangedListener(this);
    }
    
    private void initDateViews() {
        startDateButton = (Button)findViewById(R.id.btn_start_date);
        startDateButton.setOnClickListener(this);
        endDateButton = (Button)findViewById(R.id.btn_end_date);
        endDateButton.setOnClickListener(this);
        
        // Zeroed placeholders that computePeriodRange fills in through the onItemClick call below;
        // endDate starts at 23:59.
        startDate = new DateTime(0, 0, 0, 0, 0);
        endDate = new DateTime(0, 0, 0, 23, 59);
        
        SpinnerModeTextView spinner = 
            (SpinnerModeTextView)findViewById(R.id.smt_period);
        spinner.setOptionsFromResources (
            R.string.search_period_title,
            R.string.search_period_dlg_title,
            R.array.search_period,
            4);
        // Applies the initial period (option 4, the preselected one) before the listener is
        // attached, so the buttons show its dates from the start.
        onItemClick (spinner, 4);
        spinner.setOnSelectionChangedListener(this);
    }

    /**
     * Returns false after showing a toast when no kind is checked or the end is before the start;
     * otherwise the result depends only on the filter sections.
     */
    private boolean validateInput() {
        boolean retVal = false;
        boolean exp = rangeChecks[0];
        boolean income = rangeChecks[1];
        boolean trans = rangeChecks[2];
        if (!exp && !income && !trans) {
            Toast.makeText (
                        this, 
                        R.string.err_search_range, 
                        Toast.LENGTH_SHORT).show();
        } else if (DateTime.isBefore(endDate, startDate)) {
            Toast.makeText (
                    this, 
                    R.string.err_search_period, 
                    Toast.LENGTH_SHORT).show();
        } else {
            // Runs once, ending at the break; any section whose validateAll fails stops the scan
            // and leaves retVal false.
            while (true) {
                final int count = advancedContainer.getChildCount();
                boolean valid = true;
                for (int i = 0; i < count; ++i) {
                    KindSectionView view = 
                        (KindSectionView)advancedContainer.getChildAt(i);
                    if (!view.validateAll()) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    retVal = true;
                }
                break;
            }
        }
        
        return retVal;
    }

    private void startSearch() {
        Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);
        int count = 0;
        // First pass counts the checked kinds so the extra array has exactly that length.
        for (boolean b : rangeChecks) {
            if (b) {
                ++count;
            }
        }
        
        int index = 0;
        int[] ranges = new int[count];
        // Maps each checked position to a DataType ordinal, keeping order; e.g. checks {true,
        // false, true} give the array {REC_EXPENSE.ordinal(), REC_TRANSFER.ordinal()}.
        for (int i = 0; i < rangeChecks.length; ++i) {
            if (!rangeChecks[i]) {
                continue;
            }
            
            DataType range = null;
            switch (i) {
            case 0:
                range = DataType.REC_EXPENSE;
                break;
            case 1:
                range = DataType.REC_INCOME;
                break;
            case 2:
                range = DataType.REC_TRANSFER;
                break;
            }

            ranges[index++] = range.ordinal();
        }

        intent.putExtra("com.veldavio.search_range", ranges);
        // Dates are passed as formatted strings, not as DateTime objects.
        intent.putExtra("com.veldavio.date_start", startDate.formatDateTime());
        intent.putExtra("com.veldavio.date_end", endDate.formatDateTime());
        
        for (int i = 0; i < advancedContainer.getChildCount(); ++i) {
            KindSectionView view = 
                (KindSectionView)advancedContainer.getChildAt(i);
            // Each filter section writes its own editors' values into the same intent.
            view.applyToEditors(intent);
        }
        
        startActivity(intent);
    }
    
    /********************************************************
     * Override from BackPressListener
     *******************************************************/
    @Override
    public void onBack() {
        finish();
    }

    /********************************************************
     * Override from BooleanArrayCallback
     *******************************************************/
    /**
     * Callback from MultiChoiceTextView when check states 
     * changed.
     */
    @Override
    public void onChecked(boolean[] checks) {
        // The filter section is rebuilt from scratch on every change, so values entered in the old
        // section are lost.
        advancedContainer.removeAllViews();

        // Copies the widget's states into rangeChecks; at initViews both arguments are the same
        // array.
        MultiChoiceTextView.copyStates (checks, rangeChecks);
        boolean exp = rangeChecks[0];
        boolean income = rangeChecks[1];
        boolean trans = rangeChecks[2];
        // With no kind checked the container stays empty and validateInput blocks the search.
        if (!exp && !income && !trans) {
            Log.w("SearchActivity", "onSelectedChoiceChanged() empty range");
        } else {
            List<TitledChoice> choices = new ArrayList<TitledChoice>();
            // Add category selector
            if (exp && !income && !trans) {
                choices.add(
                        new TitledChoice(
                                EditorType.SWITCH_INT_LIST, 
                                getText(R.string.editor_exp_cate), 
                                new EditorConfig(0)));
            } else if (!exp && income && !trans) {
                choices.add(
                        new TitledChoice(
                                EditorType.INT_LIST, 
                                getText(R.string.editor_inco_cate), 
                                new EditorConfig(1)));
            }
            // Add min/max amount
            choices.add(
                    new TitledChoice(EditorType.MIN_MAX, 
                            getText(R.string.editor_min_max), 
                            new EditorConfig(0)));
            // Add Account/Tag
            choices.add(
                    new TitledChoice(
                            EditorType.INT_LIST, 
                            getText(R.string.editor_account), 
                            new EditorConfig(2)));
            choices.add(
                    new TitledChoice(EditorType.INT_LIST, 
                            getText(R.string.editor_tag), 
                            new EditorConfig(3)));
            
            KindSectionView view = KindSectionView.create(this,
                R.string.g_kind_sec_filter_title, 
                R.string.g_kind_sec_filter_dlg_title,
                choices);
            advancedContainer.addView(view);
        }
    }

    /********************************************************
     * Override from OnItemClickListener
     *******************************************************/
    /**
     * Triggered by SpinnerModeTextView when the selected period changes.
     */
    @Override
    public void onItemClick(View view, int selectedId) {
        // computePeriodRange receives both DateTime objects and the buttons are refreshed from
        // them, replacing any dates picked by hand.
        VeldaVioUtils.computePeriodRange (selectedId, startDate, endDate);
        startDateButton.setText(startDate.formatDate());
        endDateButton.setText(endDate.formatDate());
    }

    /********************************************************
     * Override from OnClickListener
     *******************************************************/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.btn_start_date:
            new DatePickerDialog (
                    this, 
                    R.style.VeldaVioStyle_Dialog_Picker,
                    new SearchDateFromListener(this), 
                    startDate.getYear(), 
                    startDate.getMonth() - 1, 
                    startDate.getDay()).show();
            break;
        case R.id.btn_end_date:
            new DatePickerDialog (
                    this, 
                    R.style.VeldaVioStyle_Dialog_Picker,
                    new SearchDateToListener(this), 
                    endDate.getYear(), 
                    endDate.getMonth() - 1, 
                    endDate.getDay()).show();
            break;
        case R.id.btn_search:
            if (validateInput()) {
                startSearch();
            }
            break;
        }
    }
}
