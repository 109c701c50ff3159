/*
 * A pop-up calculator keypad that lets the user build an amount with one pending arithmetic
 * operation at a time and returns it, in hundredths of a unit, to a ValueChosenListener. Clicks
 * reach onClick, which passes keys to handleKey; handleKey edits previousOperand, currentOperand
 * and the pending Operator. applyPending folds the current term into the previous one, and
 * updateDisplay redraws the expression after each change. The OK button finishes any pending
 * operation and checks the value against the sign bits in flags and against maxValue before
 * reporting it and dismissing. onCreate, run through show(), must bind displayField before any key
 * is handled.
 */
package com.veldavio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.veldavio.R;

import java.util.HashMap;
import java.util.Map;

public class DigitPanelDialog extends Dialog implements
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Read-only expression display, filled only by updateDisplay; it stays null until onCreate
     * binds it.
     */
    private EditText displayField;
    
    private ValueChosenListener listener;
    /**
     * Maps each digit key's view id to its digit; an id missing from the map is treated as a
     * function key by handleKey.
     */
    private Map<Integer, Integer> keyDigits;
    private Operator operator;
    /**
     * previousOperand holds the first term or the latest result, currentOperand the term being
     * typed; either may be null.
     */
    private Operand currentOperand, previousOperand;
    
    /**
     * Bit mask: 1 allows a positive result, 2 allows zero, 4 allows a negative one, and 8 turns on
     * decimalMode.
     */
    private final int flags;
    final boolean decimalMode;
    /**
     * Upper bound in whole units; OK rejects a value whose value / 100 is not below it, and
     * passing null gives 100000000.
     */
    private final long maxValue;
    
    public DigitPanelDialog(Context context, int flags,
            Long maxValue, Long value, ValueChosenListener listener) {
        super(context, R.style.VeldaVioStyle_Dialog_PushUpIn);
        
        this.operator = null;
        this.currentOperand = null;
        this.previousOperand = null;
        
        this.listener = listener;
        this.keyDigits = new HashMap<Integer, Integer>();
        this.keyDigits.put(R.id.num_0, 0);
        this.keyDigits.put(R.id.num_1, 1);
        this.keyDigits.put(R.id.num_2, 2);
        this.keyDigits.put(R.id.num_3, 3);
        this.keyDigits.put(R.id.num_4, 4);
        this.keyDigits.put(R.id.num_5, 5);
        this.keyDigits.put(R.id.num_6, 6);
        this.keyDigits.put(R.id.num_7, 7);
        this.keyDigits.put(R.id.num_8, 8);
        this.keyDigits.put(R.id.num_9, 9);
        
        this.flags = flags;
        // flag bit 8: amounts may carry two decimal places
        this.decimalMode = (this.flags & 8) != 0;
        
        if (maxValue != null) {
            this.maxValue = maxValue.longValue();
        } else {
            this.maxValue = 100000000;
        }
        
        // value arrives in hundredths. In decimalMode a value with a nonzero remainder, such as
        // 1234, keeps two decimals and shows as 12.34; otherwise only the integer part is kept, so
        // 1200 shows as 12 and, outside decimalMode, 1234 also shows as 12.
        if (value != null) {
            this.currentOperand = new Operand(this);
            if (decimalMode && value % 100 != 0) {
                this.currentOperand.setValue(value, 2);
            } else {
                this.currentOperand.setValue(value / 100, -1);
            }
        }
    }
    
    /**
     * Create the dialog, show it and resize its layout 
     */
    public static DigitPanelDialog createAndShow(Context context, int flags,
            Long maxValue, Long value, ValueChosenListener listener) {
        DigitPanelDialog dialog = new DigitPanelDialog(context, flags, maxValue, value, listener);
        dialog.show();
        
        // Copies the window's current attributes and overrides only width and height, so the other
        // attributes from the dialog style are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window w = dialog.getWindow();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT; // set to fill the parent holder
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // set to wrap its content
        w.setAttributes(lp);

        return dialog;
    }
    
    /**
     * Applies one keypad key. Digits append to the current term and AC clears everything; the
     * other keys run only while no earlier result has failed, so after a division by zero or
     * overflow only AC has an effect. updateDisplay runs after every key, even an ignored one.
     */
    private void handleKey(int viewId) {
        Integer digit = this.keyDigits.get(viewId);
        if (digit != null) {
            // Digits are dropped while a result is held with no operator chosen, so typing cannot
            // run on into a computed value.
            if (this.ensureOperand()) {
                this.currentOperand.appendDigit(digit.intValue());
            }
        } else {
            if (viewId == R.id.key_ac) {
                this.currentOperand = null;
                this.previousOperand = null;
                this.operator = null;
            } else if (this.previousOperand == null || this.previousOperand.isValid()) {
                switch (viewId) {
                case R.id.key_backspace:
                    if (this.currentOperand != null) {
                        this.currentOperand.backspace();
                        // Backspacing the last integer digit leaves value null, and the term is
                        // then dropped so the display and OK treat it as absent.
                        if (this.currentOperand.value == null) {
                            this.currentOperand = null;
                        }
                    }
                    break;
                
                case R.id.key_dot:
                    if (this.ensureOperand()) {
                        this.currentOperand.beginDecimal();
                    }
                    break;
                    
                case R.id.key_sign:
                    if (this.currentOperand != null) {
                        this.currentOperand.negate();
                    } else if (this.previousOperand != null && operator == null) {
                        this.previousOperand.negate();
                    }
                    break;
                    
                case R.id.key_equal:
                    this.applyPending();
                    break;
                    
                default:
                    // An operator key first folds any pending operation, so 2 + 3 followed by ×
                    // leaves 5 as the first term with MULT pending.
                    this.applyPending();
                    if (previousOperand != null && !previousOperand.isValid()) {
                        break;
                    }
                    
                    // The typed term becomes the first term; if none was typed, pressing another
                    // operator just replaces the pending one.
                    if (this.currentOperand != null) {
                        this.previousOperand = this.currentOperand;
                        this.currentOperand = null;
                    }
                    
                    // An operator is only set once a first term exists
                    if (this.previousOperand != null) {
                        switch (viewId) {
                        case R.id.key_add:
                            this.operator = Operator.ADD;
                            break;
                    
                        case R.id.key_minus:
                            this.operator = Operator.MINUS;
                            break;

                        case R.id.key_multiple:
                            this.operator = Operator.MULT;
                            break;

                        case R.id.key_div:
                            this.operator = Operator.DIV;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        
        this.updateDisplay();
    }
    
    /**
     * Returns false and creates nothing when a result is held with no operator, the state just
     * after = or a failed calculation; otherwise it makes sure a current term exists.
     */
    private boolean ensureOperand() {
        if (this.currentOperand == null) {
            if(this.previousOperand != null && operator == null) {
                return false;
            }
            
            this.currentOperand = new Operand(this);
        }
        
        return true;
    }
    
    /**
     * Needs both terms and an operator; the result is written into previousOperand in place, and a
     * failure stays there as its division-by-zero or overflow state.
     */
    private void applyPending() {
        if (this.currentOperand != null && this.previousOperand != null && this.operator != null) {
            this.previousOperand.calculate(this.operator, this.currentOperand);
            this.currentOperand = null;
            this.operator = null;
        }
    }
    
    /**
     * Builds the text as first term, operator sign and current term, each only when present; the
     * multiply sign comes from a string resource.
     */
    private void updateDisplay() {
        String text = "";
        if (this.previousOperand != null) {
            text = text + previousOperand;

            if (this.operator != null) {
                switch (this.operator) {
                case ADD:
                    text = text + " + ";
                    break;
                
                case MINUS:
                    text = text + " - ";
                    break;
                
                case MULT:
                    text = text + " " + getContext().getText(R.string.g_multiple_sign) + " ";
                    break;
                    
                case DIV:
                    text = text + " / ";
                    break;

                }
            }
        }
        
        if (this.currentOperand != null) {
            text = text + this.currentOperand;
        }
        
        this.displayField.setText(text);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_ok:
            this.applyPending();
            this.updateDisplay();
            // value stays null while an operator is still pending, as after 5 +, and is then
            // reported as invalid.
            Long value = null;
            if (this.operator == null) {
                if (this.currentOperand != null) {
                    value = currentOperand.getValue();
                } else if (previousOperand != null) {
                    value = previousOperand.getValue();
                }
            }
            
            Context ctx = getContext();
            if(value == null) {
                Toast.makeText(ctx, R.string.invalid_value, Toast.LENGTH_SHORT).show();
                break;
            }
            
            // Each sign case needs its bit in flags; a failed check shows a toast and breaks,
            // keeping the dialog open.
            if(value < 0) {
                if((this.flags & 4) == 0) {
                    Toast.makeText(ctx, R.string.err_negative_value, Toast.LENGTH_SHORT).show();
                    break;
                }
            } else if (value > 0) {
                if((this.flags & 1) == 0) {
                    Toast.makeText(ctx, R.string.err_positive_value, Toast.LENGTH_SHORT).show();
                    break;
                }
            } else {
                if((this.flags & 2) == 0) {
                    Toast.makeText(ctx, R.string.err_zero_value, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            
            // value is in hundredths; with maxValue 100, 9999 (99.99) passes since 9999 / 100 =
            // 99, while 10000 gives 100 and is rejected.
            if (value / 100 < this.maxValue) {
                if (this.listener != null) {
                    this.listener.onValueChosen(value);
                }
            } else {
                String txtMax = String.format(
                        ctx.getText(R.string.value_less_than).toString(),
                        maxValue);
                Toast.makeText(ctx, txtMax, Toast.LENGTH_SHORT).show();
                break;
            }
            // a valid value falls through and closes the dialog
            
        case R.id.btn_cancel:
            this.dismiss();
            break;
            
        default:
            handleKey(id);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digit_panel_dlg);
        
        this.displayField = (EditText) this.findViewById(R.id.edt_display);
        this.displayField.setMovementMethod(null);
        
        // Backspace gets both listeners: a click removes one digit, a long press clears the
        // current term.
        this.findViewById(R.id.key_backspace).setOnLongClickListener(this);
        this.findViewById(R.id.key_backspace).setOnClickListener(this);
        this.findViewById(R.id.key_ac).setOnClickListener(this);
        this.findViewById(R.id.key_add).setOnClickListener(this);
        this.findViewById(R.id.key_minus).setOnClickListener(this);
        this.findViewById(R.id.key_multiple).setOnClickListener(this);
        this.findViewById(R.id.key_div).setOnClickListener(this);
        this.findViewById(R.id.key_equal).setOnClickListener(this);
        this.findViewById(R.id.key_sign).setOnClickListener(this);
        this.findViewById(R.id.key_dot).setOnClickListener(this);
        this.findViewById(R.id.num_0).setOnClickListener(this);
        this.findViewById(R.id.num_1).setOnClickListener(this);
        this.findViewById(R.id.num_2).setOnClickListener(this);
        this.findViewById(R.id.num_3).setOnClickListener(this);
        this.findViewById(R.id.num_4).setOnClickListener(this);
        this.findViewById(R.id.num_5).setOnClickListener(this);
        this.findViewById(R.id.num_6).setOnClickListener(this);
        this.findViewById(R.id.num_7).setOnClickListener(this);
        this.findViewById(R.id.num_8).setOnClickListener(this);
        this.findViewById(R.id.num_9).setOnClickListener(this);
        this.findViewById(R.id.btn_ok).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);
        
        // Draws any initial value given to the constructor, now that the field exists.
        this.updateDisplay();
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if(id == R.id.key_backspace) {
            this.currentOperand = null;
            this.updateDisplay();
        }
        
        return true;
    }
}
