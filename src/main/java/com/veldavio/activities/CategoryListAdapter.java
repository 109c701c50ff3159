/*
 * Binds each category row to its icon and to a checkbox whose checked state is read from the
 * activity. Rows are recycled. The first build caches a holder in the row tag, and a later reuse
 * reads that holder back. Every call then refreshes the icon, the checked state and the checkbox
 * tag for the current position.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.veldavio.R;
import com.veldavio.data.SimpleInfo;
import com.veldavio.icons.CategoryIcons;

import java.util.List;

class CategoryListAdapter extends ArrayAdapter {
    /**
     * One listener instance serves every row, so it must learn which item was clicked from the
     * checkbox tag that getView sets.
     */
    private final OnClickListener checkListener = new CategoryTagClickListener(this);
    final CategoryManageActivity activity;

    public CategoryListAdapter(CategoryManageActivity activity, Context context, List objects) {
        super(context, R.layout.tristate_list_item, R.id.tv_name, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItemHolder holder;
        View row;
        if (convertView == null) {
            row = super.getView(position, convertView, parent);
            holder = new CategoryItemHolder(this);
            holder.checkBox = (CheckBox) row.findViewById(R.id.cb_enabled);
            holder.icon = (ImageView) row.findViewById(R.id.iv_cate_icon);
            holder.icon.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(this.checkListener);
            row.setTag(holder);
        } else {
            // super.getView still runs on reuse so the base adapter rebinds the name text into
            // tv_name for the new position.
            row = super.getView(position, convertView, parent);
            holder = (CategoryItemHolder) row.getTag();
        }
        SimpleInfo item = (SimpleInfo) getItem(position);
        Integer resId = CategoryIcons.getIncomeIcon(item.id);
        // When the icon lookup returns null for this id, the normal income icon is used instead.
        if (resId == null) {
            resId = Integer.valueOf(R.drawable.ic_cate_income_normal);
        }
        holder.icon.setImageResource(resId.intValue());
        holder.checkBox.setChecked(this.activity.isChecked(item));
        // The tag is rewritten on every bind so that a recycled checkbox refers to the current
        // item and not the one it showed before.
        holder.checkBox.setTag(item);
        return row;
    }
}
