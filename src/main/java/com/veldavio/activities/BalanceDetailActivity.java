/*
 * Edits the balance settings of one record whose id comes in the intent: whether a balance is
 * kept, its starting amount and date-time, an optional guard line behind the warning switch, and
 * the widget switch. initViews fills the form from the stored AccountInfo or, when there is none,
 * leaves the balance switch off and sets the date-time to now. Saving from the action bar button
 * validates the inputs that are in use, writes a new AccountInfo, or null when the balance switch
 * is off, through the budget manager, and finishes with RESULT_OK only on success.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.DateTime;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.RightWidgetItemClickListener;

import java.util.Calendar;

/**
 * 银行资金详情的Activity。
 *
 */
public class BalanceDetailActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BackPressListener,
        RightWidgetItemClickListener {
    /**
     * Read from the intent in onCreate; -1 means no id was given, and the activity closes.
     */
    private int recordId;
    private Switch enableBalanceSwitch;
    private TextView nameView;
    private DigitInputBox balanceInput;
    private DigitInputBox guardLineInput;
    private Switch warningSwitch;
    private Switch widgetSwitch;
    private View balanceContainer;
    private View guardLineContainer;
    Button dateButton;
    Button timeButton;

    /**
     * The date and time shown on the two buttons and saved with the balance; its months are
     * 1-based.
     */
    DateTime recordDate;

    private void initActionBar() {
        ActionBarView bar = (ActionBarView) findViewById(R.id.actionbar);
        bar.setTitle(getText(R.string.balance_detail_title));
        bar.setBackButton(true, this);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_text_button, null);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.g_btn_save);
        bar.setRightWidget(view);
        bar.setOnRightWidgetItemClickListener(this);
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name_cate);
        balanceInput = (DigitInputBox) findViewById(R.id.dib_balance);
        balanceInput.setConfigFlags(15);
        guardLineInput = (DigitInputBox) findViewById(R.id.dib_guardline);
        guardLineInput.setConfigFlags(15);
        enableBalanceSwitch = (Switch) findViewById(R.id.switch_enable_balance);
        warningSwitch = (Switch) findViewById(R.id.switch_enable_warning);
        widgetSwitch = (Switch) findViewById(R.id.switch_widget);
        dateButton = (Button) findViewById(R.id.btn_datepicker);
        timeButton = (Button) findViewById(R.id.btn_timepicker);
        balanceContainer = findViewById(R.id.balance_container);
        guardLineContainer = findViewById(R.id.ll_guard_line);

        RecordInfo info = SystemEngine.getInstance(this).getAccount(recordId);
        AccountInfo accountInfo = SystemEngine.getInstance(this).getBudgetManager().getAccountInfo(recordId);
        nameView.setText(String.format("%s(%s, %s)",
                info.name,
                info.book.toString(),
                info.account.toString()));
        // The balance switch starts on only when stored balance info exists.
        enableBalanceSwitch.setChecked(accountInfo != null);
        if (accountInfo != null) {
            balanceInput.setValue(accountInfo.startAmount);
            recordDate = new DateTime(accountInfo.date);
            warningSwitch.setChecked(accountInfo.checked);
            // The guard line is loaded only if the warning was on; otherwise its input stays
            // empty.
            if (accountInfo.checked) {
                guardLineInput.setValue(accountInfo.limitAmount);
            }
            // The widget switch is stored in the overLimit field.
            widgetSwitch.setChecked(accountInfo.overLimit);
        } else {
            Calendar cal = Calendar.getInstance();
            // Calendar months are 0-based, hence the +1: March comes as 2 and is stored as 3.
            recordDate = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal
                    .get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal
                    .get(Calendar.MINUTE));
        }
        dateButton.setText(recordDate.formatDate());
        timeButton.setText(recordDate.formatTime());
        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        enableBalanceSwitch.setOnCheckedChangeListener(this);
        warningSwitch.setOnCheckedChangeListener(this);
        updateVisibility();
    }

    private void updateVisibility() {
        boolean enable = enableBalanceSwitch.isChecked();
        balanceContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        // When the balance switch is off only the balance container is hidden; the guard line
        // container keeps the visibility it had.
        if (enable) {
            boolean checked = warningSwitch.isChecked();
            guardLineContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    private boolean validateInput() {
        boolean valid = true;

        if (enableBalanceSwitch.isChecked()) {
            // A null from getValue counts as missing input. Only the first failing check shows a
            // toast, and the guard line is checked only while the warning switch is on.
            if (balanceInput.getValue() == null) {
                Toast.makeText(this, R.string.err_balance, Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (warningSwitch.isChecked()) {
                if (guardLineInput.getValue() == null) {
                    Toast.makeText(this, R.string.err_guardline, Toast.LENGTH_SHORT).show();
                    valid = false;
                }
            }
        }
        return valid;
    }

    private int saveRecord() {
        int ret = -1;

        AccountInfo accountInfo = null;
        // With the switch off accountInfo stays null and is passed as null to updateAccount.
        if (enableBalanceSwitch.isChecked()) {
            accountInfo = new AccountInfo();
            accountInfo.startAmount = balanceInput.getValue();
            accountInfo.date = recordDate;
            accountInfo.checked = warningSwitch.isChecked();
            // limitAmount is left unset when the warning is off.
            if (accountInfo.checked) {
                accountInfo.limitAmount = guardLineInput.getValue();
            }
            accountInfo.overLimit = widgetSwitch.isChecked();
        }
        boolean updated = SystemEngine.getInstance(this).getBudgetManager().updateAccount(recordId, accountInfo);
        // A false return shows the database error toast and the method returns -1.
        if (!updated) {
            Toast.makeText(this, R.string.g_err_database, Toast.LENGTH_SHORT).show();
        } else {
            ret = 1;
        }
        return ret;
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateVisibility();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_datepicker:
                // DateTime months are 1-based but the picker takes 0-based months, hence the -1;
                // the picked date goes to BalanceDetailDateListener.
                DatePickerDialog dialog = new DatePickerDialog(this,
                        R.style.VeldaVioStyle_Dialog_Picker,
                        new BalanceDetailDateListener(this),
                        recordDate.getYear(),
                        recordDate.getMonth() - 1,
                        recordDate.getDay());
                dialog.show();
                break;
            case R.id.btn_timepicker:
                // The last argument true shows a 24-hour clock.
                TimePickerDialog dialog2 = new TimePickerDialog(this,
                        R.style.VeldaVioStyle_Dialog_Picker,
                        new BalanceDetailTimeListener(this),
                        recordDate.getHour(),
                        recordDate.getMinute(),
                        true);
                dialog2.show();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.balance_detail);
        recordId = getIntent().getIntExtra("com.veldavio.record_id", -1);
        // Without an id the activity finishes before the action bar or any view is set up.
        if (recordId == -1) {
            Log.e("BalanceDetailActivity", "onCreate() ID is invalid.");
            finish();
            return;
        }
        initActionBar();
        initViews();
    }

    @Override
    public void onRightWidgetItemClick(View view) {
        // Invalid input leaves the screen open with the validation toast showing.
        if (!validateInput()) {
            return;
        }
        int result = saveRecord();
        // A failed save also keeps the screen open for another try; only result 1 sets RESULT_OK
        // before finishing.
        if (result == -1) {
            return;
        } else {
            if (result == 1) {
                setResult(RESULT_OK);
            }
            finish();
            return;
        }
    }
}
