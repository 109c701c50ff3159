/*
 * Builds the balance-management list rows, one per RecordInfo, with two lines of text and an
 * account icon. Each row shows the record's name, book and account, then its current balance and
 * guard line, both read from the budget manager. Rows are recycled through a
 * BalanceManageViewHolder kept in each view's tag.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.icons.CategoryIcons;

import java.util.List;

/**
 * The list_2line_item_with_icon layout and its tv_major id let the base ArrayAdapter inflate each
 * row.
 */
class BalanceManageAdapter extends ArrayAdapter {
    public BalanceManageAdapter(BalanceManageActivity activity, Context context, List data) {
        super(context, R.layout.list_2line_item_with_icon, R.id.tv_major, data);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceManageViewHolder viewHolder;
        // A new view is found by id only once; a recycled view brings its cached holder in its tag
        // instead.
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
            viewHolder = new BalanceManageViewHolder(this);
            viewHolder.majorText = (TextView)convertView.findViewById(R.id.tv_major);
            viewHolder.minorText = (TextView)convertView.findViewById(R.id.tv_minor);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BalanceManageViewHolder)convertView.getTag();
        }

        RecordInfo record = (RecordInfo)getItem(position);
        // For example, a record "Food" in book "Home" with account "Cash" shows as "Food (Home,
        // Cash)".
        String majorText = String.format("%s (%s, %s)", record.name, record.book.toString(), record.account.toString());
        viewHolder.majorText.setText(majorText);

        String minorText;
        // Budget info is looked up by the record's id. Null is shown as a disabled balance.
        AccountInfo accountInfo = SystemEngine.getInstance(activity).getBudgetManager().getAccountInfo(record.id);
        // With no budget info, the second line reads only the balance title followed by the
        // disabled text.
        if (accountInfo != null) {
            String detailText;
            // An unchecked guard shows the disabled text in place of the limit amount.
            if (accountInfo.checked) {
                detailText = AmountFormat.formatAmount(accountInfo.limitAmount);
            } else {
                detailText = activity.getText(R.string.disabled).toString();
            }
            // The balance shown is startAmount plus changeAmount, so a start of 500 and a change
            // of -120 shows 380.
            minorText = String.format("%s %s, %s %s", activity.getText(R.string.g_balance_title),
                    AmountFormat.formatAmount(accountInfo.startAmount + accountInfo.changeAmount),
                    activity.getText(R.string.balance_detail_guard_line), detailText);
        } else {
            minorText = String.format("%s %s", activity.getText(R.string.g_balance_title),
                    activity.getText(R.string.disabled));
        }

        viewHolder.minorText.setText(minorText);

        // The icon is picked by the record's book id, not by the record itself.
        int iconResId = CategoryIcons.getAccountIcon(record.book.id);
        viewHolder.icon.setImageResource(iconResId);

        return convertView;
    }

    final BalanceManageActivity activity;
}
