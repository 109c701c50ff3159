/*
 * Lets the user name a template, attach one expense or income transaction to it and save it
 * through TemplateManager. onCreate sets the result to canceled, builds the action bar and views,
 * and loads the template's name, kind and transaction when a record id is passed. The spinner
 * position (0 expense, 1 income) picks which of the two held transactions is shown, edited and
 * saved. Editing hands that transaction to RecordControllerActivity through the static
 * RecordFragmentBase.presetRecord and reads it back in onActivityResult.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.ListItem;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TemplateManager;
import com.veldavio.data.TransBase;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.OnItemClickListener;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.SpinnerModeTextView;
import com.veldavio.widget.TransactionType;

import java.util.List;

/**
 * Creates or edits one template. The "com.veldavio.record_id" extra selects the template to edit,
 * and -1 or a missing extra starts a new one.
 */
public class TemplateDetailActivity extends BaseActivity implements
		View.OnClickListener, OnItemClickListener, BackPressListener,
		RightWidgetItemClickListener {
	private SpinnerModeTextView typeSpinner;
	private TextView detailText;
	private TextView nameEdit;
	/**
	 * Only the field that matches the spinner position is read. The other field keeps any value it
	 * held, so switching kinds back and forth loses neither.
	 */
	private ExpenseTrans expenseRecord = null;
	private IncomeTrans incomeRecord = null;
	/**
	 * Is -1 for a new template. It is stored as the saved item's id and lets the duplicate-name
	 * check accept this template's own name.
	 */
	private int recordId;

	private void showToast(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}

	private void setupActionBar() {
		ActionBarView actionBar = ((ActionBarView) findViewById(R.id.actionbar));
		actionBar.setTitle(getText(R.string.template_detail_title));
		actionBar.setBackButton(true, this);

		// The right widget is a text "save" button. Its clicks reach onRightWidgetItemClick.
		View selectionIcon = LayoutInflater.from(this).inflate(
				R.layout.actionbar_text_button, null);
		TextView tvIcon = (TextView) selectionIcon.findViewById(R.id.text);
		tvIcon.setText(R.string.g_btn_save);
		actionBar.setRightWidget(selectionIcon);
		actionBar.setOnRightWidgetItemClickListener(this);
	}

	private void initViews() {
		CharSequence[] choices;
		typeSpinner = (SpinnerModeTextView) findViewById(R.id.smt_trans_type);
		// Position 0 is expense and position 1 is income. Every switch on getSelectedItemPosition
		// in this class relies on this order.
		choices = new CharSequence[] { getText(R.string.g_trans_exp),
				getText(R.string.g_trans_inc) };
		typeSpinner.setOptions(getText(R.string.predefine_trans_title),
				getText(R.string.predefine_trans_title), choices, 0);

		detailText = (TextView) findViewById(R.id.tv_trans_detail);
		nameEdit = (EditText) findViewById(R.id.edt_name);

		findViewById(R.id.btn_define_trans).setOnClickListener(this);

		Intent i = getIntent();
		recordId = i.getIntExtra("com.veldavio.record_id", -1);
		if (recordId == -1) {
			expenseRecord = null;
			incomeRecord = null;
		} else {
			SystemEngine engine = SystemEngine.getInstance(this);
			TemplateManager tempMgr = engine.getBackupManager();
			ListItem t = tempMgr.getTemplateById(recordId);
			nameEdit.setText(t.label);
			// Selects the spinner entry for the loaded kind so updateDetailText reads the field
			// that was just filled.
			switch (t.kind) {
			case EXPENSE:
				expenseRecord = (ExpenseTrans) t.transaction;
				typeSpinner.setSelection(0);
				break;
			case INCOME:
				incomeRecord = (IncomeTrans) t.transaction;
				typeSpinner.setSelection(1);
				break;
			default:
				break;
			}
			updateDetailText();
		}

		// The listener is attached after loading, so later spinner changes re-render the summary
		// through onItemClick.
		typeSpinner.setOnSelectionChangedListener(this);
	}

	/**
	 * Builds a multi-line summary from the selected kind's transaction: a category line, an
	 * account line, an optional tag line and an optional note line. The text is empty when that
	 * kind has no transaction yet.
	 */
	private void updateDetailText() {
		SystemEngine engine = SystemEngine.getInstance(this);
		String text = "";
		TransBase t = null;
		switch (typeSpinner.getSelectedItemPosition()) {
		case 0:
			if (expenseRecord != null) {
				t = expenseRecord;
				String catName;
				// A subCategoryId of -1 means no sub category, so the major category's name is
				// shown instead.
				if (expenseRecord.subCategoryId == -1) {
					catName = engine.getMajor(expenseRecord.categoryId).name;
				} else {
					catName = engine.getSub(expenseRecord.subCategoryId).name;
				}
				text = getText(R.string.g_category_title).toString() + " "
						+ catName;
				text += "\n" + getText(R.string.g_account_title).toString()
						+ " " + engine.getAccount(expenseRecord.accountId);
			}
			break;
		case 1:
			if (incomeRecord != null) {
				t = incomeRecord;
				text = getText(R.string.g_category_title).toString() + " "
						+ engine.getIncome(incomeRecord.categoryId).name;
				text += "\n" + getText(R.string.g_account_title).toString()
						+ " " + engine.getAccount(incomeRecord.accountId);
			}
			break;
		default:
			break;
		}

		if (t != null) {
			boolean firstTag = true;
			// Tags are joined after one title. For example, tag ids [3, 7] give a title followed
			// by "name3, name7".
			for (int tag : (List<Integer>) t.tagIds) {
				if (firstTag) {
					text += "\n"
							+ getText(R.string.g_tag_title).toString()
							+ " "
							+ engine.getTag(tag);

					firstTag = false;
				} else
					text += ", " + engine.getTag(tag);
			}

			if (t.note.length() > 0) {
				text += "\n"
						+ getText(R.string.g_note_title).toString()
						+ " " + t.note;
			}
		}

		detailText.setText(text);
	}

	private void openRecordEditor() {
		Intent intent = new Intent();
		switch (typeSpinner.getSelectedItemPosition()) {
		case 0:
			// A null transaction here selects ADD_TEMPLATE below, and a non-null one selects
			// EDIT_TEMPLATE. The target-id values follow the spinner positions.
			RecordFragmentBase.presetRecord = expenseRecord;
			intent.putExtra("target-id", 0);
			break;
		case 1:
			RecordFragmentBase.presetRecord = incomeRecord;
			intent.putExtra("target-id", 1);
			break;
		default:
			break;
		}
		intent.setClass(this, RecordControllerActivity.class);
		intent.putExtra("open-mode",
				RecordFragmentBase.presetRecord == null ? RecordEditMode.ADD_TEMPLATE
						: RecordEditMode.EDIT_TEMPLATE);
		startActivityForResult(intent, 0);
	}

	/**
	 * Checks run in this order: the name is non-empty, no other template has the name, and the
	 * selected kind has a transaction. Each failure shows a toast and returns false without
	 * saving.
	 */
	private boolean saveTemplate() {
		SystemEngine engine = SystemEngine.getInstance(this);
		TemplateManager tm = engine.getBackupManager();
		ListItem item = new ListItem();
		item.label = nameEdit.getText().toString();
		if (item.label.length() == 0) {
			showToast(R.string.err_empty_temp_name);
			return false;
		} else {
			ListItem t = tm.getTemplateByName(item.label);
			// A match with the same id is this template keeping its own name, so it is allowed.
			if (t != null && t.id != recordId) {
				showToast(R.string.g_err_duplicate_name);
				return false;
			}
		}

		item.transaction = null;
		switch (typeSpinner.getSelectedItemPosition()) {
		case 0:
			item.kind = TransactionType.EXPENSE;
			item.transaction = expenseRecord;
			break;
		case 1:
			item.kind = TransactionType.INCOME;
			item.transaction = incomeRecord;
			break;
		default:
			break;
		}
		if (item.transaction == null) {
			showToast(R.string.err_empty_template);
			return false;
		}

		item.id = recordId;
		if (!tm.saveTemplate(item)) {
			Toast.makeText(this, R.string.g_err_database, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		// RESULT_OK is set only after a successful store, which replaces the canceled result set
		// in onCreate.
		setResult(RESULT_OK);
		return true;
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onItemClick(View view, int itemIdx) {
		updateDetailText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (typeSpinner.getSelectedItemPosition()) {
			case 0:
				// The edited transaction comes back through the static presetRecord and goes into
				// the field for the kind currently selected.
				expenseRecord = (ExpenseTrans) RecordFragmentBase.presetRecord;
				break;
			case 1:
				incomeRecord = (IncomeTrans) RecordFragmentBase.presetRecord;
				break;
			}
			// Cleared so a later editor launch does not start from a stale record.
			RecordFragmentBase.presetRecord = null;
			updateDetailText();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_define_trans:
			openRecordEditor();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_detail);

		// Leaving without a successful save reports a canceled result to the caller.
		setResult(RESULT_CANCELED);
		setupActionBar();
		initViews();
	}

	@Override
	public void onRightWidgetItemClick(View view) {
		// The screen stays open on a failed save so the user can correct the input the toast
		// names.
		if (saveTemplate()) {
			finish();
		}
	}
}
