/*
 * Binds settings rows through SimpleAdapter's key-to-view mapping, then sets a subtitle on two
 * rows and an icon on every row. The primary-currency row shows a label followed by the current
 * account's text, taken from SystemEngine's account manager. The language row shows the entry of
 * the language_setting array at the ordinal of the stored locale.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AccountList;
import com.veldavio.data.MyApplication;
import com.veldavio.data.SystemEngine;

import java.util.List;
import java.util.Map;

class SettingsAdapter extends SimpleAdapter {
	final SettingsActivity activity;
	final int primaryCurrencyRow;
	final int languageRow;

	/**
	 * primaryCurrencyRow and languageRow are the positions of those two rows.
	 */
	public SettingsAdapter(SettingsActivity activity, Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int primaryCurrencyRow, int languageRow) {
		super(context, data, resource, from, to);
		this.activity = activity;
		this.primaryCurrencyRow = primaryCurrencyRow;
		this.languageRow = languageRow;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Only these two positions have their tv_minor text replaced; every other row keeps what
		// SimpleAdapter bound from its data map.
		if (position == primaryCurrencyRow || position == languageRow) {
			TextView subView = (TextView) v.findViewById(R.id.tv_minor);
			CharSequence text;
			if (position == primaryCurrencyRow) {
				SystemEngine engine = SystemEngine.getInstance(activity);
				AccountList manager = engine.getAccountManager();
				String name = manager.getCurrentAccount().toString();
				text = String.format(
					"%s %s", 
					activity.getText(R.string.primary_currency_is),
					name);
			} else
			{
				int localeIndex = ((MyApplication) activity.getApplication())
						.getLocale().ordinal();
				// The array order must match the locale ordinals; for example, ordinal 2 picks the
				// third entry.
				text = activity.getResources().getTextArray(
						R.array.language_setting)[localeIndex];
			}
        	subView.setText(text);
		}
		ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon);
		// itemIcons needs an entry for every position, or this line throws
		// ArrayIndexOutOfBoundsException.
		imageView.setImageResource(SettingsActivity.itemIcons[position]);
    	return v;
	}
}
