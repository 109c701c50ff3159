/*
 * Drives the template feature through its screens with Robolectric and checks the database rows
 * each action leaves. Templates are saved directly through the backup manager, then used from the
 * main screen's template tab or from a record screen's template grid. A one-digit amount is typed
 * on the number pad that opens on top. The test counts template transactions as EXPENSES_RECORD
 * rows with user_id=0, and records made from them as rows with user_id=1. Amounts are stored in
 * hundredths, so typing 7 stores 700.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.BudgetSummary;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.ListItem;
import com.veldavio.data.NotifyCenter;
import com.veldavio.widget.TransactionType;
import java.util.ArrayList;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TemplateTest extends AppTestBase {

    /**
     * Stores an expense template named name in category major, with no subcategory, dated today,
     * flagged and with empty note, address and tags. It fails the test at once if the save returns
     * false. The returned item is the object that was saved, so tests can compare it by identity
     * or change and save it again.
     */
    private static ListItem saveTemplate(String name, int major) {
        ExpenseTrans t = new ExpenseTrans();
        t.id = -1;
        t.categoryId = major;
        t.subCategoryId = -1;
        t.date = today(0);
        t.note = t.address = "";
        t.latitude = t.longitude = 182;
        t.flagged = true;
        t.tagIds = new ArrayList();
        ListItem item = new ListItem();
        item.id = -1;
        item.label = name;
        item.kind = TransactionType.EXPENSE;
        item.transaction = t;
        assertTrue(engine().getBackupManager().saveTemplate(item));
        return item;
    }

    /** Types one digit on the number pad on top and presses OK. */
    private static void typeDigit(int numId) {
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(numId).performClick();
        pad.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * Holds the main screen built by the latest openTemplateTab call, so a test can pause, stop
     * and destroy that screen later. It is static and each call overwrites it.
     */
    private static ActivityController<AppMainActivity> controller;

    private static AppMainActivity openTemplateTab() {
        controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity main = controller.get();
        // The footer tab tagged 2 is the template tab; idle lets the fragment switch finish before
        // the grid is looked up.
        main.findViewById(R.id.footer).findViewWithTag(2).performClick();
        idle();
        return main;
    }

    private static View tap(GridView grid) {
        // Builds the view for position 0 with no recycled view and clicks that position, so it
        // always uses the first template; the cell is returned so its labels can be read.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(cell, 0, 0);
        idle();
        return cell;
    }

    private static void longPressChoose(GridView grid, int item) {
        // Calls the long-click listener directly for position 0, then picks entry item of the menu
        // dialog it opens: 0 adds a record, 1 edits and 2 deletes, as the test below shows.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    /** Runs the record screen the intent opens and presses its save. */
    private static Activity saveRecordScreen(Intent intent, String note, int numId) {
        Activity rec = Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
        // A numId of 0 skips the amount box and keeps whatever amount the intent preset.
        if (numId != 0) {
            rec.findViewById(R.id.dib_amount).performClick();
            typeDigit(numId);
        }
        ((EditText) rec.findViewById(R.id.edt_note)).setText(note);
        rec.findViewById(R.id.btn_save).performClick();
        idle();
        return rec;
    }

    @Test
    public void tapTemplateAsksAmountAndSavesRecord() {
        saveTemplate("Lunch", 1);
        AppMainActivity main = openTemplateTab();
        View cell = tap(main.findViewById(R.id.gv_list));
        assertEquals("Lunch", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(engine().getMajor(1).name, ((TextView) cell.findViewById(R.id.tv_type)).getText());
        // Tapping opens the amount pad; pressing 7 and OK saves right away, giving amount 700 in
        // category 1.
        typeDigit(R.id.num_7);

        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1 AND amount=700 AND major_type=1"));
        // The template's own transaction row is still the only user_id=0 row, so using a template
        // leaves the template unchanged.
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=0"));
        // From the main tab the screen stays open after saving, unlike the quick-add record screen
        // below.
        assertFalse(main.isFinishing());

        // A closed screen's fragment no longer hears template changes.
        TemplateFragment tab = (TemplateFragment) main.getCurrentFragment();
        controller.pause().stop().destroy();
        NotifyCenter.getInstance().notifyDbChange("table_template");
        assertFalse(tab.handler.hasMessages(1));
    }

    @Test
    public void quickAddTabOffersOnlyAddAndClosesAfterBudgetWarning() {
        BudgetSummary budget = engine().getStatsEngine().toSummary();
        // Sets a limit of 500 so that the 900 saved below leads to a warning dialog.
        budget.hasLimit = budget.checked = true;
        budget.budget = 500;
        assertTrue(engine().getStatsEngine().save(budget));
        ListItem taxi = saveTemplate("Taxi", 2);
        // A template defined in an earlier month still warns about the current period's budget.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        taxi.transaction.date = toDateTime(lastMonth);
        assertTrue(engine().getBackupManager().saveTemplate(taxi));
        // ADD_REC with target-id 3 opens the record screen on its template grid.
        Intent intent = new Intent().putExtra("open-mode", RecordEditMode.ADD_REC).putExtra("target-id", 3);
        Activity rec = Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
        GridView grid = rec.findViewById(R.id.gv_list);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The long-press menu on this screen has a single entry, where the template tab's menu has
        // three.
        assertEquals(1, latestDialog().getListView().getCount());
        latestDialog().dismiss();

        tap(grid);
        typeDigit(R.id.num_9);
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1 AND amount=900"));
        // The record is already saved, but the screen waits for the warning to be confirmed before
        // it closes.
        assertFalse(rec.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rec.isFinishing());
        // The template's stored date still falls in last month, so using it does not restamp the
        // template.
        assertEquals(toDateTime(lastMonth).getMonth(), ((ListItem) grid.getItemAtPosition(0)).transaction.date.getMonth());
    }

    @Test
    public void longPressMenuAddsEditsAndDeletes() {
        ListItem lunch = saveTemplate("Lunch", 1);
        AppMainActivity main = openTemplateTab();
        GridView grid = main.findViewById(R.id.gv_list);

        longPressChoose(grid, 0);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordEditMode.ADD_PREDEFINED, add.getSerializableExtra("open-mode"));
        assertEquals(0, add.getIntExtra("target-id", -1));
        // The preset transaction is handed over as this same object through a static field, not
        // copied into the intent.
        assertSame(lunch.transaction, RecordFragmentBase.presetRecord);
        // Pressing 8 saves 800 in the template's category 1, and this screen closes after saving.
        assertTrue(saveRecordScreen(add, "", R.id.num_8).isFinishing());
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=1 AND amount=800 AND major_type=1"));

        longPressChoose(grid, 1);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(lunch.id, edit.getIntExtra("com.veldavio.record_id", -1));

        longPressChoose(grid, 2);
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("Lunch"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("RECORD_TEMPLATE"));
        // Deleting the template also removes its user_id=0 transaction row.
        assertEquals(0, count("EXPENSES_RECORD WHERE user_id=0"));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void detailScreenCreatesAndEditsTemplate() {
        AppMainActivity main = openTemplateTab();
        main.findViewById(R.id.actionbar_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class, open).setup().get();
        View save = detail.findViewById(R.id.actionbar_right);
        // The empty-name check runs before the empty-transaction check, so each toast appears only
        // once the earlier field is filled.
        save.performClick();
        assertEquals(detail.getString(R.string.err_empty_temp_name), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edt_name)).setText("Coffee");
        save.performClick();
        assertEquals(detail.getString(R.string.err_empty_template), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.btn_define_trans).performClick();
        Intent define = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecordEditMode.ADD_TEMPLATE, define.getSerializableExtra("open-mode"));
        saveRecordScreen(define, "beans", 0);
        // Robolectric does not send the record screen's result back on its own, so RESULT_OK is
        // delivered by hand; the summary then ends with the note label and the typed note.
        shadowOf(detail).receiveResult(define, Activity.RESULT_OK, null);
        assertTrue(((TextView) detail.findViewById(R.id.tv_trans_detail)).getText().toString()
                .endsWith(detail.getString(R.string.g_note_title) + " beans"));
        save.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        int id = engine().getBackupManager().getTemplateByName("Coffee").id;
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=0 AND note='beans'"));
        // Lets the main tab react to the saved template before its grid is counted.
        idle();
        assertEquals(1, ((GridView) main.findViewById(R.id.gv_list)).getAdapter().getCount());

        saveTemplate("Tea", 1);
        detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                new Intent().putExtra("com.veldavio.record_id", id)).setup().get();
        EditText name = detail.findViewById(R.id.edt_name);
        assertEquals("Coffee", name.getText().toString());
        name.setText("Tea");
        detail.findViewById(R.id.actionbar_right).performClick();
        // Renaming to the name of another saved template is refused with a toast, and the screen
        // stays open.
        assertEquals(detail.getString(R.string.g_err_duplicate_name), ShadowToast.getTextOfLatestToast());
        name.setText("Espresso");
        detail.findViewById(R.id.btn_define_trans).performClick();
        define = shadowOf(detail).getNextStartedActivity();
        // A template that already has a transaction opens the record screen in EDIT_TEMPLATE mode
        // instead of ADD_TEMPLATE.
        assertEquals(RecordEditMode.EDIT_TEMPLATE, define.getSerializableExtra("open-mode"));
        saveRecordScreen(define, "double", 0);
        shadowOf(detail).receiveResult(define, Activity.RESULT_OK, null);
        detail.findViewById(R.id.actionbar_right).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(1, count("RECORD_TEMPLATE WHERE name='Espresso' AND _id=" + id));
        assertEquals(2, count("RECORD_TEMPLATE"));
        // The edited template keeps its _id, and its old transaction row is replaced instead of a
        // second one being added.
        assertEquals(0, count("EXPENSES_RECORD WHERE user_id=0 AND note='beans'"));
        assertEquals(1, count("EXPENSES_RECORD WHERE user_id=0 AND note='double'"));
    }
}
