/*
 * Rebuilds the shared list as one set per UnitType, in enum order, and then refreshes the list;
 * any choice id starts this.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class UnitPriceResetListener implements DialogListener {
	final UnitPriceCompareActivity activity;

	UnitPriceResetListener(UnitPriceCompareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        dialog.dismiss();
        // Clearing first removes every existing set together with its items.
        UnitPriceCompareActivity.unitPriceSets.clear();
        for (UnitType unitType : UnitType.values()) {
            UnitPriceSet unitPriceSet = new UnitPriceSet(unitType);
            UnitPriceCompareActivity.unitPriceSets.add(unitPriceSet);
        }
        activity.adapter.notifyDataSetChanged();	
	}

}
