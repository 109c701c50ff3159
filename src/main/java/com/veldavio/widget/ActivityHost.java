/*
 * Lets a dialog start an activity for a result and obtain a Context.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.Intent;

/**
 * Activity接口
 */
public interface ActivityHost {
	void startActivityForResult(Intent intent, int requestCode);

	Context getContext();
}
