/*
 * Forwards each click on the view it listens to into the owning ActionBarView's back listener, and
 * does nothing when no back listener is set.
 */
package com.veldavio.widget;

import android.view.View;
import android.view.View.OnClickListener;

class ActionBarClickListener implements OnClickListener {
	
	final ActionBarView actionBar;
	
	ActionBarClickListener(ActionBarView parent)
	{
		actionBar = parent;
	}
	
	@Override
	public void onClick(View v) {
		if (actionBar.backListener != null) {
			actionBar.backListener.onBack();
		}
	}
	
}
