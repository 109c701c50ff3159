/*
 * View holder for CategoryExpandableAdapter rows, used by both group and child rows. newChildView
 * fills its widgets and stores it as the row's tag.
 */
package com.veldavio.activities;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class CategoryRowHolder {
    final CategoryExpandableAdapter owner;
    ImageView indicator;
    CheckBox checkBox;
    TextView nameView;
    ImageView categoryIcon;

    CategoryRowHolder(CategoryExpandableAdapter owner) {
        this.owner = owner;
    }
}
