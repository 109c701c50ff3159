package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogDismissListener;

class TemplateDialogCallback implements DialogDismissListener {
	
	final TemplateFragment fragment;

	TemplateDialogCallback(TemplateFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Closing the dialog only asks the fragment to finish if needed.
	 */
	@Override
	public void onDismiss(ChoiceDialog dialog) {
		fragment.finishIfNeeded();
	}
}
