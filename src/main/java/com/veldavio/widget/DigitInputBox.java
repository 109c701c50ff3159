/*
 * Read-only amount field that takes no focus or keyboard input. A click or long click opens
 * DigitPanelDialog with the current flags, cap and value. The dialog reports back through
 * onValueChosen, which stores the amount, redraws the text and notifies the user listener.
 * setValue changes the amount without notifying anyone.
 */
package com.veldavio.widget;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;

public class DigitInputBox extends EditText implements ValueChosenListener {

    /**
     * Null means there is no amount, and the field shows as empty.
     */
    private Long value = null;

    private DigitInputListener userInputListener = null;

    /**
     * The default 9 includes bit 8, so the full amount format is used unless the flags are
     * changed.
     */
    private int configFlags = 9;

    private Long maxValue = null;

    public DigitInputBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.edittext_background);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private void openInputDialog() {
        DigitPanelDialog.createAndShow(
                getContext(),
                configFlags,
                maxValue,
                value,
                this
        );
    }

    private void updateText() {
        if (value == null) {
            this.setText("");
        } else {
            String valueStr;
            // Flag 8 selects the full amount format, otherwise only whole units are shown
            if ((configFlags & 8) != 0) {
                valueStr = AmountFormat.formatAmount(value);
            } else {
                // Integer division truncates: -12345 gives abs 12345 and the text -123.
                long abs = value >= 0 ? value: -value;
                valueStr = String.format(
                        "%s%d",
                        (value>=0L?"":"-"),
                        abs/100L
                );
            }

            this.setText(valueStr);
        }
    }

    public void setMaxValue(long value) {
        // Only passed to the dialog, as the cap in whole units; the shown value stays unchanged.
        maxValue = value;
    }

    @Override
    public void onValueChosen(Long value) {
        this.value = value;
        updateText();

        if (userInputListener != null) {
            // Called after the text is updated, so the listener sees the new display.
            userInputListener.onDigitInput(this, this.value);
        }
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // With no movement method, the text offers no cursor or selection handling.
        return null;
    }

    public Long getValue() {
        return this.value;
    }

    @Override
    public boolean performClick() {
        openInputDialog();
        return true;
    }

    @Override
    public boolean performLongClick() {
        openInputDialog();
        return true;
    }

    public void setConfigFlags(int flags) {
        configFlags = flags;
    }

    public void setOnUserInputedListener(DigitInputListener listener) {
        userInputListener = listener;
    }

    /**
     * Programmatic update: unlike onValueChosen, it does not call the input listener.
     */
    public void setValue(Long value) {
        this.value = value;
        updateText();
    }
}
