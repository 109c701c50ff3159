/*
 * Handles a group's add button. It stores the group position, read from the button tag, in
 * clickedGroup. It then opens UnitPriceDetailActivity for a result, passing the set index and -1
 * as the item index.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.view.View;

class UnitPriceItemClickListener implements View.OnClickListener {
	final UnitPriceCompareActivity activity;
	
	UnitPriceItemClickListener(UnitPriceCompareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.clickedGroup = (Integer)v.getTag();

        Intent intent = new Intent();
        intent.setClass(activity, UnitPriceDetailActivity.class);
        intent.putExtra(
            "cmp set & item index",
            new int[] { activity.clickedGroup, -1 });
        activity.startActivityForResult(intent, 0);
        
	}
}
