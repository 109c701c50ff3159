/*
 * Applies a pick from a spinner's choice dialog: it closes the dialog, stores which as
 * selectedIndex, refreshes the text, then tells the listener, passing the spinner itself as the
 * clicked view.
 */
package com.veldavio.widget;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class SpinnerItemListener implements DialogListener {
	final SpinnerModeTextView spinner;

	SpinnerItemListener(final SpinnerModeTextView spinner) {
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(final ChoiceDialog dialog, final int which) {
		dialog.dismiss();
		this.spinner.selectedIndex = which;
		this.spinner.updateText();

		if (this.spinner.listener != null) {
			this.spinner.listener.onItemClick(this.spinner, which);
		}
	}
}
