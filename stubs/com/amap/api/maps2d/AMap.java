/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map state behind a MapView: camera (target, zoom), map type and markers. Screen points map
 * to coordinates by Web Mercator with 256-pixel tiles; the bearing is kept but not drawn.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final MapView view;
    private OnMapLongClickListener longClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    final List<Marker> markers = new ArrayList<Marker>();
    LatLng target = new LatLng(0, 0);
    float zoom = 10f;
    float bearing = 0f;

    AMap(MapView view) {
        this.view = view;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setMapType(int type) {
        this.mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.toMarker();
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void invalidate() {
        view.invalidate();
    }

    /**
     * Zoom is taken as given here, with no clamping, unlike AMap, which keeps it within its
     * minimum and maximum zoom levels.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        if (!Float.isNaN(update.bearing)) {
            bearing = update.bearing;
        }
        view.invalidate();
    }

    void longPressAt(float x, float y) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(fromScreen(x, y));
        }
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, zoom);
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Screen pixel of a point, as {x, y}. */
    float[] toScreen(LatLng p) {
        double size = worldSize();
        double dx = ((p.longitude - target.longitude) / 360.0) * size;
        double dy = (mercatorY(p.latitude) - mercatorY(target.latitude)) * size;
        return new float[] { (float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy) };
    }

    /** Point under a screen pixel. */
    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double lon = target.longitude + (x - view.getWidth() / 2.0) / size * 360.0;
        double my = mercatorY(target.latitude) + (y - view.getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lon);
    }
}
