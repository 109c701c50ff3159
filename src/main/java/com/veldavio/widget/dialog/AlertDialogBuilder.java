/*
 * Wraps an AlertDialog.Builder, passing titles, messages, views and item lists straight through
 * while recording button listeners in a CustomDialog made up front. Every callback it registers
 * hands that same CustomDialog to the app's listener, so listeners can close the dialog through
 * it. create() attaches the built AlertDialog to it. Button clicks are wired only later, by
 * CustomDialog.show().
 */
package com.veldavio.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds a CustomDialog over android.app.AlertDialog. Setters return the builder for chaining.
 * List items go to a DialogListener with the item index; see CustomDialog for the buttons.
 */
public class AlertDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * Created before any setter runs so that the anonymous and ItemClick callbacks can capture it;
     * its dialog field stays null until create() is called.
     */
    private final CustomDialog result = new CustomDialog();

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertDialogBuilder setItems(int arrayRes, DialogListener listener) {
        // Resolves the resource to a text array and delegates, so both overloads behave the same.
        return setItems(context.getResources().getTextArray(arrayRes), listener);
    }

    public AlertDialogBuilder setItems(CharSequence[] items, DialogListener listener) {
        builder.setItems(items, new ItemClick(listener));
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(int arrayRes, int checked, DialogListener listener) {
        return setSingleChoiceItems(context.getResources().getTextArray(arrayRes), checked, listener);
    }

    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checked,
            DialogListener listener) {
        // checked is the preselected index and is passed to the platform unchanged; a pick reports
        // its index to the listener through ItemClick.
        builder.setSingleChoiceItems(items, checked, new ItemClick(listener));
        return this;
    }

    public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checked,
            final DialogMultiChoiceListener listener) {
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface d, int which, boolean isChecked) {
                if (listener != null) {
                    listener.onDialogItemChecked(result, which, isChecked);
                }
            }
        });
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textRes, DialogListener listener) {
        // The platform button gets no listener here. The button is still needed so that
        // CustomDialog.show() can find it and install its own click handler.
        builder.setPositiveButton(textRes, null);
        // A second call for the same button replaces the stored listener.
        result.setButton(DialogInterface.BUTTON_POSITIVE, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(DialogListener listener) {
        return setPositiveButton(android.R.string.ok, listener);
    }

    public AlertDialogBuilder setNegativeButton(DialogListener listener) {
        // The button text is always the platform cancel string.
        builder.setNegativeButton(android.R.string.cancel, null);
        result.setButton(DialogInterface.BUTTON_NEGATIVE, listener);
        return this;
    }

    public AlertDialogBuilder setNeutralButton(int textRes, DialogListener listener) {
        builder.setNeutralButton(textRes, null);
        result.setButton(DialogInterface.BUTTON_NEUTRAL, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogListener listener) {
        return setPositiveButton(listener);
    }

    public AlertDialogBuilder setNegativeListener(DialogListener listener) {
        return setNegativeButton(listener);
    }

    /**
     * Behaves exactly like setNegativeButton: the listener is stored on the negative button.
     */
    public AlertDialogBuilder setCancelListener(DialogListener listener) {
        return setNegativeButton(listener);
    }

    public AlertDialogBuilder setOnDismissListener(final DialogDismissListener listener) {
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    // The listener is given the CustomDialog, not the platform DialogInterface.
                    listener.onDismiss(result);
                }
            }
        });
        return this;
    }

    public CustomDialog create() {
        // Each call builds a new AlertDialog but returns the same CustomDialog with its dialog
        // replaced.
        result.dialog = builder.create();
        return result;
    }

    public CustomDialog build() {
        return create();
    }

    private final class ItemClick implements DialogInterface.OnClickListener {
        private final DialogListener listener;

        ItemClick(DialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            if (listener != null) {
                // which is the list index, so the third item reports 2.
                listener.onItemSelected(result, which);
            }
        }
    }
}
