/*
 * Shows saved templates in a grid and turns them into transactions. A tap records the position and
 * opens a digit panel. The chosen amount reaches onValueChosen, which adds a record dated now
 * through TemplateManager, reports an analytics event and may show an expense warning. A long
 * press opens a context menu whose actions are handled by onContextAction: add with the editor,
 * edit the template, or delete it. selectedPosition links each tap or long press to these later
 * callbacks. In quick-add mode, read from the host's key-value store, the menu shrinks to its
 * first entry and a successful add finishes the activity.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.icons.AnalyticsWrapper;
import com.veldavio.icons.KeyValueStore;
import com.veldavio.icons.LocationCallback;
import com.veldavio.icons.LocationHelper;
import com.veldavio.icons.TitleProvider;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.ListItem;
import com.veldavio.data.NotifyCenter;
import com.veldavio.data.OnChangedListener;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TemplateManager;
import com.veldavio.widget.DigitPanelDialog;
import com.veldavio.widget.TransactionType;
import com.veldavio.widget.ValueChosenListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TemplateFragment extends MenuFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		TitleProvider, ValueChosenListener {
	/**
	 * Set in onCreateView before setupList uses it.
	 */
	Activity activity;
	Handler handler = new RefreshHandler(this);
	/**
	 * The adapter holds this same list object, so loadTemplates refills it in place instead of
	 * replacing it.
	 */
	private ArrayList templates;
	ArrayAdapter adapter;
	private GridView gridView;
	private OnChangedListener dataListener = new DataChangeListener(this);
	private boolean quickAddEnabled;
	/**
	 * Grid position of the last tap or long press. onValueChosen and onContextAction read the
	 * template at this position.
	 */
	private int selectedPosition;

	private void setupList(View view) {
		templates = new ArrayList();
		loadTemplates();
		adapter = new TemplateAdapter(this, activity, templates);

		gridView = (GridView) view.findViewById(R.id.gv_list);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	final void loadTemplates() {
		SystemEngine engine = SystemEngine.getInstance(activity);
		TemplateManager tm = engine.getBackupManager();
		List tempList = tm.getTemplates();

		// Clearing first keeps the list from getting duplicates when it is reloaded.
		templates.clear();
		for (ListItem item : (List<ListItem>) tempList) {
			templates.add(item);
		}
	}

	final void finishIfNeeded() {
		if (quickAddEnabled) {
			activity.finish();
		}
	}

	@Override
	public int getIconRes(int menuId) {
		// Only menu id 1 gets an icon.
		if (menuId == 1)
			return R.drawable.actionbar_add_icon;
		else
			return -1;
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(R.string.template_title);
	}

	@Override
	public void onValueChosen(Long amount) {
		ListItem item = (ListItem) gridView
				.getItemAtPosition(selectedPosition);

		SystemEngine engine = SystemEngine.getInstance(activity);
		TemplateManager tm = engine.getBackupManager();

		// DateTime takes a 1-based month and Calendar gives a 0-based one. For example, March
		// comes back as 2 and is passed as 3.
		Calendar c = Calendar.getInstance();
		DateTime dt = new DateTime(
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE));

		// report event
		HashMap params = new HashMap();
		params.put("prop_transaction_type",
				item.kind == TransactionType.EXPENSE ?
						"value_trans_type_expense" :
						"value_trans_type_income");
		AnalyticsWrapper.reportEvent(
				activity,
				"event_add_trans_by_template",
				params);

		if (tm.addRecordFromTemplate(item, amount, dt)) {
			if (item.kind == TransactionType.EXPENSE) {
				// A clone of the template's transaction is stamped with the new date. This lets
				// the warning check see the added record's date without changing the template
				// itself.
				ExpenseTrans added = (ExpenseTrans) item.transaction.clone();
				added.date = dt;
				String warning = ExpenseDetailFragment.buildWarningMessage(
						activity, added);

				if (warning != null) {
					AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(activity);
					dlgBuilder.setTitle(R.string.g_warning_dlg_title);
					dlgBuilder.setMessage(warning);
					dlgBuilder.setPositiveButton(R.string.g_btn_ok, null);
					dlgBuilder.setOnDismissListener(
							new TemplateDialogCallback(this));
					dlgBuilder.create().show();
					// Returning here skips finishIfNeeded. What follows the dialog's closing is
					// left to TemplateDialogCallback.
					return;
				}
			}

			finishIfNeeded();
		} else {
			Toast.makeText(activity, R.string.g_err_database,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		// No record id is passed, so the detail screen starts a new template.
		Intent i = new Intent();
		i.setClass(activity, TemplateDetailActivity.class);
		startActivity(i);
	}

	/**
	 * The action is an index into the template_context_menu array, and in quick-add mode only
	 * index 0 is offered. The method returns true for every action.
	 */
	public boolean onContextAction(int action) {
		ListItem item = (ListItem) gridView
				.getItemAtPosition(selectedPosition);

		switch (action) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(activity, RecordControllerActivity.class);
			switch (item.kind) {
			case EXPENSE:
				intent.putExtra("target-id", 0);
				break;
			case INCOME:
				intent.putExtra("target-id", 1);
				break;
			default:
				break;
			}

			// This changes the template object held in the list itself. The amount is set to -1
			// and the date to now before the object becomes the editor's preset record.
			item.transaction.amount = -1;
			Calendar c = Calendar.getInstance();
			item.transaction.date.setDate(
					c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
			item.transaction.date.setHourMinute(
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

			RecordFragmentBase.presetRecord = item.transaction;
			intent.putExtra("open-mode", RecordEditMode.ADD_PREDEFINED);
			startActivity(intent);
			break;
		case 1:
			Intent i = new Intent();
			i.setClass(activity, TemplateDetailActivity.class);
			// Passing the id makes the detail screen load and edit this template instead of
			// starting a new one.
			i.putExtra("com.veldavio.record_id", item.id);
			startActivity(i);
			break;
		case 2:
			AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(activity);
			dlgBuilder.setTitle(R.string.del_template_dlg_title);
			dlgBuilder.setMessage(String.format(
					getText(R.string.del_template_dlg_message).toString(), item.label));
			dlgBuilder.setNegativeButton(null);
			// Deletion happens only when the user confirms, through TemplateDeleteListener, which
			// holds this item.
			dlgBuilder.setPositiveButton(R.string.g_btn_confirm,
					new TemplateDeleteListener(this, item));
			dlgBuilder.create().show();
			break;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Template table changes reach dataListener from creation until onDestroy.
		NotifyCenter.getInstance().addListener("table_template", dataListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in onCreate so the listener does not outlive the fragment.
		NotifyCenter.getInstance().removeListener("table_template", dataListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_template, null);
		activity = getActivity();

		setupList(view);

		// The host activity must implement KeyValueStore, or this cast fails.
		KeyValueStore kvStore = (KeyValueStore) activity;
		Boolean quickAdd = (Boolean) kvStore
				.getValue("ctrl-cfg-template-quickadd");
		// A missing setting counts as quick-add off.
		quickAddEnabled = quickAdd != null ? quickAdd : false;

		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		selectedPosition = pos;
		// The panel reports the entered amount back to this fragment's onValueChosen.
		DigitPanelDialog.createAndShow(activity, 9, null, null, this);
		LocationHelper.getInstance(activity)
				.requestLocation((LocationCallback) null);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int pos,
			long id) {
		selectedPosition = pos;

		Resources res = getResources();
		String[] actions = res.getStringArray(R.array.template_context_menu);
		if (quickAddEnabled) {
			// Quick-add mode offers only the first action, which adds a record through the editor.
			actions = new String[] { actions[0] };
		}

		AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(activity);
		dlgBuilder.setItems(actions, new TemplateChoiceListener(this));
		dlgBuilder.setNegativeButton(null);
		dlgBuilder.create().show();

		return true;
	}
}
