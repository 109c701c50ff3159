/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), a map renderer that no
 * package registry serves. Only the members the app calls, plus what they need to work: the view
 * keeps its centre, zoom and overlays, draws the overlay items plainly and hands touches to the
 * overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View: keeps centre, zoom, satellite mode and overlays; touches go to the overlays, top
 * one first. Screen pixels map to points by Web Mercator with 256-pixel tiles.
 */
public class MapView extends View implements Projection {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private boolean satellite = false;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 10;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in draws no zoom buttons. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    public Projection getProjection() {
        return this;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, zoom);
    }

    private static double mercatorY(double latE6) {
        double s = Math.sin(Math.toRadians(latE6 / 1e6));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    public GeoPoint fromPixels(int x, int y) {
        double size = worldSize();
        double lon = center.getLongitudeE6() / 1e6 + (x - getWidth() / 2.0) / size * 360.0;
        double my = mercatorY(center.getLatitudeE6()) + (y - getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    float[] toPixels(GeoPoint p) {
        double size = worldSize();
        double dx = (p.getLongitudeE6() - center.getLongitudeE6()) / 1e6 / 360.0 * size;
        double dy = (mercatorY(p.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * size;
        return new float[] { (float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy) };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the real MapView, dragging here never pans or zooms the map; touches only reach
        // the overlays.
        for (int i = overlays.size() - 1; i >= 0; --i) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        // Taken, so the overlays also see the moves and the release of this gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat colour replaces the map tiles the real MapView draws, and satellite mode only
        // changes that colour.
        canvas.drawColor(satellite ? Color.rgb(46, 74, 52) : Color.rgb(236, 232, 220));
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this);
        }
    }
}
