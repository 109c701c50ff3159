/*
 * Activity that lists scheduled transactions from the profile store of SystemEngine. A tap opens
 * the detail screen for that record, the add button opens it with no record id, and a long press
 * shows a menu whose entries depend on the record's state. showItemMenu records the list position
 * in selectedPosition, and confirmMenuAction and openAddPredefined read it later, so both act on
 * the item last long-pressed. Inserting with edits hands the record's transaction to
 * RecordFragmentBase through its static presetRecord in ADD_PREDEFINED mode. When that screen
 * returns RESULT_OK, the schedule is advanced for the id kept in pendingIndex.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.ScheduledRecord;
import com.veldavio.data.ScheduledTransManager;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ScheduledTransActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener, BackPressListener, RightWidgetItemClickListener {

	/**
	 * Request code for the insert-with-edit screen; an OK result for it advances the schedule.
	 */
	final static int RC_PUSH_NEXT = 20;

	ArrayAdapter adapter;

	private ListView listView;

	private int selectedPosition;

	/**
	 * Holds the ScheduledRecord id (not a list position) while the record screen is open, for
	 * onActivityResult.
	 */
	private int pendingIndex = -1;

	/**
	 * Maps each menu position to an action code: 0 insert, 1 edit then insert, 2 skip, 3 delete.
	 * The menu never has more than four entries.
	 */
	int[] menuActions = new int[4];

	final void showItemMenu(int itemPosition) {
		selectedPosition = itemPosition;


		SystemEngine systemEngine = SystemEngine.getInstance(ScheduledTransActivity.this);
		ScheduledTransManager profile = systemEngine.getProfileStore();
		ScheduledRecord scr = (ScheduledRecord) profile.getScheduledList().get(selectedPosition);

		// repeatTimes 0 counts as open-ended, which removes the skip entry. A non-expired record
		// with repeatTimes 3 gets insert, edit-insert, skip and delete, with menuActions
		// {0,1,2,3}. An expired one gets only delete, with menuActions[0] = 3.
		boolean open = scr.repeatTimes==0;
		boolean expired = scr.isExpired();
		int i = 0;

		List labels = new ArrayList();
		// When isExpired() is true, only delete is offered. Skip is offered only when
		// repeatTimes is nonzero.
		if (!expired) {
			labels.add(getText(R.string.scheduled_list_menu_insert));
			menuActions[i] = 0;
			i++;

			labels.add(getText(R.string.scheduled_list_menu_edit_insert));
			menuActions[i] = 1;
			i++;
		}

		if (!open && !expired) {
			labels.add(getText(R.string.scheduled_list_menu_skip));
			menuActions[i] = 2;
			i++;
		}

		labels.add(getText(R.string.scheduled_list_menu_delete));
		menuActions[i] = 3;
		i++;

		AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
				ScheduledTransActivity.this);

		ScheduledTransSelectListener listener = new ScheduledTransSelectListener(this);

		final CharSequence[] labelArray = new CharSequence[labels.size()];
		labels.toArray(labelArray);

		alertDialogBuilder.setItems(labelArray, listener);
		alertDialogBuilder.setNegativeButton(null);
		alertDialogBuilder.create().show();
	}

	private void initActionBar() {
		ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionbar);

		actionBar.setTitle(getText(R.string.scheduled_trans_activity));
		actionBar.setBackButton(true, this);

		LayoutInflater factory = LayoutInflater
				.from(ScheduledTransActivity.this);
		View buttonView = factory.inflate(R.layout.actionbar_text_button, null);

		TextView btnText = (TextView) buttonView.findViewById(R.id.text);
		btnText.setText(R.string.g_btn_add);

		actionBar.setRightWidget(buttonView);
		actionBar.setOnRightWidgetItemClickListener(this);
	}

	/**
	 * Picks the confirmation text for delete, skip or insert, and leaves the action to
	 * ScheduledTransActionListener once the user confirms.
	 */
	final void confirmMenuAction(final int menuAction) {
		final SystemEngine systemEngine = SystemEngine
				.getInstance(ScheduledTransActivity.this);
		final ScheduledTransManager profile = systemEngine.getProfileStore();
		final ScheduledRecord scr = (ScheduledRecord) profile
				.getScheduledList().get(selectedPosition);

		AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
				ScheduledTransActivity.this);

		alertDialogBuilder.setTitle(R.string.g_dlg_title_confirm);

		int res = 0;

		switch (menuAction) {
		case 3:
			res = R.string.dlg_del_scheduled_trans_warning;
			break;

		case 2:
			res = R.string.dlg_skip_next_trans_warning;
			break;

		case 0:
			res = R.string.dlg_insert_predefined_trans_warning;
			break;

		case 1:

			break;
		}

		alertDialogBuilder.setMessage(res);
		alertDialogBuilder.setPositiveButton(R.string.g_btn_confirm,
				new ScheduledTransActionListener(this, menuAction, profile, scr));
		alertDialogBuilder.setNegativeButton(null);
		alertDialogBuilder.create().show();
	}

	private void initList() {
		SystemEngine systemEngine = SystemEngine
				.getInstance(ScheduledTransActivity.this);
		ScheduledTransManager profile = systemEngine.getProfileStore();

		List items = profile.getScheduledList();

		adapter = new ScheduledTransListAdapter(this, this, items);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	final void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the transaction's date to the schedule's start date before handing it over, so the
	 * record screen opens on the due date. The "target-id" extra carries the kind ordinal.
	 */
	final void openAddPredefined() {
		SystemEngine systemEngine = SystemEngine
				.getInstance(ScheduledTransActivity.this);
		ScheduledTransManager profile = systemEngine.getProfileStore();

		List records = profile.getScheduledList();

		ScheduledRecord scr = (ScheduledRecord) records.get(selectedPosition);

		Intent intent = new Intent();
		intent.setClass(ScheduledTransActivity.this,
				RecordControllerActivity.class);

		pendingIndex = scr.id;

		scr.transaction.date = scr.startDate;

		RecordFragmentBase.presetRecord = scr.transaction;

		intent.putExtra("open-mode", RecordEditMode.ADD_PREDEFINED);

		intent.putExtra("target-id", scr.kind.ordinal());
		startActivityForResult(intent, RC_PUSH_NEXT);

	}

	@Override
	public void onBack() {
		finish();
	}

	/**
	 * After any OK result, including request 10 from the detail screens, the list is refreshed.
	 * Only RC_PUSH_NEXT advances the schedule, and a failed advance shows a long toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == android.app.Activity.RESULT_OK) {

			switch (requestCode) {

			case RC_PUSH_NEXT:
				boolean result = SystemEngine.getInstance(this)
						.getProfileStore().advanceScheduled(pendingIndex);

				if (!result) {
					Toast.makeText(ScheduledTransActivity.this,
							R.string.warning_push_next_failed,
							Toast.LENGTH_LONG).show();
				}
				break;
			}

			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scheduled_trans_list);

		initActionBar();

		initList();
	}

	/**
	 * Passes the record id so the detail screen opens that record.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(ScheduledTransActivity.this,
				ScheduledTransDetailActivity.class);

		ScheduledRecord st = (ScheduledRecord) listView
				.getItemAtPosition(position);
		intent.putExtra("com.veldavio.record_id", st.id);

		startActivityForResult(intent, 10);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no item click follows it.
		showItemMenu(position);
		return true;
	}

	@Override
	public void onRightWidgetItemClick(View v) {

		// No record id extra is added, unlike onItemClick, so the detail screen opens without an
		// existing record.
		Intent intent = new Intent();

		intent.setClass(ScheduledTransActivity.this,
				ScheduledTransDetailActivity.class);

		startActivityForResult(intent, 10);
	}
}
