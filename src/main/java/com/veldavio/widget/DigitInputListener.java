/*
 * Callback that passes a DigitInputBox source and a Long amount.
 */
package com.veldavio.widget;

public interface DigitInputListener {
    public void onDigitInput(DigitInputBox src, Long amount);
}
