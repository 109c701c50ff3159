/*
 * Opens TestCenterActivity, which generates test data behind a progress dialog, and waits until
 * the dialog closes. It then checks that one expense, one income and one transfer row were written
 * and that the run logged no failures.
 */
package com.veldavio.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import com.veldavio.AppTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class TestCenterActivityTest extends AppTestBase {

    private static long generatedRows(String table) {
        // The stored datetime is compared as a local calendar date through SQLite's localtime
        // modifier.
        return count(table + " WHERE user_id=1 AND amount=1000"
                + " AND strftime('%Y-%m-%d', datetime, 'localtime')='2015-01-01'");
    }

    @Test
    public void generatesOneExpenseIncomeAndTransferThenCloses() throws Exception {
        Robolectric.buildActivity(TestCenterActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        idleUntil("test data", () -> !progress.isShowing());

        assertEquals(1, generatedRows("EXPENSES_RECORD"));
        assertEquals(1, generatedRows("INCOME_RECORD"));
        assertEquals(1, generatedRows("TRANSFER_RECORD"));
        assertTrue(ShadowLog.getLogsForTag("TestCenterActivity").stream()
                .anyMatch(l -> l.msg.equals("Fail Count: 0 times")));
    }
}
