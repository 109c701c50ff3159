/*
 * Handles the fragment's refresh messages on the handler's thread: what 1 updates the summary,
 * what 2 refreshes the list adapter, and others are ignored.
 */
package com.veldavio.activities;

import android.os.Handler;
import android.os.Message;

class MainMessageHandler extends Handler {
    final MainFragment host;
    
    MainMessageHandler(final MainFragment host) {
        this.host=host;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 1:
            host.updateSummary();
            break;
        case 2:
            host.adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
