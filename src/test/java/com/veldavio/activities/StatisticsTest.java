/*
 * Drives the main screen's statistics tab and the report activities it starts. openTab sets the
 * shared main field, so it must run before choose, pickDate and show. show returns the started
 * Intent, or null when the form is refused. start builds the report with that Intent, keeps its
 * controller in the static field, and waits until the contents view has a child or the activity is
 * finishing. restart recreates through that stored controller, so it only works after start. The
 * checks read list rows, grid cells and drawn canvases.
 */
package com.veldavio.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DateTime;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.GridTableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class StatisticsTest extends AppTestBase {
    private AppMainActivity main;
    /**
     * This holds the controller from the latest start call, and restart recreates whatever
     * activity it holds.
     */
    private static ActivityController<? extends Activity> controller;

    /**
     * Expenses of 500 and incomes of 1200 over March and April 2024, on Cash (0) and Credit card (1).
     * Record ids come from the wall clock, so saves are kept a few milliseconds apart as a user's are.
     */
    private static void saveRecords() throws InterruptedException {
        // Amounts are in cents. Expenses total 300 + 100 + 50.50 + 49.50 = 500, and incomes 1000 +
        // 200 = 1200. By the breakdowns checked below, expense argument 0 falls in Food and 1 in
        // Shopping. Sub-category 0 is Breakfast, 1 is Lunch, and -1 is the blank sub shown with a
        // star.
        saveExpense(0, 0, 0, 30000, new DateTime(2024, 3, 5, 12, 0));
        Thread.sleep(3);
        saveExpense(1, -1, 1, 10000, new DateTime(2024, 3, 9, 12, 0));
        Thread.sleep(3);
        saveExpense(0, 1, 0, 5050, new DateTime(2024, 4, 2, 12, 0));
        Thread.sleep(3);
        saveExpense(0, -1, 1, 4950, new DateTime(2024, 4, 20, 12, 0));
        saveIncome(0, 0, 100000, new DateTime(2024, 3, 1, 12, 0));
        Thread.sleep(3);
        saveIncome(1, 1, 20000, new DateTime(2024, 4, 30, 12, 0));
    }

    private void openTab() {
        main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ((FooterBarView) main.findViewById(R.id.footer)).getItemView(1).performClick();
        // Footer item 1 is the statistics tab, and idling lets its form be shown.
        idle();
    }

    private void choose(int spinnerId, int index) {
        main.findViewById(spinnerId).findViewById(R.id.container).performClick();
        shadowOf(latestDialog()).clickOnItem(index);
        idle();
    }

    private void pickDate(int buttonId, int year, int month, int day) {
        main.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        // DatePickerDialog months are zero-based, so the 1-based month is lowered by one.
        dialog.updateDate(year, month - 1, day);
        press(BUTTON_POSITIVE);
    }

    private Intent show() {
        main.findViewById(R.id.btn_stat).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The tab set to the given report type over March and April 2024. */
    private Intent report(int type) {
        openTab();
        choose(R.id.smt_stat_type, type);
        pickDate(R.id.btn_start_date, 2024, 3, 1);
        pickDate(R.id.btn_end_date, 2024, 4, 30);
        return show();
    }

    /**
     * Each row is expected to be a ViewGroup of TextViews. Their texts are joined with '|' and
     * each row ends with a newline. A TextView that itself holds a newline, as the weekly date
     * range does, appears on two lines.
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                sb.append(j == 0 ? "" : "|").append(((TextView) ((ViewGroup) row).getChildAt(j)).getText());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        controller = Robolectric.buildActivity(cls, intent).setup();
        return loaded(cls.cast(controller.get()));
    }

    private static <T extends Activity> T loaded(T activity) throws Exception {
        // A report with no matching records finishes instead of filling contents, so finishing
        // also ends the wait.
        idleUntil("the report", () -> ((ViewGroup) activity.findViewById(R.id.contents)).getChildCount() > 0
                || activity.isFinishing());
        return activity;
    }

    /** The last started screen restarted, as on rotation, once its report has loaded again. */
    private static <T extends Activity> T restart(T activity) throws Exception {
        // The cast is unchecked, and relies on controller still holding the activity passed in.
        controller.recreate();
        return loaded((T) controller.get());
    }

    private static View shown(Activity activity) {
        idle();
        return ((ViewGroup) activity.findViewById(R.id.contents)).getChildAt(0);
    }

    /** Picks an entry of the screen's action bar menu. */
    private static void menu(Activity activity, int index) {
        activity.findViewById(R.id.actionbar_right).performClick();
        shadowOf(latestDialog()).clickOnItem(index);
        idle();
    }

    private static ShadowCanvas draw(View view) {
        // An exact 600x600 measure and a layout at the measured height give the view a size to
        // draw into. ShadowCanvas records each draw call for counting.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, view.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static int found(Intent intent) {
        DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The search is rebuilt from the Intent's extras and its matches are counted in the
        // database, so a row's search can be checked without opening it.
        return db.countSearch(db.buildSearch(intent.getExtras()));
    }

    private static String cells(View table) {
        // The GridView sits as the first child of the GridTableView's first child. Each item is a
        // map whose "ItemText" is the cell text, read row by row.
        GridView grid = (GridView) ((ViewGroup) ((GridTableView) table).getChildAt(0)).getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"));
        }
        return sb.toString();
    }

    @Test
    public void statisticsTabOpensTheChosenReport() throws Exception {
        saveRecords();
        Intent intent = report(0);
        assertEquals(ExpOrIncCateStatActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("ExpOrIncCateStatActivity which", false));
        // The start is taken at 00:00 and the end is stretched to 23:59, so both picked days are
        // included.
        assertEquals("2024-03-01 00:00", intent.getStringExtra("com.veldavio.date_start"));
        assertEquals("2024-04-30 23:59", intent.getStringExtra("com.veldavio.date_end"));
        assertArrayEquals(new int[] {0, 1, 2}, intent.getIntArrayExtra("com.veldavio.account_type"));

        // Monthly income and expense snaps the picked days to whole months.
        choose(R.id.smt_stat_type, 2);
        // Picking 17 March to 3 April still sends 1 March to 30 April, because the monthly
        // statement covers whole months.
        pickDate(R.id.btn_start_date, 2024, 3, 17);
        pickDate(R.id.btn_end_date, 2024, 4, 3);
        intent = show();
        assertEquals(IncomeExpenseStatementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("com.veldavio.statistics_type", 0));
        assertEquals("2024-03-01 00:00", intent.getStringExtra("com.veldavio.date_start"));
        assertEquals("2024-04-30 23:59", intent.getStringExtra("com.veldavio.date_end"));

        // An account filter, added from the filter section and narrowed to Credit card.
        main.findViewById(R.id.kind_header).performClick();
        // Filter item 1 adds the account filter. Choosing account 1 (Credit card) narrows
        // account_type to {1}.
        shadowOf(latestDialog()).clickOnItem(1);
        press(BUTTON_POSITIVE);
        main.findViewById(R.id.mct_intlist).findViewById(R.id.container).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        press(BUTTON_POSITIVE);
        assertArrayEquals(new int[] {1}, show().getIntArrayExtra("com.veldavio.account_type"));

        // No account in the chosen currency: nothing to report.
        choose(R.id.smt_stat_type, 0);
        choose(R.id.smt_currency, 0);
        assertEquals(StatisticsEmptyActivity.class.getName(), show().getComponent().getClassName());
    }

    @Test
    public void statisticsTabRefusalsAndAmountFilter() throws Exception {
        saveRecords();
        openTab();
        pickDate(R.id.btn_start_date, 2024, 4, 30);
        // An end before the start is refused with a toast and nothing is started. So is a minimum
        // of 200 above a maximum of 100.
        pickDate(R.id.btn_end_date, 2024, 3, 1);
        assertNull(show());
        assertEquals("The end date is before the start date", ShadowToast.getTextOfLatestToast());

        pickDate(R.id.btn_start_date, 2024, 3, 1);
        pickDate(R.id.btn_end_date, 2024, 4, 30);
        main.findViewById(R.id.kind_header).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        press(BUTTON_POSITIVE);
        ((DigitInputBox) main.findViewById(R.id.dib_min_amount)).setValue(20000L);
        ((DigitInputBox) main.findViewById(R.id.dib_max_amount)).setValue(10000L);
        assertNull(show());
        assertEquals("The minimum is above the maximum", ShadowToast.getTextOfLatestToast());

        ((DigitInputBox) main.findViewById(R.id.dib_max_amount)).setValue(null);
        ((DigitInputBox) main.findViewById(R.id.dib_min_amount)).setValue(10000L);
        // With only a minimum of 100, the expenses that pass are 300 (Food) and 100 (Shopping).
        // That makes 400 in all, split 75% and 25%.
        ExpOrIncCateStatActivity stat = start(ExpOrIncCateStatActivity.class, show());
        assertEquals("Food|300|75.00%\nShopping|100|25.00%\n", rows((ListView) shown(stat).findViewById(R.id.lv_list)));
    }

    @Test
    public void categoryBreakdownByMajorSubAndAccount() throws Exception {
        saveRecords();
        // Restarting at once checks that the report is still shown after recreation. Food is 400
        // of 500, or 80%.
        ExpOrIncCateStatActivity stat = restart(start(ExpOrIncCateStatActivity.class, report(0)));
        assertEquals("Total expense: 500 USD", text(shown(stat), R.id.tv_summary));
        ListView list = (ListView) shown(stat).findViewById(R.id.lv_list);
        assertEquals("Food|400|80.00%\nShopping|100|20.00%\n", rows(list));

        // A row opens that category's records.
        list.performItemClick(null, 1, 0);
        Intent search = shadowOf(stat).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, found(search));

        menu(stat, 1);
        // Menu item 1 switches to sub-categories, loaded separately, so the wait is on
        // resultsByType gaining that view's entry.
        idleUntil("by sub category", () -> stat.resultsByType.containsKey(6));
        list = (ListView) shown(stat).findViewById(R.id.lv_list);
        // Breakfast 300 is 60% of 500, and Lunch 50.50 is 10.10%. Starred rows are expenses with a
        // blank sub under that major category.
        assertEquals("Breakfast|300|60.00%\nShopping*|100|20.00%\nLunch|50.50|10.10%\nFood*|49.50|9.90%\n", rows(list));
        // Row 3 (Food*) searches Food's blank sub through the blank_sub extra {0}, which finds the
        // one 49.50 expense.
        list.performItemClick(null, 3, 0);
        search = shadowOf(stat).getNextStartedActivity();
        assertArrayEquals(new int[] {0}, search.getIntArrayExtra("com.veldavio.expenses_major_category.blank_sub"));
        assertEquals(1, found(search));

        menu(stat, 2);
        idleUntil("by account", () -> stat.resultsByType.containsKey(1));
        list = (ListView) shown(stat).findViewById(R.id.lv_list);
        // By account, Cash is 300 + 50.50 = 350.50 (70.10%) and Credit card is 100 + 49.50 =
        // 149.50 (29.90%). The Credit card row finds its 2 expenses.
        assertEquals("Cash|350.50|70.10%\nCredit card|149.50|29.90%\n", rows(list));
        list.performItemClick(null, 1, 0);
        assertEquals(2, found(shadowOf(stat).getNextStartedActivity()));

        // The pie of the same rows.
        menu(stat, 0);
        // Menu item 0 toggles between list and pie. The pie draws one arc per row, the first
        // sweeping 0.701 × 360 ≈ 252.4 degrees, with a label per row.
        ShadowCanvas pie = draw(((ViewGroup) shown(stat)).getChildAt(0));
        assertEquals(2, pie.getArcPaintHistoryCount());
        assertEquals(360 * 0.701f, pie.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals("Credit card  149.50  29.90%", pie.getDrawnTextEvent(1).text);
        // Back to the list, served from the loaded rows.
        menu(stat, 0);
        assertEquals("Cash|350.50|70.10%\nCredit card|149.50|29.90%\n",
                rows((ListView) shown(stat).findViewById(R.id.lv_list)));
        // A restart with the pie shown opens on the first list again.
        menu(stat, 0);
        assertEquals("Food|400|80.00%\nShopping|100|20.00%\n",
                rows((ListView) shown(restart(stat)).findViewById(R.id.lv_list)));
    }

    @Test
    public void incomeBreakdownAndNoMatchingRecords() throws Exception {
        saveRecords();
        ExpOrIncCateStatActivity stat = start(ExpOrIncCateStatActivity.class, report(1));
        // Salary 1000 is 83.33% of 1200. Each income row searches one record, and by account the
        // split is the same 1000 and 200.
        assertEquals("Total income: 1200 USD", text(shown(stat), R.id.tv_summary));
        assertEquals("Salary|1000|83.33%\nBonus|200|16.67%\n", rows((ListView) shown(stat).findViewById(R.id.lv_list)));
        ListView list = (ListView) shown(stat).findViewById(R.id.lv_list);
        list.performItemClick(null, 1, 0);
        assertEquals(1, found(shadowOf(stat).getNextStartedActivity()));
        menu(stat, 1);
        idleUntil("by account", () -> stat.resultsByType.containsKey(5));
        assertEquals("Cash|1000|83.33%\nCredit card|200|16.67%\n", rows((ListView) shown(stat).findViewById(R.id.lv_list)));

        // The same report moved to May matches no records, so it finishes and starts
        // StatisticsEmptyActivity.
        Intent intent = new Intent(stat.getIntent());
        intent.putExtra("com.veldavio.date_start", "2024-05-01 00:00");
        intent.putExtra("com.veldavio.date_end", "2024-05-31 23:59");
        ExpOrIncCateStatActivity empty = start(ExpOrIncCateStatActivity.class, intent);
        assertTrue(empty.isFinishing());
        assertEquals(StatisticsEmptyActivity.class.getName(),
                shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statementByMonthAsListBarAndLine() throws Exception {
        saveRecords();
        IncomeExpenseStatementActivity stat = restart(start(IncomeExpenseStatementActivity.class, report(2)));
        assertEquals("Total income: 1200 USD\nTotal expense: 500 USD\nNet: 700 USD", text(shown(stat), R.id.tv_summary));
        ListView list = (ListView) shown(stat).findViewById(R.id.lv_list);
        // Columns are period, expense, income and net. March is 400 expense, 1000 income and 600
        // net. April is 50.50 + 49.50 = 100 expense, 200 income and 100 net.
        assertEquals("2024-03|400|1000|600\n2024-04|100|200|100\n", rows(list));

        list.performItemClick(null, 1, 0);
        Intent search = shadowOf(stat).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // The April row searches from 1 April and finds its 2 expenses and 1 income.
        assertEquals("2024-04-01 00:00", search.getStringExtra("com.veldavio.date_start"));
        assertEquals(3, found(search));

        menu(stat, 0);
        ShadowCanvas bars = draw(shown(stat));
        // Compared with the weekly chart's 2 + 12 * 2, each period adds two bars, so two months
        // give 2 + 4.
        assertEquals(2 + 4, bars.getRectPaintHistoryCount());
        // Restarting between chart modes checks that each chart can be reached from a recreated
        // screen, and the final restart opens on the list.
        stat = restart(stat);
        menu(stat, 1);
        ShadowCanvas lines = draw(shown(stat));
        assertEquals(4, lines.getCirclePaintHistoryCount());
        assertEquals(2 + 2, lines.getLinePaintHistoryCount());
        assertEquals("2024-03|400|1000|600\n2024-04|100|200|100\n",
                rows((ListView) shown(restart(stat)).findViewById(R.id.lv_list)));
    }

    @Test
    public void weeklyStatementWarnsPastTwelveWeeks() throws Exception {
        saveRecords();
        openTab();
        choose(R.id.smt_stat_type, 2);
        choose(R.id.smt_period, 1);
        // From 3 January to 30 April, weeks run Sunday to Saturday starting 2023-12-31, giving 18
        // rows. statistics_type 3 marks the weekly statement.
        pickDate(R.id.btn_start_date, 2024, 1, 3);
        pickDate(R.id.btn_end_date, 2024, 4, 30);
        Intent intent = show();
        assertEquals(3, intent.getIntExtra("com.veldavio.statistics_type", 0));
        IncomeExpenseStatementActivity stat = start(IncomeExpenseStatementActivity.class, intent);
        ListView list = (ListView) shown(stat).findViewById(R.id.lv_list);
        assertEquals(18, list.getAdapter().getCount());
        assertTrue(rows(list).startsWith("2023-12-31\n2024-01-06|0|0|0\n"));
        // The week ending 2 March holds the 1 March income of 1000. The next holds the 5 and 9
        // March expenses, 300 + 100 = 400, for a net of -400.
        assertTrue(rows(list).contains("2024-02-25\n2024-03-02|0|1000|1000\n2024-03-03\n2024-03-09|400|0|-400\n"));

        menu(stat, 0);
        // Past twelve weeks the chart warns with a toast and draws only twelve weeks: 2 + 12 * 2
        // bars.
        assertEquals("A chart can show at most 12 weeks", ShadowToast.getTextOfLatestToast());
        assertEquals(2 + 12 * 2, draw(shown(stat)).getRectPaintHistoryCount());
    }

    @Test
    public void assetHistoryByAccountAndCurrency() throws Exception {
        saveRecords();
        AssetHistorySheetActivity empty = start(AssetHistorySheetActivity.class, report(3));
        // Without start balances on the accounts, the asset history has nothing to show and
        // finishes.
        assertTrue(empty.isFinishing());

        AccountInfo cash = new AccountInfo();
        // Cash starts at 1000 on 1 February and Credit card at 20 on 10 April. A transfer of 100
        // from Cash to Credit card follows on 15 April.
        cash.startAmount = 100000;
        cash.date = new DateTime(2024, 2, 1, 0, 0);
        assertTrue(engine().getBudgetManager().updateAccount(0, cash));
        AccountInfo card = new AccountInfo();
        card.startAmount = 2000;
        card.date = new DateTime(2024, 4, 10, 0, 0);
        assertTrue(engine().getBudgetManager().updateAccount(1, card));

        saveTransfer(0, 1, 10000, new DateTime(2024, 4, 15, 12, 0));

        AssetHistorySheetActivity sheet = restart(start(AssetHistorySheetActivity.class, report(3)));
        // Cash on 31 March is 1000 + 1000 - 300 = 1700. On 30 April it is 1700 - 50.50 - 100 =
        // 1549.50. Credit card starts after March, so its March cell is '-'. On 30 April it is 20
        // + 200 - 49.50 + 100 = 270.50, and its 9 March expense falls before its start date.
        assertEquals("Date|Cash (USD)|Credit card (USD)|2024-03-31|1700|-|2024-04-30|1549.50|270.50", cells(shown(sheet)));
        menu(sheet, 1);
        // Menu item 1 sums the accounts per currency: 1549.50 + 270.50 = 1820 for USD on 30 April.
        assertEquals("Date|USD|2024-03-31|1700|2024-04-30|1820", cells(shown(sheet)));
        menu(sheet, 0);
        // Menu item 0 shows the chart. After a restart the sheet opens by account again.
        assertEquals(2, draw(shown(sheet)).getCirclePaintHistoryCount());
        assertEquals("Date|Cash (USD)|Credit card (USD)|2024-03-31|1700|-|2024-04-30|1549.50|270.50",
                cells(shown(restart(sheet))));
    }
}
