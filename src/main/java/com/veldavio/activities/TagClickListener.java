/*
 * Toggles the activity's selection of the FlagInfo held in the clicked view's tag, so it only
 * works on views tagged that way.
 */
package com.veldavio.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.veldavio.data.FlagInfo;

class TagClickListener implements OnClickListener {
    final CategoryManageActivity activity;

    TagClickListener(CategoryManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.toggleSelection((FlagInfo) v.getTag());
    }
}
