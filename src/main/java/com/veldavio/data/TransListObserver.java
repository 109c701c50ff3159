/*
 * Callback a list screen implements to redraw after TransListLoader reports a change.
 */
package com.veldavio.data;

/**
 * Told by TransListLoader, on the UI thread, that the list it loads has changed.
 */
public interface TransListObserver {
    /**
     * The records changed but their number did not.
     */
    void onContentChanged(int operation);

    void onSizeChanged(int size);
}
