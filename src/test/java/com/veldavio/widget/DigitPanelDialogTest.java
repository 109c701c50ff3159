/*
 * Drives the DigitInputBox number pad as a user would. box opens the pad from a bare activity and
 * keys clicks its buttons by id. The display, the toasts and the box's value show how entries are
 * folded, refused or accepted.
 */
package com.veldavio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DigitPanelDialogTest extends AppTestBase {

    private static DigitInputBox box(int flags, Long value, long max) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DigitInputBox box = new DigitInputBox(activity, null);
        box.setConfigFlags(flags);
        box.setValue(value);
        box.setMaxValue(max);
        box.performClick();
        // The pad opens through the main looper, so it must be idled before the latest dialog is
        // the pad.
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    private static Dialog keys(int... ids) {
        Dialog pad = ShadowDialog.getLatestDialog();
        for (int id : ids) {
            pad.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pad;
    }

    private static String display() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_display)).getText().toString();
    }

    @Test
    public void operatorsFoldLeftToRightAndTheResultIsInCents() {
        DigitInputBox box = box(9, null, 100000000);
        // Pressing a second operator applies the pending one first: 7 ÷ 2 becomes 3.5 before × is
        // shown.
        keys(R.id.num_7, R.id.key_div, R.id.num_2, R.id.key_multiple);
        assertEquals("3.5 × ", display());
        // The 9 after 0.25 is dropped, leaving two decimals, while 3.5 × 3 has already folded to
        // 10.5.
        keys(R.id.num_3, R.id.key_minus, R.id.num_0, R.id.key_dot, R.id.num_2, R.id.num_5, R.id.num_9);
        assertEquals("10.5 - 0.25", display());
        Dialog pad = keys(R.id.btn_ok);
        // 10.5 - 0.25 = 10.25 is stored as 1025 cents.
        assertEquals(Long.valueOf(1025), box.getValue());
        assertEquals("10.25", box.getText().toString());
        assertTrue(!pad.isShowing());
    }

    @Test
    public void invalidResultsAreRefusedWithTheirMessage() {
        DigitInputBox box = box(9, null, 100000000);
        // A trailing operator makes the entry an invalid value.
        keys(R.id.num_5, R.id.key_add, R.id.btn_ok);
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        // The 3 typed after the error changes nothing; the display keeps its message.
        keys(R.id.key_ac, R.id.num_5, R.id.key_div, R.id.num_0, R.id.key_equal, R.id.num_3);
        assertEquals("Division by zero", display());
        keys(R.id.btn_ok);
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        keys(R.id.key_ac, R.id.num_3, R.id.key_minus, R.id.num_5, R.id.btn_ok);
        assertEquals("The value must not be negative", ShadowToast.getTextOfLatestToast());
        keys(R.id.key_ac, R.id.num_0, R.id.btn_ok);
        assertEquals("The value must not be zero", ShadowToast.getTextOfLatestToast());
        keys(R.id.key_ac, R.id.num_9, R.id.num_9, R.id.num_9, R.id.num_9, R.id.num_9, R.id.num_9, R.id.num_9,
                R.id.num_9, R.id.num_9, R.id.key_multiple, R.id.num_2, R.id.key_equal);
        assertEquals("Too large", display());
        // Clearing the toasts ensures the message checked next comes from this OK press.
        ShadowToast.reset();
        keys(R.id.btn_ok);
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No refused entry reached the box, so its value is still null.
        assertNull(box.getValue());
    }

    @Test
    public void wholeUnitModeDropsTheCentsUnderItsCap() {
        DigitInputBox box = box(1, 1250L, 100);
        // Whole-unit mode shows 1250 cents as 12, dropping the cents.
        assertEquals("12", display());
        keys(R.id.num_0, R.id.btn_ok);
        // The cap of 100 is checked against the whole-unit entry, here 120.
        assertEquals("The value must be less than 100", ShadowToast.getTextOfLatestToast());
        keys(R.id.key_backspace, R.id.key_div, R.id.num_4, R.id.btn_ok);
        // 12 ÷ 4 = 3 is stored as 300 cents and shown without decimals.
        assertEquals(Long.valueOf(300), box.getValue());
        assertEquals("3", box.getText().toString());
    }
}
