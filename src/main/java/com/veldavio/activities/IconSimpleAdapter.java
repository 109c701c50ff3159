/*
 * Lets SimpleAdapter bind each row from its map as usual, then sets the row's iv_icon from the
 * static DataManagerActivity.icons array at the same position.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.veldavio.R;

import java.util.List;

class IconSimpleAdapter extends SimpleAdapter {
    final DataManagerActivity activity;

    public IconSimpleAdapter(DataManagerActivity activity, Context context, List data,
                             int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
        // Row n uses icons[n], so icons must have at least as many entries as the data list.
        // Otherwise this throws ArrayIndexOutOfBoundsException.
        iconView.setImageResource(DataManagerActivity.icons[position]);

        return view;
    }
}
