/*
 * Runs the income record editor: one category spinner and one account spinner, each holding
 * enabled entries plus those the edited record uses. In ADD_REC mode, initViews reads the
 * last-used category and account from the "config" preferences through showPictureActionDialog
 * before loading the spinners, and buildRecord saves the chosen pair back. Editor results with
 * request codes 4 and 3 reload the matching list and select the returned id. No warning message is
 * produced.
 */
package com.veldavio.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.BaseInfo;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.SimpleInfo;
import com.veldavio.data.DataType;
import com.veldavio.data.TransBase;
import com.veldavio.data.IncomeTrans;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.SpinnerModeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Income record detail screen.
 */
public class IncomeDetailFragment extends RecordFragmentBase {

	private SpinnerModeTextView typeSpinner;
    private SpinnerModeTextView accountSpinner;

	private IncomeTrans originalRecord = null;
	/**
	 * Kept parallel to typeSpinner's entries, so a spinner position indexes the same category
	 * here.
	 */
	private ArrayList incomeCategories = null;

	private int defaultIncomeId = -1;
	private int defaultAccountId = -1;

	/**
	 * Disabled categories are skipped, except the edited record's own; index stays 0 when selectId
	 * matches nothing, so the first entry is selected.
	 */
	private void loadIncomeCategories(int selectId) {
		List nameList = new ArrayList();
		SystemEngine manager = SystemEngine.getInstance(activity);
		int index = 0;

		if (incomeCategories == null) {
			incomeCategories = new ArrayList();
		} else {
			incomeCategories.clear();
		}

		for (Object obj : manager.getIncomes()) {
			SimpleInfo category = (SimpleInfo)obj;

			if (category.enabled || (originalRecord != null && originalRecord.categoryId == category.id)) {
				incomeCategories.add(category);
				nameList.add(category.name);

				if (selectId == category.id) {
					index = incomeCategories.size() - 1;
				}
			}
		}

		// Stays null when no category qualifies, and the spinner is given no options.
		CharSequence[] incomeTypes = null;

		if (nameList.size() > 0) {
			incomeTypes = new CharSequence[nameList.size()];
			nameList.toArray(incomeTypes);
		}

		this.typeSpinner.setOptionsWithTitle(R.string.g_category_title, R.string.g_dlg_inco_cate_title, incomeTypes, index);
	}

	private void saveDefaults(int income, int account) {
		SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Writes the same keys that showPictureActionDialog reads; commit is synchronous.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("add_income_income_default", income);
		editor.putInt("add_income_account_default", account);
		editor.commit();
	}

	private void loadAccounts(int selectId) {
		List nameList = new ArrayList();
		SystemEngine manager = SystemEngine.getInstance(activity);
		int index = 0;

		// items is the base class field, kept parallel to the account spinner and reused between
		// loads.
		if (this.items == null) {
			this.items = new ArrayList();
		} else {
			this.items.clear();
		}

		for (Object obj : manager.getAccounts()) {
			RecordInfo acctInfo = (RecordInfo)obj;

			if (acctInfo.enabled || (originalRecord != null && originalRecord.accountId == acctInfo.id)) {
				items.add(acctInfo);
				nameList.add(formatRecordItem(acctInfo));

				if (selectId == acctInfo.id) {
					index = items.size() - 1;
				}
			}
		}

		CharSequence[] accounts = null;

		if (nameList.size() > 0) {
			accounts = new CharSequence[nameList.size()];
			nameList.toArray(accounts);
		}

		this.accountSpinner.setOptionsWithTitle(R.string.g_account_title, R.string.g_dlg_acnt_cate_title, accounts, index);
	}

	private void showToast(int resId) {
		Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showPictureActionDialog() {
		//Restore last used defaults
		SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Both ids stay -1 when nothing has been saved yet, so the first entry of each list is
		// selected.
		defaultIncomeId = prefs.getInt("add_income_income_default", -1);
		defaultAccountId = prefs.getInt("add_income_account_default", -1);
	}

	@Override
	protected void loadRecord() {
		Cursor cursor = DataBaseHelper.getInstance(activity).queryRecord(DataType.REC_INCOME, recordId);
		baseRecord = DataBaseHelper.readIncome(cursor);
		cursor.close();
	}

	@Override
	protected void onDateTimeSet(int requestCode, int resultCode) {
		// The result code is the id to select after an editor returns: 4 for categories and 3 for
		// accounts.
		switch (requestCode) {
		case 4:
			loadIncomeCategories(resultCode);
			break;
		case 3:
			loadAccounts(resultCode);
			break;
		}
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		originalRecord = (IncomeTrans)baseRecord;
		int title = 0;

		switch (mode) {
		case ADD_REC:
			// Loads the saved defaults, then falls through so ADD_REC shares the ADD_PREDEFINED
			// title.
			this.showPictureActionDialog();
		case ADD_PREDEFINED:
			title = R.string.add_income;
			break;
		case EDIT_REC:
			title = R.string.edit_income;
			break;
		case PREDEFINE_REC:
		case RE_PREDEFINE_REC:
			title = R.string.predefine_income;
			break;
		case ADD_TEMPLATE:
		case EDIT_TEMPLATE:
			title = R.string.template_income;
			break;
		}

		this.title = activity.getResources().getText(title);
		this.typeSpinner = (SpinnerModeTextView)v.findViewById(R.id.smt_type);
		// The edited record's category wins over the saved default; the same rule is used for the
		// account below.
		int index = this.defaultIncomeId;

		if (originalRecord != null) {
			index = originalRecord.categoryId;
		}

		loadIncomeCategories(index);
		this.accountSpinner = (SpinnerModeTextView)v.findViewById(R.id.smt_account);
		index = this.defaultAccountId;

		if (originalRecord != null) {
			index = originalRecord.accountId;
		}

		loadAccounts(index);
	}

	@Override
	protected void setupFooterItems(FooterBarView footer) {
		// Ids 4 and 3 match the request codes that onDateTimeSet handles after the editors return.
		footer.addItem(4, getText(R.string.g_add_category),
				getResources().getDrawable(R.drawable.cate_income));
		footer.addItem(3, getText(R.string.add_account_cate),
				getResources().getDrawable(R.drawable.cate_account));
		footer.addItem(2, getText(R.string.add_tag_cate),
				getResources().getDrawable(R.drawable.cate_tag));
	}

	@Override
	protected boolean hasTemporaryItems() {
		SystemEngine manager = SystemEngine.getInstance(activity);

		// True when the record's account or income category is now disabled; this needs a non-null
		// originalRecord.
		return !(manager.getAccount(originalRecord.accountId).enabled
				&& manager.getIncome(originalRecord.categoryId).enabled);
	}

	@Override
	protected boolean validateInput() {
		boolean result = false;

		// A negative position means no selection, so a hint is shown and the base checks are
		// skipped.
		if (typeSpinner.getSelectedItemPosition() < 0) {
			showToast(R.string.g_dlg_inco_cate_title);
		} else if (accountSpinner.getSelectedItemPosition() < 0) {
			showToast(R.string.g_dlg_acnt_cate_title);
		} else {
			result = super.validateInput();
		}

		return result;
	}

	@Override
	protected boolean hasAmountOrTagChanges() {
		int positionIncome = typeSpinner.getSelectedItemPosition();
		int categoryId = ((BaseInfo)incomeCategories.get(positionIncome)).id;
		int positionAccount = accountSpinner.getSelectedItemPosition();
		int accountId = ((RecordInfo)items.get(positionAccount)).id;
		
		return super.hasAmountOrTagChanges() || 
				(categoryId != originalRecord.categoryId)
				|| (accountId != originalRecord.accountId);
	}

	@Override
	protected TransBase buildRecord() {
		// A new record is built each call, with only category and account filled here from the
		// parallel lists.
		IncomeTrans transIncome = new IncomeTrans();
		int positionIncome = typeSpinner.getSelectedItemPosition();
		transIncome.categoryId = ((BaseInfo)incomeCategories.get(positionIncome)).id;
		int positionAccount = accountSpinner.getSelectedItemPosition();
		transIncome.accountId = ((RecordInfo)items.get(positionAccount)).id;

		if (mode == RecordEditMode.ADD_REC) {
			saveDefaults(transIncome.categoryId, transIncome.accountId);
		}

		return transIncome;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.income_detail;
	}

    @Override
    protected String getWarningMessage() {
        // Income records never produce a warning.
        return null;
    }
}
