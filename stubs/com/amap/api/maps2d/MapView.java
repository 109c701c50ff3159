/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.Marker;

/** A plain View showing the map's markers on a flat background; a long press reaches the AMap. */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final GestureDetector detector;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longPressAt(e.getX(), e.getY());
            }
        });
    }

    /** Nothing is saved by this stand-in, so there is no state to restore. */
    public void onCreate(Bundle savedState) {
    }

    /** This stand-in holds no threads or native resources, so its lifecycle calls do nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Only long presses are acted on here, whereas the real MapView also pans and zooms the map on
     * drag and pinch gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_SATELLITE ? Color.rgb(46, 74, 52)
                : Color.rgb(236, 232, 220));
        for (Marker marker : map.markers) {
            float[] p = map.toScreen(marker.getPosition());
            marker.draw(canvas, getContext(), p[0], p[1]);
        }
    }
}
