/*
 * Keeps the six child views of one template row, so TemplateAdapter can refill them without
 * calling findViewById again.
 */
package com.veldavio.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class TemplateViewHolder {
	
	final TemplateAdapter adapter;
	
    TemplateViewHolder(TemplateAdapter adapter) {
    	this.adapter = adapter;
	}

	TextView nameView;
    TextView typeView;
    TextView accountView;
    ImageView typeIconView;
    ImageView accountIconView;
    View lineView;
}
