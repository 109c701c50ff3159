/*
 * Turns a data-change notification into message 1 on the fragment's handler, so the summary
 * updates on the handler's thread; hasChange is ignored.
 */
package com.veldavio.activities;

import com.veldavio.data.OnChangedListener;

/**
 * Changing monitor and handler to update transaction entry.
 *
 */
class MainRefreshListener
        implements OnChangedListener {
    final MainFragment fragment;
    MainRefreshListener(final MainFragment fragment) {
        this.fragment=fragment;
    }
    
    @Override
    public void onChanged(boolean hasChange) {
        fragment.handler.sendEmptyMessage(1);
    }
    
}
