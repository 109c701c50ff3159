/*
 * Base for multi-step data tasks: start begins a flow and onConfirm advances it according to step.
 * step is -1 from construction until a subclass's start sets it.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;

abstract class ConfirmableTask {
    protected int step;
    final DataManagerActivity activity;

    ConfirmableTask(DataManagerActivity activity) {
        this.activity = activity;
        step = -1;
    }

    public abstract void start();

    public abstract void onConfirm(ChoiceDialog dialog);
}
