package com.veldavio.activities;

import android.view.View;
import android.widget.TextView;

/**
 * Result item view content holder.
 * <p>
 * Used to hold a reference to the views associated with an entry for fast access.
 *
 */
class SearchResultViewHolder {
    /**
     * Local decoration indicator, color varies for expense, income, and transfer
     */
    View indicator;
    /*
     * Local date of an entry
     */
    TextView dateView;
    /*
     * Local information of an entry, can to be expense or income category
     * or transfer messages
     */
    TextView infoView;
    /*
     * Local transaction amount of an entry
     */
    TextView amountView;
    
    /**
     * One holder is made per inflated row and stored as that view's tag, so a recycled row keeps
     * its holder.
     */
    final MainFragment fragment;
    SearchResultViewHolder(final MainFragment fragment) {
    	this.fragment=fragment;
    }
}
