/*
 * Callback for channel change notifications, carrying one boolean flag.
 */
package com.veldavio.data;

public interface OnChangedListener {
    void onChanged(boolean số_dư);
}
