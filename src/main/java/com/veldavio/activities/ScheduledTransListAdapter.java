/*
 * Renders the scheduled transaction list: each row shows how often the record repeats, when it
 * next runs or that it has expired, a category or account description, and a colored amount. Rows
 * are recycled through a view holder kept in the view's tag, and each row's menu button reports
 * its position back to the activity's item menu. Names and account formatting come from the shared
 * SystemEngine instance.
 */
package com.veldavio.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.DateTime;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.ScheduledRecord;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransferTrans;

import java.util.Calendar;
import java.util.List;

class ScheduledTransListAdapter extends ArrayAdapter implements View.OnClickListener {
	final ScheduledTransActivity activity;
	final SystemEngine accountStore;
	final DateTime today;

	public ScheduledTransListAdapter(ScheduledTransActivity activity, Context context, List data) {
		// ArrayAdapter inflates the row layout and first fills tv_repeat_type with the item's
		// toString; getView overwrites that text.
		super(context, R.layout.scheduled_trans_list_item, R.id.tv_repeat_type, data);
		this.activity = activity;
		
		accountStore = SystemEngine.getInstance(activity);

		// Today is taken once, when the adapter is built, and every row compares against that
		// moment.
		Calendar cal = Calendar.getInstance();
		today = new DateTime(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ScheduledTransViewHolder holder;

		// Only a freshly inflated row looks up its views and hooks the menu button; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			view = super.getView(position, convertView, parent);
			holder = new ScheduledTransViewHolder(this);
			holder.menuButton = view.findViewById(R.id.btn_menu);
			holder.menuButton.setOnClickListener(this);
			holder.repeatTypeView = (TextView) view.findViewById(R.id.tv_repeat_type);
			holder.nextDateView = (TextView) view.findViewById(R.id.tv_next_date);
			holder.detailsView = (TextView) view.findViewById(R.id.tv_details);
			holder.valueView = (TextView) view.findViewById(R.id.tv_value);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ScheduledTransViewHolder) view.getTag();
		}

		// Set on every call because a recycled button may carry an older row's position.
		holder.menuButton.setTag(position);
		
		ScheduledRecord trans = (ScheduledRecord) getItem(position);
		String re;
		
		// A positive repeatTimes is put into the unit's format string, e.g. 3 with WEEK formats
		// repeat_str_week with 3; zero or less shows the once label.
		if (trans.repeatTimes > 0) {
			int repeatStringId = 0;
			
			switch (trans.repeatUnit) {
			case DAY:
				repeatStringId = R.string.repeat_str_day;
				break;
			case WEEK:
				repeatStringId = R.string.repeat_str_week;
				break;
			case MONTH:
				repeatStringId = R.string.repeat_str_month;
				break;
			}
			
			re = String.format(activity.getText(repeatStringId).toString(), trans.repeatTimes);
		} else {
			re = activity.getText(R.string.repeat_str_once).toString();
		}
		
		holder.repeatTypeView.setText(re);

		// When isExpired() is false, the start date is shown; otherwise the expired label is
		// shown.
		if (!trans.isExpired()) {
			re = trans.startDate.formatDate();
			// The missed label is added unless DateTime.isBefore(today, startDate) holds.
			if (!DateTime.isBefore(today, trans.startDate)) {
				re += " " + activity.getText(R.string.missed);
			}
			holder.nextDateView.setText(re);
		} else {
			holder.nextDateView.setText(R.string.expired);
		}

		String details = null;
		String value = null;
		int valueColor = 0;

		switch (trans.kind) {
		case EXPENSE: {
			ExpenseTrans t = (ExpenseTrans) trans.transaction;
			// A sub category id of -1 falls back to the major category's name.
			if (t.subCategoryId != -1) {
				details = accountStore.getSub(t.subCategoryId).name;
			} else {
				details = accountStore.getMajor(t.categoryId).name;
			}
			// The amount is formatted by the account it is booked on.
			value = accountStore.getAccount(t.accountId).account.formatAmount(t.amount);
			valueColor = Color.RED;
			break;
		}
		case INCOME: {
			IncomeTrans t = (IncomeTrans) trans.transaction;
			details = accountStore.getIncome(t.categoryId).name;
			value = accountStore.getAccount(t.accountId).account.formatAmount(t.amount);
			valueColor = Color.GREEN;
			break;
		}
		case TRANSFER: {
			TransferTrans t = (TransferTrans) trans.transaction;
			RecordInfo from = accountStore.getAccount(t.fromAccountId);
			RecordInfo to = accountStore.getAccount(t.toAccountId);
			// -2 marks a plain transfer without currency exchange
			if (t.toAmount == -2L) {
				details = String.format(activity.getText(R.string.g_transfer_str).toString(), from.name, to.name);
				value = from.account.formatAmount(t.amount);
				valueColor = Color.BLUE;
			} else {
				// Show exchange rate
				details = String.format(activity.getText(R.string.g_exchange_currency_str).toString(),
						from.name, from.account.formatAmount(t.amount),
						to.name, to.account.formatAmount(t.toAmount));
			}
			break;
		}
		}
		
		holder.detailsView.setText(details);
		holder.valueView.setText(value);
		holder.valueView.setTextColor(valueColor);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the position set in getView, so the menu opens for the row whose button
		// was tapped.
		int position = (Integer) (v.getTag());
		this.activity.showItemMenu(position);
	}
}
