/*
 * Adds a new set of the chosen UnitType to the shared set list and refreshes the list. Dialog ids
 * must follow UnitType order.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class UnitPriceAddListener implements DialogListener {
	final UnitPriceCompareActivity activity;

	UnitPriceAddListener(UnitPriceCompareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        dialog.dismiss();
        UnitPriceSet unitPriceSet = new UnitPriceSet(UnitType.values()[id]);
        UnitPriceCompareActivity.unitPriceSets.add(unitPriceSet);
        activity.adapter.notifyDataSetChanged();
	}

}
