/*
 * A labelled field that shows one option from a list and changes it through a single-choice
 * dialog. selectedIndex is the shared state: setOptions and setSelection set it, and updateText
 * shows the matching option or empty text when the index is out of range. selectedIndex and
 * listener are package-private, and the SpinnerItemListener created on each click receives this
 * view.
 */
package com.veldavio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.widget.dialog.AlertDialogBuilder;

public class SpinnerModeTextView extends LinearLayout implements OnClickListener {
	
	OnItemClickListener listener = null;
	private TextView titleView;
	private TextView valueView;
	int selectedIndex;

	private CharSequence title;
	private CharSequence[] options;

	
	public SpinnerModeTextView(Context context) {
        this(context, null);
    }
	
	public SpinnerModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 means nothing is selected until options are set.
        selectedIndex = -1;
        inflate(context, R.layout.spinner_mode_text_view, this);
    }
	
	/**
	 * Guards every out-of-range case: options [A, B] with an index of 2 or -1 show empty text.
	 */
	final void updateText() {
		if ((options==null) || (selectedIndex<0)
				|| (selectedIndex>=options.length)) {
			valueView.setText("");
		} else {
			valueView.setText(options[selectedIndex]);
		}
	}
	
	public void setOptionsFromResources(int titleRes, int dialogTitleRes,
			int optionsRes, int selected)
	{
		Context context = getContext();
		setOptions(context.getText(titleRes),
				context.getText(dialogTitleRes),
				context.getResources().getTextArray(optionsRes),
				selected);
	}
	
	public void setOptionsWithTitle(int resTitle, int resDialogTitle,
			CharSequence[] options, int selected)
	{
	    Context context = getContext();
        setOptions(context.getText(resTitle),
                context.getText(resDialogTitle),
                options,
                selected);
	}
	
	public void setOptions(CharSequence optionTitle, CharSequence dialogTitle,
			CharSequence[] options, int selected) {
		this.titleView.setText(optionTitle);
		this.title = dialogTitle;
		this.options = options;
		this.selectedIndex = selected;
		updateText();
	}
	
	/**
	 * Returns -1 when there are no options, even if an index is stored; otherwise it returns the
	 * stored index, which may be out of range.
	 */
	public int getSelectedItemPosition() {
		if ((options == null) || (options.length == 0)) {
			return -1;
		} else {
			return selectedIndex;
		}
	}
	
	@Override
	public void onClick(View v) { 
		Context context = getContext();
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
        SpinnerItemListener listener = new SpinnerItemListener(this);
        // The current index goes to the dialog, so the shown option starts checked.
        builder.setSingleChoiceItems(options, selectedIndex, listener);
        builder.setTitle(title);
        builder.setNegativeButton(null);
        builder.create().show();
	}
	
	@Override
	protected void onFinishInflate() {
		titleView = (TextView)findViewById(R.id.text_title);
		valueView = (TextView)findViewById(R.id.text_spinner);
		View container = findViewById(R.id.container);
		// The whole container, not just the value text, opens the dialog.
		container.setOnClickListener(this);
	}

	public void setOnSelectionChangedListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setSelection(int selectedIndex)
    {
		this.selectedIndex = selectedIndex;
		updateText();
	}
	
	public void setSpinTextGravity(int gravity)
	{
	    valueView.setGravity(gravity);
	}

}
