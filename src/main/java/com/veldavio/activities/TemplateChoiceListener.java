/*
 * Closes the template choice dialog, then passes the selected item id to the fragment's
 * onContextAction.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class TemplateChoiceListener implements DialogListener {
	
	final TemplateFragment fragment;

	TemplateChoiceListener(TemplateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        dialog.dismiss();
        fragment.onContextAction(id);
	}
}
