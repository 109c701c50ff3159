/*
 * Tests the category screen, which has four footer tabs: expense categories with their
 * subcategories, incomes, accounts and tags. Each tab shows one list inside the contents view.
 * Check boxes switch items off only when apply is pressed, and the add button and long-press menu
 * open editor dialogs that check names and in-use rules before saving. Results are read back
 * through the engine and by counting the choices the record screen still offers.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.DataType;
import com.veldavio.data.DateTime;
import com.veldavio.data.ListInfo;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SimpleInfo;
import com.veldavio.widget.FooterBarView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CategoryManageTest extends AppTestBase {
    /**
     * A fixed date for the records that make categories and accounts count as in use.
     */
    private static final DateTime DAY = new DateTime(2024, 3, 5, 12, 0);

    private static CategoryManageActivity openCategories() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.list)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(CategoryManageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void tab(CategoryManageActivity a, int tab) {
        ((FooterBarView) a.findViewById(R.id.footer)).getItemView(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first visible child of the contents view as the current tab's list, or null when
     * none is visible.
     */
    private static ListView shownList(CategoryManageActivity a) {
        ViewGroup contents = (ViewGroup) a.findViewById(R.id.contents);
        for (int i = 0; i < contents.getChildCount(); i++) {
            if (contents.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ListView) contents.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the check box of the row at a list position. */
    private static void toggle(CategoryManageActivity a, int position) {
        ListView list = shownList(a);
        // Clicks the check box on a freshly built row view that is not attached to the list. The
        // change is stored through that row's listener, not through list selection.
        list.getAdapter().getView(position, null, list).findViewById(R.id.cb_enabled).performClick();
    }

    private static void apply(CategoryManageActivity a) {
        a.findViewById(R.id.actionbar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(CategoryManageActivity a, int position, int action) {
        ListView list = shownList(a);
        // Calls the long-click listener directly with no row view and the position as id. In the
        // menu that follows, action 0 is edit and action 1 is delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(latestDialog()).clickOnItem(action);
    }

    private static EditText name(AlertDialog editor) {
        return (EditText) editor.findViewById(R.id.edt_name);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int offered(Activity record, int spinner) {
        record.findViewById(spinner).findViewById(R.id.container).performClick();
        AlertDialog options = latestDialog();
        int count = options.getListView().getCount();
        // Dismisses the chooser so that latestDialog() does not return it to a later step.
        options.dismiss();
        return count;
    }

    private static Activity recordScreen(int target) {
        Intent intent = new Intent();
        // Opens the record screen in add mode. Target 0 gives the expense form and target 1 the
        // income form.
        intent.putExtra("open-mode", RecordEditMode.ADD_REC);
        intent.putExtra("target-id", target);
        return Robolectric.buildActivity(RecordControllerActivity.class, intent).setup().get();
    }

    @Test
    public void switchedOffItemsAreSavedByApplyAndNotOffered() {
        CategoryManageActivity a = openCategories();
        // Toggles major 1 on tab 0, income 2 on tab 1, account 1 on tab 2 (account 2 is toggled
        // twice, ending where it began) and tag 0 on tab 3.
        toggle(a, 1);
        tab(a, 1);
        toggle(a, 2);
        tab(a, 2);
        toggle(a, 1);
        toggle(a, 2);
        toggle(a, 2);
        tab(a, 3);
        toggle(a, 0);
        // Toggling alone changes nothing stored: account 1 is still enabled until apply.
        assertTrue(engine().getAccount(1).enabled);
        apply(a);
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());

        assertFalse(((ListInfo) engine().getMajors().get(1)).enabled);
        assertFalse(((SimpleInfo) engine().getIncomes().get(2)).enabled);
        assertFalse(engine().getAccount(1).enabled);
        assertTrue(engine().getAccount(2).enabled);
        Activity expense = recordScreen(0);
        // Switched-off items drop out of the choices: one fewer expense category, one fewer
        // account, and no tags left.
        assertEquals(8, offered(expense, R.id.smt_majortype));
        assertEquals(2, offered(expense, R.id.smt_account));
        assertEquals(0, offered(expense, R.id.mct_tag));
        assertEquals(15, offered(recordScreen(1), R.id.smt_type));

        // A restart, as on rotation, shows the first tab's list once.
        ActivityController<CategoryManageActivity> c =
                Robolectric.buildActivity(CategoryManageActivity.class, a.getIntent()).setup();
        tab(c.get(), 2);
        // Recreates the activity while tab 2 is selected. Afterwards exactly one list is visible,
        // and it is the first tab's expandable list.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup contents = (ViewGroup) c.get().findViewById(R.id.contents);
        int shown = 0;
        for (int i = 0; i < contents.getChildCount(); i++) {
            shown += contents.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(shownList(c.get()) instanceof ExpandableListView);
    }

    @Test
    public void incomeEditorRefusesEmptyAndDuplicateNamesThenAddsRenamesAndDeletes() {
        saveIncome(0, 0, 100, DAY);
        CategoryManageActivity a = openCategories();
        tab(a, 1);
        a.findViewById(R.id.btn_add).performClick();
        AlertDialog editor = latestDialog();
        // An empty name is refused with a toast, and the editor stays open for another try.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        // Reuses the name of income 3, so the duplicate check is hit.
        name(editor).setText(engine().getIncome(3).name);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("This name is already used", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        name(editor).setText("Crowdfunding");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(editor.isShowing());
        // The new income raises the income list from 16 rows to 17.
        assertEquals(17, shownList(a).getAdapter().getCount());

        int crowd = engine().findIdByName(DataType.CATE_INCOME, "Crowdfunding");
        // List positions follow the order of the engine's income list, so indexOf gives the row to
        // long-press.
        int position = engine().getIncomes().indexOf(engine().getIncome(crowd));
        longPress(a, position, 0);
        editor = latestDialog();
        assertEquals("Crowdfunding", name(editor).getText().toString());
        name(editor).setText("Jackpot");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Jackpot", engine().getIncome(crowd).name);

        position = engine().getIncomes().indexOf(engine().getIncome(crowd));
        longPress(a, position, 1);
        assertEquals("Delete category 'Jackpot'?", message(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(engine().getIncome(crowd));
        assertEquals(16, shownList(a).getAdapter().getCount());

        // Income 0 is used by the record saved at the start of the test, so its deletion is
        // refused and it stays.
        longPress(a, engine().getIncomes().indexOf(engine().getIncome(0)), 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Records still use it", ShadowToast.getTextOfLatestToast());
        assertTrue(engine().getIncome(0) != null);
    }

    @Test
    public void expenseEditorsAddMajorAndSubAndAMajorWithSubsIsNotDeleted() {
        CategoryManageActivity a = openCategories();
        a.findViewById(R.id.btn_add).performClick();
        // The add menu's item 0 creates a major category and item 1 a subcategory.
        shadowOf(latestDialog()).clickOnItem(0);
        name(latestDialog()).setText("Parrots");
        press(DialogInterface.BUTTON_POSITIVE);
        int parrots = engine().findIdByName(DataType.CATE_EXP_MAJOR, "Parrots");
        assertTrue(parrots >= 0);
        int parrotsPosition = engine().getMajors().indexOf(engine().getMajor(parrots));

        a.findViewById(R.id.btn_add).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        AlertDialog editor = latestDialog();
        // Opens the sub editor's major chooser and picks the new major by its list position.
        editor.findViewById(R.id.smt_major_exp).findViewById(R.id.container).performClick();
        shadowOf(latestDialog()).clickOnItem(parrotsPosition);
        name(editor).setText("Seeds");
        // Clicks the editor's own button, because a chooser dialog was opened after the editor.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int seeds = engine().findIdByName(DataType.CATE_EXP_SUB, "Seeds");
        assertEquals(parrots, engine().getSub(seeds).code);
        assertEquals(1, engine().getMajor(parrots).items.size());

        ((ExpandableListView) shownList(a)).expandGroup(parrotsPosition);
        longPress(a, parrotsPosition + 1, 0);
        editor = latestDialog();
        assertEquals("Seeds", name(editor).getText().toString());
        name(editor).setText("Millet");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Millet", engine().getSub(seeds).name);
        assertEquals(parrots, engine().getSub(seeds).code);

        // A major that still has subcategories cannot be deleted; the toast asks for them to be
        // removed first.
        longPress(a, parrotsPosition, 1);
        assertEquals("Delete its subcategories first", ShadowToast.getTextOfLatestToast());
        assertTrue(engine().getMajor(parrots) != null);
    }

    @Test
    public void accountEditorAddsAccountAndKeepsCurrencyOfOneWithTransfers() {
        CategoryManageActivity a = openCategories();
        tab(a, 2);
        a.findViewById(R.id.btn_add).performClick();
        AlertDialog editor = latestDialog();
        name(editor).setText("Piggy bank");
        press(DialogInterface.BUTTON_POSITIVE);
        int piggy = engine().findIdByName(DataType.CATE_ACCOUNT, "Piggy bank");
        RecordInfo added = engine().getAccount(piggy);
        // A new account gets USD as its currency by default.
        assertEquals("USD", added.account.name);
        assertEquals(4, shownList(a).getAdapter().getCount());

        // A transfer into the new account makes it in use, so its currency is locked and deleting
        // it is refused.
        saveTransfer(0, piggy, 100, DAY);
        longPress(a, engine().getAccounts().indexOf(added), 0);
        editor = latestDialog();
        editor.findViewById(R.id.smt_currency).findViewById(R.id.container).performClick();
        // Picks the first currency offered. Saving is refused, the editor stays open, and the
        // stored currency stays USD.
        shadowOf(latestDialog()).clickOnItem(0);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The currency cannot change: the account has transfers", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        assertEquals("USD", engine().getAccount(piggy).account.name);

        // Closes the refused editor before the delete step opens its own dialogs.
        editor.dismiss();
        longPress(a, engine().getAccounts().indexOf(added), 1);
        assertEquals("Delete account 'Piggy bank'?", message(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Records still use it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagEditorAddsAndDeletesATag() {
        CategoryManageActivity a = openCategories();
        tab(a, 3);
        a.findViewById(R.id.btn_add).performClick();
        name(latestDialog()).setText("Road trip");
        press(DialogInterface.BUTTON_POSITIVE);
        // One tag existed before, so adding one makes two rows, and the delete goes back to one.
        assertEquals(2, shownList(a).getAdapter().getCount());
        int roadTrip = engine().findIdByName(DataType.CATE_TAG, "Road trip");

        longPress(a, engine().getTags().indexOf(engine().getTag(roadTrip)), 1);
        assertEquals("Delete tag 'Road trip'?", message(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(engine().getTag(roadTrip));
        assertEquals(1, shownList(a).getAdapter().getCount());
    }
}
