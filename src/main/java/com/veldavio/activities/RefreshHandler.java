/*
 * On message 1 it reloads the fragment's templates and then tells the adapter that its data
 * changed; any other message code is ignored.
 */
package com.veldavio.activities;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	final TemplateFragment fragment;

	RefreshHandler(TemplateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			fragment.loadTemplates();
			fragment.adapter.notifyDataSetChanged();
		}
	}

}
