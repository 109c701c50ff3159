package com.veldavio.activities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay holding at most one item. It also detects press and hold so the user can pick a
 * location.
 */
class LocationOverlay extends ItemizedOverlay {
    final MapExpLocationActivity activity;
    private ArrayList items = new ArrayList();
    
    // On screen coordinate and the timer to check whether the user has
    // press and hold gesture
    boolean pressed=false;
    int downX;
    int downY;
    private final Handler handler = new Handler();
    private final Runnable longPressTask = new LocationLongPressTask(this);
    
    
    public LocationOverlay(final MapExpLocationActivity activity,Drawable defaultMarker) {
        super(defaultMarker);
        this.activity=activity;
        // populate runs on the empty list so the overlay is usable before any item is set.
        populate();
    }
    
    /**
     * Replace existing item by a new one.
     * @param item the overlay item.
     */
    public void setItem(OverlayItem item) {
        // Keeps a single item: the old one is dropped, populate rebuilds from the list, and the
        // map is redrawn.
        items.clear();
        items.add(item);
        populate();
        activity.mapView.invalidate();
    }
    
    @Override
    protected OverlayItem createItem(int i) {
      return (OverlayItem) items.get(i);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event,MapView mapView) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The down position is kept in screen pixels, both for the movement check and for the
            // later projection.
            downX = (int)event.getX();
            downY = (int)event.getY();
            // checks if the same point is still pressed after the delay
            // then set a flag to notify
            handler.postDelayed(longPressTask,500L);
            pressed=true;
            break;
        case MotionEvent.ACTION_UP:
            handler.removeCallbacks(longPressTask);
            pressed=false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving 5 pixels or more on either axis cancels the long press; smaller jitter keeps
            // it.
            int xx = Math.abs(downX-(int)event.getX());
            int yy = Math.abs(downY-(int)event.getY());
            if(xx>=5 || yy>=5) {
                handler.removeCallbacks(longPressTask);
                pressed=false;
            }
            break;
        }
        // Return false to let the map handle the event as well
        return false;
    }
    
    @Override
    public int size() {
      // Must equal the list size so createItem is only asked for valid indices.
      return items.size();
    }
}
