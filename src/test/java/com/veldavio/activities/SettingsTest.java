/*
 * Opens settings from the main screen's left action bar button and checks its ten rows. Each row
 * either starts a screen or shows a dialog. A saved lock sends the security row to
 * PasswordActivity. The primary currency choice changes which accounts feed the daily total and is
 * still read after the singletons are reset. A language choice is saved and the process is killed
 * so the app restarts in it.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.AppSession;
import com.veldavio.data.DateTime;
import com.veldavio.data.LocaleOption;
import com.veldavio.data.MyApplication;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SecurityLevel;
import com.veldavio.data.SystemEngine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class SettingsTest extends AppTestBase {
    private static SettingsActivity openSettings() {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.actionbar_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String subtitle(SettingsActivity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // Each row view is built through the adapter, and its tv_minor text is the subtitle under
        // the row's title.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_minor)).getText().toString();
    }

    private static void click(SettingsActivity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // Idling after the click lets the dialog show or the started Intent be recorded before it
        // is checked.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRowOpensItsScreenOrDialog() {
        SettingsActivity a = openSettings();
        assertEquals(10, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        // Null entries mark the rows that show a dialog instead of a screen: row 1 (primary
        // currency) and row 7 (language), which the other checks use.
        Class<?>[] screens = {CategoryManageActivity.class, null, BalanceManageActivity.class,
            BudgetManageActivity.class, ScheduledTransActivity.class, SecurityActivity.class,
            WidgetSettingActivity.class, null, DataManagerActivity.class, AboutActivity.class};
        for (int row = 0; row < screens.length; row++) {
            click(a, row);
            if (screens[row] == null) {
                AlertDialog dialog = latestDialog();
                assertTrue(dialog.isShowing());
                dialog.dismiss();
            } else {
                assertEquals(screens[row].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        }

        // Once a lock config is saved, the security row (5) starts PasswordActivity with
        // target-page 1 rather than SecurityActivity directly.
        AppSession lock = new AppSession();
        lock.password = "0,1,2,5,8";
        lock.level = SecurityLevel.LOW;
        ((MyApplication) a.getApplication()).saveLockConfig(lock);
        click(a, 5);
        Intent security = shadowOf(a).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), security.getComponent().getClassName());
        assertEquals(1, security.getIntExtra("target-page", 0));
    }

    @Test
    public void primaryCurrencyPicksWhichAccountsTheTotalsCount() throws Exception {
        RecordInfo euro = saveEuroCashAccount();
        DateTime now = today(1);
        saveExpense(0, -1, 0, 500, now);
        Thread.sleep(3);
        saveExpense(0, -1, euro.id, 300, now);
        // Only accounts in the primary currency count toward the daily total: with USD primary it
        // is 500, and after switching to EUR it is 300.
        assertEquals(500, engine().getStatsEngine().getDailyTotal());

        SettingsActivity a = openSettings();
        assertEquals("Primary currency: USD", subtitle(a, 1));
        click(a, 1);
        // The currency dialog lists the accounts in getAccounts order, so the euro account's index
        // in that list is the item to click.
        shadowOf(latestDialog()).clickOnItem(engine().getAccountManager().getAccounts().indexOf(euro.account));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Primary currency: EUR", subtitle(a, 1));
        assertEquals(300, engine().getStatsEngine().getDailyTotal());
        // After the singletons are reset, a fresh SystemEngine still reports EUR as the current
        // account, which shows the choice was stored and not only held in memory.
        resetSingletons();
        assertEquals("EUR", SystemEngine.getInstance(a).getAccountManager().getCurrentAccount().name);
    }

    @Test
    public void languageIsSavedAndTheAppRestarts() {
        SettingsActivity a = openSettings();
        assertEquals("System default", subtitle(a, 7));
        click(a, 7);
        shadowOf(latestDialog()).clickOnItem(LocaleOption.EN.ordinal());
        // Choosing a language kills the app's process, and the stored locale is what a new
        // SettingsActivity shows afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(LocaleOption.EN, app.getLocale());
        assertEquals("English", subtitle(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 7));
    }
}
