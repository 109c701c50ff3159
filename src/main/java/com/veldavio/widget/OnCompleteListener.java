/*
 * Callback from GridPasswordView once a drawn pattern is finished.
 */
package com.veldavio.widget;

/**
 * Hears that a pattern was drawn on GridPasswordView; password is the dot indices joined by commas.
 */
public interface OnCompleteListener {
    void onPasswordComplete(String password);
}
