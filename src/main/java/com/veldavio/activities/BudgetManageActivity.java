/*
 * Edits the budget: a weekly or monthly period, an optional overall limit with two checkboxes, and
 * sub budgets for enabled major expense categories. loadBudget reads the stats engine's summary
 * once and fills every widget from it, creating editors only for categories that already have a
 * sub budget. Pressing save validates the widgets, builds a new BudgetSummary from them, saves it
 * through the stats engine and, on success, shows the stored summary again through showBudget.
 * periodType is shared between this class, updatePeriodText and the period dialog listener, which
 * is given this activity.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.BudgetItem;
import com.veldavio.data.BudgetPeriod;
import com.veldavio.data.BudgetSummary;
import com.veldavio.data.ListInfo;
import com.veldavio.data.StatsEngine;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.EditorConfig;
import com.veldavio.widget.EditorType;
import com.veldavio.widget.KindSectionView;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.TitledChoice;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BudgetManageActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener,
        BackPressListener,
        RightWidgetItemClickListener {
    /**
     * getValue returns null when no usable amount has been entered, and the save path treats that
     * as invalid while the limit is on.
     */
    private DigitInputBox totalBudgetInput;
    private TextView totalRemainderText; // Budget minus balance.
    private Switch totalBudgetSwitch;
    private View totalBudgetLayout;
    private CheckBox warningCheck;
    private CheckBox widgetCheck;

    private KindSectionView subBudgetSection;

    private TextView periodText;
    /**
     * 0 means weekly and any other value means monthly. The same number is the checked index in
     * the period dialog, so it has to follow that dialog's item order.
     */
    int periodType;
    
    /**
     * Refreshes the remainder and the sub budget editors from a saved summary. The switch, the
     * limit input and the checkboxes are left as they are.
     */
    private void showBudget(BudgetSummary budget) {
        // With no limit the remainder text is not touched, so it keeps its current value, such as
        // the invalid-budget message set by setBudgetEnabled.
        if (budget.hasLimit == true) {
            Account account = SystemEngine.getInstance(this).getAccountManager().getCurrentAccount();
            // For example, a budget of 500 with a balance of 320 shows the formatted 180 in
            // parentheses. Once spending passes the limit the value goes negative.
            String remainder = String.format("(%s)", account.formatAmount(budget.budget - budget.balance));
            totalRemainderText.setText(remainder);
        }

        // Keys are major category ids. Each one is turned into its name because the section's
        // editors are addressed by name.
        for (int key : (Set<Integer>) budget.budgets.keySet()) {
            String majorCategory = SystemEngine.getInstance(this).getMajor(key).name;
            subBudgetSection.setEditorValue(majorCategory, budget.budgets.get(key));
        }
    }

    /**
     * Turning the limit off also empties the input and clears both checkboxes, so stale values are
     * not kept behind the hidden layout.
     */
    private void setBudgetEnabled(boolean enabled) {
        totalBudgetLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled == false) {
            totalBudgetInput.setValue(null);
            totalRemainderText.setText(R.string.g_invalid_budget);
            warningCheck.setChecked(false);
            widgetCheck.setChecked(false);
        }
    }

    /**
     * Adds a save text button as the action bar's right widget. Its clicks arrive in
     * onRightWidgetItemClick.
     */
    private void setupActionBar() {
        ActionBarView actionBar = (ActionBarView)findViewById(R.id.actionbar);
        actionBar.setTitle(this.getText(R.string.budget_manage_activity));
        actionBar.setBackEnabled(true, this);
        
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_text_button, null);
        TextView title = (TextView)v.findViewById(R.id.text);
        title.setText(R.string.g_btn_save);
        actionBar.setRightWidget(v);
        
        actionBar.setOnRightWidgetItemClickListener(this);
    }

    /**
     * Besides filling the widgets, this also assigns all the view fields, so it must run before
     * showBudget, setBudgetEnabled or the save handler use them.
     */
    private void loadBudget() {
        periodText = (TextView)this.findViewById(R.id.tv_budget_period);

        SystemEngine engine = SystemEngine.getInstance(this);
        engine.getStatsEngine().refresh(false, false);
        BudgetSummary budget = engine.getStatsEngine().toSummary();

        // Any period other than WEEKLY is treated as monthly (1).
        periodType = (budget.period == BudgetPeriod.WEEKLY) ? 0 : 1;
        updatePeriodText();
        findViewById(R.id.ll_budget_period).setOnClickListener(new BudgetManageClickListener(this));
        
        totalBudgetLayout = this.findViewById(R.id.ll_total_budget);
        totalBudgetSwitch = (Switch)this.findViewById(R.id.switch_enable_total_budget);
        totalBudgetSwitch.setOnCheckedChangeListener(this);
        totalBudgetInput = (DigitInputBox)this.findViewById(R.id.dib_total_budget);
        totalRemainderText = (TextView)this.findViewById(R.id.tv_total_budget_remainder);
        warningCheck = (CheckBox)this.findViewById(R.id.cb_enable_total_budget_warning);
        widgetCheck = (CheckBox)this.findViewById(R.id.cb_total_widget);

        // Show the current budget
        totalBudgetSwitch.setChecked(budget.hasLimit);
        // Called directly because setChecked only notifies the listener on a real change. If
        // hasLimit is false, the switch stays unchecked and onCheckedChanged never runs.
        setBudgetEnabled(budget.hasLimit);
        if (budget.hasLimit == true) {
            Account account = SystemEngine.getInstance(this).getAccountManager().getCurrentAccount();
            totalBudgetInput.setValue(budget.budget);
            
            // Remainder: limit - balance.
            String remainder = String.format("(%s)", account.formatAmount(budget.budget - budget.balance));
            totalRemainderText.setText(remainder);

            // warningCheck is bound to budget.checked and widgetCheck to budget.overLimit. The
            // save handler writes them back with the same pairing.
            warningCheck.setChecked(budget.checked);
            widgetCheck.setChecked(budget.overLimit);
        }

        // Load and generate sub budget editors.
        List cateList = new ArrayList();
        List activatedList = new ArrayList();
        List majors = engine.getMajors();
        for (Iterator iter = majors.iterator(); iter.hasNext();) {
            ListInfo major = (ListInfo)iter.next();
            // Disabled majors get no editor choice, even if the summary holds a sub budget for
            // them.
            if (major.enabled == false) continue;

            final TitledChoice tc = new TitledChoice(EditorType.BUDGET, major.name, new EditorConfig(major.id));
            cateList.add(tc);

            // A category starts with an active editor only when the summary's map has an entry for
            // its id.
            if (budget.budgets.get(major.id) != null) {
                activatedList.add(major);
            }
        }

        subBudgetSection = (KindSectionView) this.findViewById(R.id.section_sub_budget);
        subBudgetSection.setContent(R.string.kind_sec_sub_budget_title, R.string.kind_sec_sub_budget_title, cateList);
        for (Iterator iter = activatedList.iterator(); iter.hasNext();) {
            ListInfo major = (ListInfo)iter.next();
            // Editors are keyed by category name, the same key showBudget uses when it updates
            // them later.
            subBudgetSection.addEditor(major.name).setValue(budget.budgets.get(major.id));
        }

        Log.v("BudgetManageActivity", "leave onCreate()");
    }
    
    /**
     * Item order is weekly then monthly, which matches periodType 0 and 1 in updatePeriodText and
     * in the save mapping.
     */
    final void showPeriodDialog() {
    	CharSequence[] periodArray = new CharSequence[2];
    	periodArray[0] = this.getText(R.string.budget_period_weekly);
    	periodArray[1] = this.getText(R.string.budget_period_monthly);
    	
    	AlertDialogBuilder builder = new AlertDialogBuilder(this);
    	final BudgetManageDialogListener listener = new BudgetManageDialogListener(this);
	    builder.setSingleChoiceItems(periodArray, periodType, listener); 
	    builder.setTitle(R.string.budget_period_title);
	    builder.setNegativeButton(null);
	    builder.build().show();
    }

    final void updatePeriodText() {
    	if (periodType == 0) {
    		periodText.setText(R.string.budget_period_weekly);
    	} else {
    		periodText.setText(R.string.budget_period_monthly);
    	}
    }

    /* ---------------------------------------------------------------------------------------------
     * Methods of superclasses.
     * -------------------------------------------------------------------------------------------*/
    // BackPressListener
    @Override
    public void onBack() {
        finish();
    }

    // CompoundButton.OnCheckedChangeListener to monitor the switch of budget control.
    @Override
    public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
        switch (btnView.getId()) {
            case R.id.switch_enable_total_budget:
                setBudgetEnabled(isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_manage);
        setupActionBar();
        loadBudget();
    }

    /**
     * Validation passes only when the limit is off or has a value, and every sub budget editor
     * validates. Otherwise a toast is shown and nothing is saved.
     */
    @Override
    public void onRightWidgetItemClick(View v) {
        // 1. Validate all values.
        if ((totalBudgetSwitch.isChecked() == false || totalBudgetInput.getValue() != null) &&
                subBudgetSection.validateAll()) {
        } else {
            Toast.makeText(this, R.string.err_budget_value, Toast.LENGTH_SHORT).show();
            return;
        }

        BudgetSummary budget = new BudgetSummary();
        // periodType 0 is saved as WEEKLY and anything else as MONTHLY.
        budget.period = (periodType == 0) ? BudgetPeriod.WEEKLY : BudgetPeriod.MONTHLY;
        
        // 2. Collect
        budget.hasLimit = totalBudgetSwitch.isChecked();
        if (budget.hasLimit == true) {
            budget.budget = totalBudgetInput.getValue();
            budget.checked = warningCheck.isChecked();
            budget.overLimit = widgetCheck.isChecked();
        } else {
            // With the limit off, both flags are forced to false whatever the hidden checkboxes
            // hold.
            budget.overLimit = false;
            budget.checked = false;
        }

        // Collect sub budgets
        budget.budgets = new HashMap();
        // A single Intent is used to carry values. applyToEditor is called for one editor, and its
        // extras are read back right away before the next editor reuses the same keys.
        Intent data = new Intent();
        Set<CharSequence> keys = subBudgetSection.getExistedEditorKeySet();
        for (CharSequence key : keys) {
            subBudgetSection.applyToEditor(key, data);

            BudgetItem item = new BudgetItem();
            // If an extra is missing, the defaults apply: id 0, budget 0 and both flags false. The
            // warning extra goes to limitOn and the widget extra to checked. Two editors with the
            // same id leave only the last one in the map.
            int cateId = data.getIntExtra("BudgetEditView: id", 0);
            item.budget = data.getLongExtra("BudgetEditView: budget", 0);
            item.limitOn = data.getBooleanExtra("BudgetEditView: warning", false);
            item.checked = data.getBooleanExtra("BudgetEditView: widget", false);
            budget.budgets.put(cateId, item);
        }

        // 3. Save the budget
        StatsEngine engine = SystemEngine.getInstance(this).getStatsEngine();
        boolean success = engine.save(budget);

        // 4. Show the saved budget and a message.
        if (success == true) {
            // On success the screen is redrawn from the engine's summary, not from the values just
            // collected.
            showBudget(engine.toSummary());
            Toast.makeText(this, R.string.budget_updated_msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.g_err_database, Toast.LENGTH_LONG).show();
        }
    }
}
