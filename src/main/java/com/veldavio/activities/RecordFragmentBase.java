/*
 * Abstract fragment base for a transaction edit screen: onCreateView inflates the subclass layout,
 * and initViews reads the open mode from the activity intent, finds the base record and fills the
 * date, time, amount, note, picture and tag views. The base record comes from loadRecord for
 * EDIT_REC, from the static presetRecord for the preset and template-edit modes, and is null
 * otherwise. Pressing save runs validateInput, then saveRecord, which builds a TransBase via
 * collectRecord and either stores it through SystemEngine or publishes it in presetRecord,
 * depending on the mode. tagIds and selectedTagIds are shared state: tagIds mirrors the tag view's
 * choice order, and selectedTagIds is refilled from that view before validation and before opening
 * the tag editor.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.FlagInfo;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransBase;
import com.veldavio.editors.AccountCategoryEditor;
import com.veldavio.editors.CategoryEditor;
import com.veldavio.editors.IncomeCategoryEditor;
import com.veldavio.editors.MajorExpenseCategoryEditor;
import com.veldavio.editors.TagCategoryEditor;
import com.veldavio.icons.AnalyticsWrapper;
import com.veldavio.icons.KeyValueStore;
import com.veldavio.icons.TitleProvider;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.MultiChoiceTextView;
import com.veldavio.widget.OnFooterItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Subclasses supply the layout, the type-specific part of the record (buildRecord), footer items
 * and the warning shown after adding.
 */
public abstract class RecordFragmentBase extends Fragment implements View.OnClickListener, TitleProvider, OnFooterItemClickListener {

	protected Activity activity;

	/**
	 * Stays -1 unless the mode is EDIT_REC, where it comes from the "com.veldavio.record_id"
	 * extra; collectRecord uses it as the id only in that mode.
	 */
	protected long recordId = -1;

	/**
	 * Record the screen starts from; the change checks and warnDisabledTags dereference it without
	 * a null check.
	 */
	protected TransBase baseRecord = null;

	/**
	 * Read from the "open-mode" extra; it decides which rows are visible, whether an amount is
	 * required, and which save path runs.
	 */
	protected RecordEditMode mode;

	protected CharSequence title = null;

	Button dateButton;

	Button timeButton;

	/**
	 * Month is 1-based here: initViews adds 1 to the Calendar month, and the date picker is given
	 * getMonth() - 1.
	 */
	DateTime dateTime;

	private EditText noteInput;

	private DigitInputBox amountInput;

	/**
	 * Becomes picturePath when a result with request code 0 comes back and is not cancelled.
	 */
	String pendingPicturePath = null;

	/**
	 * File name relative to the pictures directory, since showPicture prefixes getPicsDirPath();
	 * it is stored in the record's title field.
	 */
	String picturePath = null;

	private ImageView pictureView;

	private MultiChoiceTextView tagView;

	/**
	 * Tag ids in the same order as the names given to tagView, so a selection index maps directly
	 * to an id.
	 */
	private List tagIds = null;

	/**
	 * Null until collectSelectedTags first runs; after that the same list is cleared and refilled.
	 */
	List selectedTagIds = null;

	/**
	 * Static hand-off between screens: ScheduledTransActivity sets it before opening
	 * ADD_PREDEFINED, initViews reads it for preset modes, and saveRecord writes it for predefine
	 * and template modes.
	 */
	public static TransBase presetRecord = null;

	protected ArrayList items = null;

	/**
	 * Resolves the picked URI to a file, through the MediaStore DATA column or, if the query
	 * returns no cursor, by treating the URI as a file URI. Any exception only shows a toast and
	 * leaves picturePath as it was.
	 */
	private void handlePictureUri(Uri picturePathUri) {
		Log.d("VeldaVioTag/RecordFragmentBase", "onPictureSelected, uri=" + picturePathUri);

		try {

			String uriString = picturePathUri.toString();

			String filePath = null;

			File selectedFile = null;

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.getContentResolver().query(picturePathUri,
					filePathColumn, null, null, null);

			if (cursor != null) {

				try {
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				selectedFile = new File(filePath);

			} else {

				URI uri = URI.create(uriString);
				selectedFile = new File(uri);
			}

			// Keeps the last "/" segment as the name, e.g. "/sdcard/DCIM/a.b.jpg" gives "a.b.jpg".
			String picName = selectedFile.getPath();
			StringTokenizer tk = new StringTokenizer(picName, "/");
			while (tk.hasMoreTokens()) {
				picName = tk.nextToken();

			}

			// A file already in the pictures directory is used under its own name; any other file
			// is copied there.
			if (!selectedFile.getParentFile().equals(
					VeldaVioUtils.ensurePicsDir())) {
				// The last "." segment becomes the extension, so "a.b.jpg" yields "jpg"; a name
				// with no dot uses the whole name as the extension.
				tk = new StringTokenizer(picName, ".");
				String extName = null;
				while (tk.hasMoreTokens()) {

					extName = tk.nextToken();

				}
				// The new name is the current time in milliseconds plus the extension, e.g.
				// "1234567.jpg", so copies made at different milliseconds get different names.
				picName = String.valueOf(System.currentTimeMillis()) + "."
						+ extName;
				File picFile = new File(VeldaVioUtils.ensurePicsDir(),
						picName);

				int read;
				byte[] buf = new byte[1024];
				FileInputStream fin = new FileInputStream(selectedFile
						.getAbsolutePath());
				OutputStream out = new FileOutputStream(picFile
						.getAbsolutePath());

				try {
					while ((read = fin.read(buf)) > 0) { // copy the picture file
						out.write(buf, 0, read);
					}

					out.flush();
				} finally {
					out.close();
					fin.close();
				}
			}

			picturePath = picName;

			showPicture(picturePath);

		} catch (Exception e) {
			Toast
					.makeText(activity,
							getText(R.string.g_err_pic_select).toString(),
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any record that is neither an expense nor an income is reported as a transfer; saveRecord
	 * calls this only for ADD_REC and EDIT_REC.
	 */
	private void trackSaveEvent(TransBase transBase) {
		final HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("prop_save_mode",
				mode == RecordEditMode.ADD_REC ? "value_save_mode_new"
						: "value_save_mode_edit");

		String value;

		if (transBase instanceof ExpenseTrans) {
			value = "value_trans_type_expense";
		} else if (transBase instanceof IncomeTrans) {
			value = "value_trans_type_income";
		} else {
			value = "value_trans_type_transfer";
		}

		properties.put("prop_transaction_type", value);
		AnalyticsWrapper.reportEvent(activity,
				"event_save_transaction", properties);
	}

	/**
	 * A null path shows the empty placeholder; a file that cannot be decoded shows picture_lost.
	 */
	void showPicture(String picturePath) {
		if (picturePath == null) {
			pictureView.setImageDrawable(getResources().getDrawable(
					R.drawable.picture_empty));
		} else {

			BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension to save memory before scaling to the final
			// size.
			scaleOptions.inSampleSize = 4;

			Bitmap bitmap = BitmapFactory.decodeFile(VeldaVioUtils
					.getPicsDirPath()
					+ picturePath, scaleOptions);

			if (bitmap != null) {
				int targetHeight = (int) getResources().getDimension(
						R.dimen.record_pic_height);
				// Keeps the aspect ratio at the fixed height, multiplying before dividing to limit
				// integer truncation: decoded 1000x750 with a height of 150 gives 1000*150/750 =
				// 200 wide.
				int targetWidth = bitmap.getWidth() * targetHeight
						/ bitmap.getHeight();

				Bitmap zoomedBitmap = Bitmap.createScaledBitmap(bitmap,
						targetWidth, targetHeight, true);

				pictureView.setImageBitmap(zoomedBitmap);
				// The intermediate bitmap is not used after scaling, unless scaling returned it
				// as it was. A file that cannot be decoded gets the picture_lost image instead.
				if (zoomedBitmap != bitmap) {
					bitmap.recycle();
				}
			} else {
				pictureView.setImageDrawable(getResources().getDrawable(
						R.drawable.picture_lost));
			}
		}
	}

	/**
	 * Rebuilds tagIds and the choice list, then marks the choices whose id is in selectedTagIds; a
	 * null argument passes a null selection to the view.
	 */
	void showTagPicker(List selectedTagIds) {
		tagIds.clear();

		List tagNames = new ArrayList();

		List allTags = SystemEngine.getInstance(activity).getTags();

		for (int i = 0, size = allTags.size(); i < size; i++) {
			FlagInfo flag = (FlagInfo) allTags.get(i);
			// Disabled tags are listed only when the base record already carries them, so editing
			// keeps them visible.
			if (flag.enabled
					|| (baseRecord != null && baseRecord.containsTag(flag.id))) {
				tagIds.add(Integer.valueOf(flag.id));
				tagNames.add(flag.name);
			}
		}

		boolean[] selection = null;
		int count = tagIds.size();
		if (selectedTagIds != null) {
			selection = new boolean[count];

			for (int i = 0; i < count; i++) {
				Integer tagId = (Integer) tagIds.get(i);
				selection[i] = false;
				for (Iterator it = selectedTagIds.iterator(); it.hasNext();) {
					if (((Integer) it.next()).intValue() == tagId.intValue()) {
						selection[i] = true;
						break;
					}
				}
			}
		}

		CharSequence[] names = (CharSequence[]) tagNames
				.toArray(new CharSequence[tagNames.size()]);
		tagView.setChoices(getText(R.string.g_tag_title),
				getText(R.string.g_dlg_title_select_tag), names, selection);
	}

	/**
	 * setupFooterItems must add the subclass items before buildItems creates the views.
	 */
	private void setupFooter(View view) {
		View saveBtn = view.findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(this);

		FooterBarView footerBar = (FooterBarView) view.findViewById(R.id.footer);
		setupFooterItems(footerBar);
		ColorStateList textColors = getResources().getColorStateList(R.color.tag_text_color);
		footerBar.setItemTextColor(textColors);
		footerBar.buildItems();
		footerBar.setOnFooterItemClick(this);
	}

	/**
	 * Shows one long toast if any tag of the base record is disabled or the subclass reports
	 * temporary items; tag id -1 is skipped.
	 */
	private void warnDisabledTags() {
		SystemEngine systemEngine = SystemEngine.getInstance(activity);

		boolean warning = false;
		for (Object item : baseRecord.tagIds) {
			int tagId = (Integer) item;
			if (tagId==-1)
				continue;

			FlagInfo flag = systemEngine.getTag(tagId);
			if (!flag.enabled) {
				warning = true;
				break;
			}
		}

		if (warning || hasTemporaryItems()) {
			Toast.makeText(activity, R.string.g_notify_temp_enable_settings,
					Toast.LENGTH_LONG).show();
		}
	}

	private void showPictureActionDialog() {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle(R.string.g_pic_action_dlg_title);
		dialogBuilder.setNegativeButton(null);
		// The action chosen from g_pic_action_list is handled by RecordPhotoDialogListener.
		dialogBuilder.setItems(R.array.g_pic_action_list, new RecordPhotoDialogListener(this));
		dialogBuilder.create().show();
	}

	/**
	 * success starts true, so modes with no database write always finish the activity; a failed
	 * write shows a toast and keeps the screen open.
	 */
	private void saveRecord() {
		TransBase transBase = collectRecord();

		if (mode == RecordEditMode.ADD_REC || mode == RecordEditMode.EDIT_REC) {
			trackSaveEvent(transBase);
		}

		boolean success = true;

		SystemEngine systemEngine = SystemEngine.getInstance(activity);

		switch (mode) {

		case ADD_REC:
		case ADD_PREDEFINED:

			success = systemEngine.saveGeneralInfo(transBase);

			if (success) {
				// In ADD_PREDEFINED, RESULT_OK tells ScheduledTransActivity to advance the
				// schedule.
				if (mode == RecordEditMode.ADD_PREDEFINED) {
					activity.setResult(Activity.RESULT_OK);
				}

				final String message = getWarningMessage();

				// A non-null warning delays the finish: the method returns here, and
				// RecordFinishListener handles the dialog's dismissal.
				if (message != null) {
					AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(
							activity);
					dialogBuilder.setMessage(message).setTitle(
							R.string.g_warning_dlg_title).setPositiveButton(null).setOnDismissListener(
							new RecordFinishListener(this));
					dialogBuilder.create().show();
					return;
				}
			}
			break;

		case EDIT_REC:
			// Writes only when something changed; RESULT_OK is set only for amount, date or tag
			// changes, not for a note or picture change alone.
			boolean amountNTagChanged = hasAmountOrTagChanges();

			if (amountNTagChanged || hasNoteOrPictureChanges()) {
				success = systemEngine.saveGeneralInfo(transBase);
				if (success) {
					if (amountNTagChanged) {
						activity.setResult(Activity.RESULT_OK);
					}
				}
			}

			break;

		// These modes never touch the database; the result is passed back to the caller through
		// presetRecord.
		case PREDEFINE_REC:
		case ADD_TEMPLATE:
			presetRecord = transBase;
			activity.setResult(Activity.RESULT_OK);
			break;

		case RE_PREDEFINE_REC:
		case EDIT_TEMPLATE:
			if (hasAmountOrTagChanges() || hasNoteOrPictureChanges()) {
				presetRecord = transBase;
				activity.setResult(Activity.RESULT_OK);
			}

			break;
		}

		if (success) {
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.g_err_database, Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected abstract int getLayoutId();

	protected abstract void onDateTimeSet(int hour, int minute);

	protected abstract void loadRecord();

	protected abstract void setupFooterItems(FooterBarView f);

	protected abstract boolean hasTemporaryItems();

	/**
	 * In add modes, with account info found for ri.id, the name is followed by the balance
	 * startAmount + changeAmount formatted by the account; otherwise ri.toString() is used.
	 */
	protected String formatRecordItem(RecordInfo ri) {
		SystemEngine system = SystemEngine.getInstance(activity);
		AccountInfo ai = system.getBudgetManager().getAccountInfo(ri.id);

		if (isAddMode() && ai != null) {
			return String.format("%s (%s)", ri.name, ri.account.formatAmount(ai.startAmount + ai.changeAmount));
		} else {
			return ri.toString();
		}
	}

	protected abstract String getWarningMessage();

	/**
	 * Amount is required except in template modes, and at most 3 tags are allowed. It also
	 * refreshes selectedTagIds, which collectRecord then reads.
	 */
	protected boolean validateInput() {

		if (mode != RecordEditMode.ADD_TEMPLATE
				&& mode != RecordEditMode.EDIT_TEMPLATE
				&& amountInput.getValue() == null) {
			Toast.makeText(
					activity,
					getText(R.string.g_err_invalid_amount).toString(),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		collectSelectedTags();
		if (selectedTagIds.size() > 3) {
			Toast.makeText(activity,
					getText(R.string.g_err_tag_max_exceed).toString(),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Outside template modes, amountInput.getValue() is unboxed directly; validateInput has
	 * already rejected a null amount in those modes. Date is compared only in modes whose date row
	 * is shown.
	 */
	protected boolean hasAmountOrTagChanges() {
		if ((mode != RecordEditMode.ADD_TEMPLATE)
				&& (mode != RecordEditMode.EDIT_TEMPLATE)) {
			if (baseRecord.amount != amountInput.getValue().longValue()) {
				return true;
			}

			if (mode != RecordEditMode.ADD_TEMPLATE &&
					mode != RecordEditMode.EDIT_TEMPLATE &&
					mode != RecordEditMode.PREDEFINE_REC &&
					mode != RecordEditMode.RE_PREDEFINE_REC &&
					!DateTime.isSameDateTime(dateTime, baseRecord.date)) {
				return true;
			}
		}

		// Tags are compared only when any are listed: base {1,2} and selected {2,5} have the same
		// size, but 5 is not in the base, so this returns true.
		if (tagIds.size() > 0) {
			if (selectedTagIds.size() != baseRecord.tagIds.size()) {
				return true;
			}

			// every selected tag must be among the original ones
			for (Iterator it = selectedTagIds.iterator(); it.hasNext();) {
				int checkedTagId = ((Integer) it.next()).intValue();
				if (!baseRecord.containsTag(checkedTagId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compares the note text, then the picture name, treating null and non-null as different and
	 * comparing two non-null names by value.
	 */
	protected boolean hasNoteOrPictureChanges() {
		return (!baseRecord.note.equals(noteInput.getText().toString()) ||
					((picturePath == null && baseRecord.title != null) ||
						(picturePath != null && baseRecord.title == null) ||
						(picturePath != null
						&& baseRecord.title != null
						&& !picturePath.equals(baseRecord.title))));
	}

	protected abstract TransBase buildRecord();

	protected final boolean isAddMode() {
		return mode == RecordEditMode.ADD_REC
				|| mode == RecordEditMode.ADD_PREDEFINED;
	}

	/**
	 * buildRecord supplies the subclass part; this fills the shared fields. Every mode but
	 * EDIT_REC gets id -1.
	 */
	protected final TransBase collectRecord() {
		TransBase transBase = buildRecord();
		transBase.id = mode == RecordEditMode.EDIT_REC ? recordId : -1;

		Long amount = amountInput.getValue();
		// With no amount entered (template modes), the amount set by buildRecord is kept.
		if (amount != null) {
			transBase.amount = amount;
		}

		transBase.date = dateTime;
		// Shares the selectedTagIds list rather than a new one.
		transBase.tagIds = selectedTagIds;
		transBase.note = noteInput.getText().toString();
		transBase.title = picturePath;

		return transBase;
	}

	/**
	 * Mode and base record are settled first because everything after reads them.
	 */
	protected void initViews(View view) {
		Intent sourceIntent = activity.getIntent();

		mode = (RecordEditMode) sourceIntent.getSerializableExtra("open-mode");

		if (mode == RecordEditMode.EDIT_REC) {
			recordId = sourceIntent.getLongExtra("com.veldavio.record_id", -1);
			loadRecord();
		} else if (mode == RecordEditMode.RE_PREDEFINE_REC
				|| mode == RecordEditMode.ADD_PREDEFINED
				|| mode == RecordEditMode.EDIT_TEMPLATE) {
			baseRecord = presetRecord;
		}

		View dateTimeRow = view.findViewById(R.id.row_date_time);
		// Predefine and template modes hide the date row; template modes also hide the amount row.
		if (mode == RecordEditMode.PREDEFINE_REC
				|| mode == RecordEditMode.RE_PREDEFINE_REC
				|| mode == RecordEditMode.ADD_TEMPLATE
				|| mode == RecordEditMode.EDIT_TEMPLATE)
			dateTimeRow.setVisibility(View.GONE);
		else
			dateTimeRow.setVisibility(View.VISIBLE);

		View amountRow = view.findViewById(R.id.row_amount);
		if (mode == RecordEditMode.ADD_TEMPLATE
				|| mode == RecordEditMode.EDIT_TEMPLATE)
			amountRow.setVisibility(View.GONE);
		else
			amountRow.setVisibility(View.VISIBLE);

		amountInput = (DigitInputBox) view.findViewById(R.id.dib_amount);

		dateButton = (Button) view.findViewById(R.id.btn_datepicker);
		timeButton = (Button) view.findViewById(R.id.btn_timepicker);
		noteInput = (EditText) view.findViewById(R.id.edt_note);

		if (baseRecord == null) {
			Calendar calendar = Calendar.getInstance();

			dateTime = new DateTime(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY), calendar
							.get(Calendar.MINUTE));

			long recommendedAmt = sourceIntent.getLongExtra("com.veldavio.preset_amount", -1);
			// The "com.veldavio.preset_amount" extra is used only when positive; -1 (missing) or 0
			// leaves the field empty.
			if (recommendedAmt > 0) {
				amountInput.setValue(recommendedAmt);
			} else {
				amountInput.setValue(null);
			}

			noteInput.setText("");
			picturePath = null;
		} else {
			dateTime = new DateTime(baseRecord.date);

			// A stored amount of zero or less is shown as an empty field.
			if (baseRecord.amount<=0)
				amountInput.setValue(null);
			else
				amountInput.setValue(baseRecord.amount);

			noteInput.setText(baseRecord.note);

			picturePath = baseRecord.title;
		}

		dateButton.setText(dateTime.formatDate());
		dateButton.setOnClickListener(this);

		timeButton.setText(dateTime.formatTime());
		timeButton.setOnClickListener(this);

		setupFooter(view);

		pictureView = (ImageView) view.findViewById(R.id.iv_picture);
		view.findViewById(R.id.ll_pic_container).setOnClickListener(this);

		showPicture(picturePath);

		tagView = (MultiChoiceTextView) view.findViewById(R.id.mct_tag);
		// Must exist before showTagPicker, which clears it.
		tagIds = new ArrayList();

		showTagPicker(baseRecord != null ? baseRecord.tagIds : null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. Code 0 adopts pendingPicturePath; code 1 resolves the
		// returned URI.
		if (resultCode == android.app.Activity.RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case 0:

			picturePath = pendingPicturePath;
			showPicture(picturePath);

			break;

		case 1:
			if (data != null) {
				handlePictureUri(data.getData());
			} else {
				Toast.makeText(activity, getText(R.string.g_err_pic_pick),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_datepicker: {
			// DatePickerDialog takes a 0-based month, hence the - 1.
			DatePickerDialog dialog = new DatePickerDialog(activity,
					R.style.VeldaVioStyle_Dialog_Picker,
					new RecordDateSetListener(this), dateTime.getYear(), dateTime
							.getMonth() - 1, dateTime.getDay());
			dialog.show();

		}
			break;

		case R.id.btn_timepicker: {
			// The final true selects 24-hour time.
			TimePickerDialog dialog = new TimePickerDialog(activity,
					R.style.VeldaVioStyle_Dialog_Picker,
					new RecordTimeSetListener(this), dateTime.getHour(), dateTime
							.getMinute(), true);
			dialog.show();
		}
			break;

		case R.id.ll_pic_container:
			showPictureActionDialog();
			break;

		case R.id.btn_save:
			// validateInput must run first: it refreshes selectedTagIds and guarantees the amount
			// that saveRecord reads.
			if (validateInput()) {
				saveRecord();
			}
			break;
		}
	}

	@Override
	public void onFooterItemClick(View view, int itemId) {
		// Item ids without an editor get null and do nothing; RecordFragmentPickListener receives
		// the editor's result along with the item id.
		CategoryEditor ops = createOperation(itemId);
		if (ops != null) {
			ops.setListener(new RecordFragmentPickListener(this, itemId));
			ops.show();
		}
	}

	/**
	 * Ids 2 to 5 open the tag, account, income and major-expense editors; subclasses may override
	 * this to change the mapping.
	 */
	protected CategoryEditor createOperation(int itemId) {
		CategoryEditor ops = null;

		switch (itemId) {

		// Collects the current tag selection first, so the editor's result is applied to
		// up-to-date selectedTagIds. An unknown itemId returns null and the click is ignored.
		case 2:
			ops = new TagCategoryEditor(activity);
			collectSelectedTags();
			break;

		case 3:
			ops = new AccountCategoryEditor(activity);
			break;

		case 4:
			ops = new IncomeCategoryEditor(activity);
			break;

		case 5:
			ops = new MajorExpenseCategoryEditor(activity);
			break;

		default:
			break;
		}
		return ops;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutId(), null);

		// activity must be set before initViews, which uses it throughout.
		activity = getActivity();

		initViews(view);

		if (baseRecord != null) {
			warnDisabledTags();
		}

		// The host activity must implement KeyValueStore, or the cast throws ClassCastException.
		KeyValueStore kvStore = (KeyValueStore) activity;
		kvStore.clear();

		return view;
	}

	/**
	 * i and idx always advance together, so each selected position i adds tagIds[i]; the selection
	 * array must be no longer than tagIds.
	 */
	private void collectSelectedTags() {
		if (selectedTagIds == null) {
			selectedTagIds = new ArrayList();
		} else {
			selectedTagIds.clear();
		}

		boolean[] selection = tagView.getSelectedStates();

		for (int i = 0, idx = 0, size = selection.length; i < size; i++, idx++) {
			if (selection[i]) {
				selectedTagIds.add((Integer) tagIds.get(idx));
			}
		}
	}

	@Override
	public CharSequence getTitle(Context context) {
		// Null unless a subclass assigns title.
		return title;
	}

}
