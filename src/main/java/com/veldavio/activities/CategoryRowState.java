/*
 * Holds a count and a position next to the owning management activity.
 */
package com.veldavio.activities;

class CategoryRowState {
    int count;
    int position;
    final CategoryManageActivity activity;

    CategoryRowState(CategoryManageActivity activity) {
        this.activity = activity;
    }
}
