/*
 * A labelled field that shows the checked entries of a list as comma-separated text and edits them
 * in a multi-choice dialog. selected holds the committed states. onClick copies them into
 * pendingStates, the array the dialog edits, so the committed states are untouched while the
 * dialog is open. The two listener objects created in onClick receive this view, and the
 * package-private selected, pendingStates and listener fields are open to them. setChoices must
 * run before any click, since it allocates both arrays to the length of the choices.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.StyleableAttrs;
import com.veldavio.widget.dialog.AlertDialogBuilder;

public class MultiChoiceTextView extends LinearLayout
                implements OnClickListener {

    /**
     * Read from the first styleable attribute with a default of 0; the value 1 makes
     * onFinishInflate switch to a compact look with no title.
     */
    private final int displayMode;
	
	private TextView titleView;
	private TextView selectionView;
	BooleanArrayCallback listener = null;

	private CharSequence dialogTitle;
	private CharSequence[] choices;
	boolean[] selected;
    /**
     * Working copy for the open dialog; it always has the same length as selected.
     */
    boolean[] pendingStates;
	
	public MultiChoiceTextView(Context context) {
        this(context, null);
        // Built in code, the view is never inflated, so its views are looked up here.
        onFinishInflate();
    }
	
	public MultiChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray ta = context.obtainStyledAttributes(attrs,
                StyleableAttrs.multi_choice_textview);
        displayMode = ta.getInt(0, 0);
        ta.recycle();
        inflate(context, R.layout.spinner_mode_text_view, this);
    }
	
	/**
	 * Joins the checked choices in list order with ", ": choices [A, B, C] with [true, false,
	 * true] give "A, C". The text is empty when nothing is set or nothing is checked.
	 */
	final void updateText() {
	    StringBuilder sb = new StringBuilder();
	    if ((choices!=null) && (selected!=null)) {
    	    boolean first_selected = false;
    	    for (int i=0; i<choices.length; ++i) {
    	    	if (selected[i]) {
    	    		if (first_selected) {
    	    			sb.append(", ");
    				} else {
    					first_selected = true;
    				}
    	    		sb.append(choices[i]);
    	    	}
    	    }	    
	    }
        selectionView.setText(sb.toString());
	}
	
	/**
	 * Copies newValues into oldValues in place and reports whether any element changed. The same
	 * array returns false, and different lengths throw. For example, new [t, f] over old [t, t]
	 * sets old[1] and returns true.
	 */
	public static boolean copyStates(boolean[] newValues, boolean[] oldValues)
    {
        boolean modified = false;
        if (newValues == oldValues)
        	return false;
        
    	if (newValues.length != oldValues.length) {
    		throw new RuntimeException(
    				"copy selected array with different length");
    	}

        for (int i=0; i<newValues.length; ++i) {
            if (oldValues[i] != newValues[i]) {
                oldValues[i] = newValues[i];
                modified = true;
            }
        }
        return modified;
    }
	
	public void setChoicesFromResources(int titleRes, int dialogTitleRes, int choicesRes,
	        boolean[] initValues)
	{
	    Context context = getContext();
	    // A titleRes of -1 keeps the current title, because setChoices skips a null title.
	    setChoices((titleRes==-1) ? null : context.getText(titleRes),
	            context.getText(dialogTitleRes),
	            context.getResources().getTextArray(choicesRes),
	            initValues);
	}
	
	public void setChoices(CharSequence title, CharSequence dialogTitle,
			CharSequence[] choices, boolean[] initValues) {
	    if (title != null) {
	        titleView.setText(title);
	    }
		this.dialogTitle = dialogTitle;
		this.choices = choices;
		// Allocated anew on each call, so an array returned earlier by getSelectedStates stops
		// tracking this view; initValues must match the choices' length.
		selected = new boolean[this.choices.length];
		if (initValues != null) {
			copyStates(initValues, selected);
		} else {
			for (int i = 0; i < selected.length; ++i) {
				selected[i] = false;
			}
		}
		// Its contents are filled from selected on each click.
		pendingStates = new boolean[selected.length];
		updateText();
	}
	
	/**
	 * Returns the live array, not a copy: writing to it changes the state without updating the
	 * text.
	 */
	public boolean[] getSelectedStates()
	{
		return selected;
	}

	@Override
	public void onClick(View view) {

        // Starts the dialog from the committed states, so unconfirmed changes from an earlier
        // dialog do not carry over.
        copyStates(selected, pendingStates);
        
        Context context = getContext();
        
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        MultiChoiceStateListener listener = new MultiChoiceStateListener(this);
        builder.setMultiChoiceItems(choices, pendingStates, listener);
        builder.setTitle(dialogTitle);
        builder.setNegativeButton(null);
        builder.setPositiveButton(new MultiChoiceConfirmListener(this));
        
        builder.create().show();
	}

	@Override
	protected void onFinishInflate() {
		titleView = (TextView)findViewById(R.id.text_title);
		selectionView = (TextView)findViewById(R.id.text_spinner);
		View container = findViewById(R.id.container);
		container.setOnClickListener(this);
		
		// Compact mode: hides the title and centres the selection text in an edit-text style box.
		if (displayMode == 1) {
		    container.setBackgroundResource(R.drawable.item_background_normal);
		    titleView.setVisibility(View.GONE);
		    selectionView.setBackgroundResource(R.drawable.edittext_background);
		    selectionView.setGravity(Gravity.CENTER);
		}
	}

	public void setOnSelectedChoiceChangedListener(BooleanArrayCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * newValues must match the current choices' length; the listener is not called from here.
	 */
	public void setSelectionStates(boolean[] newValues)
	{
		copyStates(newValues, selected);
        updateText();
	}
	
	public void setSpinTextGravity(int gravity)
	{
	    selectionView.setGravity(gravity);
	}
}
