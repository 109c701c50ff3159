/*
 * Contract for a keyed, removable editor row that is configured, validated, given values and
 * writes its current state into an Intent.
 */
package com.veldavio.widget;

import android.content.Intent;

public interface KindEditor {
	
	void configure(EditorConfig config);
	void addToIntent(Intent intent);
	
	CharSequence getKey();
	void setKey(CharSequence key);
	
	void setOnRemoveListener(DataCallback listener);
	
	boolean validate();

	void setValue(Object obj);
	
}
