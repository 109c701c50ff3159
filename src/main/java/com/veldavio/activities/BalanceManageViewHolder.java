/*
 * Caches a balance row's two text views and icon so a recycled row need not look them up again.
 */
package com.veldavio.activities;

import android.widget.ImageView;
import android.widget.TextView;

class BalanceManageViewHolder {
    BalanceManageViewHolder(BalanceManageAdapter adapter) {
        this.adapter = adapter;
    }

    TextView majorText;
    TextView minorText;
    ImageView icon;

    final BalanceManageAdapter adapter;
}
