/*
 * Drives the search form and the result screen through Robolectric. Records are saved with the
 * AppTestBase helpers, and the form is filled through its dialogs. The search button's started
 * Intent is read, and SearchResultActivity is built with it. Every step that reloads results waits
 * until the activity's progressDialog is null before reading counts, titles or rows. The checks
 * cover the intent extras, paging by twenty, swipes and go-to, per-currency sums, editing and
 * deleting from the list, and CSV export.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DataType;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.RecordInfo;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.FooterBarView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {
    /**
     * 18 expenses (100..117 cents, accounts 0 and 1 in turn), 4 incomes and 3 transfers, all today.
     * Record ids are the clock's milliseconds, so saves are a few milliseconds apart as a user's are.
     */
    private static void saveRecords() throws InterruptedException {
        // i runs 0..24: i 0..17 saves expenses of 100+i on account i % 2, i 18..21 saves four
        // incomes of 1000, and i 22..24 saves three transfers of 50, which makes the 25 records
        // the other checks count.
        for (int i = 0; i < 25; i++) {
            // Sleeping before every save keeps the clock-based ids of consecutive records
            // distinct.
            Thread.sleep(3);
            if (i < 18) {
                saveExpense(0, -1, i % 2, 100 + i, today(i));
            } else if (i < 22) {
                saveIncome(0, 0, 1000, today(i));
            } else {
                saveTransfer(0, 1, 50, today(i));
            }
        }
        // The trailing sleep lets a record that a caller saves right after this still get a later
        // id.
        Thread.sleep(3);
    }

    /**
     * A fresh SearchActivity with its default form matches every saved record (25 after
     * saveRecords), so clicking search yields an Intent for the whole data set; null is returned
     * if no activity was started.
     */
    private static Intent searchAll() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.btn_search).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    /**
     * Results load behind a progress dialog, so reading counts or lists before progressDialog is
     * null would see a page that is still loading.
     */
    private static SearchResultActivity openResults(Intent intent) throws InterruptedException {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        idleUntil("results", () -> a.progressDialog == null);
        return a;
    }

    private static ListView shownList(SearchResultActivity a) {
        // Each page of results has its own ListView in resultLists, and the flipper's displayed
        // child index picks the one on screen.
        return a.resultLists[((ViewFlipper) a.findViewById(R.id.vf_pages)).getDisplayedChild()];
    }

    private static String title(Activity a) {
        // The title is updated through the main looper, so it is drained before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(a, R.id.actionbar_title);
    }

    /**
     * Footer items as these checks use them: 0 sums, 1 export, 2 go-to page, 3 previous page, 4
     * next page. The wait covers any page load the click starts.
     */
    private static void footer(SearchResultActivity a, int item) throws InterruptedException {
        ((FooterBarView) a.findViewById(R.id.footer)).getItemView(item).performClick();
        idleUntil("page", () -> a.progressDialog == null);
    }

    /**
     * Down, move to the midpoint, and up, 20 ms apart at a fixed y of 100. Moving from 400 to 100
     * (right to left) advances a page, and 100 to 400 goes back, as the paging check shows.
     */
    private static void fling(View list, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchScreenSendsTypesPeriodAndFilters() throws Exception {
        saveRecords();
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // The main screen's right action bar button starts the search screen, which is then built
        // from that Intent.
        main.findViewById(R.id.actionbar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Only expenses, today, at least 1.10 on the second account.
        search.findViewById(R.id.mct_searchrange).findViewById(R.id.container).performClick();
        // The type dialog's items begin checked, so clicking items 1 and 2 leaves only expenses,
        // giving a search_range of just REC_EXPENSE's ordinal.
        AlertDialog types = latestDialog();
        shadowOf(types).clickOnItem(1);
        shadowOf(types).clickOnItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        search.findViewById(R.id.smt_period).findViewById(R.id.container).performClick();
        // Period item 0 sets the start to today(0)'s date and time, which the date_start extra is
        // compared against.
        shadowOf(latestDialog()).clickOnItem(0);
        search.findViewById(R.id.kind_header).performClick();
        AlertDialog filters = latestDialog();
        // The filter dialog offers four kinds. Enabling items 1 and 2 reveals the minimum-amount
        // box and the account list that are set next.
        assertEquals(4, filters.getListView().getCount());
        shadowOf(filters).clickOnItem(1);
        shadowOf(filters).clickOnItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        ((DigitInputBox) search.findViewById(R.id.dib_min_amount)).onValueChosen(110L);
        search.findViewById(R.id.mct_intlist).findViewById(R.id.container).performClick();
        // Account item 1 is the second account, which becomes the account_type extra {1}.
        shadowOf(latestDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);

        search.findViewById(R.id.btn_search).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new int[] {DataType.REC_EXPENSE.ordinal()}, started.getIntArrayExtra("com.veldavio.search_range"));
        assertArrayEquals(new int[] {1}, started.getIntArrayExtra("com.veldavio.account_type"));
        assertEquals(110L, started.getLongExtra("com.veldavio.amount_min", 0));
        assertEquals(today(0).formatDateTime(), started.getStringExtra("com.veldavio.date_start"));

        SearchResultActivity a = openResults(started);
        // Expenses on account 1 are the odd i, at 101, 103, ..., 117 cents. Those of at least 110
        // are 111, 113, 115 and 117, giving 4.
        assertEquals("4 records", text(a, R.id.tv_result_count));
        assertEquals(4, shownList(a).getAdapter().getCount());
    }

    @Test
    public void searchRefusesNoTypeAndEndBeforeStart() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.btn_end_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePickerDialog months are zero-based, so month 0 is the January shown as
        // DateTime(2000, 1, 31). An end date that far back precedes the default start and is
        // refused with err_search_period.
        picker.updateDate(2000, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new DateTime(2000, 1, 31, 0, 0).formatDate(), ((TextView) search.findViewById(R.id.btn_end_date)).getText().toString());
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.err_search_period), ShadowToast.getTextOfLatestToast());

        // Clearing all three types is refused with err_search_range. Neither refusal starts an
        // activity, which the null check at the end confirms.
        search.onChecked(new boolean[] {false, false, false});
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.err_search_range), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void resultsPageByTwentyWithNextPreviousSwipeAndGoTo() throws Exception {
        saveRecords();
        SearchResultActivity a = openResults(searchAll());
        // 25 records in pages of 20 make two pages: 20 rows, then 5.
        assertEquals("25 records", text(a, R.id.tv_result_count));
        assertEquals("1/2", title(a));
        assertEquals(20, shownList(a).getAdapter().getCount());

        footer(a, 4);
        assertEquals("2/2", title(a));
        assertEquals(5, shownList(a).getAdapter().getCount());
        footer(a, 3);
        assertEquals("1/2", title(a));

        // A right-to-left fling on page 1 shows page 2, and the reverse returns to page 1.
        fling(shownList(a), 400, 100);
        assertEquals("2/2", title(a));
        fling(shownList(a), 100, 400);
        assertEquals("1/2", title(a));

        footer(a, 2);
        AlertDialog go = latestDialog();
        EditText page = (EditText) go.findViewById(R.id.edt_page_num);
        // Page 3 is out of range: a toast is shown and the dialog stays open. Page 2 is accepted
        // and closes it.
        page.setText("3");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.err_invalid_goto_page), ShadowToast.getTextOfLatestToast());
        assertTrue(go.isShowing());
        page.setText("2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(go.isShowing());
        assertEquals("2/2", title(a));
    }

    @Test
    public void sumsDialogAddsUpPerCurrency() throws Exception {
        // Sums are grouped per currency and listed EUR before USD, one per line. USD expenses 250
        // + 125 = 375, the EUR expense is 300, and the only income is the EUR 1000, so the income
        // text has no USD line.
        RecordInfo euro = saveEuroCashAccount();
        saveExpense(0, -1, 0, 250, today(1));
        Thread.sleep(3);
        saveExpense(0, -1, 1, 125, today(2));
        Thread.sleep(3);
        saveExpense(0, -1, euro.id, 300, today(3));
        saveIncome(0, euro.id, 1000, today(4));

        SearchResultActivity a = openResults(searchAll());
        footer(a, 0);
        AlertDialog sums = latestDialog();
        assertEquals("EUR: " + AmountFormat.formatAmount(300) + "\nUSD: " + AmountFormat.formatAmount(375),
                ((TextView) sums.findViewById(R.id.tv_exp_sum)).getText().toString());
        assertEquals("EUR: " + AmountFormat.formatAmount(1000), ((TextView) sums.findViewById(R.id.tv_inc_sum)).getText().toString());
    }

    @Test
    public void tappedResultOpensForEditingAndListIsRefreshed() throws Exception {
        saveRecords();
        SearchResultActivity a = openResults(searchAll());
        ListView list = shownList(a);
        // Clicking the first row starts RecordControllerActivity in EDIT_REC mode for that row's
        // record, whose target-id is 2 here.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordControllerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("target-id", -1));
        assertEquals(RecordEditMode.EDIT_REC, edit.getSerializableExtra("open-mode"));

        // The amount is changed to 7700 and saved. Feeding the RESULT_OK back to the result screen
        // triggers a reload, after which the count is unchanged and the first row shows the new
        // amount.
        RecordControllerActivity record = Robolectric.buildActivity(RecordControllerActivity.class, edit).setup().get();
        ((DigitInputBox) record.findViewById(R.id.dib_amount)).onValueChosen(7700L);
        record.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        idleUntil("reload", () -> a.progressDialog == null);
        assertEquals("25 records", text(a, R.id.tv_result_count));
        View row = shownList(a).getAdapter().getView(0, null, shownList(a));
        assertEquals(AmountFormat.formatAmount(7700) + " USD", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void longPressDeleteRemovesTheRecordAndItsTotals() throws Exception {
        // The balance object for account 2 stays observable after updateAccount: saving 900 on
        // that account moves its changeAmount to -900, and deleting the record returns it to 0.
        AccountInfo balance = new AccountInfo();
        balance.date = new DateTime(2000, 1, 1, 0, 0);
        assertTrue(engine().getBudgetManager().updateAccount(2, balance));
        saveRecords();
        // Saved last, it is the record at row 0, which the long press deletes, as the recordExists
        // check at the end confirms.
        ExpenseTrans newest = saveExpense(0, -1, 2, 900, today(59));
        long daily = engine().getStatsEngine().getDailyTotal();
        assertEquals(-900, balance.changeAmount);
        SearchResultActivity a = openResults(searchAll());
        assertEquals("26 records", text(a, R.id.tv_result_count));

        // Long-press menu item 0 deletes after the positive button is confirmed. The daily total
        // then drops by exactly the 900, and the count falls from 26 to 25.
        shownList(a).getOnItemLongClickListener().onItemLongClick(shownList(a), null, 0, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil("reload", () -> a.progressDialog == null);

        assertEquals("25 records", text(a, R.id.tv_result_count));
        assertEquals(daily - 900, engine().getStatsEngine().getDailyTotal());
        assertEquals(0, balance.changeAmount);
        assertFalse(DataBaseHelper.getInstance(a).recordExists(a.searchCondition, DataType.REC_EXPENSE, newest.id));
    }

    @Test
    public void exportWritesOneEscapedCsvFilePerKind() throws Exception {
        saveRecords();
        // The note holds a comma, double quotes and a newline. It is set after the first save, so
        // the record is saved again to store it.
        ExpenseTrans quoted = saveExpense(0, -1, 0, 1234, today(58));
        quoted.note = "a, \"b\"\nc";
        engine().saveGeneralInfo(quoted);
        SearchResultActivity a = openResults(searchAll());

        footer(a, 1);
        // The positive button confirms the export. The dialog shown afterwards lists one file name
        // per line, in the order expense, income, transfer.
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil("export", () -> a.progressDialog == null);
        String[] names = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().split("\n");
        assertEquals(3, names.length);
        File dir = Environment.getExternalStorageDirectory();
        List<String> expense = Files.readAllLines(new File(dir, names[0]).toPath());
        assertTrue(names[0].endsWith("_expense.csv"));
        assertEquals(a.getString(R.string.csv_header_exp), expense.get(0));
        // The expense file has 18 + 1 expenses plus the header, making 20 lines. Its first data
        // row is the newest record, the quoted note, which ends as one field wrapped in quotes
        // with inner quotes doubled and the newline written as backslash-n.
        assertEquals(20, expense.size());
        assertTrue(expense.get(1).endsWith(",\"a, \"\"b\"\"\\nc\""));
        // Incomes: 4 rows plus the header make 5. Transfers: 3 rows plus the header make 4.
        assertEquals(5, Files.readAllLines(new File(dir, names[1]).toPath()).size());
        assertEquals(4, Files.readAllLines(new File(dir, names[2]).toPath()).size());
    }
}
