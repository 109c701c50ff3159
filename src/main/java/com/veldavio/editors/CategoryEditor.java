/*
 * Base for the category editor dialogs. show() asks the subclass for its form view and title,
 * builds a dialog with this object as both the positive and the negative listener, and keeps that
 * dialog until dismiss(). Button results arrive in onItemSelected and are passed to onConfirm,
 * which subclasses override to check input and save, while the default only closes. createView
 * reads editingId, so setEditingId must be called before show(); subclasses treat -1 as a new
 * record.
 */
package com.veldavio.editors;

import android.content.Context;
import android.view.View;

import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.CustomDialog;
import com.veldavio.widget.dialog.DialogListener;

public abstract class CategoryEditor implements DialogListener {
    private Context context;
    CustomDialog dialog;
    protected int editingId;
    protected CategoryEditorListener listener;

    protected abstract View createView();

    protected abstract int getTitleRes();

    public CategoryEditor(Context context) {
        this.listener = null;
        this.editingId = -1;
        this.dialog = null;
        this.context = context;
    }

    protected void onConfirm(int which) {
        dismiss();
    }

    public void setListener(CategoryEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(ChoiceDialog dlg, int result) {
        onConfirm(result);
    }

    public void setEditingId(int id) {
        this.editingId = id;
    }

    public void show() {
        AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(this.context);
        dlgBuilder.setView(createView());
        dlgBuilder.setTitle(getTitleRes());
        dlgBuilder.setPositiveListener(this).setNegativeListener(this);
        this.dialog = dlgBuilder.build();
        this.dialog.show();
    }

    /**
     * The null check makes a repeated dismiss do nothing, and clearing the field lets the next
     * show() build a fresh dialog.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    protected Context getContext() {
        return this.context;
    }
}
