/*
 * Edits one scheduled transaction, either new (no "com.veldavio.record_id" extra, so recordId is
 * -1) or existing (loaded from the profile store). onCreate builds the action bar and views, then
 * loadRecord fills the start date, reminder, repeat and predefined-transaction widgets. The
 * predefined transaction is edited in RecordControllerActivity: openPredefineEditor and
 * onActivityResult pass it both ways through the static RecordFragmentBase.presetRecord. The Save
 * widget runs saveSchedule, which validates the form, builds a ScheduledRecord and either saves
 * it, closes without saving when nothing changed, or asks for confirmation first through
 * showExpiredDialog.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.RepeatUnit;
import com.veldavio.data.ScheduleMode;
import com.veldavio.data.ScheduledRecord;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransferTrans;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.OnItemClickListener;
import com.veldavio.widget.OnViewCheckedListener;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.SpinnerModeTextView;
import com.veldavio.widget.SwitchModeTextView;
import com.veldavio.widget.TransactionType;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.Calendar;

public class ScheduledTransDetailActivity 
       extends 
           BaseActivity 
       implements 
           View.OnClickListener, 
           OnItemClickListener, 
           OnViewCheckedListener, 
           BackPressListener,
           RightWidgetItemClickListener {
    /**
     * Id of the record being edited, or -1 for a new one; saveSchedule copies it into the built
     * record and uses it to decide between compare-and-save and a plain save.
     */
    private int recordId;

    // Start date
    DateTime startDate = null;
    Button startDateButton;
    Button timeButton;
    
    // Reminding
    private SpinnerModeTextView actionSpinner;
    private SpinnerModeTextView reminderSpinner;
    
    // Repeat
    private SwitchModeTextView repeatSwitch;
    private View repeatLayout;
    private EditText repeatNumEdit;
    /**
     * Position in R.array.repeat_base_array, also used as an index into RepeatUnit.values(), so
     * the array order must match the enum order.
     */
    private int repeatBaseIndex;
    private Button repeatBaseButton;
    
    // Repeat end date
    private SwitchModeTextView repeatEndSwitch;
    private View repeatEndLayout;
    DateTime endDate = null;
    Button endDateButton;
    
    // Predefined transaction
    private SpinnerModeTextView transTypeSpinner;
    private TextView detailText;
    /**
     * One slot per transaction type, indexed like transTypeSpinner (0 expense, 1 income, 2
     * transfer). Switching the spinner keeps the other slots, but only the selected slot is shown
     * or saved.
     */
    private ExpenseTrans expenseTrans = null;
    private IncomeTrans incomeTrans = null;
    private TransferTrans transferTrans = null;

    /**
     * Stores the index and shows the matching label; the index must be within
     * R.array.repeat_base_array or the array access throws.
     */
    void updateRepeatBase(int index) {
        repeatBaseIndex = index;
        Resources res = getResources();
        CharSequence[] opts = res.getTextArray(R.array.repeat_base_array);
        repeatBaseButton.setText(opts[repeatBaseIndex]);
    }
    
    /**
     * Saving an edited record whose stored version isExpired() is not done here. It is left to
     * the confirm button's listener, which receives the new record; dismissing the dialog saves
     * nothing.
     */
    private void showExpiredDialog(ScheduledRecord record) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.g_dlg_title_confirm);
        builder.setCancelListener(null);
        
        ScheduledTransDetailDeleteListener listener = 
            new ScheduledTransDetailDeleteListener(this, record);
        builder.setPositiveButton(R.string.g_btn_confirm, listener);
        builder.setMessage(R.string.activate_expired_warning);
        builder.create().show();
    }
    
    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * On a store failure the activity stays open with a toast so the user can retry; on success it
     * reports RESULT_OK to the caller and closes.
     */
    void saveRecord(ScheduledRecord record) {
        SystemEngine engine = SystemEngine.getInstance(this);
        if (!engine.getProfileStore().saveScheduled(record)) {
            showToast(R.string.g_err_database);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /********************************************************
     * Override from Activity
     *******************************************************/
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheduled_trans_detail);
        // Set first so that every exit that does not save, such as back or an unchanged edit,
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        
        initActionBar();
        initViews();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves the three slots unchanged and does not clear presetRecord.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        // The returned record goes into the slot of the type that is selected now, the same one
        // openPredefineEditor sent, and is cast to that type.
        switch (transTypeSpinner.getSelectedItemPosition()) {
        case 0:
            expenseTrans = (ExpenseTrans)RecordFragmentBase.presetRecord;
            break;
        case 1:
            incomeTrans = (IncomeTrans)RecordFragmentBase.presetRecord;
            break;
        case 2:
            transferTrans = (TransferTrans)RecordFragmentBase.presetRecord;
            break;
        }
        // Cleared after use so a later editor launch does not see this record.
        RecordFragmentBase.presetRecord = null;
        updateDetailText();
    }
    
    /**************************************************************
     * Private Methods 
     **************************************************************/
    
    private void initActionBar() {
        ActionBarView actionbar = (ActionBarView)findViewById(R.id.actionbar);
        actionbar.setTitle(getText(R.string.scheduled_trans_detail));
        actionbar.setBackButton(true, this);
        
        View resView = LayoutInflater.from(this).inflate (
                    R.layout.actionbar_text_button, null);
        TextView btnText = (TextView)resView.findViewById(R.id.text);
        btnText.setText(R.string.g_btn_save);
        actionbar.setRightWidget(resView);
        actionbar.setOnRightWidgetItemClickListener(this);
    }
    
    private void initViews() {
        // Start date
        startDateButton = (Button)findViewById(R.id.btn_datepicker_next);
        timeButton = (Button)findViewById(R.id.btn_timepicker);
        startDateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        
        // Repeat
        repeatLayout = findViewById(R.id.ll_repeat);
        repeatEndLayout = findViewById(R.id.ll_repeat_end);
        
        repeatSwitch = (SwitchModeTextView)findViewById(R.id.sw_enable_repeat);
        repeatSwitch.setTitle(R.string.enable_repeat);
        repeatSwitch.setOnCheckStateChangedListener(this);
        
        repeatEndSwitch = (SwitchModeTextView)findViewById(R.id.sw_enable_repeat_end);
        repeatEndSwitch.setTitle(R.string.enable_repeat_end);
        repeatEndSwitch.setOnCheckStateChangedListener(this);
        
        repeatNumEdit = (EditText)findViewById(R.id.edt_repeat);
        
        repeatBaseButton = (Button)findViewById(R.id.btn_repeat_base);
        repeatBaseButton.setOnClickListener(this);
        
        endDateButton = (Button)findViewById(R.id.btn_datepicker_end);
        endDateButton.setOnClickListener(this);
        
        // Reminding
        actionSpinner = (SpinnerModeTextView)findViewById(R.id.smt_action);
        actionSpinner.setOptionsFromResources (
            R.string.scheduled_trans_action,
            R.string.due_date_action,
            R.array.scheduled_action_array,
            0);
        
        reminderSpinner = (SpinnerModeTextView)findViewById(R.id.smt_trans_reminder);
        reminderSpinner.setOptionsFromResources (
            R.string.reminder_title,
            R.string.reminder_time,
            R.array.scheduled_reminder_array,
            0);
        
        // Predefined transaction
        transTypeSpinner = (SpinnerModeTextView)findViewById(R.id.smt_trans_type);
        CharSequence[] types = new CharSequence [] {
                getText(R.string.g_trans_exp),
                getText(R.string.g_trans_inc),
                getText(R.string.scheduled_trans_trf)
        };
        transTypeSpinner.setOptions (
            getText(R.string.predefine_trans_title),
            getText(R.string.predefine_trans_title),
            types,
            0);
        detailText = (TextView)findViewById(R.id.tv_trans_detail);
        findViewById(R.id.btn_define_trans).setOnClickListener(this);
        
        // Must run last: it reads and writes the spinners, switches, buttons and layouts bound
        // above.
        loadRecord();
    }
    
    private void loadRecord() {
        Intent intent = getIntent();
        recordId = intent.getIntExtra("com.veldavio.record_id", -1);
        // -1 is the getIntExtra default, so a missing extra means a new record.
        if (recordId == -1) {
            // Set start date as 1 month later, minutes rounded down to 10
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1 when building the DateTime. Minutes are
            // rounded down to a multiple of 10, e.g. 14:37 becomes 14:30.
            calendar.add(Calendar.MONTH, 1);
            int minutes = calendar.get(Calendar.MINUTE);
            minutes = minutes - (minutes % 10);
            startDate = 
                new DateTime (
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        minutes);
            
            expenseTrans = null;
            incomeTrans = null;
            transferTrans = null;
        } else {
            SystemEngine engine = SystemEngine.getInstance(this);
            ScheduledRecord record = engine.getProfileStore().findScheduledById(recordId);
            // Stored saveMode and reminderDays are spinner positions, so the
            // scheduled_action_array order must match ScheduleMode and the reminder array
            // positions equal the stored day values.
            actionSpinner.setSelection(record.saveMode.ordinal());
            reminderSpinner.setSelection(record.reminderDays);
            
            startDate = new DateTime(record.startDate);
            // repeatTimes of 0 means no repeat; saveSchedule writes 0 when the repeat switch is
            // off.
            if (record.repeatTimes > 0) {
                repeatSwitch.setChecked(true);
                repeatNumEdit.setText(Integer.toString(record.repeatTimes));
                updateRepeatBase(record.repeatUnit.ordinal());
                if (record.endDate != null) {
                    repeatEndSwitch.setChecked(true);
                    endDate = new DateTime(record.endDate);
                    endDateButton.setText(endDate.formatDate());
                } else {
                    repeatEndSwitch.setChecked(false);
                }
            } else {
                repeatSwitch.setChecked(false);
            }
            
            int type = 0;
            switch (record.kind) {
            case EXPENSE:
                expenseTrans = (ExpenseTrans)record.transaction;
                type = 0;
                break;
            case INCOME:
                incomeTrans = (IncomeTrans)record.transaction;
                type = 1;
                break;
            case TRANSFER:
                transferTrans = (TransferTrans)record.transaction;
                type = 2;
                break;
            }
            transTypeSpinner.setSelection(type);
            updateDetailText();
        }
        
        startDateButton.setText(startDate.formatDate());
        timeButton.setText(startDate.formatTime());
        // Runs after endDate is restored; if the repeat switch is off it resets the count to "1",
        // the unit to MONTH and turns the end switch off, and if the end switch is off it clears
        // endDate.
        updateRepeatVisibility();

        // Registered only after the loaded selection and detail text are in place.
        transTypeSpinner.setOnSelectionChangedListener(this);
    }
    
    private void updateDetailText() {
        // Stays empty when the selected type has no transaction defined yet, which clears the
        // label.
        String text = "";
        
        switch (transTypeSpinner.getSelectedItemPosition()) {
        case 0:
            if (expenseTrans != null) {
                text = ScheduledRecord.describe (
                                            this, 
                                            TransactionType.EXPENSE, 
                                            expenseTrans);
            }
            break;
        case 1:
            if (incomeTrans != null) {
                text = ScheduledRecord.describe (
                                            this, 
                                            TransactionType.INCOME, 
                                            incomeTrans);
            }
            break;
        case 2:
            if (transferTrans != null) {
                text = ScheduledRecord.describe (
                                            this, 
                                            TransactionType.TRANSFER, 
                                            transferTrans);
            }
            break;
        }
        detailText.setText(text);
    }
    
    private void openPredefineEditor() {
        Intent intent = new Intent();
        int index = transTypeSpinner.getSelectedItemPosition();
        switch (index) {
        case 0: 
            // Hands the current slot, possibly null, to the editor through the static field that
            // onActivityResult reads back.
            RecordFragmentBase.presetRecord = expenseTrans; 
            break;
        case 1: 
            RecordFragmentBase.presetRecord = incomeTrans; 
            break;
        case 2: 
            RecordFragmentBase.presetRecord = transferTrans; 
            break;
        }

        intent.setClass(this, RecordControllerActivity.class);
        // A null preset opens the editor to define a new transaction; otherwise it re-edits the
        // existing one.
        RecordEditMode mode = RecordFragmentBase.presetRecord == null
                            ? RecordEditMode.PREDEFINE_REC
                            : RecordEditMode.RE_PREDEFINE_REC;
        intent.putExtra("open-mode", mode);
        // The spinner index (0 to 2) tells the editor which transaction type to edit.
        intent.putExtra("target-id", index);
        startActivityForResult(intent, 0);
    }
    
    private void showRepeatBaseDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        ScheduledTransDetailRepeatListener listener = 
            new ScheduledTransDetailRepeatListener(this);
        // The dialog opens with the current repeatBaseIndex preselected.
        builder.setSingleChoiceItems (
            R.array.repeat_base_array, 
            repeatBaseIndex, 
            listener);
        builder.setCancelListener(null);
        builder.create().show();
    }
    
    /**
     * Called from loadRecord and from the repeat switch listener. Turning repeat off resets its
     * fields to the defaults before hiding them, and the end-date state is then refreshed as well.
     */
    private void updateRepeatVisibility() {
        boolean enabled = repeatSwitch.isOn();
        repeatLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            repeatNumEdit.setText("1");
            updateRepeatBase(RepeatUnit.MONTH.ordinal());
            repeatEndSwitch.setChecked(false);
        }
        updateRepeatEndVisibility();
    }
    
    private void updateRepeatEndVisibility() {
        boolean enabled = repeatEndSwitch.isOn();
        repeatEndLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            // Clearing endDate here is what makes saveSchedule store a null end date when the end
            // switch is off.
            endDate = null;
            endDateButton.setText("");
        } 
    }
    
    private void saveSchedule() {
        ScheduledRecord record = new ScheduledRecord();
        // Spinner positions map directly onto ScheduleMode.values() and reminder days, mirroring
        // loadRecord.
        record.saveMode = 
            ScheduleMode.values()[actionSpinner.getSelectedItemPosition()];
        record.reminderDays = reminderSpinner.getSelectedItemPosition();

        // Validate start date
        Calendar calendar = Calendar.getInstance();
        // The earliest accepted start is the current minute plus one; seconds are dropped because
        // only minute fields are copied. For example, at 10:15:40 the limit is 10:16, so a start
        // that DateTime.isBefore 10:16 is rejected.
        calendar.add(Calendar.MINUTE, 1);
        DateTime nextDate = new DateTime (
                    calendar.get(Calendar.YEAR), 
                    calendar.get(Calendar.MONTH) + 1, 
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), 
                    calendar.get(Calendar.MINUTE));
        if (DateTime.isBefore(startDate, nextDate)) {
            showToast(R.string.err_next_date_expired);
            return;
        }
        
        record.startDate = startDate;
        if (repeatSwitch.isOn()) {
            Integer repeatNum = null;
            try {
                // Empty or non-numeric text throws NumberFormatException and leaves repeatNum
                // null, which the next check rejects together with 0.
                repeatNum = Integer.valueOf(repeatNumEdit.getText().toString());
            } catch (NumberFormatException e) {
            }
            if (repeatNum == null || repeatNum == 0) {
                showToast(R.string.err_repeat_num);
                return;
            }
            record.repeatTimes = repeatNum.intValue();
            record.repeatUnit = RepeatUnit.values()[repeatBaseIndex];
            if (repeatEndSwitch.isOn()) {
                if (endDate == null) {
                    showToast(R.string.err_end_date_empty);
                    return;
                }
                // Moves the end date to 23:59 of its day, in place on the field, so an end date on
                // the same day as the start still passes the comparison below.
                endDate.setHourMinute(23, 59);
                if (DateTime.isBefore(endDate, startDate)) {
                    showToast(R.string.err_end_date_earlier);
                    return;
                }
            }
            // Null when the end switch is off, because updateRepeatEndVisibility cleared the
            // field.
            record.endDate = endDate;
        } else {
            record.repeatTimes = 0;
        }
        
        // Only the transaction of the selected type is saved; the other slots are dropped from the
        // record.
        record.transaction = null;
        switch (transTypeSpinner.getSelectedItemPosition()) {
        case 0:
            record.kind = TransactionType.EXPENSE;
            record.transaction = expenseTrans;
            break;
        case 1:
            record.kind = TransactionType.INCOME;
            record.transaction = incomeTrans;
            break;
        case 2:
            record.kind = TransactionType.TRANSFER;
            record.transaction = transferTrans;
            break;
        }
        if (record.transaction == null) {
            showToast(R.string.err_predefined_trans_empty);
            return;
        }
        
        // Have not changed?
        record.id = recordId;
        // For an existing record, an unchanged record closes without saving and keeps
        // RESULT_CANCELED. If the stored record isExpired(), the user must confirm first;
        // otherwise it is saved directly.
        if (recordId != -1) {
            SystemEngine engine = SystemEngine.getInstance(this);
            ScheduledRecord current = engine.getProfileStore().findScheduledById(recordId);
            // isSameAs compares the stored record with the one built from the form; on a match the
            // activity closes without writing anything.
            if (current.isSameAs(record)) {
                finish();
                return;
            } else if (current.isExpired()) {
                // Nothing is saved here; saving depends on the user confirming the dialog.
                showExpiredDialog(record);
            } else {
                saveRecord(record);
            }
        } else {
            saveRecord(record);
        }
    }
    
    /****************************************************
     * Override from BackPressListener
     ****************************************************/
    @Override
    public void onBack() {
        finish();
    }
    
    /********************************************************
     * Override from OnViewCheckedListener 
     *******************************************************/
    
    @Override
    public void onCheckedChange(View view, boolean isChecked) {
        switch (view.getId()) {
        case R.id.sw_enable_repeat:
            updateRepeatVisibility();
            break;
        case R.id.sw_enable_repeat_end:
            updateRepeatEndVisibility();
            break;
        }
    }
    
    /********************************************************
     * Override from OnItemClickListener
     *******************************************************/
    @Override
    public void onItemClick(View view, int selectedId) {
        updateDetailText();
    }
    
    /********************************************************
     * Override from RightWidgetItemClickListener
     *******************************************************/
    @Override
    public void onRightWidgetItemClick(View view) {
        saveSchedule();
    }
    
    /********************************************************
     * Override from OnClickListener
     *******************************************************/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.btn_timepicker:
            // The final true selects a 24-hour clock.
            new TimePickerDialog (
                    this, 
                    R.style.VeldaVioStyle_Dialog_Picker,
                    new ScheduledTransDetailTimeListener(this),
                    startDate.getHour(), 
                    startDate.getMinute(), 
                    true).show();
            break;
        case R.id.btn_datepicker_next:
            // DatePickerDialog takes a zero-based month, hence getMonth() - 1.
            new DatePickerDialog (
                    this, 
                    R.style.VeldaVioStyle_Dialog_Picker,
                    new ScheduledTransDetailStartDateListener(this),
                    startDate.getYear(), 
                    startDate.getMonth() - 1, 
                    startDate.getDay()).show();
            break;
        case R.id.btn_repeat_base:
            showRepeatBaseDialog();
            break;
        case R.id.btn_datepicker_end:
            // Without an end date yet, the picker opens at the start date.
            DateTime date = endDate != null ? endDate : startDate;
            new DatePickerDialog (
                    this, 
                    R.style.VeldaVioStyle_Dialog_Picker,
                    new ScheduledTransDetailEndDateListener(this), 
                    date.getYear(), 
                    date.getMonth() - 1, 
                    date.getDay()).show();
            break;
        case R.id.btn_define_trans:
            openPredefineEditor();
            break;
        }
    }
}
