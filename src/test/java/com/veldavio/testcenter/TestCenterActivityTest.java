package com.veldavio.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import com.veldavio.AppTestBase;
import com.veldavio.data.DataBaseHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class TestCenterActivityTest extends AppTestBase {

    private static long count(String table) {
        Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT count(*) FROM " + table + " WHERE user_id=1 AND amount=1000"
                        + " AND strftime('%Y-%m-%d', datetime, 'localtime')='2015-01-01'");
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void generatesOneExpenseIncomeAndTransferThenCloses() throws Exception {
        Robolectric.buildActivity(TestCenterActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        idleUntil("test data", () -> !progress.isShowing());

        assertEquals(1, count("EXPENSES_RECORD"));
        assertEquals(1, count("INCOME_RECORD"));
        assertEquals(1, count("TRANSFER_RECORD"));
        assertTrue(ShadowLog.getLogsForTag("TestCenterActivity").stream()
                .anyMatch(l -> l.msg.equals("Fail Count: 0 times")));
    }
}
