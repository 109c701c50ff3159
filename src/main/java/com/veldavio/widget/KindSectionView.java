/*
 * A section that holds editor rows chosen from a list of titled choices. Tapping the header opens
 * a multi-choice dialog listing the choices that have no editor yet. Confirming the dialog
 * inflates one editor per checked entry through addEditor, keyed by label. itemsByKey,
 * editorsByKey and the children of editorContainer stay in step: addEditor adds to all three, and
 * accept, the editors' remove callback, takes a row out of both the container and editorsByKey.
 * validateAll and applyToEditors walk the container's children in display order.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;
import com.veldavio.widget.dialog.DialogMultiChoiceListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KindSectionView extends LinearLayout implements OnClickListener,
		DataCallback, DialogListener, DialogMultiChoiceListener {
	
	/**
	 * Parent of the editor views; it is set in onFinishInflate, so it is null until inflation
	 * finishes.
	 */
	private ViewGroup editorContainer;
	/**
	 * Dialog title resource read by onClick; it stays 0 until setContent runs.
	 */
	private int titleRes=0;
	
	private List<TitledChoice> items;
	/**
	 * Built by setContent; membership decides which labels addEditor and configureEditor accept.
	 */
	private Map<CharSequence, TitledChoice> itemsByKey;
	/**
	 * Editors currently shown, by label; a label appears at most once because addEditor rejects
	 * duplicates.
	 */
	private Map<CharSequence, KindEditor> editorsByKey;
	
	// Dialog Choices Only
	boolean selectorShowing = false;
	/**
	 * Parallel to selectableKeys and rebuilt on each header click: selectedFlags[i] is the checked
	 * state of selectableKeys[i], kept current by onDialogItemChecked and read when the dialog is
	 * confirmed.
	 */
	private boolean[] selectedFlags;
	private CharSequence[] selectableKeys;
	
	/**
	 * Inflated with no parent. setContent must run after inflation, because onFinishInflate is
	 * what sets editorContainer. headerRes becomes the header text; dialogTitleRes becomes the
	 * selector dialog title.
	 */
	public static KindSectionView create(Context context, int headerRes, int dialogTitleRes,
			List<TitledChoice> items) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// No root is passed, so the layout params of the XML root are not applied until the
		// section is added to a parent.
		KindSectionView self = (KindSectionView)inflater.
                inflate(R.layout.item_kind_section, null);
		self.setContent(headerRes, dialogTitleRes, items);
		return self;
	}
	
	public KindSectionView(Context context) {
        this(context, null);
    }
	
	public KindSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * Throws if the label is not a known choice or already has an editor. The choice's style picks
	 * the layout, and configure receives the choice's current handler, which configureEditor may
	 * have replaced.
	 */
	public KindEditor addEditor(CharSequence label)
	{
		if (!itemsByKey.containsKey(label)) {
			throw new RuntimeException("KindSectionView addEditor() meet invalid key.");
		}
		if (editorsByKey.containsKey(label)) {
			throw new RuntimeException("KindSectionView addEditor() meet duplicate key.");
		}
		TitledChoice item = itemsByKey.get(label);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		int resId = 0;
		switch (item.style) {
		case BUDGET:
			resId = R.layout.item_kind_editor_budget;
			break;
		case INT_LIST:
			resId = R.layout.item_kind_editor_intlist;
			break;
		case SWITCH_INT_LIST:
			resId = R.layout.item_kind_editor_switch_intlist;
			break;
		case MIN_MAX:
			resId = R.layout.item_kind_editor_minmax;
			break;
		default:
			throw new RuntimeException("KindSectionView addEditor() meet invalid key.");
		}
			
		// The layout's root must both implement KindEditor and be a ViewGroup, since it is cast
		// both ways.
		KindEditor editor = (KindEditor)inflater.inflate(resId, null);
		
		// setKey runs before configure because editors such as MinMaxEditView show the key inside
		// configure.
		editor.setKey(item.label);
		editor.configure(item.handler);
		// Routes the editor's remove button back to accept on this section.
		editor.setOnRemoveListener(this);
        editorContainer.addView((ViewGroup)editor);
        
        editorsByKey.put(label, editor);
        return editor;
	}
	
	/**
	 * headerRes sets the header and is logged, while the field titleRes keeps dialogTitleRes for
	 * the dialog. Any existing editors are discarded. For duplicate labels the
	 * later item wins in itemsByKey.
	 */
	public void setContent(int headerRes, int dialogTitleRes,
			List<TitledChoice> items)
	{
		this.titleRes = dialogTitleRes;
		
		TextView titleView = (TextView)findViewById(R.id.tv_kind_sec_title);
		titleView.setText(headerRes);
		
		this.items = items;
		itemsByKey = new HashMap<CharSequence, TitledChoice>();
		for (TitledChoice ti : this.items) {
			itemsByKey.put(ti.label, ti);
		}
		editorsByKey = new HashMap<CharSequence, KindEditor>();
		// Clearing the views together with the fresh editorsByKey keeps the container and the map
		// in step.
		editorContainer.removeAllViews();
		
		Log.d("KindSectionView", "setContent for " + headerRes);
	}
	
	/**
	 * Each editor adds its own extras; because the container's children are iterated, removed
	 * editors add nothing.
	 */
	public void applyToEditors(Intent intent)
	{
		for (int i=0; i<editorContainer.getChildCount(); ++i) {
			KindEditor editor = (KindEditor)editorContainer.getChildAt(i);
			editor.addToIntent(intent);
		}
	}
	
	/**
	 * Drops the view and frees its label, so that label is offered again in the next selector
	 * dialog.
	 */
	@Override
	public void accept(KindEditor value)
	{
		editorContainer.removeView((ViewGroup)value);
		editorsByKey.remove(value.getKey());
	}
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		// Only the positive button adds editors, one per checked entry in dialog order; for
		// example, keys [A, C] with flags [false, true] add only C. This method dismisses the
		// dialog only on that path.
		if (which == DialogInterface.BUTTON_POSITIVE) {

    		for (int i=0; i<selectedFlags.length; ++i) {
    			if (selectedFlags[i]) {
    				addEditor(selectableKeys[i]);
    			}
    		}
			dialog.dismiss();
		}
	}
	
	@Override
	public void onDialogItemChecked(ChoiceDialog dialog, int whichIndex, boolean isChecked) {
		// whichIndex indexes the arrays built by onClick, which match the items given to the
		// dialog.
		selectedFlags[whichIndex] = isChecked;
	}
	
	public void applyToEditor(CharSequence label, Intent intent)
	{	
		// A label with no editor makes get return null, and the call then throws a
		// NullPointerException.
		KindEditor editor = editorsByKey.get(label);
		editor.addToIntent(intent);
	}
	
	/**
	 * The config is stored on the choice so an editor added later by addEditor gets it; an
	 * existing editor is reconfigured at once.
	 */
	public void configureEditor(CharSequence label, EditorConfig config)
	{
		if (!itemsByKey.containsKey(label)) {
			throw new RuntimeException("KindSectionView configEditor() meet invalid key.");
		}
		if (editorsByKey.containsKey(label)) {
			KindEditor editor = editorsByKey.get(label);
			editor.configure(config);
		}
		TitledChoice choice = itemsByKey.get(label);
		choice.handler = config;
	}
	
	public void setEditorValue(CharSequence label, Object value)
	{	
		// As in applyToEditor, the label must already have an editor.
		KindEditor editor = editorsByKey.get(label);
		editor.setValue(value);
	}
	
	/**
	 * Stops at the first editor that fails, so later editors are not validated and cannot show
	 * their own messages; an empty container yields true.
	 */
	public boolean validateAll()
	{
		boolean result = true;
		for (int i=0; i<editorContainer.getChildCount(); ++i) {
			KindEditor editor = (KindEditor)editorContainer.getChildAt(i);
			if (!editor.validate()) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	// Live key set. Do not change it out of this instance.
	public Set<CharSequence> getExistedEditorKeySet()
	{
		return editorsByKey.keySet();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while selectorShowing is true; nothing in this class sets it back to
		// false.
		if (selectorShowing)
		{
			Log.w("KindSectionView", "onClick() editor selector dialog already shown");
			return;
		}
		
		selectorShowing = true;
		
		// One slot per choice without an editor: for example, 5 items and 2 editors give 3 slots,
		// which the loop below fills in items order.
		selectableKeys = new CharSequence[items.size() - editorsByKey.size()];
		selectedFlags = new boolean[selectableKeys.length];
		
		int i = 0;
		for (TitledChoice choice: items) {
			if (!editorsByKey.containsKey(choice.label)) {
				selectableKeys[i] = choice.label;
				selectedFlags[i] = false;
				++i;
			}
		}
		
		Context context = getContext();
		
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		
		// selectedFlags gives the starting checked states, all false, and this section receives
		// both the check changes and the positive button.
		builder.setMultiChoiceItems(selectableKeys, selectedFlags, this)
                .setTitle(context.getText(titleRes))
                .setPositiveButton(this)
                .setNegativeButton(null);
        
        builder.setOnDismissListener(new KindSectionDismissListener(this));
        
        builder.create().show();
	}

	@Override
	protected void onFinishInflate() {
		// Runs once the layout's children exist, so the container and header lookups happen here
		// rather than in the constructor.
		setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
        
        editorContainer = (ViewGroup)findViewById(R.id.kind_editors);
        // Only the header opens the selector, not the whole section.
        findViewById(R.id.kind_header).setOnClickListener(this);
	}
}
