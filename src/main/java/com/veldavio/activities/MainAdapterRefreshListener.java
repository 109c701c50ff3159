/*
 * Turns a data-change notification into message 2 on the fragment's handler, which refreshes the
 * list adapter on the handler's thread; hasChange is ignored.
 */
package com.veldavio.activities;

import com.veldavio.data.OnChangedListener;

/**
 * Changing monitor and handler to update transaction entry.
 *
 */
class MainAdapterRefreshListener
        implements OnChangedListener {
    final MainFragment fragment;
    MainAdapterRefreshListener(final MainFragment fragment) {
        this.fragment=fragment;
    }
    
    @Override
    public void onChanged(boolean hasChange) {
        fragment.handler.sendEmptyMessage(2);
    }   
}
