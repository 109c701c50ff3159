/*
 * Digit key listener that accepts a sign and a decimal point according to its flags, but reports a
 * phone-class input type so the soft keyboard offers a phone-style keypad.
 */
package com.veldavio.data;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

public class AmountKeyListener extends DigitsKeyListener {
    public AmountKeyListener(boolean sign, boolean dec) {
        super(sign, dec);
    }
    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

}
