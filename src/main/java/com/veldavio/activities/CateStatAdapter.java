/*
 * Adapts TimedItems for the category statistics list. The base ArrayAdapter inflates or recycles
 * each row and binds its text view. getView then fills two more views from the TimedItem at that
 * position.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;

import java.util.List;

class CateStatAdapter extends ArrayAdapter {
    final ExpOrIncCateStatActivity activity;

    CateStatAdapter(ExpOrIncCateStatActivity activity, Context context, int resource,
                    int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The cast requires every element of the backing list to be a TimedItem.
        TimedItem item = (TimedItem) getItem(position);
        TextView sumView = (TextView) view.findViewById(R.id.tv_sum);
        // The amount shown is the item's time field passed through AmountFormat.formatAmount. The
        // view with id tv_percent receives the category text.
        sumView.setText(AmountFormat.formatAmount(item.time));
        TextView tagView = (TextView) view.findViewById(R.id.tv_percent);
        tagView.setText(item.category);

        return view;
    }
}
