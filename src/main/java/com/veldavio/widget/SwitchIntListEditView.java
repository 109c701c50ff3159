/*
 * A KindEditor row that picks expense categories either by major category or by sub-category,
 * chosen through a SpinnerModeTextView switch. configure sets mode from the config type, accepting
 * only 0, and calls onItemClick for position 0. onItemClick loads the matching names from
 * SystemEngine once and feeds them to the MultiChoiceTextView. addToIntent maps each checked index
 * back through majorIds or subItems, which must be the list that filled the choice view.
 * onFinishInflate must have run before configure, which uses the switch and title views.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.CodeInfo;
import com.veldavio.data.ListInfo;
import com.veldavio.data.SystemEngine;

import java.util.ArrayList;
import java.util.List;

public class SwitchIntListEditView extends LinearLayout implements
    OnClickListener, KindEditor, OnItemClickListener {

    private SpinnerModeTextView switchView;
    private MultiChoiceTextView choiceView;
    private TextView titleView;
    
    private CharSequence key;
    private DataCallback removeListener;
    
    private int mode;
    
    /**
     * Ids of enabled majors, index-aligned with majorNames and with the choice view while position
     * 0 is shown; built lazily and cleared by configure.
     */
    private List majorIds;   // type is Integer
    List majorNames;
    /**
     * Each major, flagged true and shown with '*', is followed by its enabled subs, flagged false;
     * the list is index-aligned with subNames.
     */
    private List subItems;   // type is SwitchIntItem
    List subNames;
    
    public SwitchIntListEditView(Context context) {
        super(context);
    }
    
    public SwitchIntListEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Unboxes a list of Integer and returns null for a null or empty list; the callers here pass
     * only non-empty lists.
     */
    private static int[] toIntArray(List numbers)
    {
    	if ((numbers == null) || (numbers.size() == 0)) {
    		return null;
    	}
    	int[] result = new int[numbers.size()];
    	for (int i=0; i<result.length; ++i) {
    		result[i] = (Integer)numbers.get(i);
    	}
    	return result;
    }

    @Override
    public void addToIntent(Intent intent) {
        boolean[] states = choiceView.getSelectedStates();
        // Position 0 is the major-category option, matching the option order set in configure.
        if (switchView.getSelectedItemPosition() == 0) {
            List<Integer> numbers = new ArrayList<Integer>();
            for (int i=0; i<states.length; ++i) {
                if (states[i]) {
                    numbers.add((Integer)majorIds.get(i));
                }
            }
            // The extra is added only when something is checked, so an empty selection adds
            // nothing.
            if (numbers.size() > 0) {
                intent.putExtra("com.veldavio.expenses_major_category", toIntArray(numbers));
            }
            return;
        } else {
            List<Integer> normal = new ArrayList<Integer>();
            List<Integer> blank = new ArrayList<Integer>();
            for (int i=0; i<states.length; ++i) {
                if (states[i]) {
                    // In sub mode each checked line is split by its item's checked flag: a set
                    // flag adds its index to the blank_sub extra, otherwise to the sub_category
                    // extra.
                    SwitchIntItem item = (SwitchIntItem)subItems.get(i);
                    if (item.checked) {
                        blank.add(item.index);
                    } else {
                        normal.add(item.index);
                    }
                }
            }
            if (normal.size() > 0) {
                intent.putExtra("com.veldavio.expenses_sub_category", toIntArray(normal));
            }
            if (blank.size() > 0) {
                intent.putExtra("com.veldavio.expenses_major_category.blank_sub", toIntArray(blank));
            }
        }
    }

    @Override
    public void configure(EditorConfig config) {
    	mode = config.type;
    	// Both cached lists are reset, so they are rebuilt from SystemEngine for the new config.
    	majorIds = null;
    	subItems = null;
    	
    	Context context = getContext();
    	
    	CharSequence switchTitle = context.getText(R.string.editor_switcher_title);
    	
    	CharSequence[] switchOptions;
    	
    	switch (mode) {
    	case 0:  // expense category
    		switchOptions = new CharSequence[2];
    		switchOptions[0] = context.getText(R.string.expense_major);
    		switchOptions[1] = context.getText(R.string.expense_sub);
    		titleView.setText(key);
    		// No dialog title is given, and the switch starts at position 0.
    		switchView.setOptions(switchTitle, null, switchOptions, 0);
    		// setOptions does not notify the listener, so the choice list is filled by calling
    		// onItemClick directly.
    		onItemClick(switchView, 0);
    		break;
        default:
            throw new RuntimeException("SwitchIntListEditView configEditor() meet invalid config.");
    	}
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void onItemClick(View parent, int position) {
        
        Context context = getContext();
        
        List choiceList = null;
        int titleRes = 0;
        
        switch (mode) {
        case 0:  // expense category
            if (position == 0) {
                if (majorIds == null) {
                    majorIds = new ArrayList<Integer>();
                    majorNames = new ArrayList<String>();
                    List<ListInfo> majors = SystemEngine.getInstance(context).getMajors();
                    for (ListInfo major : majors) {
                        if (major.enabled) {
                            majorIds.add(major.id);
                            majorNames.add(major.name);
                        }
                    }
                }
                choiceList = majorNames;
            } else {
                if (subItems == null) {
                    subItems = new ArrayList<Object>();
                    subNames = new ArrayList<String>();
                    List<ListInfo> majors = SystemEngine.getInstance(context).getMajors();
                    for (ListInfo major : majors) {
                        subItems.add(new SwitchIntItem(this, major.id, true));
                        subNames.add(major.name + '*');
                        for (CodeInfo sub : (List<CodeInfo>) major.items) {
                            if (sub.enabled) {
                                subItems.add(new SwitchIntItem(this, sub.id, false));
                                subNames.add(sub.name);
                            }
                        }
                    }
                }
                choiceList = subNames;
            }
            titleRes = R.string.g_dlg_exp_cate_title;
            break;
        }
        
        // choiceList stays null for any mode other than 0; configure lets only mode 0 through.
        CharSequence[] choices = new CharSequence[choiceList.size()];
        choiceList.toArray(choices);
        // Null initValues leaves every choice unchecked, so switching modes drops the previous
        // selection; the null title keeps the existing title.
        choiceView.setChoices(null, context.getText(titleRes), choices, null);
    }
    
    @Override
    public CharSequence getKey() {
        return key;
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.btn_remove) && (removeListener != null)) {
            removeListener.accept(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
        findViewById(R.id.btn_remove).setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.kind_title);
        switchView = (SpinnerModeTextView)findViewById(R.id.smt_switch);
        // A pick in the switch then reloads the choice list through onItemClick.
        switchView.setOnSelectionChangedListener(this);
        choiceView = (MultiChoiceTextView)findViewById(R.id.mct_intlist);
    }
    
    @Override
    public void setKey(CharSequence k) {
        key = k;
    }
    
    @Override
    public void setOnRemoveListener(DataCallback listener) {
        removeListener = listener;
    }

    @Override
    public void setValue(Object value) {

    }
}
