/*
 * One calculator term for DigitPanelDialog, kept as an integer of typed digits plus decimalPlaces:
 * -1 for no point, 0 for a point with no digits after it, and 1 or 2 for that many fractional
 * digits, so 12.5 is value 125 with decimalPlaces 1. calculate() combines two terms in double
 * arithmetic and rounds back to hundredths, recording division by zero or overflow in flags that
 * make isValid() false. getValue() converts to hundredths and toString() formats the term for
 * display.
 */
package com.veldavio.widget;

import com.veldavio.R;

class Operand {
    final DigitPanelDialog dialog;
    /**
     * Null until a digit or point is entered; the dialog drops a term whose value becomes null.
     */
    Long value;
    private int decimalPlaces;
    private boolean overflow, divByZero;
    
    public Operand(DigitPanelDialog dialog) {
        this.dialog = dialog;
        this.value = null;
        this.decimalPlaces = -1;
        this.overflow = false;
        this.divByZero = false;
    }
    
    /**
     * Starts the fraction only once, so a second point is ignored; a point typed first starts from
     * 0.
     */
    public void beginDecimal() {
        if (decimalPlaces < 0) {
            if(this.value == null) {
                this.value = 0l;
            }
            this.decimalPlaces = 0;
        }
    }
    
    /**
     * Ignores digits past two decimals. The integer part stops growing at 100000000, so 12345678
     * stays unchanged when 9 is typed, while fractional digits are always taken: 12, a point, then
     * 5 gives 125 with decimalPlaces 1. The sign is kept by working on the absolute value.
     */
    public void appendDigit(int digit) {
        if (decimalPlaces == 2) {
            return;
        }
        
        long narrowed = 0;
        long factor = 1;
        if (this.value != null) {
            narrowed = Math.abs(this.value);
            factor = this.value < 0 ? -1 : 1;
        }
        narrowed = narrowed * 10 + digit;
        
        if (decimalPlaces >= 0) {
            this.decimalPlaces++;
            this.value = factor * narrowed;
        } else {
            if (narrowed < 100000000) {
                this.value = factor * narrowed;
            }
        }
    }
    
    public void setValue(long value, int decimalPlaces) {
        this.value = value;
        this.decimalPlaces = decimalPlaces;
    }
    
    /**
     * Throws if either term is invalid. Both terms are scaled to doubles, combined and rounded to
     * hundredths; at 10^10 hundredths or more the overflow flag is set and value is left as it
     * was. Trailing zeros fold into decimalPlaces, so 2.5 × 2 = 500 hundredths becomes value 5
     * with decimalPlaces -1, while 1.5 + 2.25 = 375 keeps 2.
     */
    public void calculate(Operator operator, Operand term2) {
        if (!this.isValid() || !term2.isValid()) {
            throw new RuntimeException("calculate() found invalid value");
        }
        
        if (operator == Operator.DIV && term2.value == 0) {
            this.divByZero = true;
            return;
        }
        
        double value1 = this.value;
        double value2 = term2.value;
        double divisor1 = 1;
        for (int i = 0; i < this.decimalPlaces; i++) {
            divisor1 = divisor1 * 10;
        }
        value1 = value1 / divisor1;
        
        double divisor2 = 1;
        for (int i = 0; i < term2.decimalPlaces; i++) {
            divisor2 = divisor2 * 10;
        }
        value2 = value2 / divisor2;
        
        double result = 0;
        switch (operator) {
        case ADD:
            result = value1 + value2;
            break;
            
        case MINUS:
            result = value1 - value2;
            break;
            
        case MULT:
            result = value1 * value2;
            break;
            
        case DIV:
            result = value1 / value2;
            break;
        }
        
        long rounded = Math.round(result * 100);
        if (Math.abs(rounded) >= 10000000000l) {
            this.overflow = true;
        } else {
            if (rounded % 100 == 0) {
                rounded = rounded / 100;
                decimalPlaces = -1;
            } else if (rounded % 10 == 0) {
                rounded = rounded / 10;
                decimalPlaces = 1;
            } else {
                decimalPlaces = 2;
            }
            this.value = rounded;
        }
    }
    
    public void negate() {
        this.value = this.value * -1;
    }
    
    /**
     * Removes the last digit; for a bare point (decimalPlaces 0) only the point goes. Removing a
     * lone integer digit such as 7 leaves null, but 0.5 backspaced gives value 0 with
     * decimalPlaces 0, shown as "0.".
     */
    public void backspace() {
        if (decimalPlaces >= 0) {
            decimalPlaces--;
            if (decimalPlaces < 0) {
                return;
            }
        }
        
        long narrow = value / 10;
        if (narrow == 0 && decimalPlaces < 0) {
            this.value = null;
        } else {
            this.value = narrow;
        }
    }
    
    public boolean isValid() {
        return this.value != null && !this.divByZero && !this.overflow;
    }
    
    /**
     * Returns hundredths: 12 or "12." gives 1200, 12.5 gives 1250, 12.34 stays 1234. Outside
     * decimalMode the result is cut to whole units, so 1250 becomes 1200; an invalid term gives
     * null.
     */
    public Long getValue() {
        Long actualValue = null;
        if (this.isValid()) {
            actualValue = this.value;
            if (decimalPlaces <= 0) {
                actualValue = actualValue * 100;
            } else if (decimalPlaces == 1) {
                actualValue = actualValue * 10;
            }
            
            if(!this.dialog.decimalMode) {
                actualValue = (actualValue / 100) * 100;
            }
        }
        
        return actualValue;
    }
    
    /**
     * A bare point shows as "12.", one decimal as "12.5", two as "12.05"; the minus is added
     * separately so -0.05 keeps its sign.
     */
    public String toString() {
        String result;
        if (this.divByZero) {
            result = dialog.getContext().getText(R.string.div_by_0).toString();
        } else if (this.overflow) {
            result = dialog.getContext().getText(R.string.exceed_max).toString();
        } else {
            long narrow = Math.abs(value);
            switch (decimalPlaces) {
            case 0:
                result = String.format("%d.", narrow);
                break;
            case 1:
                result = String.format("%d.%d", narrow / 10, narrow % 10);
                break;
            case 2:
                result = String.format("%d.%02d", narrow / 100, narrow % 100);
                break;
            default:
                result = String.format("%d", narrow);
                break;
            }
            
            if (value < 0) {
                result = "-" + result;
            }
        }
        
        return result;
    }
}
