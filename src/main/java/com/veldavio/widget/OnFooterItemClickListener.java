/*
 * Callback through which FooterBarView reports each item click, together with the item's view.
 */
package com.veldavio.widget;

import android.view.View;

/**
 * Hears a click on a footer bar item; id is the id the item was added with.
 */
public interface OnFooterItemClickListener {
    void onFooterItemClick(View item, int id);
}
