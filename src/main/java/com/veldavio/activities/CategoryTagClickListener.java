/*
 * On click, reads the SimpleInfo stored as the clicked view's tag and asks the adapter's activity
 * to toggle that item's selection.
 */
package com.veldavio.activities;

import android.view.View;

import com.veldavio.data.SimpleInfo;

class CategoryTagClickListener implements View.OnClickListener {
    final CategoryListAdapter adapter;

    CategoryTagClickListener(CategoryListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        SimpleInfo info = (SimpleInfo) v.getTag();
        adapter.activity.toggleSelection(info);
    }
}
