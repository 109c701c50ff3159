/*
 * Clears the section view's selectorShowing flag when its choice dialog closes, so the view no
 * longer treats the selector as open.
 */
package com.veldavio.widget;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogDismissListener;

class KindSectionDismissListener implements DialogDismissListener {
    final KindSectionView view;

    KindSectionDismissListener(final KindSectionView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(final ChoiceDialog dialog) {
        this.view.selectorShowing = false;
    }
}
