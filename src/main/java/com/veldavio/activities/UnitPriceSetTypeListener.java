/*
 * Changes the uniform unit of the set at activity.groupIndex, but only when the choice differs
 * from the initial one. Choice 0 becomes -1, which means no uniform unit.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class UnitPriceSetTypeListener implements DialogListener {
	final UnitPriceCompareActivity activity;
	private final int initialIndex;

	UnitPriceSetTypeListener(UnitPriceCompareActivity activity, int index) {
		this.activity = activity;
		initialIndex = index;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        dialog.dismiss();
        if (initialIndex != id) {
            // For example, choice 2 stores 1, which selects the second unit name.
            UnitPriceCompareActivity.unitPriceSets.get(activity.groupIndex).uniformUindex = id - 1;
            activity.adapter.notifyDataSetChanged();
        }
	}

}
