/*
 * Base class for Robolectric app tests. It resets static state around each test and offers helpers
 * that drive the main looper and reach the top dialog and its buttons. Other helpers save
 * expenses, incomes, transfers, an account and a schedule through SystemEngine, count rows with
 * SQL, and read view text or the latest toast. The save helpers build records with id -1 and empty
 * notes and tag lists, then assert that the engine accepted them.
 */
package com.veldavio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.veldavio.data.BookInfo;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.RepeatUnit;
import com.veldavio.data.ScheduleMode;
import com.veldavio.data.ScheduledRecord;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransferTrans;
import com.veldavio.widget.TransactionType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric keeps static fields between tests of one run, while each test gets a new application
 * and data folder. The app's singletons are cleared around each test, as a process restart would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Pairs of class name and static field name, each set to null by resetSingletons through
     * reflection.
     */
    private static final String[][] SINGLETONS = {
        {"com.veldavio.data.SystemEngine", "instance"},
        {"com.veldavio.data.DataBaseHelper", "dataBaseHelper"},
        {"com.veldavio.data.DataBaseHelper", "appContext"},
        {"com.veldavio.data.TransDataManager", "instance"},
        {"com.veldavio.data.NotifyCenter", "instance"},
        {"com.veldavio.data.AutoBackupController", "instance"},
        {"com.veldavio.icons.LocationHelper", "instance"},
        {"com.veldavio.activities.RecordFragmentBase", "presetRecord"},
        {"com.veldavio.activities.UnitPriceCompareActivity", "unitPriceSets"},
        {"com.veldavio.activities.UnitPriceCompareActivity", "unitTypeNames"},
    };

    /**
     * Runs both before and after each test. A test starts from empty state even if the previous
     * one failed, and its database is closed when it ends.
     */
    @Before
    @After
    public void resetSingletons() throws Exception {
        // The open database is closed before its static reference is cleared, so the old
        // connection is not left open when the next test opens the file again.
        SQLiteDatabase db = (SQLiteDatabase) field("com.veldavio.data.DataBaseHelper", "database").get(null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        field("com.veldavio.data.DataBaseHelper", "database").set(null, null);
        for (String[] s : SINGLETONS) {
            field(s[0], s[1]).set(null, null);
        }
        ((Map<?, ?>) field("com.veldavio.data.KeyPath", "PATHS").get(null)).clear();
    }

    /**
     * Looks up a declared, possibly private, field and makes it accessible; a renamed class or
     * field makes this throw, which fails the test.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static SystemEngine engine() {
        return SystemEngine.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, letting the app's worker threads finish. */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with 20 ms sleeps, about 10 seconds plus idling time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static AlertDialog latestDialog() {
        // Idles first so that a dialog posted to the main looper is shown before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
    protected static void press(int which) {
        // For a CustomDialog this runs the click handler its show() installed; the idle afterwards
        // lets any posted work run.
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves an expense through the app's own save path, as the expense screen does. */
    protected static ExpenseTrans saveExpense(int major, int sub, int account, long cents, DateTime date) {
        engine().getStatsEngine().refresh(false, false);
        ExpenseTrans t = new ExpenseTrans();
        t.id = -1;
        t.categoryId = major;
        t.subCategoryId = sub;
        t.accountId = account;
        t.amount = cents;
        t.date = date;
        t.note = "";
        t.address = "";
        // 182 is the unset coordinate value documented on LocationValue.
        t.latitude = t.longitude = 182;
        // An empty raw list, so the record has no tags.
        t.tagIds = new ArrayList();
        // The save must return true, or the calling test fails here.
        assertTrue(engine().saveGeneralInfo(t));
        return t;
    }

    protected static IncomeTrans saveIncome(int category, int account, long cents, DateTime date) {
        IncomeTrans t = new IncomeTrans();
        t.id = -1;
        t.categoryId = category;
        t.accountId = account;
        t.amount = cents;
        t.date = date;
        t.note = "";
        t.tagIds = new ArrayList();
        assertTrue(engine().saveGeneralInfo(t));
        return t;
    }

    protected static TransferTrans saveTransfer(int from, int to, long cents, DateTime date) {
        TransferTrans t = new TransferTrans();
        t.id = -1;
        t.fromAccountId = from;
        t.toAccountId = to;
        t.amount = cents;
        t.toAmount = -2;
        t.date = date;
        t.note = "";
        t.tagIds = new ArrayList();
        assertTrue(engine().saveGeneralInfo(t));
        return t;
    }

    /** Saves an account "Euro cash" in EUR, the default data's currency 3. */
    protected static RecordInfo saveEuroCashAccount() {
        RecordInfo euro = new RecordInfo();
        euro.id = -1;
        euro.name = "Euro cash";
        euro.enabled = true;
        // The first account type from the engine becomes the book of the new account.
        euro.book = (BookInfo) engine().getAccountTypes().get(0);
        euro.account = engine().getAccountManager().getAccount(3);
        engine().saveInfo(euro);
        return euro;
    }

    /** An unsaved expense schedule of category 1 starting at the given time. */
    protected static ScheduledRecord scheduledExpense(Calendar start, RepeatUnit unit, ScheduleMode mode,
            int repeat, int reminder, long cents) {
        ExpenseTrans t = new ExpenseTrans();
        t.id = -1;
        t.categoryId = 1;
        t.subCategoryId = -1;
        t.amount = cents;
        t.note = t.address = "";
        t.latitude = t.longitude = 182;
        t.tagIds = new ArrayList();
        ScheduledRecord r = new ScheduledRecord();
        r.id = -1;
        // The start date and the transaction date are the same DateTime object.
        r.startDate = t.date = toDateTime(start);
        r.kind = TransactionType.EXPENSE;
        r.repeatUnit = unit;
        r.repeatTimes = repeat;
        r.saveMode = mode;
        r.reminderDays = reminder;
        r.transaction = t;
        return r;
    }

    protected static DateTime toDateTime(Calendar c) {
        // Calendar months start at 0, so adding 1 gives a 1-based month: March is 2 and becomes 3.
        // Seconds are dropped.
        return new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Today at 00:minute. */
    protected static DateTime today(int minute) {
        Calendar c = Calendar.getInstance();
        // today(5), for example, is the current date at 00:05, built the same way as in
        // toDateTime.
        return new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, minute);
    }

    protected static long count(String where) {
        // The argument follows FROM directly, so it can carry a table name plus a WHERE clause;
        // count(*) always yields one row, which moveToFirst selects.
        Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT count(*) FROM " + where);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window through its decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        // Text of the most recent toast recorded by Robolectric's ShadowToast.
        return ShadowToast.getTextOfLatestToast();
    }
}
