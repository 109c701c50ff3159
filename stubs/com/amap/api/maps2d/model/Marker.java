/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A marker on the map; the map draws it at its position. */
public class Marker {
    private LatLng position;
    final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Used by the stand-in's map to draw the marker. */
    public LatLng getPosition() {
        return position;
    }

    /** Used by the stand-in's map: draws the icon with its bottom centre on (x, y). */
    public void draw(Canvas canvas, Context context, float x, float y) {
        if (icon == null) {
            return;
        }
        Drawable d = context.getResources().getDrawable(icon.resId);
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
        d.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
        d.draw(canvas);
    }
}
