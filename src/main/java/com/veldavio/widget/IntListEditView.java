/*
 * A removable editor row that lets the user tick several expense categories, income categories,
 * accounts or tags, and writes the chosen ids into an Intent. configure fills selectedIds and the
 * display names in the same loop and hands the names to the MultiChoiceTextView; addToIntent later
 * maps the ticked positions back to ids. onFinishInflate must have run first, because it binds
 * titleView and choiceView, which configure uses.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.FlagInfo;
import com.veldavio.data.ListInfo;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SimpleInfo;
import com.veldavio.data.SystemEngine;

import java.util.ArrayList;
import java.util.List;

public class IntListEditView extends LinearLayout implements View.OnClickListener, KindEditor {

	private CharSequence key;
	private TextView titleView;
	private EditorConfig options;
	private MultiChoiceTextView choiceView;
	/**
	 * Ids of the offered choices, in choice order; rebuilt on each configure call.
	 */
	private List selectedIds;
	private DataCallback removeListener;
	
	public IntListEditView(Context context) {
		super(context);
	}
	
	public IntListEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addToIntent(Intent intent) {
		// The states array is indexed against selectedIds, so it relies on one flag per configured
		// choice.
		boolean[] array = choiceView.getSelectedStates();
		
		int count = 0;
		for (boolean s : array) {
			if (s) {
				count++;
			}
		}
		// With nothing ticked no extra is written at all. Example: states [true, false, true] over
		// ids [3, 7, 9] give slice [3, 9].
		if (count != 0) {
			int[] slice = new int[count];
			
			int j = 0;
			for (int i = 0; i < array.length; i++) {
				if (array[i]) {
					// Position i in selectedIds matches choice i, because configure fills both
					// lists in the same loop. What gets written is each entry's id value, not
					// its position.
					slice[j] = (Integer)selectedIds.get(i);
					j++;
				}
			}
			
			// 0：支出类别；1：收入类别；2：账户；3：标签
			switch (options.type) {
			case 0:
				intent.putExtra("com.veldavio.expenses_major_category", slice);
				break;
			case 1:
				intent.putExtra("com.veldavio.income_category", slice);
				break;
			case 2:
				intent.putExtra("com.veldavio.account_type", slice);
				break;
			case 3:
				intent.putExtra("com.veldavio.tags", slice);
				break;
			}
		}
	}

	@Override
	public void configure(EditorConfig options) {
		this.options = options;	
		// Cleared so a second configure starts empty and ids from the previous type cannot stay at
		// the front of the list.
		if (selectedIds == null) {
			selectedIds = new ArrayList();
		}else{
			selectedIds.clear();
		}
		
		Context ctx = getContext();
		int dlgTitleId = 0;
		List dispNames = new ArrayList();
		
		SystemEngine sysEngine = SystemEngine.getInstance(ctx);
		switch (options.type) {
		
		case 0:
			for (ListInfo i : (List<ListInfo>) sysEngine.getMajors()) {
				// Disabled entries are skipped, so choice positions do not line up with id
				// values.
				if (i.enabled) {
					selectedIds.add(i.id);
					dispNames.add(i.name);
				}
			}
			dlgTitleId = R.string.g_dlg_exp_cate_title;
			break;
			
		case 1:
			for (SimpleInfo i : (List<SimpleInfo>) sysEngine.getIncomes()) {
				if (i.enabled) {
					selectedIds.add(i.id);
					dispNames.add(i.name);
				}
			}
			dlgTitleId = R.string.g_dlg_inco_cate_title;
			break;
			
		case 2:
			// When set, payload limits accounts to those whose account.id equals it; null offers
			// every enabled account.
			Integer limitType = (Integer)options.payload;
			for (RecordInfo i : (List<RecordInfo>) sysEngine.getAccounts()) {
				if (i.enabled && (limitType == null || limitType == i.account.id)) {
					selectedIds.add(i.id);
					dispNames.add(i.name);
				}
			}
			dlgTitleId = R.string.g_dlg_acnt_cate_title;
			break;
			
		case 3:
			for (FlagInfo i : (List<FlagInfo>) sysEngine.getTags()) {
				if (i.enabled) {
					selectedIds.add(i.id);
					dispNames.add(i.name);
				}
			}
			dlgTitleId = R.string.editor_dlg_tag_title;
			break;
		}
		
		titleView.setText(key);
		CharSequence[] choices = new CharSequence[dispNames.size()];
		dispNames.toArray(choices);
		
		choiceView.setChoices(null, ctx.getText(dlgTitleId), choices, null);
		
	}

	@Override
	public boolean validate() {
		// Any selection, including none, is accepted.
		return true;
	}

	@Override
	public CharSequence getKey() {
		return key;
	}
	
	@Override
	public void onClick(View v) {
		// Only the remove button is wired to this listener, in onFinishInflate.
		if (v.getId() == R.id.btn_remove) {
			if (this.removeListener != null) {
				this.removeListener.accept(this);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		
		this.setDrawingCacheEnabled(true);
		this.setAlwaysDrawnWithCacheEnabled(true);
		
		View v;
		v = findViewById(R.id.btn_remove);
		v.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.kind_title);
		choiceView = (MultiChoiceTextView)findViewById(R.id.mct_intlist);
	}

	@Override
	public void setKey(CharSequence key) {
		this.key = key;
	}

	@Override
	public void setValue(Object value) {
		
	}
	
	@Override
	public void setOnRemoveListener(DataCallback callback) {
		this.removeListener = callback;
	}
}
