/*
 * Shows one of four category lists, chosen by an int type: 0 expense, 1 income, 2 account and 3
 * tag. The host CategoryManageActivity builds each of these views. The type is kept in the
 * arguments bundle so it survives the framework re-creating the fragment. onAttach re-reads both
 * the host and the type on every attach.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CategoryListFragment extends Fragment {
    CategoryManageActivity activity;
    private int type;

    /**
     * For the framework, which re-creates the fragment after a restart; onAttach sets the host
     * and the type.
     */
    public CategoryListFragment() {
    }

    /**
     * The type also goes into the arguments, because only the arguments bundle, not these fields,
     * is restored when the framework rebuilds the fragment.
     */
    public CategoryListFragment(CategoryManageActivity activity, int type) {
        this.activity = activity;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting the host throws ClassCastException if the fragment is attached to any other
        // activity.
        this.activity = (CategoryManageActivity) activity;
        // The no-argument constructor sets no arguments, so this line depends on the fragment
        // first having been created through the two-argument constructor.
        this.type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Any type other than 0 to 3 leaves view null, so the fragment has no UI.
        return view;
    }
}
