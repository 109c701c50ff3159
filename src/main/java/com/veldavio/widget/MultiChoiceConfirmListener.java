/*
 * Commits a multi-choice dialog: on confirm it copies the pending checks into the view's selected
 * states, and only when copyStates returns true does it refresh the text and notify the listener.
 */
package com.veldavio.widget;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class MultiChoiceConfirmListener implements DialogListener {
    final MultiChoiceTextView view;

    MultiChoiceConfirmListener(final MultiChoiceTextView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(final ChoiceDialog dialog, final int which) {
        dialog.dismiss();
        if (MultiChoiceTextView.copyStates(view.pendingStates, view.selected)) {
            view.updateText();

            if (view.listener != null) {
                view.listener.onChecked(view.selected);
            }
        }
    }
}
