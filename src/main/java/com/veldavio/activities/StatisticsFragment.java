/*
 * Collects statistics criteria (report type, currency, date period and a filter section) and
 * launches the matching report activity with them as intent extras. initViews wires the buttons
 * and spinners and triggers the first onStatTypeChanged. Each type change rebuilds the filter
 * section, and moving between the expense/income pair and the income-and-expense/assets pair also
 * reloads the period options. Period changes write into the shared startDate and endDate objects
 * and refresh their button labels. The stat button runs validatePeriod and then openStatistics,
 * which read mode, periodType, currencyId and the single KindSectionView held at index 0 of
 * filterContainer.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.AccountList;
import com.veldavio.data.DateTime;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.EditorConfig;
import com.veldavio.widget.EditorType;
import com.veldavio.widget.KindSectionView;
import com.veldavio.widget.OnItemClickListener;
import com.veldavio.widget.SpinnerModeTextView;
import com.veldavio.widget.TitledChoice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticsFragment extends MenuFragment
						       implements View.OnClickListener, OnItemClickListener {
	Button startDateButton;
	Button endDateButton;
	private SpinnerModeTextView periodSpinner;
	/**
	 * Starts as INVALID so that the first onStatTypeChanged sees a previous mode outside both
	 * groups and sets up the period spinner.
	 */
	StatisticsType mode = StatisticsType.INVALID;
	private StatisticsType previousMode;
	DateTime startDate;
	DateTime endDate;
	PeriodType periodType;

	private ViewGroup filterContainer;
	private SpinnerModeTextView currencySpinner;
	private int currencyId;
	
	private View rootView;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the local variable is assigned here; initViews stores the view into the field that
		// the setup methods later use for lookups.
		View rootView = inflater.inflate(R.layout.frag_statistics, null);
		activity = getActivity();
		
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		this.rootView = rootView;
		startDateButton = (Button) rootView.findViewById(R.id.btn_start_date);
		startDateButton.setOnClickListener(this);
		endDateButton = (Button) rootView.findViewById(R.id.btn_end_date);
		endDateButton.setOnClickListener(this);
		periodSpinner = (SpinnerModeTextView) rootView.findViewById(R.id.smt_period);
		periodSpinner.setOnSelectionChangedListener(this);

		rootView.findViewById(R.id.btn_stat).setOnClickListener(this);

		filterContainer = (ViewGroup) rootView.findViewById(R.id.ll_advance);
		// These objects are created before onStatTypeChanged(0) because the period setup it
		// triggers writes dates into them in place and formats them onto the buttons.
		startDate = new DateTime(0, 0, 0, 0, 0);
		endDate = new DateTime(0, 0, 0, 23, 59);
		setupStatTypeSpinner();
		// setupCurrencySpinner must run before onStatTypeChanged, which reads currencyId and
		// toggles currencySpinner's visibility.
		setupCurrencySpinner();
		onStatTypeChanged(0);
	}

	@Override
	public void onClick(View v) {
		DatePickerDialog dateDlg;
		switch (v.getId()) {
		case R.id.btn_start_date:
			// DatePickerDialog takes a zero-based month while DateTime stores months one-based
			// (computeDateRange adds 1 when storing), so 1 is subtracted here.
			dateDlg = new DatePickerDialog(activity,
									   R.style.VeldaVioStyle_Dialog_Picker,
									   new StartDateSetListener(this),
									   startDate.getYear(),
									   startDate.getMonth() - 1,
									   startDate.getDay());
			dateDlg.show();
			break;

		case R.id.btn_end_date:
			dateDlg = new DatePickerDialog(activity,
									   R.style.VeldaVioStyle_Dialog_Picker,
									   new EndDateSetListener(this),
									   endDate.getYear(),
									   endDate.getMonth() - 1,
									   endDate.getDay());
			dateDlg.show();
			break;

		case R.id.btn_stat:
			if (validatePeriod()) {
				openStatistics();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(View parent, int position) {
		// One listener serves all three spinners; the sending view's id selects the handler.
		switch (parent.getId()) {
		case R.id.smt_currency:
			onCurrencyChanged(position);		    
			break;
			
		case R.id.smt_stat_type:
			onStatTypeChanged(position);
			break;

		case R.id.smt_period:
			onPeriodChanged(position);
			break;

		default:
			break;
		}
	}

	private void setupStatTypeSpinner() {
		SpinnerModeTextView statType = (SpinnerModeTextView) rootView.findViewById(R.id.smt_stat_type);
		statType.setOptionsFromResources(
				R.string.stat_type_title, R.string.stat_type_dlg_title, R.array.statistics_type, 0);
		statType.setOnSelectionChangedListener(this);
	}
	
	private void setupCurrencySpinner() {
		AccountList accountLis = SystemEngine.getInstance(activity).getAccountManager();
		List<Account> accounts = accountLis.getAccounts();
		CharSequence[] items = new CharSequence[accounts.size()];
		for (int i = 0; i < accounts.size(); ++i) {
			items[i] = accounts.get(i).toString();
		}
		Account account = accountLis.getCurrentAccount();
		// currencyId defaults to the current account's id; the spinner's pre-selected row is that
		// account's index in the same list the items were built from.
		currencyId = account.id;
		int selected = accounts.indexOf(account);
		
		currencySpinner = (SpinnerModeTextView)rootView.findViewById(R.id.smt_currency);
		currencySpinner.setOptions(getText(R.string.currency_title), getText(R.string.currency_dlg_title), items, selected);
		currencySpinner.setOnSelectionChangedListener(this);
	}
	
	private void onStatTypeChanged(int index) {
		// The previous mode is kept so that period options are reset only when the type moves to
		// the other group. Switching between EXPENSE and INCOME, for example, keeps the dates the
		// user already picked.
		previousMode = mode;
		mode = StatisticsType.values()[index];
		List<TitledChoice> choices = new ArrayList<TitledChoice>();
		switch (mode) {
		case EXPENSE:
		case INCOME:
			choices.add(new TitledChoice(EditorType.MIN_MAX,
										getText(R.string.editor_min_max),
										new EditorConfig(0)));
			if (mode == StatisticsType.EXPENSE) {
				choices.add(new TitledChoice(EditorType.SWITCH_INT_LIST,
						getText(R.string.editor_exp_cate),
						new EditorConfig(0)));
			} else {
				choices.add(new TitledChoice(EditorType.INT_LIST,
						getText(R.string.editor_inco_cate),
						new EditorConfig(1)));
			}
			if (previousMode != StatisticsType.EXPENSE &&
				previousMode != StatisticsType.INCOME) {
				setupSearchPeriod();
			}
			break;

		case INCOME_AND_EXPENSE:
		case ASSETS:
			if (previousMode != StatisticsType.INCOME_AND_EXPENSE &&
				previousMode != StatisticsType.ASSETS) {
				setupStatPeriod();
			}
			break;
			
		default:
			break;
		}

		// The account editor's config carries the selected currency id as its payload for every
		// type except ASSETS. ASSETS also gets no tag editor, and its currency spinner is hidden.
		EditorConfig restrict = new EditorConfig(2);
		if (mode != StatisticsType.ASSETS) {
			choices.add(new TitledChoice(EditorType.INT_LIST,
					getText(R.string.editor_tag),
					new EditorConfig(3)));
			restrict.payload = currencyId;
			currencySpinner.setVisibility(View.VISIBLE);
		} else {
			currencySpinner.setVisibility(View.GONE);
		}
		choices.add(new TitledChoice(EditorType.INT_LIST,
				getText(R.string.editor_account),
				restrict));

		// The whole filter section is replaced, so index 0 of filterContainer is always this new
		// KindSectionView, which later methods cast and use.
		filterContainer.removeAllViews();
		filterContainer.addView(KindSectionView.create(activity,
										  R.string.g_kind_sec_filter_title,
										  R.string.g_kind_sec_filter_dlg_title,
										  choices));
	}

	private void setupSearchPeriod() {
		periodSpinner.setOptionsFromResources(
				R.string.search_period_title, R.string.stat_period_title, R.array.search_period, 7);
		onPeriodChanged(7);
	}

	private void onCurrencyChanged(int selection) {
		AccountList accountList = SystemEngine.getInstance(activity).getAccountManager();
		List<Account> accounts = accountList.getAccounts();
		// selection indexes the same getAccounts list that setupCurrencySpinner used to build the
		// spinner items. For ASSETS only currencyId is updated, since the account editor there
		// carries no currency payload.
		currencyId = accounts.get(selection).id;
		if (mode != StatisticsType.ASSETS) {
			EditorConfig restrict = new EditorConfig(2);
			restrict.payload = currencyId;
			KindSectionView filterSection = (KindSectionView) filterContainer.getChildAt(0);
			filterSection.configureEditor(getText(R.string.editor_account), restrict);
		}
	}
	
	private void setupStatPeriod() {
		periodSpinner.setOptionsFromResources(
				R.string.search_period_title, R.string.stat_period_title, R.array.stat_period_monthweek, 0);
		onPeriodChanged(0);
	}

	private void computeDateRange(PeriodType type, DateTime start, DateTime end) {
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// Monthly: the start is day 1 of the month five months back, and the end is day 1 of next
		// month minus one day, i.e. the last day of the current month. For current month m, this
		// spans six whole months, m−5 through m; Calendar.add carries across year boundaries.
		if (type == PeriodType.MONTHLY) {
			startDate.set(Calendar.DAY_OF_MONTH, 1);
			startDate.add(Calendar.MONTH, -5);
			endDate.set(Calendar.DAY_OF_MONTH, 1);
			endDate.add(Calendar.MONTH, 1);
			endDate.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			// Weekly: the start is the first day of the current week moved back nine weeks, giving
			// ten weeks including the current one.
			int firstDay = startDate.getFirstDayOfWeek();
			startDate.set(Calendar.DAY_OF_WEEK, firstDay);
			startDate.add(Calendar.WEEK_OF_YEAR, -9);
			endDate.set(Calendar.DAY_OF_WEEK, VeldaVioUtils.toWeekdayIndex(firstDay));
		}

		// Calendar months are zero-based, so 1 is added before storing into DateTime.
		start.setDate(startDate.get(Calendar.YEAR),
				startDate.get(Calendar.MONTH) + 1,
				startDate.get(Calendar.DAY_OF_MONTH));
		end.setDate(endDate.get(Calendar.YEAR),
				endDate.get(Calendar.MONTH) + 1,
				endDate.get(Calendar.DAY_OF_MONTH));
	}

	private void onPeriodChanged(int selection) {
		switch (mode) {
		case EXPENSE:
		case INCOME:

			VeldaVioUtils.computePeriodRange(selection, startDate, endDate);
			break;

		case INCOME_AND_EXPENSE:
		case ASSETS:
			// For these types the selection is read as a PeriodType ordinal; it is kept in
			// periodType for openStatistics.
			periodType = PeriodType.values()[selection];
			computeDateRange(periodType, startDate, endDate);

			break;

		default:
			break;
		}

		startDateButton.setText(startDate.formatDate());
		endDateButton.setText(endDate.formatDate());
	}

	private boolean validatePeriod() {
		// An end date before the start date is rejected with a toast; otherwise the result depends
		// on every editor in the filter section validating.
		if (DateTime.isBefore(endDate, startDate)) {
			Toast.makeText(activity, R.string.err_search_period, Toast.LENGTH_SHORT).show();
			return false;
		}
		KindSectionView filterSection = (KindSectionView) filterContainer.getChildAt(0);
		return filterSection.validateAll();
	}

	private void openStatistics() {
		Intent intent = new Intent();
		switch (mode) {
		case EXPENSE:
		case INCOME:
			intent.setClass(activity, ExpOrIncCateStatActivity.class);
			intent.putExtra("ExpOrIncCateStatActivity which", mode == StatisticsType.EXPENSE);
			break;

		case INCOME_AND_EXPENSE:
			intent.setClass(activity, IncomeExpenseStatementActivity.class);
			intent.putExtra("com.veldavio.statistics_type",
					periodType == PeriodType.MONTHLY ? 2 : 3);
			break;

		case ASSETS:
			intent.setClass(activity, AssetHistorySheetActivity.class);
			intent.putExtra("com.veldavio.statistics_type",
					periodType == PeriodType.MONTHLY ? 2 : 3);
			break;

		default:
			break;
		}

		intent.putExtra("com.veldavio.date_start", startDate.formatDateTime());
		intent.putExtra("com.veldavio.date_end", endDate.formatDateTime());

		KindSectionView filterSection = (KindSectionView) filterContainer.getChildAt(0);
		// Each editor adds its own extras; the account editor's key is checked next to tell
		// whether the user chose accounts.
		filterSection.applyToEditors(intent);
		// Without an account filter, use every account of the selected currency (all accounts for assets)
		if (!intent.hasExtra("com.veldavio.account_type")) {
			// Two passes are made: the first counts matching accounts to size the array exactly,
			// the second fills it with the RecordInfo ids. Both passes must apply the same
			// condition, or the second would overrun or under-fill the array.
			int count = 0;
			int currency = currencyId;
			List<RecordInfo> accounts = SystemEngine.getInstance(activity).getAccounts();
			if (mode != StatisticsType.ASSETS) {
				for (RecordInfo info : accounts) {
					if (info.account.id == currency) { ++count; }
				}
			} else {
				count = accounts.size();
			}
			if (count > 0) {
				int index = 0;
				int types[] = new int[count];
				for (RecordInfo info : accounts) {
					if (mode != StatisticsType.ASSETS && info.account.id != currency) continue;
					types[index++] = info.id;
				}
				intent.putExtra("com.veldavio.account_type", types);
			} else {
				// If no account matches, the report is not opened at all; an empty-result screen
				// opens instead and the method returns early.
				Intent emptyIntent = new Intent();
				emptyIntent.setClass(activity, StatisticsEmptyActivity.class);
				startActivity(emptyIntent);
				return;
			}
		}
		startActivity(intent);
	}
}
