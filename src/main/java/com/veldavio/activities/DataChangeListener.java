/*
 * Turns every data-change callback into message 1 on the template fragment's handler, whatever the
 * add flag is.
 */
package com.veldavio.activities;

import com.veldavio.data.OnChangedListener;

class DataChangeListener implements OnChangedListener {
	final TemplateFragment fragment;

	DataChangeListener(TemplateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(boolean add) {
		// RefreshHandler acts only on what code 1, so changing this value would stop the refresh.
		fragment.handler.sendEmptyMessage(1);
	}
}
