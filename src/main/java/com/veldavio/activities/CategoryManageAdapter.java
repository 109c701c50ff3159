/*
 * Builds check-box rows for category management, one per RecordInfo. Each row shows the record's
 * name and its book and account, and its check box reflects the activity's current selection. All
 * boxes share one click listener given by the activity, and views are recycled through a
 * CategoryManageViewHolder.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.RecordInfo;

import java.util.List;

class CategoryManageAdapter extends ArrayAdapter {
    CategoryManageAdapter(CategoryManageActivity activity, Context context, int layout,
                          int textViewResourceId, List records, View.OnClickListener clickListener) {
        super(context, layout, textViewResourceId, records);
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryManageViewHolder viewHolder;
        // Child views are looked up and the click listener is attached only when a row is first
        // made; recycled rows keep both.
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
            viewHolder = new CategoryManageViewHolder(this);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_enabled);
            viewHolder.checkBox.setOnClickListener(clickListener);
            viewHolder.additionalText = (TextView)convertView.findViewById(R.id.tv_additional);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryManageViewHolder)convertView.getTag();
        }

        RecordInfo record = (RecordInfo)getItem(position);
        viewHolder.nameText.setText(record.name);
        // Checked state is read from the activity on each bind, so a recycled box never keeps the
        // last record's state.
        viewHolder.checkBox.setChecked(activity.isChecked(record));
        // The box's tag is reset to the current record each time, so a click on a recycled box
        // points to the record now shown.
        viewHolder.checkBox.setTag(record);
        // For example, book "Home" and account "Cash" give "(Home, Cash)".
        String additionalText = String.format("(%s, %s)", record.book.toString(), record.account.toString());
        viewHolder.additionalText.setText(additionalText);
        return convertView;
    }

    final CategoryManageActivity activity;
    private final View.OnClickListener clickListener;
}
