/*
 * Logs each touch and passes it to the activity's gestureDetector, whose result decides whether
 * the touch is consumed.
 */
package com.veldavio.activities;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class SearchResultTouchListener implements View.OnTouchListener {
	SearchResultTouchListener(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	final SearchResultActivity activity;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("SearchResultActivity", "onTouch()");
        return activity.gestureDetector.onTouchEvent(event);
	}
}
