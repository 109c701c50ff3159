/*
 * Receives the amount confirmed in DigitPanelDialog, expressed in hundredths of a unit.
 */
package com.veldavio.widget;

public interface ValueChosenListener {
    public void onValueChosen(Long value);
}
