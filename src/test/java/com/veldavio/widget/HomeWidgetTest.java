/*
 * Exercises the home-screen widgets through Robolectric's AppWidgetManager shadow. Widgets are
 * created from their providers and their buttons are clicked. The pending intents these fire
 * either run through VeldaVioService or are checked as activity starts. The tests follow budget
 * data, saved records and the widget settings screen into the widget views, and check that quick
 * add honours the saved target and the lock level.
 */
package com.veldavio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.activities.AppMainActivity;
import com.veldavio.activities.PasswordActivity;
import com.veldavio.activities.RecordControllerActivity;
import com.veldavio.activities.SettingsActivity;
import com.veldavio.activities.WidgetSettingActivity;
import com.veldavio.data.AppSession;
import com.veldavio.data.BudgetItem;
import com.veldavio.data.BudgetPeriod;
import com.veldavio.data.BudgetSummary;
import com.veldavio.data.MyApplication;
import com.veldavio.data.SecurityLevel;
import com.veldavio.service.VeldaVioService;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class HomeWidgetTest extends AppTestBase {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Taps a widget button and returns the intent its pending intent started. */
    private static Intent tap(View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A service start is checked first because the add buttons go through VeldaVioService,
        // while the open-app button starts its activity directly.
        Intent started = shadowOf(app()).getNextStartedService();
        return started != null ? started : shadowOf(app()).getNextStartedActivity();
    }

    private static void runService(Intent intent) {
        assertEquals(VeldaVioService.class.getName(), intent.getComponent().getClassName());
        // Idling afterwards runs whatever the service posted to the main looper, so views and
        // started activities are settled before the checks.
        Robolectric.buildService(VeldaVioService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void largeWidgetCyclesAlertsShowsTotalsAndFollowsSavedRecords() throws Exception {
        // overLimit and a total limit make the widget open on the total budget in its warning
        // colour. The single checked budget under key 0 gives wgt_next a category to move to.
        BudgetSummary budget = new BudgetSummary();
        budget.period = BudgetPeriod.MONTHLY;
        budget.hasLimit = true;
        budget.budget = 50000;
        budget.overLimit = true;
        budget.budgets = new HashMap();
        BudgetItem food = new BudgetItem();
        food.budget = 10000;
        food.checked = true;
        budget.budgets.put(0, food);
        assertTrue(engine().getStatsEngine().save(budget));

        int id = widgets().createWidget(VeldaVioWidgetProvider.class, R.layout.veldavio_widget);
        View widget = widgets().getViewFor(id);
        assertEquals(app().getString(R.string.total_budget), text(widget, R.id.wgt_title));
        assertEquals(0xFFD9D919, ((TextView) widget.findViewById(R.id.wgt_info)).getCurrentTextColor());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.wgt_dwm_stat).getVisibility());
        // The totals text is kept to compare after an expense is saved.
        String totals = text(widget, R.id.wgt_dwm_stat);

        // The next button moves from the total budget to category 0's budget.
        runService(tap(widget, R.id.wgt_next));
        widget = widgets().getViewFor(id);
        assertEquals(engine().getMajor(0).name, text(widget, R.id.wgt_title));

        // Saving a record updates the widget with no tap. Every 0 in the earlier totals becomes
        // 120: the saved 12000 is shown without cents.
        saveExpense(0, 0, 0, 12000, today(1));
        widget = widgets().getViewFor(id);
        assertEquals(engine().getMajor(0).name, text(widget, R.id.wgt_title));
        assertEquals(totals.replace("0", "120"), text(widget, R.id.wgt_dwm_stat));

        Intent open = tap(widget, R.id.wgt_appmain);
        assertEquals(AppMainActivity.class.getName(), open.getComponent().getClassName());
        runService(tap(widget, R.id.wgt_add));
        Intent add = shadowOf(app()).getNextStartedActivity();
        assertEquals(RecordControllerActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("from-widget", false));
        // ADD_EXPENSE is the target when no quick-add choice was saved, matching the "Expense"
        // default in the settings test.
        assertEquals(QuickAddAction.ADD_EXPENSE.ordinal(), add.getIntExtra("target-id", -1));
        // Starting the add screen from the widget's own intent must not throw.
        Robolectric.buildActivity(RecordControllerActivity.class, add).setup();
    }

    @Test
    public void smallWidgetOpensTheAppAndQuickAdds() {
        int id = widgets().createWidget(VeldaVioWidgetSmallProvider.class, R.layout.veldavio_widget_small);
        View widget = widgets().getViewFor(id);
        assertEquals(AppMainActivity.class.getName(),
                tap(widget, R.id.wgt_appmain).getComponent().getClassName());
        runService(tap(widget, R.id.wgt_add));
        assertEquals(RecordControllerActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetSettingsFromSettingsAreSavedAndApplied() throws Exception {
        int id = widgets().createWidget(VeldaVioWidgetProvider.class, R.layout.veldavio_widget);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.list);
        // The Widget row is found by its title, so the test follows the list order; position and
        // id are both that index.
        int row = Arrays.asList(app().getResources().getStringArray(R.array.settings_title_text)).indexOf("Widget");
        list.performItemClick(list.getChildAt(row), row, row);
        Intent open = shadowOf(settings).getNextStartedActivity();
        WidgetSettingActivity screen = Robolectric.buildActivity(WidgetSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Expense", text(screen.getWindow().getDecorView(), R.id.tv_quickadd_target));
        screen.findViewById(R.id.quickadd).performClick();
        // The dialog's items are taken to be in QuickAddAction order, so ADD_INCOME's ordinal
        // picks Income.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(QuickAddAction.ADD_INCOME.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Income", text(screen.getWindow().getDecorView(), R.id.tv_quickadd_target));
        Switch totals = screen.findViewById(R.id.switch_dwm_stat);
        assertTrue(totals.isChecked());
        totals.performClick();
        screen.findViewById(R.id.actionbar_right).performClick();
        assertTrue(screen.isFinishing());

        // The saved settings reach the widget at once: the totals row is hidden.
        assertEquals(View.GONE, widgets().getViewFor(id).findViewById(R.id.wgt_dwm_stat).getVisibility());
        // Resetting the singletons shows the choices were stored, not just held in memory: totals
        // stay off and quick add now opens Income.
        resetSingletons();
        assertFalse(engine().getReportCache().isShowBalance());
        runService(tap(widgets().getViewFor(id), R.id.wgt_add));
        assertEquals(QuickAddAction.ADD_INCOME.ordinal(),
                shadowOf(app()).getNextStartedActivity().getIntExtra("target-id", -1));
    }

    @Test
    public void widgetQuickAddAsksForThePatternOnlyAtHighLevelAndLocksAgainOnLeaving() {
        MyApplication app = (MyApplication) app();
        int id = widgets().createWidget(VeldaVioWidgetSmallProvider.class, R.layout.veldavio_widget_small);
        for (SecurityLevel level : SecurityLevel.values()) {
            // Each level gets a fresh lock config and a locked app before the quick add.
            AppSession lock = new AppSession();
            lock.password = "0,1,2,5";
            lock.level = level;
            app.saveLockConfig(lock);
            app.requestLock(true);
            runService(tap(widgets().getViewFor(id), R.id.wgt_add));
            ActivityController<RecordControllerActivity> add = Robolectric.buildActivity(
                    RecordControllerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            Intent gate = shadowOf(add.get()).getNextStartedActivity();
            // Only HIGH sends the widget's add screen to PasswordActivity; the other levels open
            // it without asking.
            assertEquals(level == SecurityLevel.HIGH, gate != null
                    && gate.getComponent().getClassName().equals(PasswordActivity.class.getName()));
            // After unlocking, leaving the add screen locks the app again only at HIGH.
            app.requestLock(false);
            add.pause().stop().destroy();
            assertEquals(level == SecurityLevel.HIGH, app.isLockActive());
        }
    }
}
