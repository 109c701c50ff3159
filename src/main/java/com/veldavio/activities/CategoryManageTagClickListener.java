/*
 * Routes a click on a category row back to the CategoryManageActivity it was built with, which
 * toggles the selection of the RecordInfo tagged on the clicked view.
 */
package com.veldavio.activities;

import android.view.View;

import com.veldavio.data.RecordInfo;

class CategoryManageTagClickListener implements View.OnClickListener {
    CategoryManageTagClickListener(CategoryManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be the RecordInfo the adapter set when binding the row.
        RecordInfo info = (RecordInfo)v.getTag();
        activity.toggleSelection(info);
    }

    final CategoryManageActivity activity;
}
