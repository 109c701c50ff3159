/*
 * Editor row for one budget. Layout inflation binds the child views, and configure names the row
 * after a major category. setValue fills the amount, the remainder and two check boxes from a
 * BudgetItem, and addToIntent writes the edited state into intent extras. The remove button
 * reports the row to the listener set through setOnRemoveListener, so the owner can drop it.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.BudgetItem;
import com.veldavio.data.SystemEngine;

public class BudgetEditView extends LinearLayout implements View.OnClickListener, KindEditor {
    private CharSequence key;
    private int budgetId;
    private DataCallback removeListener;
    private DigitInputBox valueBox;
    private TextView titleView;
    private TextView remainderView;
    private CheckBox warningCheckBox;
    private CheckBox widgetCheckBox;

    public BudgetEditView(Context context) {
        super(context);
    }

    public BudgetEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addToIntent(Intent i) {
        i.putExtra("BudgetEditView: id", budgetId);
        i.putExtra("BudgetEditView: budget", valueBox.getValue());
        i.putExtra("BudgetEditView: warning", warningCheckBox.isChecked());
        i.putExtra("BudgetEditView: widget", widgetCheckBox.isChecked());
    }

    @Override
    public void configure(EditorConfig config) {
        // config.type is used both as the budget id and as the major category id for the title.
        this.budgetId = config.type;
        this.titleView.setText(SystemEngine.getInstance(getContext()).getMajor(budgetId).name);
        // This placeholder stays until setValue supplies the real remainder.
        this.remainderView.setText(R.string.g_invalid_budget);
    }

    @Override
    public boolean validate() {
        // Fails until a value has been set or chosen in the digit box.
        return valueBox.getValue() != null;
    }

    @Override
    public CharSequence getKey() {
        return key;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_remove) {
            if (removeListener!=null) {
                removeListener.accept(this);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);

        // Runs after inflation, so configure, setValue and addToIntent must not be called before
        // it, or the child fields are still null.
        findViewById(R.id.btn_remove).setOnClickListener(this);
        valueBox = (DigitInputBox) findViewById(R.id.dib_budget);
        titleView = (TextView) findViewById(R.id.tv_budget_title);
        remainderView = (TextView) findViewById(R.id.tv_remainder);
        warningCheckBox = (CheckBox) findViewById(R.id.cb_enable_warning);
        widgetCheckBox = (CheckBox) findViewById(R.id.cb_widget);
    }

    @Override
    public void setKey(CharSequence key) {
        this.key = key;
    }

    @Override
    public void setOnRemoveListener(DataCallback l) {
        removeListener = l;
    }

    @Override
    public void setValue(Object o) {
        Account a = SystemEngine.getInstance(getContext()).getAccountManager().getCurrentAccount();
        // Any object that is not a BudgetItem makes this cast throw.
        BudgetItem b = (BudgetItem) o;
        valueBox.setValue(b.budget);
        // Example: a budget of 50000 with 12000 spent shows the account-formatted 38000 in
        // parentheses. Overspending gives a negative amount.
        remainderView.setText(String.format("(%s)", a.formatAmount(b.budget-b.spent)));

        warningCheckBox.setChecked(b.limitOn);
        widgetCheckBox.setChecked(b.checked);
    }
}
