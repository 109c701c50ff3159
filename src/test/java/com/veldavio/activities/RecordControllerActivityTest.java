/*
 * Exercises RecordControllerActivity, the screen that adds or edits an expense, income or
 * transfer, by clicking its real views and dialogs under Robolectric and then reading the database
 * and engine state. The static helpers at the top are shared with the other activity tests. Every
 * click or key press is followed by idle() so that dialogs and saves finish before the next step.
 * pick and keys drive the choice dialogs and the number pad, and queryLong reads a single value
 * straight from SQL. The tests cover validation toasts, budget and guard-line warnings, footer
 * shortcuts that create categories, accounts and tags, photos from gallery and camera, and sharing
 * as text.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.BudgetItem;
import com.veldavio.data.BudgetSummary;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DataType;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.FlagInfo;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.FooterBarView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordControllerActivityTest extends AppTestBase {

    /**
     * Runs queued main-looper work after the click, so any dialog or activity the click opens is
     * in place for the next lookup.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Types keys on the number pad that the amount box opened. */
    static void keys(int... ids) {
        // The pad must already be the newest dialog, so keys is called right after an amount box
        // is clicked. The ids are clicked in order, as a user would type them.
        Dialog pad = ShadowDialog.getLatestDialog();
        for (int id : ids) {
            pad.findViewById(id).performClick();
        }
        idle();
    }

    /** Opens a spinner row's choice dialog and picks the item whose label starts with the text. */
    static void pick(View root, int spinnerId, String label) {
        // The spinner row is clicked through its inner container view, not through the row itself.
        root.findViewById(spinnerId).findViewById(R.id.container).performClick();
        AlertDialog d = latestDialog();
        // Matches by prefix because some labels carry more text after the name, as the startsWith
        // checks on accounts show, and the first match wins. If nothing matches it throws, so a
        // renamed item fails the test at this step.
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            if (d.getListView().getAdapter().getItem(i).toString().startsWith(label)) {
                shadowOf(d).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    static String shown(View root, int spinnerId) {
        // Reads the label the spinner row shows for its current choice.
        return ((TextView) root.findViewById(spinnerId).findViewById(R.id.text_spinner)).getText().toString();
    }

    /**
     * Footer items are addressed by position. As the tests below show, 0 adds a category,
     * subcategory or account, 1 shares, 2 adds a tag, 3 opens the account editor on the transfer
     * tab and 4 adds an income type.
     */
    static void footer(View root, int item) {
        ((FooterBarView) root.findViewById(R.id.footer)).getItemView(item).performClick();
        idle();
    }

    /** Types a name into the open category editor and confirms it. */
    static void nameAndConfirm(String name) {
        ((EditText) latestDialog().findViewById(R.id.edt_name)).setText(name);
        // press confirms the latest dialog, so the name has to be set before it.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static long queryLong(String sql) {
        // Asserts that the query returned at least one row, then returns the first column of that
        // row as a long. The cursor is closed even when the assertion fails.
        Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql);
        try {
            assertTrue(sql, c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    static Activity openFromWalletTab() {
        // Goes through the main activity's add button, so the record screen receives exactly the
        // intent the wallet tab sends.
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.btn_add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
    }

    /** The view of the record screen's tab (tab_expense, tab_income, tab_transfer). */
    static View tab(Activity rec, String tag) {
        // Tabs are fragments looked up by tag, so the tag strings must match the ones the activity
        // registers.
        return rec.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Switches the record type with the action bar's drop-down, as multi-add offers it. */
    static View chooseType(Activity rec, int which, String tag) {
        // The title bar's right element opens the type list; in these tests item 1 gives income
        // and item 2 gives transfer.
        click(rec.getWindow().getDecorView(), R.id.actionbar_right);
        shadowOf(latestDialog()).clickOnItem(which);
        idle();
        return tab(rec, tag);
    }

    static void trackBalance(int account, long start, long guardLine) {
        // Sets up balance tracking for an account: start is the opening amount and guardLine
        // becomes the limitAmount that the guard-line warning compares against. The date is
        // 2000-01-01, earlier than any record the tests save.
        AccountInfo info = new AccountInfo();
        info.date = new DateTime(2000, 1, 1, 0, 0);
        info.startAmount = start;
        info.limitAmount = guardLine;
        info.checked = true;
        // If updateAccount returns false, the test fails here at setup rather than at a later
        // balance assertion.
        assertTrue(engine().getBudgetManager().updateAccount(account, info));
    }

    @Test
    public void addExpenseFromWalletTab() {
        Activity rec = openFromWalletTab();
        assertEquals("Add expense", ((TextView) rec.findViewById(R.id.actionbar_title)).getText().toString());
        View root = tab(rec, "tab_expense");
        click(root, R.id.dib_amount);
        // Trace of the pad: 1 and 2 give 12, + starts a second term, 3 . 5 gives 3.5, and OK
        // evaluates 12 + 3.5 to 15.50, which is stored as 1550 cents.
        keys(R.id.num_1, R.id.num_2, R.id.key_add, R.id.num_3, R.id.key_dot, R.id.num_5, R.id.btn_ok);
        assertEquals("15.50", ((TextView) root.findViewById(R.id.dib_amount)).getText().toString());
        pick(root, R.id.smt_majortype, "Transport");
        pick(root, R.id.smt_subtype, "Taxi");
        pick(root, R.id.smt_account, "Credit");
        // The time picker is set to 00:05, and the date stays today, as the DAY_OF_MONTH check
        // below confirms.
        click(root, R.id.btn_timepicker);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opens the tag choice dialog, ticks item 0 and confirms, which stores the tag list [0].
        root.findViewById(R.id.mct_tag).findViewById(R.id.container).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) root.findViewById(R.id.edt_note)).setText("lunch");
        click(root, R.id.btn_save);

        assertTrue(rec.isFinishing());
        Cursor c = DataBaseHelper.getInstance(root.getContext())
                .queryRecord(DataType.REC_EXPENSE, queryLong("SELECT _id FROM EXPENSES_RECORD"));
        ExpenseTrans t = DataBaseHelper.readExpense(c);
        c.close();
        // The category, subcategory and account ids are the ones the labels Transport, Taxi and
        // Credit resolve to.
        assertEquals(1550, t.amount);
        assertEquals(2, t.categoryId);
        assertEquals(42, t.subCategoryId);
        assertEquals(1, t.accountId);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), t.date.getDay());
        assertEquals(0, t.date.getHour());
        assertEquals(5, t.date.getMinute());
        assertEquals("[0]", t.tagIds.toString());
        assertEquals("lunch", t.note);
        // The expense is dated today, so it counts in the day, week and month totals alike.
        assertEquals(1550, engine().getStatsEngine().getDailyTotal());
        assertEquals(1550, engine().getStatsEngine().getWeeklyTotal());
        assertEquals(1550, engine().getStatsEngine().getMonthlyTotal());

        // A second add screen opens with the category and account that were last used.
        root = tab(openFromWalletTab(), "tab_expense");
        assertEquals("Transport", shown(root, R.id.smt_majortype));
        assertTrue(shown(root, R.id.smt_account).startsWith("Credit"));
    }

    @Test
    public void expenseOverBudgetAndGuardLineWarnsThenCloses() {
        // Builds on the engine's current summary, then sets a total budget of 1000 and a 500
        // budget with its limit on for category 0.
        engine().getStatsEngine().refresh(false, false);
        BudgetSummary summary = engine().getStatsEngine().toSummary();
        summary.hasLimit = true;
        summary.budget = 1000;
        summary.checked = true;
        BudgetItem food = new BudgetItem();
        food.budget = 500;
        food.limitOn = true;
        summary.budgets.put(0, food);
        assertTrue(engine().getStatsEngine().save(summary));
        // Cash, which is account 0 as the later check shows, starts at 1000 with a guard line of
        // 0.
        trackBalance(0, 1000, 0);

        Activity rec = openFromWalletTab();
        View root = tab(rec, "tab_expense");
        click(root, R.id.dib_amount);
        keys(R.id.num_1, R.id.num_5, R.id.key_dot, R.id.num_5, R.id.btn_ok);
        pick(root, R.id.smt_majortype, "Food");
        pick(root, R.id.smt_account, "Cash");
        click(root, R.id.btn_save);

        // Trace: the start of 1000 minus 1550 leaves −550 in Cash, and the Food total reaches
        // 1550.
        assertEquals(-550, engine().getBudgetManager().getAccountInfo(0).changeAmount
                + engine().getBudgetManager().getAccountInfo(0).startAmount);
        assertEquals(1550, queryLong("SELECT expense_sum FROM MAJOR_EXPENSES WHERE _id=0"));
        AlertDialog warning = latestDialog();
        // Each figure is the limit minus the spending: total 1000 − 1550 = −5.50, Food 500 − 1550
        // = −10.50, and Cash 1000 − 1550 against a guard line of 0 = −5.50.
        assertEquals("Total budget exceeded: -5.50 USD\nCategory budget exceeded: Food(-10.50 USD)\n"
                + "Balance below guard line: Cash(-5.50 USD)",
                shadowOf(warning).getMessage().toString());
        // The record is already saved, but the screen stays open until the warning is confirmed.
        assertFalse(rec.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rec.isFinishing());
    }

    @Test
    public void saveRefusesAMissingAmountAndMoreThanThreeTags() {
        for (String name : new String[] {"Home", "Work", "Trip"}) {
            FlagInfo tag = new FlagInfo();
            tag.id = -1;
            tag.name = name;
            tag.enabled = true;
            // Adds three enabled tags so the tag dialog offers at least four items.
            engine().saveInfo(tag);
        }
        Activity rec = openFromWalletTab();
        View root = tab(rec, "tab_expense");
        // With no amount typed, the save is refused with a toast.
        click(root, R.id.btn_save);
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        click(root, R.id.dib_amount);
        // Typing 4 gives a valid amount, so the next refusal comes from the tag count.
        keys(R.id.num_4, R.id.btn_ok);
        root.findViewById(R.id.mct_tag).findViewById(R.id.container).performClick();
        // Ticks the first four tags, one more than the three allowed.
        for (int i = 0; i < 4; i++) {
            shadowOf(latestDialog()).clickOnItem(i);
        }
        press(DialogInterface.BUTTON_POSITIVE);
        click(root, R.id.btn_save);
        assertEquals("Choose at most 3 tags", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
        // Neither refused save wrote a row.
        assertEquals(0, queryLong("SELECT count(*) FROM EXPENSES_RECORD"));
    }

    @Test
    public void addIncomeAndTransferThroughTheTypeChooser() {
        trackBalance(2, 0, 0);
        Activity rec = openFromWalletTab();
        View income = chooseType(rec, 1, "tab_income");
        assertEquals("Add income", ((TextView) rec.findViewById(R.id.actionbar_title)).getText().toString());
        click(income, R.id.dib_amount);
        // 200 is stored as 20000 cents.
        keys(R.id.num_2, R.id.num_0, R.id.num_0, R.id.btn_ok);
        pick(income, R.id.smt_type, "Bonus");
        pick(income, R.id.smt_account, "Debit");
        click(income, R.id.btn_save);
        assertTrue(rec.isFinishing());
        // The query pins both the income type and account 2 that Bonus and Debit map to.
        assertEquals(20000, queryLong("SELECT amount FROM INCOME_RECORD WHERE income_type=1 AND account=2"));

        rec = openFromWalletTab();
        // The income tab reopens with the type and account that were last used.
        assertEquals("Bonus", shown(chooseType(rec, 1, "tab_income"), R.id.smt_type));
        assertTrue(shown(tab(rec, "tab_income"), R.id.smt_account).startsWith("Debit"));
        View transfer = chooseType(rec, 2, "tab_transfer");
        click(transfer, R.id.dib_amount);
        keys(R.id.num_5, R.id.num_0, R.id.btn_ok);
        // Choosing the same account at both ends is refused with a toast, and the screen stays
        // open.
        pick(transfer, R.id.smt_from, "Debit");
        pick(transfer, R.id.smt_to, "Debit");
        click(transfer, R.id.btn_save);
        assertEquals("Choose two different accounts", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
        // The second amount row stays hidden here, unlike with the EUR destination in the footer
        // test.
        assertEquals(View.GONE, transfer.findViewById(R.id.row_amount_to).getVisibility());
        pick(transfer, R.id.smt_to, "Cash");
        click(transfer, R.id.btn_save);
        assertTrue(rec.isFinishing());
        assertEquals(5000, queryLong("SELECT amount FROM TRANSFER_RECORD WHERE from_account=2 AND to_account=0 AND amount_to=-2"));
        // Trace: account 2 starts at 0, gains 20000 from the income and loses 5000 to the
        // transfer, ending at 15000.
        assertEquals(15000, engine().getBudgetManager().getAccountInfo(2).changeAmount);
    }

    @Test
    public void footerAddsCategoriesAccountsAndTagsSelectedAtOnce() {
        Activity rec = openFromWalletTab();
        View expense = tab(rec, "tab_expense");
        // Footer item 0 opens a list of what to create: 0 a category, 1 a subcategory, 2 an
        // account. Each new entry becomes the current choice of its spinner.
        footer(expense, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        nameAndConfirm("Pets");
        assertEquals("Pets", shown(expense, R.id.smt_majortype));
        footer(expense, 0);
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        nameAndConfirm("Vet");
        assertEquals("Vet", shown(expense, R.id.smt_subtype));
        footer(expense, 0);
        shadowOf(latestDialog()).clickOnItem(2);
        idle();
        nameAndConfirm("Wallet");
        assertTrue(shown(expense, R.id.smt_account).startsWith("Wallet"));
        // Footer item 2 creates a tag, which becomes the text the tag row shows.
        footer(expense, 2);
        nameAndConfirm("Trip");
        assertEquals("Trip", ((TextView) expense.findViewById(R.id.mct_tag).findViewById(R.id.text_spinner)).getText().toString());

        View income = chooseType(rec, 1, "tab_income");
        // On the income tab, footer item 4 creates an income type.
        footer(income, 4);
        nameAndConfirm("Prize");
        assertEquals("Prize", shown(income, R.id.smt_type));

        View transfer = chooseType(rec, 2, "tab_transfer");
        pick(transfer, R.id.smt_from, "Credit");
        assertEquals(View.GONE, transfer.findViewById(R.id.row_amount_to).getVisibility());
        // Footer item 3 opens the account editor with a currency spinner, and pick reaches it
        // through the dialog's content view.
        footer(transfer, 3);
        AlertDialog editor = latestDialog();
        pick(editor.findViewById(android.R.id.content), R.id.smt_currency, "EUR");
        ((EditText) editor.findViewById(R.id.edt_name)).setText("Savings");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(transfer, R.id.smt_from).startsWith("Credit"));
        // The new account becomes the destination while the chosen source is kept, and because its
        // currency is EUR the received-amount row appears.
        assertTrue(shown(transfer, R.id.smt_to).startsWith("Savings"));
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.row_amount_to).getVisibility());
        click(transfer, R.id.dib_amount);
        keys(R.id.num_1, R.id.num_0, R.id.num_0, R.id.btn_ok);
        click(transfer, R.id.btn_save);
        // A transfer into the EUR account needs both amounts, so entering only the 100 sent is
        // refused.
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        click(transfer, R.id.dib_amount_to);
        keys(R.id.num_9, R.id.num_0, R.id.btn_ok);
        click(transfer, R.id.btn_save);
        assertTrue(rec.isFinishing());
        // Trace: 100 sent is stored as 10000 cents and 90 received as 9000 in amount_to.
        assertEquals(9000, queryLong("SELECT amount_to FROM TRANSFER_RECORD WHERE amount=10000 AND from_account=1 AND to_account=5001"));
    }

    /** The device's media scanner, which a camera intent with a file output asks first; it hands the file back. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any call by wrapping the given path as a file Uri under EXTRA_STREAM. The other
         * provider methods return null or 0 and store nothing.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoFromGalleryOrCameraIsKeptViewedAndRemoved() throws Exception {
        // Registers MediaScanner under MediaStore.AUTHORITY so calls to that authority reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity rec = openFromWalletTab();
        View root = tab(rec, "tab_expense");
        // Writes a small real PNG in the cache directory for the gallery pick to return.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        click(root, R.id.ll_pic_container);
        // Item 2 of the picture menu starts a chooser wrapping ACTION_PICK, and the result hands
        // back the PNG's file Uri.
        shadowOf(latestDialog()).clickOnItem(2);
        idle();
        Intent chooser = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(rec).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        click(root, R.id.ll_pic_container);
        // Item 0 views the attached picture, and the Uri shows that the file was copied into the
        // app's pictures directory.
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        Intent view = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File kept = new File(view.getData().getPath());
        assertEquals(new File(VeldaVioUtils.getPicsDirPath()), kept.getParentFile());
        assertTrue(kept.exists());

        click(root, R.id.ll_pic_container);
        // Item 1 starts the camera with an EXTRA_OUTPUT Uri. The result carries no data, so the
        // screen uses that output file.
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        Intent camera = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(rec).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        click(root, R.id.dib_amount);
        keys(R.id.num_3, R.id.btn_ok);
        click(root, R.id.btn_save);
        // The saved record holds the camera photo's file name in place of the gallery one.
        assertEquals(photo.getLastPathSegment(), queryPicture());

        // Opens the saved record in edit mode through the extras the screen reads: the open mode,
        // target-id 0 and the record id.
        Intent edit = new Intent(rec, RecordControllerActivity.class)
                .putExtra("open-mode", RecordEditMode.EDIT_REC).putExtra("target-id", 0)
                .putExtra("com.veldavio.record_id", queryLong("SELECT _id FROM EXPENSES_RECORD"));
        rec = Robolectric.buildActivity(RecordControllerActivity.class, edit).setup().get();
        root = tab(rec, "tab_expense");
        click(root, R.id.ll_pic_container);
        // Item 3 removes the picture. After the save the result code is RESULT_CANCELED and the
        // picture column is cleared.
        shadowOf(latestDialog()).clickOnItem(3);
        idle();
        click(root, R.id.btn_save);
        assertTrue(rec.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rec).getResultCode());
        assertNull(queryPicture());
    }

    @Test
    public void shareExpenseAsText() {
        Activity rec = openFromWalletTab();
        View root = tab(rec, "tab_expense");
        click(root, R.id.dib_amount);
        // 8 . 2 enters 8.20.
        keys(R.id.num_8, R.id.key_dot, R.id.num_2, R.id.btn_ok);
        pick(root, R.id.smt_majortype, "Transport");
        pick(root, R.id.smt_subtype, "Taxi");
        ((EditText) root.findViewById(R.id.edt_note)).setText("airport");
        // Footer item 1 starts a chooser around a plain-text ACTION_SEND whose text lists the
        // subcategory, amount and note. Sharing does not close the screen.
        footer(root, 1);
        Intent chooser = shadowOf(rec).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("I spent:\nTaxi,\n8.20 USD,\nairport.\n\n\nSent from VeldaVio",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(rec.isFinishing());
    }

    static String queryPicture() {
        // Reads the picture column of the first expense row and asserts that such a row exists;
        // the test above expects null once the picture is removed.
        Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery("SELECT picture FROM EXPENSES_RECORD");
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
