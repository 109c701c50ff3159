/*
 * Shows a fixed settings list whose rows map by position onto the SettingsItem enum, and turns
 * each tap into either an in-place choice dialog or the launch of another screen. onCreate
 * inflates the layout, then setupActionBar and setupList bind the toolbar and the list.
 * onItemClick converts the row position back into a SettingsItem, so the order of the title and
 * detail string arrays must match the enum's declaration order. The currency and language rows
 * open single-choice dialogs whose listeners receive this activity.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.AccountList;
import com.veldavio.data.MyApplication;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, BackPressListener {
	static final int[] itemIcons = { R.drawable.ic_cate_mamage,
			R.drawable.ic_currency, R.drawable.ic_balance,
			R.drawable.ic_budget, R.drawable.ic_scheduled,
			R.drawable.ic_security, R.drawable.ic_widget,
			R.drawable.ic_language, R.drawable.ic_datamanager,
			R.drawable.ic_about };
	SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the setup calls, because both look up views in this
		// layout by id.
		setContentView(R.layout.one_list_content);

		setupActionBar();
		setupList();
	}

	private void setupActionBar() {
		ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionbar);
		actionBar.setTitle(getText(R.string.settings));
		actionBar.setBackButton(true, this);
	}

	/**
	 * Each row is a map with the keys "Major" and "Minor", which the adapter binds to tv_major and
	 * tv_minor. The details array is read with the titles' index, so it needs at least as many
	 * entries as the titles array or the loop throws.
	 */
	private void setupList() {
		CharSequence[] titles = getResources().getTextArray(
				R.array.settings_title_text);
		CharSequence[] details = getResources().getTextArray(
				R.array.settings_detail_text);
		List<Map<String, CharSequence>> data = new ArrayList<Map<String, CharSequence>>();
		for (int i = 0; i < titles.length; ++i) {
			Map<String, CharSequence> title = new HashMap<String, CharSequence>();
			title.put("Major", titles[i]);
			title.put("Minor", details[i]);
			data.add(title);
		}
		// The ordinals of the two dialog rows are passed to the adapter so it receives their
		// positions in the list.
		int primary_currency_index = SettingsItem.PRIMARY_CURRENCY
				.ordinal();
		int language_index = SettingsItem.LANGUAGE.ordinal();
		adapter = new SettingsAdapter(this, this, data,
				R.layout.list_2line_item_with_icon, new String[] { "Major",
						"Minor" }, new int[] { R.id.tv_major, R.id.tv_minor },
				primary_currency_index, language_index);

		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an enum ordinal, so a row beyond the enum's size would
		// throw ArrayIndexOutOfBoundsException here.
		SettingsItem item = SettingsItem.values()[position];
		if (item == SettingsItem.PRIMARY_CURRENCY) {
			showCurrencyDialog();
		} else if (item == SettingsItem.LANGUAGE) {
			showLanguageDialog();
		} else {
			// Only rows that open another activity reach this branch. Any enum value without a
			// case below falls to default and throws before startActivity runs.
			Intent intent = new Intent();
			switch (item) {
			case CATE_MANAGE:
				intent.setClass(SettingsActivity.this,
						CategoryManageActivity.class);
				break;
			case BALANCE_MANAGE:
				intent.setClass(SettingsActivity.this,
						BalanceManageActivity.class);
				break;
			case BUDGET_MANAGE:
				intent.setClass(SettingsActivity.this,
						BudgetManageActivity.class);
				break;
			case SCHEDULED_TRANS:
				intent.setClass(SettingsActivity.this,
						ScheduledTransActivity.class);
				break;
			case SECURITY:
			{
				// With no lock configuration, the security screen opens directly. Otherwise the
				// user goes to PasswordActivity first, carrying a "target-page" extra of 1.
				Object lockConfig = ((MyApplication)getApplication()).getLockConfig();
				
				if (null == lockConfig) {
					intent.setClass(this, SecurityActivity.class);
				} else {
					intent.setClass(this, PasswordActivity.class);
					intent.putExtra("target-page", 1);
				}
			}
				break;
			case WIDGET:
				intent.setClass(SettingsActivity.this,
						WidgetSettingActivity.class);
				break;
			case DATA_MANAGER:
				intent.setClass(this, DataManagerActivity.class);
				break;
			case ABOUT:
				intent.setClass(SettingsActivity.this, AboutActivity.class);
				break;
			case PRIMARY_CURRENCY:
			default:
				throw new RuntimeException("invalid index");
			}

			startActivity(intent);
		}
	}

	private void showCurrencyDialog() {
		AlertDialogBuilder dialog = new AlertDialogBuilder(this);
		AccountList accountList = SystemEngine.getInstance(this)
				.getAccountManager();
		List<Account> accounts = accountList.getAccounts();
		CharSequence[] items = new CharSequence[accounts.size()];
		for (int i = 0; i < accounts.size(); ++i) {
			items[i] = accounts.get(i).toString();
		}
		// The dialog items come from the same getAccounts list, so indexOf gives the row to
		// pre-check; it is -1 if the current account is not in that list. The listener receives
		// the starting index and both lists so it can act on the new choice.
		int selected = accounts.indexOf(accountList.getCurrentAccount());
		dialog.setSingleChoiceItems(items, selected, new SettingsAccountSwitchListener(this,
				selected, accountList, accounts));
		dialog.setTitle(R.string.select_pri_cur_title);
		dialog.setNegativeButton(null);
		dialog.create().show();
	}

	private void showLanguageDialog() {
		AlertDialogBuilder dialog = new AlertDialogBuilder(this);

		LanguageDialogListener listener = new LanguageDialogListener(this);
		// The current locale's ordinal serves as the checked row of R.array.language_setting, so
		// the locale enum order must match that array.
		dialog.setSingleChoiceItems(R.array.language_setting,
				((MyApplication) getApplication()).getLocale().ordinal(), listener);
		dialog.setTitle(R.string.select_system_language);
		dialog.setNegativeButton(null);
		dialog.create().show();
	}

	@Override
	public void onBack() {
		// Invoked through the action-bar back button, which setupActionBar wires to this listener;
		// it closes the screen.
		finish();
	}
}
