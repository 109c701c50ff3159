package com.veldavio.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A utility handler especially for UI update.
 *
 */
class RecordControllerHandler extends Handler {
    // Weak reference so the handler does not keep the activity alive
    private final WeakReference activityRef;
    
    /**
     * The default Handler binds to the creating thread's looper. Create it on the UI thread, since
     * updateTitle touches views.
     */
    RecordControllerHandler(RecordControllerActivity owner) {
        activityRef = new WeakReference(owner);
    }
    
    @Override
    public void handleMessage(Message msg) {
        RecordControllerActivity context=(RecordControllerActivity)activityRef.get();
        switch(msg.what){
        case 1:
            // update title ui and redraw title, unless the activity is already gone
            if (context != null) {
                context.updateTitle();
            }
            break;
        default:
            break;
        }
    }
}
