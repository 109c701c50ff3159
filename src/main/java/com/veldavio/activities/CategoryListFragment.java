package com.veldavio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class CategoryListFragment extends Fragment {
    final CategoryManageActivity activity;
    private final int type;

    public CategoryListFragment(CategoryManageActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Type picks the page: 0 expense, 1 income, 2 account, 3 tag. Any other value returns a
        // null view, so the fragment shows no UI.
        View view = null;
        switch (type) {
            case 0:
                view = activity.createExpenseView();
                break;
            case 1:
                view = activity.createIncomeView();
                break;
            case 2:
                view = activity.createAccountView();
                break;
            case 3:
                view = activity.createTagView();
                break;
        }
        return view;
    }
}
