/*
 * Lists four data operations with icons above an auto backup spinner, and turns a row click into
 * the matching task. The chosen task is kept in currentTask so that the activity, as the listener
 * of the dialogs it builds, can hand the positive button back to that task. Tasks drive the screen
 * through the package-private helpers: confirm and warning dialogs, plain messages, and one reused
 * progress dialog that hideProgress drops. Back in the action bar finishes the screen.
 */
package com.veldavio.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldavio.R;
import com.veldavio.data.AutoBackupController;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.SpinnerModeTextView;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup, restore, clear local records and restore defaults, one row each, plus the auto backup
 * period. Each row starts a ConfirmableTask; the positive button of its dialogs goes back to it.
 */
public class DataManagerActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, DialogListener, BackPressListener {
	/**
	 * One icon per row, in the order of R.array.data_manager_items.
	 */
	static final int[] icons = { R.drawable.ic_data_backup, R.drawable.ic_data_restore,
			R.drawable.ic_data_clear, R.drawable.ic_data_default };

	/**
	 * Set on each row click; the positive button of a later dialog goes to whichever task was
	 * started last.
	 */
	private ConfirmableTask currentTask = null;
	/**
	 * Created lazily by showProgress and set back to null by hideProgress, so the next
	 * showProgress after a hide builds a new dialog.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_manager);

		ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionbar);
		actionBar.setTitle(getText(R.string.data_manager_title));
		actionBar.setBackButton(true, this);

		// Rows pair the two arrays by index, so the details array needs at least as many entries
		// as the titles array.
		CharSequence[] titles = getResources().getTextArray(R.array.data_manager_items);
		CharSequence[] details = getResources().getTextArray(R.array.data_manager_details);
		List<Map<String, CharSequence>> data = new ArrayList<Map<String, CharSequence>>();
		for (int i = 0; i < titles.length; ++i) {
			Map<String, CharSequence> row = new HashMap<String, CharSequence>();
			row.put("Major", titles[i]);
			row.put("Minor", details[i]);
			data.add(row);
		}
		ListView list = (ListView) findViewById(R.id.list);
		// The keys Major and Minor carry each row's title and detail into tv_major and tv_minor.
		list.setAdapter(new IconSimpleAdapter(this, this, data, R.layout.list_2line_item_with_icon,
				new String[] { "Major", "Minor" }, new int[] { R.id.tv_major, R.id.tv_minor }));
		list.setOnItemClickListener(this);

		// Option positions are the backup types: 0 weekly, 1 monthly, 2 off.
		SpinnerModeTextView spinner = (SpinnerModeTextView) findViewById(R.id.smt_auto_backup);
		// The stored backup type is the option selected at start, so the option order must stay in
		// step with the stored type values.
		spinner.setOptionsFromResources(R.string.auto_backup_title, R.string.auto_backup_dlg_title,
				R.array.auto_backup_options, AutoBackupController.getInstance(this).getBackupType());
		spinner.setOnSelectionChangedListener(new DataItemClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow R.array.data_manager_items: 0 backup, 1 restore, 2 clear local records,
		// 3 restore defaults; any other position returns and leaves currentTask unchanged.
		switch (position) {
		case 0:
			currentTask = new BackupTask(this);
			break;
		case 1:
			currentTask = new RestoreTask(this);
			break;
		case 2:
			currentTask = new ClearLocalRecordsTask(this);
			break;
		case 3:
			currentTask = new RestoreDefaultTask(this);
			break;
		default:
			return;
		}
		currentTask.start();
	}

	/**
	 * Positive buttons of the file dialog and of the confirm and warning dialogs.
	 */
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		// Negative buttons, and positive ones before any row was clicked, are ignored.
		if (which == DialogInterface.BUTTON_POSITIVE && currentTask != null) {
			currentTask.onConfirm(dialog);
		}
	}

	void showConfirmDialog(String title, String message) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(title).setMessage(message);
		// The activity is the positive listener, so confirming comes back through onItemSelected
		// to currentTask.
		builder.setPositiveButton(R.string.g_btn_confirm, this).setNegativeButton(null);
		builder.create().show();
	}

	void showWarningDialog(int titleId, int messageId) {
		showConfirmDialog(getText(titleId).toString(), getText(messageId).toString());
	}

	void showMessage(int messageId) {
		showMessage(getText(messageId).toString());
	}

	void showMessage(String message) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(message).setPositiveButton(null);
		builder.create().show();
	}

	void showProgress(int messageId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, R.style.VeldaVioStyle_Dialog_Picker);
			// Not cancelable, so it stays up until the background task reports back.
			progressDialog.setCancelable(false);
		}
		// A call while the dialog already exists only changes its message before showing it again.
		progressDialog.setMessage(getText(messageId));
		progressDialog.show();
	}

	void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onBack() {
		finish();
	}
}
