/*
 * Records each check toggle in the view's pendingStates and leaves selected untouched until
 * MultiChoiceConfirmListener commits; which must lie within pendingStates.
 */
package com.veldavio.widget;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogMultiChoiceListener;

class MultiChoiceStateListener implements DialogMultiChoiceListener {
    final MultiChoiceTextView view;

    MultiChoiceStateListener(final MultiChoiceTextView view) {
        this.view = view;
    }

    @Override
    public void onDialogItemChecked(final ChoiceDialog dialog, final int which, final boolean isChecked) {
        this.view.pendingStates[which] = isChecked;
    }
}
