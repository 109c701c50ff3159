package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogDismissListener;

class TemplateDialogCallback implements DialogDismissListener {
	
	final TemplateFragment fragment;

	TemplateDialogCallback(TemplateFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Confirming only asks the fragment to finish if needed.
	 */
	@Override
	public void onConfirm(ChoiceDialog dialog) {
		fragment.finishIfNeeded();
	}
}
