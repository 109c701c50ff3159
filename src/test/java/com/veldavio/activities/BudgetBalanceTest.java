/*
 * Tests budgets, account balances and the widget's alert cycle by editing them through their
 * screens or the engine and then checking toasts, screen text and the stored database rows.
 * spend() saves expenses for today through the engine, fromSettings() opens a screen from its
 * settings row, and query(), row() and shown() read back, in order, a database row, a list row and
 * the widget display text. Amounts are in cents, so 15000 is shown as 150 USD. resetSingletons()
 * between steps checks that saved state survives a restart of the engine.
 */
package com.veldavio.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.BudgetItem;
import com.veldavio.data.BudgetPeriod;
import com.veldavio.data.BudgetSummary;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DateTime;
import com.veldavio.data.DisplayText;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.service.VeldaVioService;
import com.veldavio.widget.DigitInputBox;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BudgetBalanceTest extends AppTestBase {
    /**
     * An expense of today counted in the budget, the default of a new record. Record ids come from
     * the wall clock, so saves are kept a few milliseconds apart as a user's are.
     */
    private static ExpenseTrans spend(int major, int account, long cents) throws InterruptedException {
        Thread.sleep(3);
        // Refreshes the stats engine before each save.
        engine().getStatsEngine().refresh(false, false);
        ExpenseTrans t = new ExpenseTrans();
        // Category -1 for the subcategory means none; the id -1 is set before the save.
        t.id = -1;
        t.categoryId = major;
        t.subCategoryId = -1;
        t.accountId = account;
        t.amount = cents;
        t.date = today(1);
        t.note = "";
        t.address = "";
        t.flagged = true;
        t.tagIds = new ArrayList();
        // The expense must be saved; later sums in every test rely on it.
        assertTrue(engine().saveGeneralInfo(t));
        return t;
    }

    /** Opens a screen from its row of the settings list. */
    private static <T extends Activity> T fromSettings(SettingsItem item, Class<T> cls) {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.list);
        // Item clicks here pass no row view and use the enum ordinal as the position, so no row
        // needs to be laid out. The started intent must name the expected screen before that
        // screen is built.
        list.performItemClick(null, item.ordinal(), 0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Checks or picks the item of that name in the dialog on top. */
    private static void pick(String name) {
        AlertDialog dialog = latestDialog();
        int i = 0;
        // Scans the dialog's list by each item's toString until the name matches, then clicks that
        // index.
        while (!name.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
            i++;
        }
        shadowOf(dialog).clickOnItem(i);
        idle();
    }

    private static void type(View root, int id, long cents) {
        ((DigitInputBox) root.findViewById(id)).setValue(cents);
    }

    private static String query(String sql) {
        // Reads only the first row of the result and joins its columns with single spaces. At
        // least one row must exist, or the assertion fails.
        Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql);
        StringBuilder sb = new StringBuilder();
        assertTrue(c.moveToFirst());
        for (int i = 0; i < c.getColumnCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(c.getString(i));
        }
        c.close();
        return sb.toString();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String row(ListView list, int position) {
        // Builds the row's view fresh with no view to reuse, so it reflects the adapter's current
        // data even when the list is not laid out.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tv_major) + " / " + text(row, R.id.tv_minor);
    }

    private static String shown() {
        DisplayText t = engine().getReportCache().buildDisplay();
        // Joins the display's title and detail. " (alert)" is added only when the display color
        // equals this exact value.
        return t.title + ": " + t.detail + (t.color == -61696 ? " (alert)" : "");
    }

    /** The widget's next button. */
    private static void next() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VeldaVioService.class);
        intent.setAction("com.veldavio.widget.btn_next");
        // Each call creates a new service instance and sends it the widget's "next" action once.
        Robolectric.buildService(VeldaVioService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void budgetSavedAndShownAgainstSpending() throws Exception {
        // Spends 150 on category 0 (Food) and 400 on category 1 (Shopping) from account 0.
        spend(0, 0, 15000);
        spend(1, 0, 40000);
        BudgetManageActivity budget = fromSettings(SettingsItem.BUDGET_MANAGE, BudgetManageActivity.class);
        View v = root(budget);
        assertEquals("No budget set", text(v, R.id.tv_total_budget_remainder));

        click(v, R.id.ll_budget_period);
        // Item 0 of the period dialog is "Weekly", stored as period 0.
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("Weekly", text(v, R.id.tv_budget_period));
        click(v, R.id.switch_enable_total_budget);
        // Total budget 500 against 550 spent leaves -50: 50000 - (15000 + 40000) = -5000 cents.
        type(v, R.id.dib_total_budget, 50000);
        click(v, R.id.cb_enable_total_budget_warning);
        click(v, R.id.cb_total_widget);
        View section = v.findViewById(R.id.section_sub_budget);
        click(section, R.id.kind_header);
        pick("Food");
        press(BUTTON_POSITIVE);
        // Food budget 100 against 150 spent also leaves -50.
        type(section, R.id.dib_budget, 10000);
        click(section, R.id.cb_enable_warning);
        click(v, R.id.actionbar_right);

        assertEquals("Budget saved", ShadowToast.getTextOfLatestToast());
        assertEquals("(-50 USD)", text(v, R.id.tv_total_budget_remainder));
        assertEquals("(-50 USD)", text(section, R.id.tv_remainder));
        // Columns: period 0 (weekly), total 50000, warning on, widget on.
        assertEquals("0 50000 1 1", query("SELECT budget_period, total_budget, total_budget_warning, total_budget_widget FROM USER_GENERAL_INFO"));
        // The Food row keeps its budget, the sum spent so far, its warning flag and its widget
        // flag, which stays 0 because it was never ticked.
        assertEquals("10000 15000 1 0", query("SELECT budget, expense_sum, budget_warning, budget_widget FROM MAJOR_EXPENSES WHERE _id=0"));

        ExpenseTrans more = spend(0, 0, 1000);
        // One more expense of 10 on Food takes both the total and Food to -60, so the warning
        // names both budgets.
        assertEquals("Total budget exceeded: -60 USD\nCategory budget exceeded: Food(-60 USD)",
                ExpenseDetailFragment.buildWarningMessage(budget, more));
    }

    @Test
    public void budgetSaveRules() throws Exception {
        BudgetManageActivity budget = fromSettings(SettingsItem.BUDGET_MANAGE, BudgetManageActivity.class);
        View v = root(budget);
        click(v, R.id.switch_enable_total_budget);
        // Saving an enabled total budget with no amount is refused, and the stored total stays 0.
        click(v, R.id.actionbar_right);
        assertEquals("Enter a valid budget", ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("SELECT total_budget FROM USER_GENERAL_INFO"));

        // The warning stays off after a restart while the widget flag stays on.
        type(v, R.id.dib_total_budget, 30000);
        click(v, R.id.cb_total_widget);
        View section = v.findViewById(R.id.section_sub_budget);
        click(section, R.id.kind_header);
        pick("Shopping");
        press(BUTTON_POSITIVE);
        type(section, R.id.dib_budget, 20000);
        click(v, R.id.actionbar_right);
        // Rebuilds the singletons, so the values below come back from storage rather than from
        // memory.
        resetSingletons();
        budget = fromSettings(SettingsItem.BUDGET_MANAGE, BudgetManageActivity.class);
        v = root(budget);
        assertTrue(((CheckBox) v.findViewById(R.id.cb_total_widget)).isChecked());
        assertFalse(((CheckBox) v.findViewById(R.id.cb_enable_total_budget_warning)).isChecked());
        assertEquals(Long.valueOf(20000), ((DigitInputBox) v.findViewById(R.id.dib_budget)).getValue());

        // A removed category budget and a switched-off total are cleared.
        click(v, R.id.btn_remove);
        click(v, R.id.switch_enable_total_budget);
        click(v, R.id.actionbar_right);
        assertEquals("0 0 0", query("SELECT total_budget, total_budget_warning, total_budget_widget FROM USER_GENERAL_INFO"));
        assertEquals("0", query("SELECT budget FROM MAJOR_EXPENSES WHERE _id=1"));
        assertNull(engine().getReportCache().buildDisplay());
    }

    @Test
    public void balancesFollowSavedRecords() throws Exception {
        spend(0, 0, 15000);
        BalanceManageActivity manage = fromSettings(SettingsItem.BALANCE_MANAGE, BalanceManageActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.list);
        // Before setup, the account row only says its balance is off, and the total is 0.
        assertEquals("Cash (Cash, USD) / Balance off", row(list, 0));
        assertEquals("Total: 0 USD", text(root(manage), R.id.tv_total_balance));

        list.performItemClick(null, 0, 0);
        // The detail screen is started for a result; the test passes its result back to the list
        // with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        BalanceDetailActivity detail = Robolectric.buildActivity(BalanceDetailActivity.class, request.intent).setup().get();
        View v = root(detail);
        assertEquals("Cash(Cash, USD)", text(v, R.id.tv_name_cate));
        click(v, R.id.switch_enable_balance);
        type(v, R.id.dib_balance, 100000);
        click(v, R.id.btn_datepicker);
        ((DatePickerDialog) latestDialog()).updateDate(2024, 0, 1);
        press(BUTTON_POSITIVE);
        click(v, R.id.btn_timepicker);
        ((TimePickerDialog) latestDialog()).updateTime(8, 30);
        press(BUTTON_POSITIVE);
        assertEquals("2024-01-01 08:30", text(v, R.id.btn_datepicker) + " " + text(v, R.id.btn_timepicker));
        click(v, R.id.switch_enable_warning);
        type(v, R.id.dib_guardline, 50000);
        click(v, R.id.switch_widget);
        click(v, R.id.actionbar_right);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The start value is 100000 and the delta -15000, because the earlier expense is dated
        // today, after the start time. The datetime is read back in local time.
        assertEquals("1 100000 -15000 2024-01-01 08:30 1 50000 1", query("SELECT balance_enabled, balance_init_value, balance_delta,"
                + " strftime('%Y-%m-%d %H:%M', balance_datetime, 'localtime'), balance_warning_enabled, balance_guardline,"
                + " balance_widget FROM ACCOUNT_DEFINE WHERE _id=0"));

        shadowOf(manage).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Balance 850 is 100000 - 15000 cents. It sits above the 500 guard line.
        assertEquals("Cash (Cash, USD) / Balance 850, guard line 500", row(list, 0));
        assertEquals("Total: 850 USD", text(root(manage), R.id.tv_total_balance));

        ExpenseTrans more = spend(1, 0, 40000);
        saveTransfer(0, 2, 5000, today(1));
        // A fresh screen is opened so its list is read again after the new expense and transfer.
        manage = fromSettings(SettingsItem.BALANCE_MANAGE, BalanceManageActivity.class);
        // 85000 - 40000 (expense) - 5000 (transfer out to account 2) = 40000, below the 500 guard
        // line, so the warning for that expense names Cash.
        assertEquals("Cash (Cash, USD) / Balance 400, guard line 500", row((ListView) manage.findViewById(R.id.list), 0));
        assertEquals("Total: 400 USD", text(root(manage), R.id.tv_total_balance));
        assertEquals("Balance below guard line: Cash(400 USD)", ExpenseDetailFragment.buildWarningMessage(manage, more));
    }

    @Test
    public void balanceDetailRules() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceDetailActivity.class);
        // Without a record id extra, the detail screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(BalanceDetailActivity.class, intent).setup().get().isFinishing());

        intent.putExtra("com.veldavio.record_id", 1);
        BalanceDetailActivity detail = Robolectric.buildActivity(BalanceDetailActivity.class, intent).setup().get();
        View v = root(detail);
        click(v, R.id.switch_enable_balance);
        click(v, R.id.actionbar_right);
        // An enabled balance needs an amount, and an enabled warning needs a guard line. Each
        // refusal keeps the screen open.
        assertEquals("Enter a valid balance", ShadowToast.getTextOfLatestToast());
        type(v, R.id.dib_balance, 2000);
        click(v, R.id.switch_enable_warning);
        click(v, R.id.actionbar_right);
        assertEquals("Enter a valid guard line", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        click(v, R.id.switch_enable_warning);
        click(v, R.id.actionbar_right);
        assertTrue(detail.isFinishing());
        // With the warning off, saving goes through and stores 2000 as the start amount of account
        // 1.
        assertEquals(2000, engine().getBudgetManager().getAccountInfo(1).startAmount);

        detail = Robolectric.buildActivity(BalanceDetailActivity.class, intent).setup().get();
        v = root(detail);
        assertEquals(Long.valueOf(2000), ((DigitInputBox) v.findViewById(R.id.dib_balance)).getValue());
        click(v, R.id.switch_enable_balance);
        click(v, R.id.actionbar_right);
        // Turning the balance off removes the account's balance info and stores balance_enabled as
        // 0.
        assertNull(engine().getBudgetManager().getAccountInfo(1));
        assertEquals("0", query("SELECT balance_enabled FROM ACCOUNT_DEFINE WHERE _id=1"));
    }

    @Test
    public void widgetAlertsCycleThroughBudgetsAndBalances() throws Exception {
        spend(0, 0, 15000);
        spend(1, 0, 40000);
        // Sets up, through the engine, the same state the screens would save: a monthly total of
        // 500 that is over its limit, and two checked category budgets.
        BudgetSummary summary = new BudgetSummary();
        summary.period = BudgetPeriod.MONTHLY;
        summary.hasLimit = true;
        summary.budget = 50000;
        summary.overLimit = true;
        summary.budgets = new HashMap();
        BudgetItem food = new BudgetItem();
        food.budget = 10000;
        food.checked = true;
        summary.budgets.put(0, food);
        BudgetItem shopping = new BudgetItem();
        shopping.budget = 100000;
        shopping.checked = true;
        summary.budgets.put(1, shopping);
        // Not checked, so category 2 never appears in the widget cycle.
        BudgetItem hidden = new BudgetItem();
        hidden.budget = 100000;
        summary.budgets.put(2, hidden);
        assertTrue(engine().getStatsEngine().save(summary));
        AccountInfo cash = new AccountInfo();
        // 100000 from a start before today's spends of 55000 leaves 450, below the 500 limit, so
        // Cash is shown as an alert.
        cash.startAmount = 100000;
        cash.date = new DateTime(2024, 1, 1, 0, 0);
        cash.checked = true;
        cash.limitAmount = 50000;
        cash.overLimit = true;
        assertTrue(engine().getBudgetManager().updateAccount(0, cash));
        // A default, unchecked account 1 is saved too. It never appears in the cycle.
        AccountInfo card = new AccountInfo();
        card.date = cash.date;
        assertTrue(engine().getBudgetManager().updateAccount(1, card));

        // The cycle starts at the balance. Each "next" moves on: total (-50), Food (10000 - 15000
        // = -50), then Shopping (100000 - 40000 = 60000, shown as 600 with no alert), and back to
        // Cash.
        assertEquals("Cash: Balance 450 USD (alert)", shown());
        next();
        assertEquals("Total budget: Budget left -50 USD (alert)", shown());
        next();
        assertEquals("Food: Budget left -50 USD (alert)", shown());
        // The reset between steps shows that the cycle position survives a restart of the
        // singletons.
        resetSingletons();
        next();
        assertEquals("Shopping: Budget left 600 USD", shown());
        next();
        assertEquals("Cash: Balance 450 USD (alert)", shown());
    }

    @Test
    public void spendingIsRecomputedWhenThePeriodHasChanged() throws Exception {
        BudgetSummary summary = engine().getStatsEngine().toSummary();
        BudgetItem food = new BudgetItem();
        food.budget = 10000;
        summary.budgets.put(0, food);
        assertTrue(engine().getStatsEngine().save(summary));
        spend(0, 0, 15000);
        // The BudgetItem put into the summary is the object the engine keeps updating, so its
        // spent field already holds the new expense.
        assertEquals(15000, food.spent);

        // The app last ran in January 2024, with other sums stored then.
        resetSingletons();
        // Writes directly to the app's database file, bypassing the engine, to plant a January
        // 2024 update date and stale sums of 999.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getFileStreamPath("vault.a").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE USER_GENERAL_INFO SET expense_update_date=20240105, daily_expense=999, monthly_expense=999");
        db.execSQL("UPDATE MAJOR_EXPENSES SET expense_sum=999 WHERE _id=0");
        db.close();
        // Since the stored date is not today, refresh rebuilds the daily, monthly and per-category
        // sums from the saved records. Each comes back as 15000 instead of the planted 999.
        engine().getStatsEngine().refresh(false, false);
        assertEquals(15000, engine().getStatsEngine().getDailyTotal());
        assertEquals(15000, engine().getStatsEngine().getMonthlyTotal());
        assertEquals(15000, ((BudgetItem) engine().getStatsEngine().toSummary().budgets.get(0)).spent);
    }
}
