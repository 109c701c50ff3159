/*
 * Caches a category row's name text, extra text and check box so a recycled row need not look them
 * up again.
 */
package com.veldavio.activities;

import android.widget.CheckBox;
import android.widget.TextView;

class CategoryManageViewHolder {
    CategoryManageViewHolder(CategoryManageAdapter adapter) {
        this.adapter = adapter;
    }

    TextView nameText;
    TextView additionalText;
    CheckBox checkBox;

    final CategoryManageAdapter adapter;
}
