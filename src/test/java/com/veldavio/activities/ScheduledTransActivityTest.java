/*
 * Checks the scheduled-transaction screens: the list reached from SettingsActivity, its per-row
 * menu, and ScheduledTransDetailActivity with its validation and alarm. Schedules are either saved
 * straight through the profile store by saveSchedule or built on the detail screen. The detail
 * screen's predefined record comes from a RecordControllerActivity run by saveRecordScreen and is
 * fed back through receiveResult. Assertions read the rows the list adapter draws, SQL row counts
 * and the AlarmManager shadow.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.DateTime;
import com.veldavio.data.RepeatUnit;
import com.veldavio.data.ScheduleMode;
import com.veldavio.data.ScheduledRecord;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduledTransActivityTest extends AppTestBase {

    /**
     * Shifts today by whole days and keeps the current time of day; negative values give past
     * dates.
     */
    private static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    /**
     * Builds a monthly expense schedule starting the given number of days from now and saves it. A
     * repeat of 0 makes it a once-only schedule, as the list's "once" label shows.
     */
    private static ScheduledRecord saveSchedule(int days, int repeat, ScheduleMode mode, long cents) {
        ScheduledRecord r = scheduledExpense(daysFromNow(days), RepeatUnit.MONTH, mode, repeat, 0, cents);
        assertTrue(engine().getProfileStore().saveScheduled(r));
        return r;
    }

    /**
     * Clicks save and expects the toast with that string. The callers rely on the screen staying
     * open for the next try.
     */
    private static void saveRefused(View save, int message) {
        save.performClick();
        assertEquals(save.getContext().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void chooseItem(int item) {
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    private static void pickDate(View root, int buttonId, Calendar c) {
        root.findViewById(buttonId).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes the zero-based Calendar month, so the Calendar's fields pass
        // straight through.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the record screen the intent opens, typing 3 as its amount when asked. */
    private static void saveRecordScreen(Intent intent, boolean typeAmount) {
        // The amount box and save button are looked up on the whole activity rather than on a tab.
        Activity rec = Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
        if (typeAmount) {
            rec.findViewById(R.id.dib_amount).performClick();
            idle();
            Dialog pad = ShadowDialog.getLatestDialog();
            // Pressing 3 then OK enters 3.00, which is stored as 300 cents.
            pad.findViewById(R.id.num_3).performClick();
            pad.findViewById(R.id.btn_ok).performClick();
        }
        rec.findViewById(R.id.btn_save).performClick();
        idle();
    }

    private static ScheduledTransActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicks the settings row at the enum's ordinal, which assumes the rows follow the enum
        // order.
        shadowOf((ListView) settings.findViewById(R.id.list))
                .performItemClick(SettingsItem.SCHEDULED_TRANS.ordinal());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(ScheduledTransActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsSchedulesAndItsMenuInsertsSkipsAddsAndDeletes() {
        ScheduledRecord monthly = saveSchedule(1, 1, ScheduleMode.INSERT_ONLY, 1500);
        ScheduledRecord missed = saveSchedule(-1, 0, ScheduleMode.NOTIFY_ONLY, 200);
        // This once-only insert schedule is dated two days ago, so saving it inserts its record at
        // once; the user_id=1 count sees that insert.
        saveSchedule(-2, 0, ScheduleMode.INSERT_ONLY, 300);
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1 AND amount=300"));

        ScheduledTransActivity list = openFromSettings();
        ListView lv = list.findViewById(R.id.list);
        // The row order asserted below is the missed notify-only schedule, then the monthly one,
        // then the expired one.
        View row0 = lv.getAdapter().getView(0, null, lv);
        View row1 = lv.getAdapter().getView(1, null, lv);
        View row2 = lv.getAdapter().getView(2, null, lv);
        assertEquals(list.getString(R.string.repeat_str_once), text(row0, R.id.tv_repeat_type));
        // A missed date carries the missed suffix, while an expired schedule shows only the
        // expired text.
        assertEquals(missed.startDate.formatDate() + " " + list.getString(R.string.missed),
                text(row0, R.id.tv_next_date));
        assertEquals(String.format(list.getString(R.string.repeat_str_month), 1),
                text(row1, R.id.tv_repeat_type));
        assertEquals(monthly.startDate.formatDate(), text(row1, R.id.tv_next_date));
        assertEquals(engine().getAccount(0).account.formatAmount(1500), text(row1, R.id.tv_value));
        assertEquals(list.getString(R.string.expired), text(row2, R.id.tv_next_date));

        // An expired row's long-press menu has one item, while an active row's menu has four.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row2, 2, 2);
        assertEquals(1, latestDialog().getListView().getCount());
        latestDialog().dismiss();

        // Copies the start date so the month it began in can still be compared after the schedule
        // moves on.
        DateTime first = new DateTime(monthly.startDate);
        row1.findViewById(R.id.btn_menu).performClick();
        assertEquals(4, latestDialog().getListView().getCount());
        chooseItem(0);
        // Item 0 inserts the record now after confirmation and moves the next date one month on;
        // month % 12 + 1 wraps December to January, for example 12 → 1 and 5 → 6.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1 AND amount=1500"));
        // These checks read monthly, the object saved at the start, so they expect the store to
        // advance that same instance.
        assertEquals(first.getMonth() % 12 + 1, monthly.startDate.getMonth());

        row1.findViewById(R.id.btn_menu).performClick();
        // Item 2 skips one occurrence, moving the date a second month without inserting anything.
        chooseItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals((first.getMonth() + 1) % 12 + 1, monthly.startDate.getMonth());

        row1.findViewById(R.id.btn_menu).performClick();
        // Item 1 opens the record screen in ADD_PREDEFINED mode. Once it saves and RESULT_OK comes
        // back, a second insert exists and the date moves a third month.
        chooseItem(1);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordEditMode.ADD_PREDEFINED, add.getSerializableExtra("open-mode"));
        saveRecordScreen(add, false);
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(2, count("EXPENSES_RECORD WHERE user_id=1 AND amount=1500"));
        assertEquals((first.getMonth() + 2) % 12 + 1, monthly.startDate.getMonth());

        row1.findViewById(R.id.btn_menu).performClick();
        chooseItem(3);
        // Item 3 deletes the schedule after confirmation, together with its user_id 0 template
        // record, leaving two rows.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SCHEDULED_TRANSACTION WHERE _id=" + monthly.id));
        assertEquals(0, count("EXPENSES_RECORD WHERE user_id=0 AND amount=1500"));
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void detailScreenChecksAndSavesScheduleWithItsAlarm() {
        ScheduledTransActivity list = openFromSettings();
        list.findViewById(R.id.actionbar_right).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ScheduledTransDetailActivity detail = Robolectric.buildActivity(
                ScheduledTransDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        View save = detail.findViewById(R.id.actionbar_right);

        root.findViewById(R.id.smt_trans_reminder).findViewById(R.id.container).performClick();
        chooseItem(2);
        // Reminder choice 2 is selected and repeating is switched on.
        root.findViewById(R.id.sw_enable_repeat).findViewById(R.id.text_switch).performClick();
        ((EditText) root.findViewById(R.id.edt_repeat)).setText("0");
        // A repeat count of 0 is refused, while 2 with WEEK gets past this check.
        saveRefused(save, R.string.err_repeat_num);
        ((EditText) root.findViewById(R.id.edt_repeat)).setText("2");
        root.findViewById(R.id.btn_repeat_base).performClick();
        chooseItem(RepeatUnit.WEEK.ordinal());
        root.findViewById(R.id.sw_enable_repeat_end).findViewById(R.id.text_switch).performClick();
        // Turning on an end date without picking one is refused, and so is an end one day ahead.
        // An end 100 days ahead passes, and then the missing predefined transaction blocks the
        // save.
        saveRefused(save, R.string.err_end_date_empty);
        pickDate(root, R.id.btn_datepicker_end, daysFromNow(1));
        saveRefused(save, R.string.err_end_date_earlier);
        pickDate(root, R.id.btn_datepicker_end, daysFromNow(100));
        saveRefused(save, R.string.err_predefined_trans_empty);

        root.findViewById(R.id.btn_define_trans).performClick();
        Intent define = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecordEditMode.PREDEFINE_REC, define.getSerializableExtra("open-mode"));
        // The defined record is typed as 3 and stored as a user_id 0 expense of 300. The detail
        // screen learns of it only through the RESULT_OK handed back here.
        saveRecordScreen(define, true);
        shadowOf(detail).receiveResult(define, Activity.RESULT_OK, null);
        save.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The saved row must carry the chosen reminder, the weekly base, the count of 2 and an end
        // date.
        assertEquals(1, count("SCHEDULED_TRANSACTION WHERE user_id=1 AND reminder=2 AND repeat_base=1"
                + " AND repeat_base_num=2 AND end_date IS NOT NULL AND record_type=0"));
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=0 AND amount=300"));

        ScheduledRecord r = (ScheduledRecord) engine().getProfileStore().getScheduledList().get(0);
        Calendar reminder = Calendar.getInstance();
        // The expected alarm is two days before the start date at second 1. Calendar months are
        // zero-based while DateTime's are one-based, hence the −1, and a day below 1 rolls back
        // into the previous month because Calendar is lenient by default.
        reminder.set(r.startDate.getYear(), r.startDate.getMonth() - 1, r.startDate.getDay() - 2,
                r.startDate.getHour(), r.startDate.getMinute(), 1);
        // Compares whole seconds, dropping the milliseconds the Calendar kept from getInstance.
        AlarmManager am = (AlarmManager) detail.getSystemService(Context.ALARM_SERVICE);
        assertEquals(reminder.getTimeInMillis() / 1000,
                shadowOf(am).getNextScheduledAlarm().getTriggerAtMs() / 1000);
    }

    @Test
    public void reactivatingEndedScheduleAsksThenSaves() {
        // A once-only schedule dated yesterday is expired as soon as it is saved.
        ScheduledRecord ended = saveSchedule(-1, 0, ScheduleMode.INSERT_ONLY, 400);
        assertTrue(ended.isExpired());
        ScheduledTransActivity list = openFromSettings();
        ListView lv = list.findViewById(R.id.list);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // Clicking a row opens the detail screen with the schedule id in the record_id extra.
        assertEquals(ended.id, open.getIntExtra("com.veldavio.record_id", -1));
        ScheduledTransDetailActivity detail = Robolectric.buildActivity(
                ScheduledTransDetailActivity.class, open).setup().get();
        View save = detail.findViewById(R.id.actionbar_right);
        // Saving an expired schedule without changes is refused.
        saveRefused(save, R.string.err_next_date_expired);

        pickDate(detail.getWindow().getDecorView(), R.id.btn_datepicker_next, daysFromNow(3));
        save.performClick();
        // With a future next date, save first asks for confirmation and finishes only on the
        // positive button.
        assertEquals(detail.getString(R.string.activate_expired_warning),
                shadowOf(latestDialog()).getMessage().toString());
        assertFalse(detail.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        ScheduledRecord active = engine().getProfileStore().findScheduledById(ended.id);
        assertFalse(active.isExpired());
        // Reactivation keeps repeat_base_num at 0.
        assertEquals(1, count("SCHEDULED_TRANSACTION WHERE repeat_base_num=0 AND _id=" + ended.id));
    }
}
