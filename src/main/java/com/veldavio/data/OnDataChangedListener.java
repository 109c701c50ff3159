/*
 * Callback that ObservableObject.notifyListeners invokes on each registered listener.
 */
package com.veldavio.data;

public interface OnDataChangedListener {
    void onDataChanged();
    
}
