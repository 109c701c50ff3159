/*
 * Turns horizontal flings on the search results into page changes and ignores every other gesture;
 * while a long click is pending no fling changes the page.
 */
package com.veldavio.activities;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SearchResultGestureListener implements GestureDetector.OnGestureListener {
	final SearchResultActivity activity;
	
	SearchResultGestureListener(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	// When long click pending, swipe is disabled.
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (activity.longClickPending) {
			return false;
		}
		
		boolean changed = false;
		
		Log.v("SearchResultActivity", "onFling(): velocityX=" + velocityX + ", velocityY=" + velocityY);
		
		// Only a mostly horizontal fling counts: velocityX 900 with velocityY 300 qualifies, the
		// reverse does not.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			final int THRESHOLD = 120;
			
			// A leftward move of over 120 pixels goes forward, e.g. x from 400 to 250 gives 150; a
			// rightward one goes back, each only within 0 to pageCount - 1.
			if (e1.getX() - e2.getX() > THRESHOLD && activity.currentPage < activity.pageCount - 1) {
				// Change to next page
				changed = true;
				activity.showPage(activity.currentPage + 1, false, true);
			} else if (e1.getX() - e2.getX() < -THRESHOLD && activity.currentPage > 0) {
				// Change to previous page
				changed = true;
				activity.showPage(activity.currentPage - 1, false, true);
			}
		}
		
		// Both result lists get a cancel event so they drop the touch the fling came from.
		if (changed) {
			MotionEvent ev = SearchResultActivity.obtainCancelEvent();
            activity.resultLists[0].onTouchEvent(ev);
            activity.resultLists[1].onTouchEvent(ev);
        }
		
		return changed;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) { return false; }
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) { return false; }
	@Override
	public boolean onDown(MotionEvent e) { return false; }
}
