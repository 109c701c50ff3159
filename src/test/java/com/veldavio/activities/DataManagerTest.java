/*
 * Exercises the data manager screen under Robolectric by reaching it from the settings list and
 * clicking its rows by position: 0 backs up, 1 restores, 2 clears records and 3 restores defaults.
 * The dialogs each row raises are answered through the inherited press, latestDialog and idleUntil
 * helpers. Backups are checked byte by byte on the emulated external storage. Database state is
 * read back through expenseSum, which asks DataBaseHelper's current instance, so it sees whatever
 * a restore or reset left in place. The last test follows auto-backup from the saved preference to
 * the scheduled alarm and then to the service run it triggers.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.AppSession;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DataType;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.MyApplication;
import com.veldavio.data.PrefsHelper;
import com.veldavio.data.SecurityLevel;
import com.veldavio.service.VeldaVioService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DataManagerTest extends AppTestBase {
    /**
     * A fixed day that the daily-total assertion in the clear-records test expects not to be
     * today, so expenses saved on it count in expenseSum but not in getDailyTotal.
     */
    private static final DateTime DAY = new DateTime(2024, 3, 5, 12, 0);
    /**
     * The eight bytes every backup file starts with; the restore test puts them in front of a raw
     * database so that file passes the header check and is refused only for its version.
     */
    private static final byte[] MARK = {0, 2, 4, 8, 12, 18, 24, 32};

    @Before
    public void mountStorage() {
        // Runs before every test so the external storage directory the tests write into is
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reaches the screen as a user would: it clicks item 8 of the settings list and builds the
     * data manager from the intent the settings activity started, so the tests fail if that item
     * stops leading here.
     */
    private static DataManagerActivity openDataManager() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.list)).performItemClick(null, 8, 8);
        return Robolectric.buildActivity(DataManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void row(DataManagerActivity a, int row) {
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, row, row);
        // Runs the queued main-looper work so the dialog the row opens is already showing when the
        // caller asks for latestDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitMessage(String text) throws InterruptedException {
        // The null check keeps the cast and getText from failing while the newest dialog has no
        // message view; the wait ends only on an exact text match.
        idleUntil(text, () -> latestDialog().findViewById(android.R.id.message) != null
                && text.equals(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    /** Sum of the user's expenses in the database now in use. */
    private static long expenseSum() {
        // Goes through the helper's singleton rather than the file, so after a restore or reset it
        // reads the database then in use.
        Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .rawQuery("SELECT sum(amount) FROM EXPENSES_RECORD WHERE user_id=1");
        c.moveToFirst();
        // A SUM over no rows is SQL NULL, which Android's cursor reads as 0 here, so an empty
        // table compares equal to 0 in the tests.
        long sum = c.getLong(0);
        c.close();
        return sum;
    }

    /** Browses from the file dialog: clicks the entries of a path ("dir/", "file"), then OK. */
    private static void browse(AlertDialog fileDialog, String... entries) throws InterruptedException {
        // The browse button ignores a click within 500 ms of the one before.
        Thread.sleep(500);
        // The chooser opens as a dialog of its own, so from here latestDialog returns the chooser
        // rather than fileDialog.
        fileDialog.findViewById(R.id.btn_file_chooser).performClick();
        ListView files = (ListView) latestDialog().findViewById(R.id.list_dir);
        for (String entry : entries) {
            int pos = 0;
            // The search has no upper bound, so every entry passed in must be listed; directory
            // entries carry a trailing slash, as in "saves/".
            while (!entry.equals(files.getAdapter().getItem(pos))) {
                pos++;
            }
            // Clicking a directory entry descends into it, as the folder path changing to root +
            // "saves/" shows; idling lets the list refill before the next entry is looked up.
            files.performItemClick(null, pos, pos);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // OK on the chooser closes it and copies the chosen file name into the file dialog, which
        // restore checks next.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void restore(DataManagerActivity a, String... entries) throws InterruptedException {
        row(a, 1);
        AlertDialog fileDialog = latestDialog();
        // The name field is disabled when restoring, so the only way to choose a file is by
        // browsing.
        assertFalse(((EditText) fileDialog.findViewById(R.id.edt_file_name)).isEnabled());
        browse(fileDialog, entries);
        assertEquals(entries[entries.length - 1], ((EditText) fileDialog.findViewById(R.id.edt_file_name)).getText().toString());
        fileDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second positive press answers the dialog that follows the file dialog's OK before the
        // restore goes ahead.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void backupThenRestoreBringsBackARecordDeletedInBetween() throws Exception {
        ExpenseTrans kept = saveExpense(0, -1, 0, 4200, DAY);
        String root = Environment.getExternalStorageDirectory() + "/";
        new File(root, "saves").mkdir();
        DataManagerActivity a = openDataManager();

        row(a, 0);
        AlertDialog fileDialog = latestDialog();
        TextView folder = (TextView) fileDialog.findViewById(R.id.tv_file_path);
        assertEquals(root, folder.getText().toString());
        // The default name is "veldavio", six digits, an underscore, six more digits and ".bak";
        // the auto-backup test expects the same pattern.
        assertTrue(((EditText) fileDialog.findViewById(R.id.edt_file_name)).getText().toString().matches("veldavio\\d{6}_\\d{6}\\.bak"));
        browse(fileDialog, "saves/");
        assertEquals(root + "saves/", folder.getText().toString());
        ((EditText) fileDialog.findViewById(R.id.edt_file_name)).setText("mine.bak");
        fileDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result arrives as a later dialog, so the test polls for its message instead of
        // asserting at once.
        awaitMessage("Saved to mine.bak");
        byte[] backup = Files.readAllBytes(new File(root, "saves/mine.bak").toPath());
        assertArrayEquals(MARK, Arrays.copyOf(backup, 8));

        // Removing the record between backup and restore makes the final sum prove that the
        // restored file, not the live data, supplied it.
        assertTrue(engine().applyRecord(DataType.REC_EXPENSE, kept.id));
        assertEquals(0, expenseSum());
        restore(a, "saves/", "mine.bak");
        awaitMessage("Data restored");
        assertEquals(4200, expenseSum());
    }

    @Test
    public void backupAsksBeforeReplacingAFile() throws Exception {
        File existing = new File(Environment.getExternalStorageDirectory(), "old.bak");
        Files.write(existing.toPath(), new byte[] {1});
        DataManagerActivity a = openDataManager();
        row(a, 0);
        ((EditText) latestDialog().findViewById(R.id.edt_file_name)).setText("old.bak");
        press(DialogInterface.BUTTON_POSITIVE);
        // Naming an existing file raises a replace question first, and nothing is written until it
        // is confirmed.
        assertEquals("old.bak exists. Replace it?", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("Saved to old.bak");
        // The replaced file is exactly the eight header bytes plus the length of the live database
        // file vault.a, so a backup is the header followed by a copy of that file, and the old
        // one-byte content is gone.
        assertEquals(8 + RuntimeEnvironment.getApplication().getFileStreamPath("vault.a").length(), existing.length());
    }

    @Test
    public void restoreRefusesAFileWithoutHeaderOrOfANewerVersion() throws Exception {
        saveExpense(0, -1, 0, 4200, DAY);
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "plain.bak").toPath(), "not a backup".getBytes());
        // A separate database is built with the platform's SQLite and holds only the SYSTEM_INFO
        // version row that restore reads.
        File newer = RuntimeEnvironment.getApplication().getDatabasePath("newer.db");
        newer.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(newer, null);
        db.execSQL("CREATE TABLE SYSTEM_INFO (db_version INTEGER)");
        db.execSQL("INSERT INTO SYSTEM_INFO VALUES (11)");
        // It is closed before its bytes are copied, so the copy holds the written table.
        db.close();
        try (FileOutputStream out = new FileOutputStream(new File(root, "newer.bak"))) {
            out.write(MARK);
            out.write(Files.readAllBytes(newer.toPath()));
        }
        DataManagerActivity a = openDataManager();

        restore(a, "plain.bak");
        // A file without the header is reported as damaged by name in a toast rather than in a
        // dialog.
        idleUntil("refusal", () -> "plain.bak is damaged".equals(ShadowToast.getTextOfLatestToast()));
        restore(a, "newer.bak");
        idleUntil("refusal", () -> a.getString(R.string.restore_err_higher_ver).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused restore touched the live data: the sum is still the one saved before.
        assertEquals(4200, expenseSum());
    }

    @Test
    public void clearLocalRecordsAfterTwoConfirmsEmptiesRecordsAndTotals() throws Exception {
        saveExpense(0, -1, 0, 4200, DAY);
        saveIncome(0, 0, 100, DAY);
        DateTime now = today(1);
        Thread.sleep(3);
        saveExpense(0, -1, 0, 700, now);
        // Only today's 700 expense counts; the DAY expense and the income do not.
        assertEquals(700, engine().getStatsEngine().getDailyTotal());
        DataManagerActivity a = openDataManager();

        row(a, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the first confirmation nothing has been cleared yet; only the second one clears.
        assertEquals(4900, expenseSum());
        press(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("Records cleared");
        assertEquals(0, expenseSum());
        // The daily total also drops to 0, so clearing resets the stats engine's figures as well
        // as the table.
        assertEquals(0, engine().getStatsEngine().getDailyTotal());
    }

    @Test
    public void restoreDefaultsBringsBackTheDefaultDatabaseAndClearsTheLock() throws Exception {
        AppSession lock = new AppSession();
        lock.password = "0,1,2,5,8";
        lock.level = SecurityLevel.LOW;
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.saveLockConfig(lock);
        // The default name is captured before the rename so the test can check that the reset
        // brings it back without depending on its value.
        String food = engine().getMajor(0).name;
        engine().getMajor(0).name = "Groceries";
        engine().saveInfo(engine().getMajor(0));
        saveExpense(0, -1, 0, 4200, DAY);
        DataManagerActivity a = openDataManager();

        row(a, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("Reset done");
        // The reset removes the saved lock configuration as well as the data.
        assertNull(app.getLockConfig());
        assertEquals(food, engine().getMajor(0).name);
        assertEquals(0, expenseSum());
    }

    @Test
    public void autoBackupPeriodIsSavedAndADueBackupRunsFromTheAlarm() throws Exception {
        DataManagerActivity a = openDataManager();
        // The click goes to the inner container view of the auto-backup setting, which opens a
        // choice list whose item 1 is stored as sp_auto_backup_type 1.
        a.findViewById(R.id.smt_auto_backup).findViewById(R.id.container).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(1, PrefsHelper.get(a, "sp_auto_backup_type", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.veldavio.backup_timer", fired.getAction());
        long due = (Long) PrefsHelper.get(a, "sp_auto_backup_next_time", 0L);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(due);
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        // The alarm is set 30000 ms after the stored due time, and its intent carries the
        // backup_timer action that the service is started with below.
        assertEquals(due + 30000, alarm.getTriggerAtMs());

        // The period has passed when the alarm goes off.
        PrefsHelper.put(a, "sp_auto_backup_next_time", System.currentTimeMillis() - 1000);
        // Singletons are reset before the service is built, so the backup runs on state the
        // service builds itself.
        resetSingletons();
        Robolectric.buildService(VeldaVioService.class, fired).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 appearing marks the end of the backup run, after which exactly one
        // file with the default name pattern is expected in the VeldaVio folder.
        idleUntil("backup", () -> shadowOf(nm).getNotification(1) != null);
        File[] made = new File(Environment.getExternalStorageDirectory(), "VeldaVio").listFiles();
        assertEquals(1, made.length);
        assertTrue(made[0].getName().matches("veldavio\\d{6}_\\d{6}\\.bak"));
        // A run that was due moves the next due time into the future.
        assertTrue((Long) PrefsHelper.get(a, "sp_auto_backup_next_time", 0L) > System.currentTimeMillis());
    }
}
