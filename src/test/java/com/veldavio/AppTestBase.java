package com.veldavio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.SystemEngine;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric keeps static fields between tests of one run, while each test gets a new application
 * and data folder. The app's singletons are cleared around each test, as a process restart would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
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

    @Before
    @After
    public void resetSingletons() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
    protected static void press(int which) {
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
        t.remark = "";
        t.rate = t.amount2 = 182;
        t.tagIds = new ArrayList();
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
}
