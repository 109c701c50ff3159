/*
 * Handles message 1 by resetting and redrawing the GridPasswordView it was built for.
 */
package com.veldavio.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs GridPasswordView's delayed jobs: message 1 resets the input.
 */
class DelayHandler extends Handler {
    /**
     * Held weakly so that a pending message does not keep the view alive; once the view is
     * collected, messages are ignored.
     */
    private final WeakReference<GridPasswordView> viewRef;

    DelayHandler(GridPasswordView view) {
        this.viewRef = new WeakReference<GridPasswordView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        GridPasswordView view = viewRef.get();
        if (msg.what == 1 && view != null) {
            view.reset();
            view.invalidate();
        }
    }
}
