/*
 * Relays a title click to the bar's finish listener, but only while the bar's titleClickable flag
 * is set; otherwise the click does nothing.
 */
package com.veldavio.widget;

import android.view.View;

class ActionBarTitleClickListener implements View.OnClickListener {
    final ActionBarView bar;

    ActionBarTitleClickListener(final ActionBarView bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(final View v) {
        // 该区域可被点击
        if (this.bar.titleClickable) {
            if (this.bar.titleClickListener != null) {
                this.bar.titleClickListener.onFinish();
            }
        }
    }
}
