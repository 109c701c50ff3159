/*
 * Runs the expense record editor on top of RecordFragmentBase. initViews fills the major category,
 * sub category and account spinners from SystemEngine lists, then sets up the count-in-budget
 * switch and the location button. The base class later calls buildRecord, validateInput, the
 * change checks and getWarningMessage. The sub category list depends on the selected major, so
 * major selection changes and category editor results reload it. In ADD_REC mode the last-used
 * major and account are read from the "config" preferences before the spinners load, and
 * buildRecord writes them back. A location request starts on resume when adding with no valid
 * coordinate, and results that arrive while paused are dropped.
 */
package com.veldavio.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.BaseInfo;
import com.veldavio.data.BudgetItem;
import com.veldavio.data.CodeInfo;
import com.veldavio.data.BudgetSummary;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DateTime;
import com.veldavio.data.GeoUtil;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.ListInfo;
import com.veldavio.data.DataType;
import com.veldavio.data.TransBase;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.editors.CategoryEditor;
import com.veldavio.editors.SubExpenseCategoryEditor;
import com.veldavio.icons.LocationCallback;
import com.veldavio.icons.LocationHelper;
import com.veldavio.icons.LocationResult;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.LocationButton;
import com.veldavio.widget.LocationValue;
import com.veldavio.widget.OnItemClickListener;
import com.veldavio.widget.SpinnerModeTextView;
import com.veldavio.widget.SwitchModeTextView;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Expense record detail screen.
 */
public class ExpenseDetailFragment extends RecordFragmentBase implements LocationCallback, OnItemClickListener {
	
	private LocationHelper locationProvider;
	private LocationButton locationButton;
	/**
	 * Set true in onResume and false in onPause; onLocationResult ignores results while it is
	 * false.
	 */
	private boolean locationListening = false;

	private SpinnerModeTextView majorTypeSpinner;
	private SpinnerModeTextView subTypeSpinner;
	private SpinnerModeTextView accountSpinner;
	
	private SwitchModeTextView countInBudgetSwitch;

	/**
	 * Kept parallel to the major spinner's entries, so a spinner position indexes the same
	 * category here.
	 */
	private List majorCategories;//list of ListInfo
	private List subCategories;//list of CodeInfo
	/**
	 * Entry with id -1 that loadSubCategories appends last to every sub list; saveRecord and
	 * hasTemporaryItems treat subCategoryId -1 as no sub category.
	 */
	private CodeInfo noneSubCategory;

	/**
	 * Created once in initViews and refilled by each buildRecord call; hasNoteOrPictureChanges and
	 * getWarningMessage read it afterwards.
	 */
	private ExpenseTrans editedRecord = null;
	/**
	 * Null when adding a new record, since it is cast from baseRecord, which loadRecord fills only
	 * for an existing record.
	 */
	private ExpenseTrans originalRecord = null;
	
	/**
	 * Stay -1 unless collectSelectedTags reads saved values in ADD_REC mode.
	 */
	private int defaultMajorId = -1;
	private int defaultAccountId = -1;

	/**
	 * Build budget and account balance warning message.
	 */
	public static String buildWarningMessage(Context context, ExpenseTrans value) {
		// Collects up to three warning lines joined by newlines and returns null rather than an
		// empty string when none apply.
		StringBuilder messageBuilder = new StringBuilder();
		SystemEngine manager = SystemEngine.getInstance(context);
		Account aInfo = manager.getAccountManager().getCurrentAccount();
		RecordInfo accountInfo = manager.getAccount(value.accountId);

		//check budget
		if (aInfo.id == accountInfo.account.id) {
			if (manager.getStatsEngine().isCurrentPeriod(value.date)) {
				BudgetSummary sum = manager.getStatsEngine().toSummary();

				// The amount shown is budget minus balance, so it is zero or negative here; budget
				// 500 and balance 520 show -20.
				if (sum.hasLimit && sum.balance >= sum.budget && sum.checked) {
					messageBuilder.append(String.format("%s: %s", context.getText(R.string.g_warning_total_budget),
							aInfo.formatAmount(sum.budget - sum.balance)));
				}
				
				// Budget items are keyed by major category id; a category without a budget item
				// gives null and is skipped.
				BudgetItem subBudget = (BudgetItem)sum.budgets.get(value.categoryId);
				
				if (subBudget != null && subBudget.spent >= subBudget.budget && subBudget.limitOn) {
					if (messageBuilder.length() > 0) {
						messageBuilder.append("\n");
					}
					messageBuilder.append(String.format("%s: %s(%s)", context.getText(R.string.g_warning_sub_budget),
							manager.getMajor(value.categoryId).name,
							aInfo.formatAmount(subBudget.budget - subBudget.spent)));
				}
			}
		}

		AccountInfo acctLimit = manager.getBudgetManager().getAccountInfo(value.accountId);

		//check account
		if (acctLimit != null && acctLimit.checked
				&& !DateTime.isBefore(value.date, acctLimit.date)
				&& acctLimit.startAmount + acctLimit.changeAmount <= acctLimit.limitAmount) {
			if (messageBuilder.length() > 0) {
				messageBuilder.append("\n");
			}
			messageBuilder.append(String.format("%s: %s(%s)", context.getText(R.string.g_warning_balance),
					accountInfo.name, accountInfo.account.formatAmount(acctLimit.startAmount + acctLimit.changeAmount)));
		}

		String message = null;

		if (messageBuilder.length() > 0) {
			message = messageBuilder.toString();
		}

		return message;
	}
	
	/**
	 * In add mode, a category with a budget item shows what is left; budget 300 and spent 120 give
	 * "name (180)", formatted with the current account.
	 */
	private String formatMajorCategoryLabel(ListInfo value) {
		SystemEngine manager = SystemEngine.getInstance(activity);
		BudgetItem budgetInfo = (BudgetItem)manager.getStatsEngine().
				toSummary().budgets.get(value.id);
		String label;
		
		if (isAddMode() && budgetInfo != null) {
			String remain = String.format(" (%s)", manager.getAccountManager().getCurrentAccount()
					.formatAmount(budgetInfo.budget - budgetInfo.spent));
			label = value.name + remain;
		} else {
			label = value.name;
		}
		
		return label;
	}
	
	/**
	 * Disabled categories are skipped, except the one the edited record uses, so an existing
	 * record still shows its category. When selectId matches nothing, index stays 0 and the first
	 * entry is selected.
	 */
	private void loadMajorCategories(int selectId) {
		List nameList = new ArrayList();
		majorCategories = new ArrayList();
		SystemEngine manager = SystemEngine.getInstance(activity);
		int index = 0;
		

		for (Object obj : manager.getMajors()) {
			ListInfo category = (ListInfo)obj;

			if (category.enabled || (originalRecord != null && originalRecord.categoryId == category.id)) {
				nameList.add(formatMajorCategoryLabel(category));
				majorCategories.add(category);

				if (selectId == category.id) {
					index = nameList.size() - 1;
				}
			}
		}

		// Stays null when no category qualifies, and the spinner is given no options.
		CharSequence[] majorTypes = null;

		if (nameList.size() > 0) {
			majorTypes = new CharSequence[nameList.size()];
			nameList.toArray(majorTypes);
		}

		majorTypeSpinner.setOptionsWithTitle(R.string.g_category_title, R.string.g_dlg_exp_cate_title, majorTypes, index);
	}
	
	private void saveDefaults(int majorExp, int account) {
		// commit writes the values synchronously before returning.
		SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("add_expense_major_exp_default", majorExp);
		editor.putInt("add_expense_account_default", account);
		editor.commit();
	}
	
	/**
	 * The footer shows only when the summary has a limit; a remaining amount at or below zero uses
	 * the expense color, and anything above uses the income color.
	 */
	private void setupFooter(View v) {
		SystemEngine manager = SystemEngine.getInstance(activity);
		BudgetSummary summary = manager.getStatsEngine().toSummary();
		
		if (summary.hasLimit) {
			long budgetLeft = summary.budget - summary.balance;
			String message = String.format("%s %s", getText(R.string.g_budget_title),
					SystemEngine.getInstance(activity).getAccountManager().getCurrentAccount().formatAmount(budgetLeft));
			int color;
			TextView footer;
			
			if (budgetLeft <= 0) {
				color = R.color.search_exp_color;
			} else {
				color = R.color.search_inc_color;
			}
			
			footer = (TextView)v.findViewById(R.id.budget_info);
			footer.setText(message);
			footer.setTextColor(this.getResources().getColor(color));
			footer.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Reads the major spinner's current position, so it must run after loadMajorCategories has
	 * filled majorCategories and the spinner.
	 */
	private void loadSubCategories(int selectId) {
		//load sub category
		subCategories.clear();
		int selectedIndex = -1;

		if (majorCategories.size() != 0) {
			ListInfo major = (ListInfo)majorCategories.get(majorTypeSpinner.getSelectedItemPosition());
			
			for (Object obj : major.items) {
				CodeInfo sub = (CodeInfo)obj;
				if (sub.enabled || (originalRecord != null && originalRecord.subCategoryId == sub.id)) {
					subCategories.add(sub);

					if (selectId == sub.id) {
						selectedIndex = subCategories.size() - 1;
					}
				}
			}
		} else {
			Log.w("VeldaVio/ExpenseDetailFragment", "initSubExpList, no major expenses exist.");
		}

		//append none category
		subCategories.add(noneSubCategory);

		// When selectId matches nothing, "none" is selected; a major with three enabled subs and
		// selectId -1 selects index 3.
		if (selectedIndex < 0) {
			selectedIndex = subCategories.size() - 1;
		}

		List nameList = new ArrayList();
		for (Object obj : subCategories) {
			nameList.add(((BaseInfo)obj).name);
		}

		CharSequence[] subTypes = new CharSequence[nameList.size()];
		nameList.toArray(subTypes);
		subTypeSpinner.setOptionsWithTitle(R.string.sub_category_title, R.string.dlg_sub_exp_cate_title, subTypes, selectedIndex);
	}

	/**
	 * The location is stored in the record's latitude, longitude and address fields.
	 */
	private void initLocationButton(View v) {
		locationButton = (LocationButton)v.findViewById(R.id.btn_location);
		// The location button reports to this fragment through an ExpenseDetailHost wrapper.
		locationButton.setOwner(new ExpenseDetailHost(this));
		
		if (originalRecord != null) {
			locationButton.setValue(new LocationValue(originalRecord.latitude, 
					originalRecord.longitude, originalRecord.address));
		}
	}
	
	/**
	 * items is the shared field from the base class and stays parallel to the account spinner; it
	 * is reused instead of replaced.
	 */
	private void loadAccounts(int selectId) {
		List nameList = new ArrayList();
		SystemEngine manager = SystemEngine.getInstance(activity);
		int index = 0;
		
		if (items == null) {
			items = new ArrayList();
		} else {
			items.clear();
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

		accountSpinner.setOptionsWithTitle(R.string.g_account_title, R.string.g_dlg_acnt_cate_title, accounts, index);
	}
	
	private void initSpinners(View v) {
		SystemEngine manager = SystemEngine.getInstance(activity);
		
		// Refreshes the stats first, so the remaining budget shown in the major labels is current.
		manager.getStatsEngine().refresh(false, false);
		majorTypeSpinner = (SpinnerModeTextView)v.findViewById(R.id.smt_majortype);
		subTypeSpinner = (SpinnerModeTextView)v.findViewById(R.id.smt_subtype);
		//initial major expense category list
		int id = -1;
		
		// Selection priority is the edited record's category, then the intent's preset extra when
		// adding, whose fallback is the saved default.
		if (originalRecord != null) {
			id = originalRecord.categoryId;
		} else if (mode == RecordEditMode.ADD_REC) {
			Intent starter = activity.getIntent();
			id = starter.getIntExtra("com.veldavio.preset_major_exp", defaultMajorId);
		}
		loadMajorCategories(id);
		//initial sub category list
		subCategories = new ArrayList();
		id = -1;

		if (originalRecord != null) {
			id = originalRecord.subCategoryId;
		}
		
		//prepare UI and data of none budget category
		noneSubCategory = new CodeInfo();
		noneSubCategory.id = -1;
		noneSubCategory.name = getText(R.string.spn_not_use).toString();
		loadSubCategories(id);
		// Registered after the first load, so the initial fill does not trigger a second sub
		// category reload.
		majorTypeSpinner.setOnSelectionChangedListener(this);
	}
	
	private void showToast(int resId) {
		Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private void showPictureActionDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setNegativeButton(null);
        // Lists three add actions; ExpenseDetailDialogListener handles the chosen position.
        CharSequence[] items = new CharSequence[]{
        		getText(R.string.add_major_expense_cate),
        		getText(R.string.add_sub_expense_cate),
        		getText(R.string.add_account_cate)
        };
        
        builder.setItems(items, new ExpenseDetailDialogListener(this));
        builder.create().show();
    }

	/**
	 * Builds plain share text from the collected record: the category (the major name when the sub
	 * id is -1), the amount in the account's format, an optional location, an optional note and a
	 * signature. It then opens a chooser for ACTION_SEND.
	 */
	private void saveRecord() {
		SystemEngine manager = SystemEngine.getInstance(activity);
		ExpenseTrans trans = (ExpenseTrans)collectRecord();
		RecordInfo acctInfo = manager.getAccount(trans.accountId);
		String amount = acctInfo.account.formatAmount(trans.amount);
		String category;
		
		if (trans.subCategoryId == -1) {
			ListInfo major = manager.getMajor(trans.categoryId);
			category = major.name;
		} else {
			category = manager.getSub(trans.subCategoryId).name;
		}
		
		String message = String.format("%s:\n%s,\n%s", getText(R.string.share_exp_first_msg), category, amount);
		String location;
		
		// Location text appears only for a valid latitude; coordinates get five decimals, for
		// example "(12.34567,98.76543)", with the address prefixed when it is not empty.
		if (GeoUtil.isValidCoordinate(trans.latitude)) {
			location = String.format("(%.5f,%.5f)", trans.latitude, trans.longitude);
			
			if (trans.address.length() > 0) {
				location = trans.address + location;
			}
			
			message += ",\n" + location;
		}
		
		if (trans.note.length() > 0) {
			message += ",\n" + trans.note;
		}
		
		message += ".\n\n\n" + getText(R.string.share_sign);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_exp_subject));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getText(R.string.share_exp_subject)));
	}
	
	private void collectSelectedTags() {
		SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Both values default to -1 when the preferences hold no saved value.
		defaultMajorId = prefs.getInt("add_expense_major_exp_default", -1);
		defaultAccountId = prefs.getInt("add_expense_account_default", -1);
	}

	/**
	 * Request code 6 builds a sub category editor tied to the selected major. With no majors it
	 * returns null and shows a hint; every other code goes to the base class.
	 */
	@Override
	protected CategoryEditor createOperation(int requestCode) {
		CategoryEditor decorator;

		if (requestCode == 6) {
			if (majorCategories.size() > 0) {
				decorator = new SubExpenseCategoryEditor(activity);
				((SubExpenseCategoryEditor)decorator).setMajorId(((ListInfo)majorCategories.
						get(majorTypeSpinner.getSelectedItemPosition())).id);
			} else {
				decorator = null;
				//toast hint
				showToast(R.string.g_dlg_exp_cate_title);
			}
		} else {
			decorator = super.createOperation(requestCode);
		}

		return decorator;
	}

	@Override
	protected void loadRecord() {
		// Reads the expense with recordId into baseRecord and closes the cursor right away.
		Cursor cursor = DataBaseHelper.getInstance(activity).queryRecord(DataType.REC_EXPENSE, recordId);
		baseRecord = DataBaseHelper.readExpense(cursor);
		cursor.close();
	}

	@Override
	protected void onDateTimeSet(int requestCode, int resultCode) {
		// The result code is used as the id to select after an editor returns: 5 for majors, 6 for
		// sub categories and 3 for accounts.
		switch (requestCode) {
		case 5:
			loadMajorCategories(resultCode); //load then select the resultCode one
			//reload the first sub category list
			loadSubCategories(-1);
			break;
		case 6:
			loadSubCategories(resultCode);
			break;
		case 3:
			loadAccounts(resultCode);
			break;
		}
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// baseRecord comes from loadRecord and is null when adding, which makes originalRecord
		// null too.
		originalRecord = (ExpenseTrans)baseRecord;
		editedRecord = new ExpenseTrans();
		
		if (mode == RecordEditMode.ADD_REC) {
			// Must run before initSpinners and loadAccounts, which read defaultMajorId and
			// defaultAccountId.
			this.collectSelectedTags();
		}
		
		initSpinners(v);
		this.accountSpinner = (SpinnerModeTextView)v.findViewById(R.id.smt_account);
		int accountId = defaultAccountId;
		
		if (originalRecord != null) {
			accountId = originalRecord.accountId;
		}
		
		loadAccounts(accountId);
		countInBudgetSwitch = (SwitchModeTextView)v.findViewById(R.id.sw_count_in_bgt);
		countInBudgetSwitch.setTitle(R.string.exp_count_in_budget);
		
		// New records start counted in the budget; existing records keep their flagged value.
		if (originalRecord == null || originalRecord.flagged) {
			countInBudgetSwitch.setChecked(true);
		} else {
			countInBudgetSwitch.setChecked(false);
		}
		
		initLocationButton(v);
		int title = 0;
		
		// The budget footer is shown only in the two add modes.
		switch (this.mode) {
		case ADD_REC:
		case ADD_PREDEFINED:
			title = R.string.add_expense;
			setupFooter(v);
			break;
		case EDIT_REC:
			title = R.string.edit_expense;
			break;
		case PREDEFINE_REC:
		case RE_PREDEFINE_REC:
			title = R.string.predefine_expense;
			break;
		case ADD_TEMPLATE:
		case EDIT_TEMPLATE:
			title = R.string.template_expense;
			break;
		}
		
		this.title = activity.getResources().getText(title);
	}
	
	/**
	 * Ids 0 and 1 match the items added in setupFooterItems; other ids go to the base class.
	 */
	@Override
	public void onFooterItemClick(View src, int id) {
		switch (id) {			
		case 0: //more actions
			showPictureActionDialog();
			break;
		case 1: //share
			if (validateInput()) {
				this.saveRecord();
			}
			break;
		default:
			super.onFooterItemClick(src, id);
			break;
		}
	}
	
	@Override
	public void onLocationResult(LocationResult result) {
        if (locationListening) {
            if (result.status == LocationResult.STATUS_OK) {
                // Fills in the location only while none is valid yet, so a location already on the
                // button is kept; the address is left empty.
                if (!GeoUtil.isValidCoordinate(locationButton.getValue().latitude)) {
                    locationButton.setValue(new LocationValue(result.latitude, result.longitude, ""));
                }
            }
        }
	}

    @Override
    protected void setupFooterItems(FooterBarView footer) {
		// Share appears only in these three modes, while the tag item and the more item are always
		// added.
		if (mode == RecordEditMode.ADD_REC || mode == RecordEditMode.EDIT_REC
				|| mode == RecordEditMode.ADD_PREDEFINED) {
		
			footer.addItem(1, getText(R.string.btn_share),
					getResources().getDrawable(R.drawable.share_icon));
		}
		footer.addItem(2, getText(R.string.add_tag_cate),
				getResources().getDrawable(R.drawable.cate_tag));
		footer.addItem(0, getText(R.string.g_btn_more),
				getResources().getDrawable(R.drawable.btn_more_icon));
    }
	
	/**
	 * Fired by the major spinner; the sub list is rebuilt for the new major with "none" selected.
	 */
	@Override
	public void onItemClick(View view, int id) {
		//reload sub categories of the newly selected major category
		loadSubCategories(-1);
	}

	@Override
	protected boolean hasTemporaryItems() {
		SystemEngine manager = SystemEngine.getInstance(activity);

		// True when the record's account, major or sub category is disabled; sub id -1 skips the
		// sub lookup. This needs a non-null originalRecord.
		return !(manager.getAccount(originalRecord.accountId).enabled
				&& manager.getMajor(originalRecord.categoryId).enabled
				&& (originalRecord.subCategoryId == -1
					|| manager.getSub(originalRecord.subCategoryId).enabled));
	}
	
	@Override
	protected boolean validateInput() {
		boolean result = false;

		// A negative position means nothing is selected, so the user gets a hint instead of the
		// base checks.
		if (this.majorTypeSpinner.getSelectedItemPosition() < 0) {
			showToast(R.string.g_dlg_exp_cate_title);
		} else if (this.accountSpinner.getSelectedItemPosition() < 0) {
			showToast(R.string.g_dlg_acnt_cate_title);
		} else {
			result = super.validateInput();
		}

		return result;
	}
	
	@Override
	protected boolean hasAmountOrTagChanges() {
		// Uses the current positions directly as indexes into the parallel lists, so it expects
		// all three spinners to have a selection.
		int majorPosition = majorTypeSpinner.getSelectedItemPosition();
		int majorCategory = ((ListInfo)majorCategories.get(majorPosition)).id;
		int subPosition = subTypeSpinner.getSelectedItemPosition();
		int subCategory = ((BaseInfo)subCategories.get(subPosition)).id;
		int positionAccount = accountSpinner.getSelectedItemPosition();
		int account = ((RecordInfo)items.get(positionAccount)).id;
        
		return super.hasAmountOrTagChanges() || (majorCategory != originalRecord.categoryId)
				|| (subCategory != originalRecord.subCategoryId)
				|| (account != originalRecord.accountId);
	}
	
	@Override
	protected boolean hasNoteOrPictureChanges() {
		// Compares editedRecord, so it reflects the latest buildRecord call rather than the live
		// widgets.
		return !(GeoUtil.isSameCoordinate(editedRecord.latitude, originalRecord.latitude)
				&& GeoUtil.isSameCoordinate(editedRecord.longitude, originalRecord.longitude)
				&& editedRecord.address.equals(originalRecord.address)
				&& (editedRecord.flagged == originalRecord.flagged))
				|| super.hasNoteOrPictureChanges();
	}

    /**
     * Copies the ids at the spinner positions from the parallel lists, plus the location and the
     * budget switch, into the reused editedRecord; only ADD_REC saves the chosen major and account
     * as defaults.
     */
    @Override
    protected TransBase buildRecord() { editedRecord.categoryId = ((ListInfo) majorCategories.get(majorTypeSpinner.getSelectedItemPosition())).id;
        editedRecord.subCategoryId = ((BaseInfo) subCategories.get(subTypeSpinner.getSelectedItemPosition())).id;
        editedRecord.accountId = ((RecordInfo) items.get(accountSpinner.getSelectedItemPosition())).id;
        LocationValue locationValue = locationButton.getValue();
        editedRecord.latitude = locationValue.latitude;
        editedRecord.longitude = locationValue.longitude;
        editedRecord.address = locationValue.address;
        editedRecord.flagged = countInBudgetSwitch.isOn();

        if (mode == RecordEditMode.ADD_REC) {
            saveDefaults(editedRecord.categoryId, editedRecord.accountId);
        }

        return editedRecord;
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.expense_detail;
	}

    @Override
    protected String getWarningMessage() {
        // Checks the record built last, so buildRecord must run first.
        return buildWarningMessage(activity, editedRecord);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles the result first, then the location button gets its picker
		// result.
		locationButton.onPickerResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// The location helper is obtained once here and used by onResume.
		locationProvider = LocationHelper.getInstance(this.getActivity());
	}

    @Override
    public void onPause() {
        super.onPause();
        locationListening = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        locationListening = true;

        // Only new records request a location, and only while the button has no valid coordinate.
        if (mode == RecordEditMode.ADD_REC) {
            LocationValue value = locationButton.getValue();

            if (!GeoUtil.isValidCoordinate(value.latitude)) {
                locationProvider.requestLocation(this);
            }
        }
    }
}
