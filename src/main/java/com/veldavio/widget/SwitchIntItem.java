/*
 * Holds one entry's index and checked state, tied to the SwitchIntListEditView that owns it.
 */
package com.veldavio.widget;

class SwitchIntItem {
	final SwitchIntListEditView view;
	int index;
	boolean checked;

	public SwitchIntItem(final SwitchIntListEditView view, final int index, final boolean checked) {
		this.view = view;
		this.index = index;
		this.checked = checked;
	}
}
