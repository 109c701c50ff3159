/*
 * Opens each tool from the main screen's toolbox tab, then checks the tip calculator, the discount
 * calculator and the unit-price comparison one at a time. Values are typed on the number pad
 * dialog each amount box opens, and outputs are read back as text. Saves made from the tools
 * arrive as record-screen intents that carry the amount in hundredths, so 62.63 becomes 6263.
 * Settings, items and sets are checked again after the screen is destroyed and built anew, which
 * shows they are kept between instances.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToolBoxTest extends AppTestBase {

    /** Opens the number pad of an amount box, types the keys ("12.5") and presses OK. */
    private static void enter(Activity a, int boxId, String keys) {
        // Clears the pad with key_ac before typing, so the typed keys replace the box's old value
        // instead of being added to it.
        a.findViewById(boxId).performClick();
        idle();
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.key_ac).performClick();
        for (char k : keys.toCharArray()) {
            // Each char must be a digit or '.', since any other char makes k - '0' fall outside
            // NUMS; "8.25" presses num_8, key_dot, num_2 and num_5.
            pad.findViewById(k == '.' ? R.id.key_dot : NUMS[k - '0']).performClick();
        }
        pad.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * Index i holds the id of the key for digit i, matching the char arithmetic in enter.
     */
    private static final int[] NUMS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3,
        R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    private static Intent pressIcon(Activity a) {
        a.findViewById(R.id.actionbar_right).performClick();
        // The action-bar icon starts another screen; the intent it recorded is returned so the
        // extras can be checked.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the screen through create, start and resume, so its views exist before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void toolboxTabOpensEachTool() {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.footer).findViewWithTag(3).performClick();
        idle();
        // The entries and tools arrays are parallel, so entry i must open tools[i]; each tool is
        // then started to check that it sets up.
        int[] entries = {R.id.toolbox_tip_calc, R.id.toolbox_discount_calc, R.id.toolbox_uprice_compare};
        Class<?>[] tools = {TipCalculatorActivity.class, DiscountCalculatorActivity.class,
            UnitPriceCompareActivity.class};
        for (int i = 0; i < 3; i++) {
            main.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(tools[i].getName(), intent.getComponent().getClassName());
            start(tools[i].asSubclass(Activity.class), intent);
        }
    }

    @Test
    public void tipCalculatorSplitsRoundsKeepsChoicesAndPresetsExpense() {
        ActivityController<TipCalculatorActivity> c = Robolectric.buildActivity(TipCalculatorActivity.class).setup();
        TipCalculatorActivity tip = c.get();
        tip.findViewById(R.id.actionbar_right).performClick();
        // With no bill entered, the icon only shows an error toast.
        assertEquals(tip.getString(R.string.err_invalid_bill), ShadowToast.getTextOfLatestToast());

        enter(tip, R.id.dib_bill_amount, "108.25");
        ((CompoundButton) tip.findViewById(R.id.switch_exclude_tax)).setChecked(true);
        enter(tip, R.id.dib_tax_rate, "8.25");
        ((RadioGroup) tip.findViewById(R.id.rg_tip_per)).check(R.id.rb_per_15);
        // With tax excluded, 108.25 / 1.0825 = 100 before tax, so 15% gives a tip of 15 and a
        // total of 123.25.
        assertEquals("15", text(tip, R.id.tv_tip_amount));
        assertEquals("123.25", text(tip, R.id.tv_total_bill));
        CompoundButton tax = tip.findViewById(R.id.switch_exclude_tax);
        tax.setChecked(false);
        // Counting tax gives 108.25 × 0.15 = 16.2375, shown as 16.24.
        assertEquals("16.24", text(tip, R.id.tv_tip_amount));
        tip.findViewById(R.id.btn_split_increase).performClick();
        // Two people: (108.25 + 16.24) / 2 = 62.245, shown as 62.25.
        assertEquals("62.25", text(tip, R.id.tv_total_per_person));
        tip.findViewById(R.id.cb_round_total).performClick();
        // Rounding the total lifts each share to 63, so the bill is 126 and the tip becomes 126 −
        // 108.25 = 17.75.
        assertEquals("63", text(tip, R.id.tv_total_per_person));
        assertEquals("126", text(tip, R.id.tv_total_bill));
        assertEquals("17.75", text(tip, R.id.tv_tip_amount));
        tip.findViewById(R.id.cb_round_tip).performClick();
        // Rounding the tip turns 16.24 into 17, giving (108.25 + 17) / 2 = 62.625 per person,
        // shown as 62.63; it also clears round-total, so the two modes exclude each other.
        assertEquals("17", text(tip, R.id.tv_tip_amount));
        assertEquals("62.63", text(tip, R.id.tv_total_per_person));
        assertFalse(((CompoundButton) tip.findViewById(R.id.cb_round_total)).isChecked());

        Intent expense = pressIcon(tip);
        assertEquals(RecordControllerActivity.class.getName(), expense.getComponent().getClassName());
        assertEquals(RecordEditMode.ADD_REC, expense.getSerializableExtra("open-mode"));
        // The preset is the per-person share, 62.63 as 6263, not the whole bill, and it goes to
        // expense category 2.
        assertEquals(6263L, expense.getLongExtra("com.veldavio.preset_amount", -1));
        assertEquals(2, expense.getIntExtra("com.veldavio.preset_major_exp", -1));

        // Changed after the expense intent, so the kept state must reflect this last toggle when
        // the new instance starts.
        tax.setChecked(true);
        c.pause().stop().destroy();
        tip = start(TipCalculatorActivity.class, null);
        assertTrue(((CompoundButton) tip.findViewById(R.id.switch_exclude_tax)).isChecked());
        assertEquals("8.25", text(tip, R.id.dib_tax_rate));
        assertEquals(R.id.rb_per_15, ((RadioGroup) tip.findViewById(R.id.rg_tip_per)).getCheckedRadioButtonId());
    }

    @Test
    public void discountCalculatorShowsPriceToPayAndPresetsExpense() {
        DiscountCalculatorActivity d = start(DiscountCalculatorActivity.class, null);
        // Before any price is entered, the result shows the not-available text.
        assertEquals(d.getString(R.string.na_str), text(d, R.id.tv_final_price));
        d.findViewById(R.id.actionbar_right).performClick();
        assertEquals(d.getString(R.string.discount_calc_err_price), ShadowToast.getTextOfLatestToast());

        enter(d, R.id.dib_price, "80");
        enter(d, R.id.dib_discount, "25");
        // Taking 25% off 80 leaves 60 to pay and 20 saved; the preset below is 60 as 6000.
        assertEquals("60", text(d, R.id.tv_final_price));
        assertEquals("20", text(d, R.id.tv_saved_amount));
        Intent expense = pressIcon(d);
        assertEquals(RecordEditMode.ADD_REC, expense.getSerializableExtra("open-mode"));
        assertEquals(0, expense.getIntExtra("target-id", -1));
        assertEquals(6000L, expense.getLongExtra("com.veldavio.preset_amount", -1));
    }

    private static ExpandableListView sets(Activity a) {
        return a.findViewById(R.id.unit_price_sets);
    }

    private static ExpandableListAdapter adapter(Activity a) {
        return sets(a).getExpandableListAdapter();
    }

    private static String itemText(Activity a, int group, int child, int id) {
        // Builds a child row with no recycled view and reads one of its text views.
        return text(adapter(a).getChildView(group, child, false, null, sets(a)), id);
    }

    /** Adds or edits an item in the detail screen the intent opens. */
    private static void saveItem(Activity cmp, Intent open, String price,
            String quantity, int unit) {
        UnitPriceDetailActivity detail = start(UnitPriceDetailActivity.class, open);
        // A null price leaves the price box as it is, which tests the missing-price error.
        if (price != null) {
            enter(detail, R.id.dib_price, price);
        }
        ((EditText) detail.findViewById(R.id.edt_quantity)).setText(quantity);
        detail.findViewById(R.id.smt_unit_type).findViewById(R.id.container).performClick();
        shadowOf(latestDialog()).clickOnItem(unit);
        detail.findViewById(R.id.actionbar_right).performClick();
        // On a validation error the detail screen stays open and nothing is delivered, so the
        // caller can reuse the same intent; on success its result code is passed back to the
        // compare screen.
        if (detail.isFinishing()) {
            shadowOf(cmp).receiveResult(open, shadowOf(detail).getResultCode(), null);
        }
    }

    private static void longPress(Activity cmp, long packed) {
        ExpandableListView list = sets(cmp);
        // The listener expects a flat list position, so the packed group or child position is
        // converted first and passed as both position and id.
        int flat = list.getFlatListPosition(packed);
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat, flat);
    }

    @Test
    public void unitPriceItemsShowDearerPercentAndAreKept() {
        ActivityController<UnitPriceCompareActivity> c =
                Robolectric.buildActivity(UnitPriceCompareActivity.class).setup();
        UnitPriceCompareActivity cmp = c.get();
        // The compare screen starts with four sets; set 0 uses weight units, where unit index 1
        // shows kg and 0 shows g.
        assertEquals(4, adapter(cmp).getGroupCount());
        View weight = adapter(cmp).getGroupView(0, false, null, sets(cmp));
        weight.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(cmp).getNextStartedActivity();
        saveItem(cmp, add, null, "1", 1);
        assertEquals(cmp.getString(R.string.err_invalid_uprice), ShadowToast.getTextOfLatestToast());
        saveItem(cmp, add, "10", "0", 1);
        assertEquals(cmp.getString(R.string.err_invalid_quantity), ShadowToast.getTextOfLatestToast());
        saveItem(cmp, add, "10", "1", 1);
        saveItem(cmp, add, "3", "200", 0);
        assertEquals("10.00/kg", itemText(cmp, 0, 0, R.id.tv_unit_price));
        assertEquals("0.02/g", itemText(cmp, 0, 1, R.id.tv_unit_price));
        // 3 for 200 g is 15 per kg against 10 per kg, so the second item is 50% dearer; its unit
        // price 0.015 per g is shown as 0.02/g.
        assertEquals("+50%", itemText(cmp, 0, 1, R.id.tv_dif_percent));

        ExpandableListView list = sets(cmp);
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent edit = shadowOf(cmp).getNextStartedActivity();
        saveItem(cmp, edit, "1.5", "200", 0);
        // At 1.5 for 200 g, or 7.5 per kg, the edited item is now the cheapest and moves to child
        // 0; the 10-per-kg item is 10 / 7.5 ≈ 1.33 times its price, shown as +33%.
        assertEquals("1.50 / 200.000g", itemText(cmp, 0, 0, R.id.tv_title));
        assertEquals("+33%", itemText(cmp, 0, 1, R.id.tv_dif_percent));
        // Saved unchanged where the decimal separator is a comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            list.performItemClick(null, list.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(0, 0)), 0);
            UnitPriceDetailActivity same = start(UnitPriceDetailActivity.class, shadowOf(cmp).getNextStartedActivity());
            same.findViewById(R.id.actionbar_right).performClick();
            assertTrue(same.isFinishing());
        } finally {
            Locale.setDefault(locale);
        }

        // The only entry in an item's long-press menu deletes it.
        longPress(cmp, ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals(1, latestDialog().getListView().getCount());
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals(1, adapter(cmp).getChildrenCount(0));
        // With a single item left there is nothing to compare it with, so its percentOff is 0.
        assertEquals(0, ((UnitPriceItem) adapter(cmp).getChild(0, 0)).percentOff);

        c.pause().stop().destroy();
        cmp = start(UnitPriceCompareActivity.class, null);
        assertEquals(1, adapter(cmp).getChildrenCount(0));
        // The remaining item is reloaded by the new instance and shown with its quantity in kg.
        assertEquals("10 / 1.000kg", itemText(cmp, 0, 0, R.id.tv_title));
    }

    @Test
    public void unitPriceSetsAddUnifyClearDeleteAndReset() {
        UnitPriceCompareActivity cmp = start(UnitPriceCompareActivity.class, null);
        ExpandableListView list = sets(cmp);
        // Footer tab 0 adds a set: its picker lists unit types by ordinal, and picking VOLUME
        // appends it as group 4.
        cmp.findViewById(R.id.footer).findViewWithTag(0).performClick();
        shadowOf(latestDialog()).clickOnItem(UnitType.VOLUME.ordinal());
        assertEquals(5, adapter(cmp).getGroupCount());
        assertEquals(UnitType.VOLUME, ((UnitPriceSet) adapter(cmp).getGroup(4)).unitType);

        adapter(cmp).getGroupView(4, false, null, list)
                .findViewById(R.id.btn_add).performClick();
        saveItem(cmp, shadowOf(cmp).getNextStartedActivity(), "2", "1", 2);
        longPress(cmp, ExpandableListView.getPackedPositionForGroup(4));
        // A set's long-press menu has three entries: 0 deletes the set, 1 clears its items and 2
        // opens a unit picker.
        assertEquals(3, latestDialog().getListView().getCount());
        shadowOf(latestDialog()).clickOnItem(2);
        shadowOf(latestDialog()).clickOnItem(2);
        // After picking unit index 2 from that picker, the item entered as 2 for quantity 1 in
        // unit 2 is shown per cl as 0.02/cl, and the set's title names cl.
        assertEquals("0.02/cl", itemText(cmp, 4, 0, R.id.tv_unit_price));
        assertTrue(text(adapter(cmp).getGroupView(4, false, null, list), R.id.tv_unit_title).endsWith("(cl)"));

        longPress(cmp, ExpandableListView.getPackedPositionForGroup(4));
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(0, adapter(cmp).getChildrenCount(4));
        longPress(cmp, ExpandableListView.getPackedPositionForGroup(0));
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals(4, adapter(cmp).getGroupCount());
        // Deleting weight set 0 moves the volume set to the front.
        assertEquals(UnitType.VOLUME, ((UnitPriceSet) adapter(cmp).getGroup(0)).unitType);

        cmp.findViewById(R.id.footer).findViewWithTag(1).performClick();
        // Footer tab 1 asks for confirmation, then brings back the four starting sets with weight
        // first.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, adapter(cmp).getGroupCount());
        assertEquals(UnitType.WEIGHT, ((UnitPriceSet) adapter(cmp).getGroup(0)).unitType);
    }
}
