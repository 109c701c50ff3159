/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no package registry
 * serves. Only the members the app calls, plus what they need to work: it keeps the camera and the
 * markers, draws them plainly and passes long presses on.
 */
package com.amap.api.maps2d.model;

/** Where the camera looks: target point, zoom level and bearing in degrees. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static class Builder {
        private LatLng target;
        private float zoom = Float.NaN;
        private float bearing = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
