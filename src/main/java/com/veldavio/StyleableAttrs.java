/*
 * Gives the MultiChoiceTextView attribute array a constant name for views to pass on; the private
 * constructor blocks instances.
 */
package com.veldavio;

/**
 * Attribute sets that custom views read with obtainStyledAttributes, declared in
 * res/values/attrs.xml.
 */
public final class StyleableAttrs {
    /** MultiChoiceTextView: index 0 is displayMode (0 normal, 1 selection only). */
    public static final int[] multi_choice_textview = R.styleable.MultiChoiceTextView;

    private StyleableAttrs() {
    }
}
