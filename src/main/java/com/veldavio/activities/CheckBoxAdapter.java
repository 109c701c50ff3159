/*
 * Binds FlagInfo rows to checkboxes whose checked state comes from the activity. Clicks go to the
 * listener supplied at construction. The checkbox is cached as the row tag when the row is first
 * built. On every bind it gets the current item as its own tag, so the listener can find the item.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.veldavio.R;
import com.veldavio.data.FlagInfo;

import java.util.List;

class CheckBoxAdapter extends ArrayAdapter {
    private final OnClickListener checkListener;
    final CategoryManageActivity activity;

    CheckBoxAdapter(CategoryManageActivity activity, Context context, int resource, int viewId, List objects, OnClickListener checkListener) {
        super(context, resource, viewId, objects);
        this.activity = activity;
        this.checkListener = checkListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox cb;
        View row;
        if (convertView == null) {
            row = super.getView(position, convertView, parent);
            cb = (CheckBox) row.findViewById(R.id.cb_enabled);
            cb.setOnClickListener(this.checkListener);
            row.setTag(cb);
        } else {
            row = super.getView(position, convertView, parent);
            // On reuse the row tag is still the CheckBox cached at creation, because only the
            // checkbox's own tag is replaced with the item.
            cb = (CheckBox) row.getTag();
        }
        FlagInfo item = (FlagInfo) getItem(position);
        cb.setChecked(this.activity.isChecked(item));
        cb.setTag(item);
        return row;
    }
}
