/*
 * Toggles selection for a tapped row in the expense category list. The row's CategoryRowState tag
 * tells whether it is a major category or one of its children.
 */
package com.veldavio.activities;

import android.view.View;

import com.veldavio.data.CodeInfo;
import com.veldavio.data.ListInfo;

import java.util.List;

class CategoryItemClickListener implements View.OnClickListener {
    CategoryItemClickListener(CategoryManageActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        CategoryRowState state = (CategoryRowState)v.getTag();
        ListInfo listInfo = (ListInfo)items.get(state.position);
        // A count of -1 marks a group row; any other count is the child's index in that group's
        // items.
        if (state.count != -1) {
            CodeInfo codeInfo = (CodeInfo)listInfo.items.get(state.count);
            activity.toggleSelection(codeInfo);
        } else {
            activity.toggleSelection(listInfo);
            // The list is redrawn only for a group with children, since toggling a group may
            // change how its child rows show.
            if (listInfo.items.size() > 0) {
                activity.expenseAdapter.notifyDataSetChanged();
            }
        }
    }

    final CategoryManageActivity activity;

    private final List items;
}
