/*
 * Drives the wallet tab of AppMainActivity under Robolectric and checks that its record list and
 * its day/week/month summary follow database changes. Changes come either from AppTestBase helpers
 * or from RecordControllerActivity. Each test builds the main activity, reads rows by asking the
 * list adapter to draw them, and acts on them by click or long-press. Edits run in a second
 * activity built from the intent the main one started: the main controller is paused first and
 * resumed after the save, and idle() runs queued work before the assertions. Amounts are in cents,
 * so 1250 shows as "12.50 USD".
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.DateTime;
import com.veldavio.data.NotifyCenter;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainFragmentTest extends AppTestBase {

    /** The wallet tab's summary line with the same total for day, week and month. */
    private static String summary(String total) {
        // Puts one total into all three slots of dwm_format, so the result matches only when the
        // day, week and month totals are equal, as they are when every counted record is dated
        // now.
        return RuntimeEnvironment.getApplication().getString(R.string.dwm_format, total, total, total);
    }

    /** The list's row at a position, as the list would draw it. */
    private static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter inflate a fresh row on each call, so a
        // row read earlier does not follow later changes and the tests call row again to see new
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.trans_list);
    }

    @Test
    public void walletTabListsRecordsAndTotalsAsTheyChange() {
        // The controller is kept so the same activity can be paused, stopped and destroyed at the
        // end.
        ActivityController<AppMainActivity> c = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity main = c.get();
        // With an empty database the summary shows 0 for all three periods and the list has no
        // rows.
        assertEquals(summary("0"), text(main.getWindow().getDecorView(), R.id.tv_dwm_stat));
        assertEquals(0, list(main).getAdapter().getCount());

        saveIncome(3, 2, 50000, new DateTime(2020, 5, 1, 9, 0));
        saveExpense(2, 42, 0, 1250, toDateTime(Calendar.getInstance()));
        // Records saved straight to the store reach the screen only after the queued messages run.
        idle();

        // Only the 12.50 expense dated now counts toward the totals, and the 500 income dated 2020
        // leaves them alone. Rows run newest first, so the expense is row 0 and the 2020 income is
        // row 1.
        assertEquals(summary("12.50"), text(main.getWindow().getDecorView(), R.id.tv_dwm_stat));
        assertEquals(2, list(main).getAdapter().getCount());
        View first = row(list(main), 0);
        assertEquals("Taxi", text(first, R.id.tv_brief_info));
        assertEquals("12.50 USD", text(first, R.id.tv_amount));
        View second = row(list(main), 1);
        assertEquals("Allowance", text(second, R.id.tv_brief_info));
        assertEquals("500 USD", text(second, R.id.tv_amount));
        assertEquals(new DateTime(2020, 5, 1, 9, 0).formatDate(), text(second, R.id.tv_date));

        // A closed screen's fragment no longer hears category changes.
        MainFragment wallet = (MainFragment) main.getCurrentFragment();
        // The fragment is kept before the teardown so its handler can still be inspected
        // afterwards. A pending message with that what-code would mean the notification still
        // reached a destroyed screen.
        c.pause().stop().destroy();
        NotifyCenter.getInstance().notifyDbChange("table_category_info");
        assertFalse(wallet.handler.hasMessages(2));
    }

    @Test
    public void tapOpensTheRecordToEditAndTheListFollows() {
        saveExpense(0, -1, 0, 1250, toDateTime(Calendar.getInstance()));
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        ListView list = list(controller.get());
        // The click must start RecordControllerActivity in EDIT_REC mode, and the captured intent
        // is reused to build that activity.
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RecordEditMode.EDIT_REC, intent.getSerializableExtra("open-mode"));
        // The wallet list is checked only after resume and idle, so that the save made while it
        // was paused is picked up.
        controller.pause();

        Activity rec = Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
        View root = RecordControllerActivityTest.tab(rec, "tab_expense");
        assertEquals("12.50", text(root, R.id.dib_amount));
        assertEquals("Food", RecordControllerActivityTest.shown(root, R.id.smt_majortype));
        RecordControllerActivityTest.click(root, R.id.dib_amount);
        // AC clears the loaded 12.50, then 2 and 0 enter 20, so the stored amount becomes 2000
        // cents.
        RecordControllerActivityTest.keys(R.id.key_ac, R.id.num_2, R.id.num_0, R.id.btn_ok);
        RecordControllerActivityTest.click(root, R.id.btn_save);
        assertTrue(rec.isFinishing());
        // After a changed record is saved, the editor hands RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());

        controller.resume();
        idle();
        // Trace: the single record now shows 20 USD and the summary reads 20 for day, week and
        // month, matching the 2000 in the table.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20 USD", text(row(list, 0), R.id.tv_amount));
        assertEquals(summary("20"), text(controller.get().getWindow().getDecorView(), R.id.tv_dwm_stat));
        assertEquals(2000, RecordControllerActivityTest.queryLong("SELECT amount FROM EXPENSES_RECORD"));
    }

    @Test
    public void longPressDeletesAfterConfirmAndUndoesTotals() throws InterruptedException {
        saveExpense(0, -1, 0, 1250, toDateTime(Calendar.getInstance()));
        Thread.sleep(2); // a record's id is the time of its save in ms
        saveExpense(1, -1, 0, 300, toDateTime(Calendar.getInstance()));
        Activity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ListView list = list(main);
        // Row 1 is the 12.50 expense because the later save sorts first. Item 0 of the long-press
        // menu leads to a confirm dialog, and only the positive button deletes the record.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shopping", text(row(list, 0), R.id.tv_brief_info));
        // Once 12.50 is deleted only the 3.00 expense remains, so all three totals drop to 3 and
        // the table keeps one row.
        assertEquals(summary("3"), text(main.getWindow().getDecorView(), R.id.tv_dwm_stat));
        assertEquals(1, RecordControllerActivityTest.queryLong("SELECT count(*) FROM EXPENSES_RECORD"));
    }

    @Test
    public void editingATransferAndDeletingAnIncomeMoveTheBalancesBack() {
        // Both accounts are tracked from a start of zero, so changeAmount reads directly as the
        // net movement.
        RecordControllerActivityTest.trackBalance(0, 0, 0);
        RecordControllerActivityTest.trackBalance(2, 0, 0);
        saveIncome(0, 0, 10000, new DateTime(2020, 5, 1, 9, 0));
        saveTransfer(0, 2, 3000, new DateTime(2020, 5, 2, 9, 0));
        // Trace: account 0 gets +10000 from the income and −3000 from the transfer out, giving
        // 7000, while account 2 receives 3000.
        assertEquals(7000, engine().getBudgetManager().getAccountInfo(0).changeAmount);
        assertEquals(3000, engine().getBudgetManager().getAccountInfo(2).changeAmount);

        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        ListView list = list(controller.get());
        // The transfer is dated a day after the income, so it is row 0.
        assertEquals("Cash to Debit card", text(row(list, 0), R.id.tv_brief_info));
        list.performItemClick(row(list, 0), 0, 0);
        controller.pause();
        Activity rec = Robolectric.buildActivity(RecordControllerActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        View root = RecordControllerActivityTest.tab(rec, "tab_transfer");
        assertEquals("30", text(root, R.id.dib_amount));
        // Moving the destination to Credit must take the 3000 back off account 2, leaving it at 0.
        // Account 0 stays at 7000 because it is still the source.
        RecordControllerActivityTest.pick(root, R.id.smt_to, "Credit");
        RecordControllerActivityTest.click(root, R.id.btn_save);
        assertTrue(rec.isFinishing());
        controller.resume();
        idle();
        assertEquals("Cash to Credit card", text(row(list, 0), R.id.tv_brief_info));
        assertEquals(7000, engine().getBudgetManager().getAccountInfo(0).changeAmount);
        assertEquals(0, engine().getBudgetManager().getAccountInfo(2).changeAmount);

        // Row 1 is the income, and deleting it removes its +10000 from account 0: 7000 − 10000 =
        // −3000. The income table ends empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(-3000, engine().getBudgetManager().getAccountInfo(0).changeAmount);
        assertEquals(0, RecordControllerActivityTest.queryLong("SELECT count(*) FROM INCOME_RECORD"));
    }
}
