/*
 * Implemented by a fragment to supply its action-bar title, which is built with a Context.
 */
package com.veldavio.icons;

import android.content.Context;

/**
 * A fragment that gives the title its host shows in the action bar.
 */
public interface TitleProvider {
    CharSequence getTitle(Context context);
}
