/*
 * Caches one CategoryListAdapter row's checkbox and icon, together with the adapter that owns the
 * row.
 */
package com.veldavio.activities;

import android.widget.CheckBox;
import android.widget.ImageView;

class CategoryItemHolder {
    final CategoryListAdapter owner;
    CheckBox checkBox;
    ImageView icon;

    CategoryItemHolder(CategoryListAdapter owner) {
        this.owner = owner;
    }
}
